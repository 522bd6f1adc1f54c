// Stand-in for the URCap API type ToolbarContext, written from this project's callers.
package com.ur.urcap.api.contribution.toolbar;

public interface ToolbarContext {
	ToolbarAPIProvider getAPIProvider();
}
