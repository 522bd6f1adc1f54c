/*
 * Loads the i18n.text resource bundle for one locale through UTF8Control and returns its strings
 * by key.
 */
package com.callara.urcap.dg2f.impl;

import java.util.Locale;
import java.util.ResourceBundle;

public class LocalizationHelper {

	private ResourceBundle bundle;


	public LocalizationHelper(Locale locale){
		this.bundle = ResourceBundle.getBundle("i18n.text", locale, new UTF8Control());
	}

	public String getText(String key){
		return this.bundle.getString(key);
	}




}
