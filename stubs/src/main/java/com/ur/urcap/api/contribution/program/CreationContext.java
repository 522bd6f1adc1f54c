// Stand-in for the URCap API type CreationContext, written from this project's callers.
package com.ur.urcap.api.contribution.program;

public interface CreationContext {
}
