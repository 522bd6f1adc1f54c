/*
 * Checked exception with no message, thrown when a daemon reply has an unexpected type.
 */
package com.callara.urcap.dg4f.impl;

public class UnknownResponseException extends Exception {

    public UnknownResponseException(){
        super();
    }
}
