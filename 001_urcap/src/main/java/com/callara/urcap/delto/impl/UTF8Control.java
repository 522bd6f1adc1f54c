/*
 * Loads a bundle's .properties file through the given class loader and decodes it as UTF-8, so
 * non-Latin text in translations comes out intact.
 */
package com.callara.urcap.delto.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Reads a bundle's .properties file as UTF-8 (Java 8 reads it as ISO-8859-1 by default).
 */
public class UTF8Control extends ResourceBundle.Control {
	@Override
	public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader,
			boolean reload) throws IllegalAccessException, InstantiationException, IOException {
		// For example, base name "msg.text" with a Korean locale becomes "msg/text_ko.properties".
		String resourceName = toResourceName(toBundleName(baseName, locale), "properties");
		InputStream stream = loader.getResourceAsStream(resourceName);
		if (stream == null) {
			// A null result tells ResourceBundle that this locale has no file, so it goes on to
			// the next candidate locale.
			return null;
		}
		try {
			return new PropertyResourceBundle(new InputStreamReader(stream, "UTF-8"));
		} finally {
			// PropertyResourceBundle reads every entry in its constructor, so closing the stream
			// here is safe and happens even if parsing throws.
			stream.close();
		}
	}
}
