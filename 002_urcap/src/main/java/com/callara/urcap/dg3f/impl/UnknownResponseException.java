/*
 * Checked exception type that declares no members, so only its default constructor exists.
 */
package com.callara.urcap.dg3f.impl;

public class UnknownResponseException extends Exception {

}
