/*
 * Writes one info log line about the running application, built from a localized pattern and JVM
 * system properties.
 */
package com.jalvelio.common.app;

import com.jalvelio.common.StringResource;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the application and its environment once the bean is initialised.
 */
public class ApplicationInfoLogger {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationInfoLogger.class);

    private final StringResource strRes;
    private final String applicationName;

    public ApplicationInfoLogger(StringResource strRes, String applicationName) {
        this.strRes = strRes;
        this.applicationName = applicationName;
    }

    /**
     * Runs once the container has built the bean, so the line is logged at startup without an
     * explicit call.
     */
    @PostConstruct
    void logApplicationInfo() {
        // The arguments fill placeholders 0 to 4 of gui.application.started: name, Java version,
        // OS name, OS version and working directory.
        LOGGER.info(strRes.format("gui.application.started", applicationName, System.getProperty("java.version"),
                                  System.getProperty("os.name"), System.getProperty("os.version"),
                                  System.getProperty("user.dir")));
    }
}
