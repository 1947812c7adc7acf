package com.bradetec.esb.ws.rm;

/**
 * What a WS-RM sequence belongs to, kept by its string form.
 */
public interface IWSRMSequenceContext
{
}
