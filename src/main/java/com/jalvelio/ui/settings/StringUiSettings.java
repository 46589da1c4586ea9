package com.jalvelio.ui.settings;

/**
 * Values are strings on the wire: a missing boolean is false, a missing integer 0.
 */
abstract class StringUiSettings implements UiSettings {

    @Override
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    @Override
    public void setBoolean(String key, boolean value) {
        setString(key, String.valueOf(value));
    }

    @Override
    public int getInteger(String key) {
        String value = getString(key);
        return value == null || value.isBlank() ? 0 : Integer.parseInt(value.trim());
    }

    @Override
    public void setInteger(String key, int value) {
        setString(key, String.valueOf(value));
    }
}
