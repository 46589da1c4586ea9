/*
 * Spring configuration that scans this package for components and registers a UiAppLocations bean
 * made with its no-argument constructor.
 */
package com.jalvelio.agentconsole.legacy;

import com.jalvelio.ui.app.UiAppLocations;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan
public class LegacyConfig
{
    @Bean
    UiAppLocations uiApplicationLocations()
    {
        return new UiAppLocations();
    }
}
