/*
 * Supplies the brand name, home page and contact email by looking up fixed keys in the brand
 * message bundle of the locale current when the bean is created.
 */
package com.jalvelio.agentconsole.legacy;

import com.jalvelio.agentframework.locale.AppLocale;
import com.jalvelio.agentframework.locale.MessageBundle;
import com.jalvelio.ui.model.BrandBundle;

import org.springframework.stereotype.Component;

@Component
class LegacyBrandBundle implements BrandBundle
{    
    /**
     * Fetched once at construction; every getter reads from this same bundle.
     */
    private final MessageBundle brandBundle = AppLocale.getCurrent().getBrandBundle();

    public LegacyBrandBundle() {}
    
    @Override
    public String getBrandName() { return brandBundle.getString("brandLongName"); }

    @Override
    public String getHomePage() { return brandBundle.getString("homePage"); }

    @Override
    public String getContactEmail() { return brandBundle.getString("contactEmail"); }
}
