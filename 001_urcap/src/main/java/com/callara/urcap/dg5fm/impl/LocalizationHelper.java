/*
 * Looks up localized UI text for one locale from the i18n.text resource bundle.
 */
package com.callara.urcap.dg5fm.impl;

import java.util.Locale;
import java.util.ResourceBundle;

public class LocalizationHelper {
	private ResourceBundle bundle;
	
	public LocalizationHelper(Locale locale) {
		bundle = ResourceBundle.getBundle("i18n.text", locale, new UTF8Control());
	}
	
	/**
	 * Throws MissingResourceException when the key has no entry.
	 */
	public String getText(String key) {
		return bundle.getString(key);
	}
	
}
