/*
 * A checked exception that adds nothing to Exception, so callers must catch or declare it.
 */
package com.callara.urcap.dg5fm.impl;

public class UnknownResponseException extends Exception {

}
