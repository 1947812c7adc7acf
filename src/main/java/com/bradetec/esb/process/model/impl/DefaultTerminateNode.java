package com.bradetec.esb.process.model.impl;

import com.bradetec.esb.process.model.ActivityGroup;
import com.bradetec.esb.process.model.Token;

/**
 * A node that ends the process instance of the token that reaches it: no token of that
 * instance goes on after it.
 */
public class DefaultTerminateNode extends DefaultActivityNode
{
    public DefaultTerminateNode(String id, ActivityGroup parent)
    {
        super(id, parent);
    }

    public Token execute(Token token)
    {
        token.getProcessInstance().terminate();
        return token;
    }
}
