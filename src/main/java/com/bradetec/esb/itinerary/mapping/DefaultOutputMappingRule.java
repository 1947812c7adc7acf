package com.bradetec.esb.itinerary.mapping;

import com.bradetec.esb.expression.ExpressionFactory;
import com.bradetec.esb.process.mapping.MappingAction;
import com.bradetec.esb.process.mapping.MappingContext;
import com.bradetec.esb.process.mapping.OutputMappingRule;
import com.bradetec.xq.XQMessage;

/**
 * Default implementation of Output Mapping Rule: it maps as an input rule does, with the
 * service's output as esbpStepOutMsg and the bus message as esbmsg.
 */
public class DefaultOutputMappingRule extends DefaultInputMappingRule implements OutputMappingRule
{
    /**
     * The key of the bus message that the rules map onto, in the mapping context.
     */
    public static final String RESPONSE_MSG = "ResponseMessage";

    public DefaultOutputMappingRule(ExpressionFactory exprFactory, String source, String target, MappingAction action, String[] actionResources)
    {
        super(exprFactory, source, target, action, actionResources);
    }

    public void mapFromOutput(XQMessage output, MappingContext mapCtx)
    {
        if (s_debugLogEnabled)
        {
            s_log.logDebug("Mapping the " + type() + " of a service with rule " + this);
        }
        mapToInput(mapCtx);
    }

    /**
     * @return "output", to tell the kinds of rule apart in the log
     */
    protected String type()
    {
        return "output";
    }
}
