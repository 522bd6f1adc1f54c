/*
 * Checked exception thrown when an XML-RPC reply has an unexpected type.
 */
package com.callara.urcap.dg1f.impl;

public class UnknownResponseException extends Exception{
	public UnknownResponseException() {
		super();
	}
}
