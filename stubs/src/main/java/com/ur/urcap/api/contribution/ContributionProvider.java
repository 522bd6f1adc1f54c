// Stand-in for the URCap API type ContributionProvider, written from this project's callers.
package com.ur.urcap.api.contribution;

public interface ContributionProvider<T> {
	T get();
}
