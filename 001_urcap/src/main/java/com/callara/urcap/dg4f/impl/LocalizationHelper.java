/*
 * Loads the i18n.text resource bundle for one locale, reads its files through UTF8Control, and
 * returns strings by key; getString throws MissingResourceException for an unknown key.
 */
package com.callara.urcap.dg4f.impl;

import java.util.Locale;
import java.util.ResourceBundle;

public class LocalizationHelper {
    private ResourceBundle bundle;

    public LocalizationHelper(Locale locale) {
        bundle = ResourceBundle.getBundle("i18n.text", locale, new UTF8Control());
    }

    public String getText(String key) {
        return bundle.getString(key);
    }
}
