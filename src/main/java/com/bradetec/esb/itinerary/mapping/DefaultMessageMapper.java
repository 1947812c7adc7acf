package com.bradetec.esb.itinerary.mapping;

import com.bradetec.esb.expression.ExpressionContext;
import com.bradetec.esb.expression.def.EsbdlExpressionDef;
import com.bradetec.esb.process.mapping.FaultMappingRule;
import com.bradetec.esb.process.mapping.InputMappingRule;
import com.bradetec.esb.process.mapping.MappingContext;
import com.bradetec.esb.process.mapping.MappingRule;
import com.bradetec.esb.process.mapping.MappingRuleList;
import com.bradetec.esb.process.mapping.MessageMapper;
import com.bradetec.esb.process.mapping.OutputMappingRule;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQParameters;
import com.bradetec.xqimpl.util.xml.Namespace;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The mappings of a step: its input rules map the bus message (esbmsg), parameters (esbp) and
 * properties into the input of its service (esbpStepInMsg, a copy of the bus message) and into
 * the input parameters of its interface (esbdl.input), which the service gets as object
 * parameters; its output and fault rules map an output or fault of the service (esbpStepOutMsg)
 * and the output or fault parameters of its interface, the object parameters that the service
 * set, back onto the bus message.
 */
public class DefaultMessageMapper implements MessageMapper
{
    private final MappingRuleList m_inputRules = new DefaultMappingRuleList(0);
    private final OutputMapperHelper m_outputRules = new OutputMapperHelper();
    private final OutputMapperHelper m_faultRules = new OutputMapperHelper();
    private final Map<String,Namespace> m_namespaces = new LinkedHashMap<String,Namespace>();

    public void addInputMappingRule(InputMappingRule rule)
    {
        m_inputRules.addMappingRule(rule);
    }

    public void addOutputMappingRule(OutputMappingRule rule)
    {
        m_outputRules.addOutputMappingRule(rule);
    }

    public void addFaultMappingRule(FaultMappingRule rule)
    {
        m_faultRules.addOutputMappingRule(rule);
    }

    public MappingRuleList getInputRules()
    {
        return m_inputRules;
    }

    public MappingRuleList getOutputRules()
    {
        return m_outputRules.getOutputRules();
    }

    public MappingRuleList getFaultRules()
    {
        return m_faultRules.getOutputRules();
    }

    public void addNamespace(String prefix, String uri)
    {
        m_namespaces.put(prefix, new Namespace(prefix, uri));
    }

    public Map<String,Namespace> getNamespaceMap()
    {
        return m_namespaces;
    }

    /**
     * Maps the bus message into the input of the service, and the interface's input parameters
     * into the parameters.
     * @param mapCtx an empty mapping context, which the output or fault mapping of the same
     *        message goes on with
     * @return the input of the service
     */
    public XQMessage mapInput(MappingContext mapCtx, XQMessage busMessage, XQParameters params)
    {
        mapCtx.addObject(MessageMapper.class, this);
        mapCtx.addObject(XQParameters.class, params);
        mapCtx.addObject(XQMessage.class, busMessage);
        ExpressionContext exprCtx = MappingUtils.getExpressionContext(busMessage, mapCtx);
        mapCtx.addObject(ExpressionContext.class, exprCtx);
        XQMessage input = (XQMessage)busMessage.clone();
        exprCtx.setValue("esbpStepInMsg", input);
        for (Iterator<MappingRule> rules = m_inputRules.getMappingRules(); rules.hasNext();)
        {
            ((InputMappingRule)rules.next()).mapToInput(mapCtx);
        }
        for (EsbdlExpressionDef param : m_inputRules.getInterfaceParameters())
        {
            String name = String.valueOf(param.getInputParamName());
            params.setParameterObject(name, 3, MappingUtils.getStaticExpressionFactory().createExpression(exprCtx, "${esbdl.input['" + name + "'].value}").getValue(exprCtx));
        }
        return input;
    }

    /**
     * Maps an output or a fault of the service onto the bus message.
     * @param params the parameters the service ran with
     * @param multiple whether the service gave several outputs: each is mapped onto a copy of the
     *        bus message
     * @return the bus message with the output mapped onto it, or the output itself when there are
     *         no rules of its kind
     */
    public XQMessage mapOutput(MappingContext mapCtx, XQMessage output, XQParameters params, boolean fault, boolean multiple)
    {
        OutputMapperHelper helper = fault ? m_faultRules : m_outputRules;
        if (helper.getOutputRules().getSize() == 0)
        {
            return output;
        }
        ExpressionContext exprCtx = (ExpressionContext)mapCtx.getObject(ExpressionContext.class, true);
        for (EsbdlExpressionDef param : helper.getOutputRules().getInterfaceParameters())
        {
            String name = String.valueOf(fault ? param.getFaultParamName() : param.getOutputParamName());
            MappingUtils.getStaticExpressionFactory().createExpression(exprCtx, "${esbdl." + (fault ? "fault" : "output") + "['" + name + "']}")
                .setValue(exprCtx, params.getParameterObject(name, 3));
        }
        mapCtx.addObject("MultipleMessages", multiple);
        helper.mapFromOutput(output, mapCtx);
        return (XQMessage)mapCtx.getObject(DefaultOutputMappingRule.RESPONSE_MSG, true);
    }
}
