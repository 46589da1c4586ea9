/*
 * Recursively sets the enabled state of Swing components that stand for user settings, depending
 * on whether each setting is profiled. A component counts as a setting when its component name is
 * a UserSetting key. A profiled setting is disabled and given the profiled tooltip. A non-profiled
 * one is enabled, and that tooltip is removed only if it is the one currently set. Components
 * whose names are not setting keys keep their state, but their children are still visited.
 */
package com.jalvelio.ui.options.pages;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.common.StringUtilities;
import com.jalvelio.ui.settings.UiSettings;

import java.awt.Component;

import javax.swing.JComponent;

class OptionsPanelUtils {
    private OptionsPanelUtils() {}

    static void disableProfiledSettings(UiSettings settings, final JComponent component, String profiledToolTip) {
        if(component == null) {
            return;
        }

        String name = component.getName();
        if(StringUtilities.isNotBlank(name)) {
            try {
                // A name that is not a key throws UserSettingNotFoundException, which is caught
                // below so the walk goes on.
                UserSetting setting = UserSetting.valueOfKey(name);

                if(setting != null) {
                    if(settings.isProfiled(name)) {
                        component.setEnabled(false);
                        if(profiledToolTip != null) {
                            component.setToolTipText(profiledToolTip);
                        }
                    } else {
                        component.setEnabled(true);

                        // In case of enabling, tool tip should be removed if it is the same one as used for setting/updating
                        String toolTip = component.getToolTipText();
                        // Leaves any other tooltip in place. Only the exact profiled text set by
                        // an earlier pass is cleared.
                        if(toolTip != null && profiledToolTip != null) {
                            if(toolTip.equals(profiledToolTip)) {
                                component.setToolTipText(null);
                            }
                        }
                    }
                }
            } catch (UserSetting.UserSettingNotFoundException ignore) {
                // It's OK, just not a managed component
            }
        }

        // Recurses whether or not the parent matched, so settings nested at any depth in panels
        // are reached. Children that are not JComponent are skipped.
        for(Component child : component.getComponents()) {
            if(child instanceof JComponent) {
                disableProfiledSettings(settings, (JComponent) child, profiledToolTip);
            }
        }
    }
}
