package com.jalvelio.ui.options;

/**
 * Creates an instance of {@link OptionsPageContext} which holds everything needed to build the options pages
 */
public interface OptionsPageContextFactory {
    /**
     * @return an instance of {@link OptionsPageContext} which holds everything needed to build the options pages
     */
    OptionsPageContext createContext();
}
