// Stand-in for the URCap API type ScriptWriter, written from this project's callers.
package com.ur.urcap.api.domain.script;

public interface ScriptWriter {
	void appendLine(String line);

	void assign(String variable, String expression);
}
