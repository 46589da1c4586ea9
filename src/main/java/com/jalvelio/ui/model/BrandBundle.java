/*
 * Brand texts: product name, home page and contact email address.
 */
package com.jalvelio.ui.model;

public interface BrandBundle {

    String getBrandName();

    String getHomePage();

    String getContactEmail();
}
