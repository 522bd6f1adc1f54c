// Stand-in for the URCap API type IOModel, written from this project's callers.
package com.ur.urcap.api.domain.io;

import java.util.Collection;

public interface IOModel {
	<T> Collection<T> getIOs(Class<T> ioType);
}
