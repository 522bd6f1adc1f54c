/*
 * Loads the "i18n.text" resource bundle for a locale through UTF8Control and returns its strings
 * by key.
 */
package com.callara.urcap.delto.impl;

import java.util.Locale;
import java.util.ResourceBundle;

public class LocalizationHelper {

	private ResourceBundle bundle;

	public LocalizationHelper(Locale currentLocale) {
		this.bundle = ResourceBundle.getBundle("i18n.text", currentLocale, new UTF8Control());
	}

	public String getText(String value) {
		return bundle.getString(value);
	}
}
