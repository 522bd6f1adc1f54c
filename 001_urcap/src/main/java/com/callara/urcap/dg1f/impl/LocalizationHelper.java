package com.callara.urcap.dg1f.impl;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This helper helps with retrieving the correct text strings
 * for the current UI locale.
 */
public class LocalizationHelper {
	private ResourceBundle bundle;

	public LocalizationHelper(Locale locale) {
		// The lookup follows ResourceBundle's locale fallback chain and throws
		// MissingResourceException if no "i18n.text" bundle exists at all.
		bundle = ResourceBundle.getBundle("i18n.text", locale, new UTF8Control());
	}

	/**
	 * An unknown id throws MissingResourceException instead of returning null.
	 */
	public String getText(final String id) {
		return bundle.getString(id);
	}
}
