// Stand-in for the URCap API type ViewAPIProvider, written from this project's callers.
package com.ur.urcap.api.contribution;

public interface ViewAPIProvider {
}
