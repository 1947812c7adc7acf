package com.bradetec.xq.rules;

import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQServiceContext;

/**
 * Evaluates the rule of a service. Implementations are created by class name, so they need a
 * public no-argument constructor.
 */
public interface IRuleEvaluator
{
    /**
     * Prepares the evaluator with the service's init parameters.
     */
    void init(XQParameters params) throws EvaluatorException;

    /**
     * @param runtimeParams the parameters of this invocation, which may hold their own rule
     * @return the result of the rule for the message
     */
    Object evaluateRule(XQParameters runtimeParams, XQServiceContext ctx, XQMessage msg) throws EvaluatorException;
}
