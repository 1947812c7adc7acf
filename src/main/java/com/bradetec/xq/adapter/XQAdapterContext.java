package com.bradetec.xq.adapter;

import com.bradetec.xq.XQAddressFactory;
import com.bradetec.xq.XQEnvelopeFactory;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xq.XQParameters;

/**
 * What a message adapter is given: its connection, the endpoint's parameters and the factories.
 */
public interface XQAdapterContext
{
    XQConnection getConnection();

    XQMessageFactory getMessageFactory();

    XQAddressFactory getAddressFactory();

    XQParameters getParameters();

    XQLog getLog();

    XQEnvelopeFactory getEnvelopeFactory();
}
