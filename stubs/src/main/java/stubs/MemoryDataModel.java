// Stand-in for the teach pendant's data model of a node (DataModel): typed values kept in memory.
package stubs;

import com.ur.urcap.api.domain.data.DataModel;

import java.util.HashMap;
import java.util.Map;

/** get(key, default) returns the value stored under key when it has the default's type, else the default. */
public class MemoryDataModel implements DataModel {
	private final Map<String, Object> values = new HashMap<String, Object>();

	private synchronized void put(String key, Object value) {
		values.put(key, value);
	}

	private synchronized Object get(String key, Object defaultValue, Class<?> type) {
		Object value = values.get(key);
		return type.isInstance(value) ? value : defaultValue;
	}

	@Override
	public void set(String key, boolean value) {
		put(key, value);
	}

	@Override
	public void set(String key, int value) {
		put(key, value);
	}

	@Override
	public void set(String key, double value) {
		put(key, value);
	}

	@Override
	public void set(String key, String value) {
		put(key, value);
	}

	@Override
	public boolean get(String key, boolean defaultValue) {
		return (Boolean) get(key, defaultValue, Boolean.class);
	}

	@Override
	public int get(String key, int defaultValue) {
		return (Integer) get(key, defaultValue, Integer.class);
	}

	@Override
	public double get(String key, double defaultValue) {
		return (Double) get(key, defaultValue, Double.class);
	}

	@Override
	public String get(String key, String defaultValue) {
		return (String) get(key, defaultValue, String.class);
	}

	@Override
	public synchronized String toString() {
		return values.toString();
	}
}
