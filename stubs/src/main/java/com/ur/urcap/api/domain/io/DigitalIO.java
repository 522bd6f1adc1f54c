// Stand-in for the URCap API type DigitalIO, written from this project's callers.
package com.ur.urcap.api.domain.io;

public interface DigitalIO {
	String getDefaultName();
}
