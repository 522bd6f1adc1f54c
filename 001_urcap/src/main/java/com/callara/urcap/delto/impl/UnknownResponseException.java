/*
 * Checked exception thrown when a daemon XML-RPC reply has an unexpected type.
 */
package com.callara.urcap.delto.impl;

public class UnknownResponseException extends Exception{
    
    public UnknownResponseException()
    {
        super();
    }
}
