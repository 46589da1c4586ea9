package com.jalvelio.ui.settings;

/**
 * Key/value view of the agent's user settings; a profiled key is enforced by an admin profile.
 */
public interface UiSettings {

    String getString(String key);

    void setString(String key, String value);

    boolean getBoolean(String key);

    void setBoolean(String key, boolean value);

    int getInteger(String key);

    void setInteger(String key, int value);

    boolean isProfiled(String key);
}
