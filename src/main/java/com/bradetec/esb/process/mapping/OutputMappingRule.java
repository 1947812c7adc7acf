package com.bradetec.esb.process.mapping;

import com.bradetec.xq.XQMessage;

/**
 * A rule that maps the output of a step's service back onto the bus message.
 */
public interface OutputMappingRule extends MappingRule
{
    public void mapFromOutput(XQMessage output, MappingContext mapCtx);
}
