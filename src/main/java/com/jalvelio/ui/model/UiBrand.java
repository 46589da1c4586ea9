/*
 * Gives the GUI its brand texts. Both getters return the BrandBundle's brand name, so the window
 * title and the brand name always match.
 */
package com.jalvelio.ui.model;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UiBrand {

    private final BrandBundle brandBundle;

    @Autowired
    UiBrand(BrandBundle brandBundle) {
        this.brandBundle = brandBundle;
    }

    /** Main window title (and X11 WM class). */
    public String getShortTitle() {
        return brandBundle.getBrandName();
    }

    public String getBrandName() {
        return brandBundle.getBrandName();
    }
}
