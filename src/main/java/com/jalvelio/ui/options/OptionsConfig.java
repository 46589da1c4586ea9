/*
 * Registers Spring components in this package and subpackages, such as LegacyOptionsDialogService.
 */
package com.jalvelio.ui.options;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan
public class OptionsConfig {
}
