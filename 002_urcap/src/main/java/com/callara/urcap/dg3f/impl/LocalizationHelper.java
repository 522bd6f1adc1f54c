/*
 * Looks up UI strings by key from the i18n.text resource bundle, loaded once per locale through
 * UTF8Control.
 */
package com.callara.urcap.dg3f.impl;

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
