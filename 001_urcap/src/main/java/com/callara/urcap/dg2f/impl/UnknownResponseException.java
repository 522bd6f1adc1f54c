package com.callara.urcap.dg2f.impl;

/**
 * Exception for when the response from the daemon is unknown.
 */
public class UnknownResponseException extends Exception {

}
