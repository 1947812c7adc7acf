package com.bradetec.esb.ws.rm;

/**
 * The WS-RM engine of a process, whose state goes with the messages in its serialized form.
 */
public interface IWSRMEngine
{
    String serialize();
}
