// Stand-in for the URCap API type DataModel, written from this project's callers.
package com.ur.urcap.api.domain.data;

public interface DataModel {
	void set(String key, boolean value);

	void set(String key, int value);

	void set(String key, double value);

	void set(String key, String value);

	boolean get(String key, boolean defaultValue);

	int get(String key, int defaultValue);

	double get(String key, double defaultValue);

	String get(String key, String defaultValue);
}
