// Stand-in for the URCap API type ToolbarConfiguration, written from this project's callers.
package com.ur.urcap.api.contribution.toolbar;

public interface ToolbarConfiguration {
	void setToolbarHeight(int height);
}
