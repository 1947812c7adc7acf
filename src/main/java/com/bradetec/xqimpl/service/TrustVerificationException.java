/*
 * Unchecked exception whose single constructor always supplies a fixed message: the service
 * refuses the message because trust zone verification failed.
 */
package com.bradetec.xqimpl.service;

public class TrustVerificationException extends RuntimeException
{

    public TrustVerificationException()
    {
        super( "The message will not be handled by the service as Trust Zone verification failed" );
    }
}
