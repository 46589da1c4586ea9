/*
 * Spring configuration for the UI: it scans this package and the throttle mapper's package, and
 * defines singleton beans for the event bus, JSON mapper, REST client, string resource and app
 * settings.
 */
package com.jalvelio.ui;

import com.jalvelio.common.PropertiesStringResource;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.databind.ObjectMapperFactory;
import com.jalvelio.mapper.throttle.ThrottleScheduleMapper;
import com.jalvelio.ui.app.UiAppSettings;
import com.jalvelio.ui.app.UiAppSettingsPersistence;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.eventbus.EventBus;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/** Scans com.jalvelio.ui (and the throttle mapper) and declares the shared infrastructure beans. */
@Configuration
@ComponentScan(basePackageClasses = {UiConfig.class, ThrottleScheduleMapper.class})
public class UiConfig {

    @Bean
    EventBus eventBus() {
        return new EventBus();
    }

    @Bean
    ObjectMapper objectMapper() {
        return new ObjectMapperFactory().createMapper();
    }

    @Bean
    RestTemplate restTemplate(ObjectMapper objectMapper) {
        RestTemplate restTemplate = new RestTemplate();
        // Swaps each default Jackson converter for one using the shared mapper, so REST calls read
        // and write JSON with the same configuration as the rest of the UI; all other converters
        // stay as they are.
        restTemplate.getMessageConverters().replaceAll(converter -> converter instanceof MappingJackson2HttpMessageConverter
                ? new MappingJackson2HttpMessageConverter(objectMapper) : converter);
        return restTemplate;
    }

    @Bean
    StringResource stringResource() {
        return new PropertiesStringResource();
    }

    @Bean
    UiAppSettings uiAppSettings(UiAppSettingsPersistence persistence) {
        // The settings are loaded once, when the context creates this bean, and every consumer
        // shares that one instance.
        return persistence.load();
    }
}
