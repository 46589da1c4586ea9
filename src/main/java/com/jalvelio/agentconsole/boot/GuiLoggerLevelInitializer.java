/*
 * Sets the log4j root logger level once, after Spring has injected the UI settings. If the debug
 * setting is on, the level becomes DEBUG; otherwise, or if reading the setting throws, the root
 * level that is already configured is kept.
 */
package com.jalvelio.agentconsole.boot;

import com.jalvelio.ui.settings.LogDebugSetting;
import com.jalvelio.ui.settings.UiSettings;

import javax.annotation.PostConstruct;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class GuiLoggerLevelInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger(GuiLoggerLevelInitializer.class);

    private final UiSettings settings;
    private final LogDebugSetting logDebugSetting;

    @Autowired
    public GuiLoggerLevelInitializer(UiSettings settings, LogDebugSetting logDebugSetting) {
        this.settings = settings;
        this.logDebugSetting = logDebugSetting;
    }

    @PostConstruct
    public void initialize() {
        // Runs after construction and injection, so settings and logDebugSetting are available
        // here.
        LogManager.getLoggerRepository().getRootLogger().setLevel(getLogLevel());
    }

    private Level getLogLevel() {
        try {
            if (logDebugSetting.getValue(settings)) {
                return Level.DEBUG;
            }
        } catch (Exception e) {
            LOGGER.error("Could not initialize log level.", e);
        }

        // Returning the current root level makes the set in initialize a no-op when debug is off
        // or the setting could not be read.
        return LogManager.getLoggerRepository().getRootLogger().getLevel();
    }
}
