package com.bradetec.xq.service.common;

/**
 * One rule of a RulesSpec: a JavaScript condition and the endpoint a message goes to when it
 * holds.
 */
public class RoutingRule
{
    private String m_conditionExpression;
    private String m_endpointName;
    private String m_endpointKind;
    private int m_endpointCode;

    /**
     * @param endpointKind the kind of address, such as ENDPOINT, SERVICE, PROCESS or REPLY_TO
     * @param endpointCode the address type of that kind: 1 service, 2 process, 3 reply-to,
     * otherwise 0 (endpoint)
     */
    public RoutingRule(String conditionExpression, String endpointName, String endpointKind, int endpointCode)
    {
        m_conditionExpression = conditionExpression;
        m_endpointName = endpointName;
        m_endpointKind = endpointKind;
        m_endpointCode = endpointCode;
    }

    public String getConditionExpression()
    {
        return m_conditionExpression;
    }

    public String getEndpointName()
    {
        return m_endpointName;
    }

    public String getEndpointKind()
    {
        return m_endpointKind;
    }

    /**
     * Read by the CBRRules template.
     */
    public int getEndpointCode()
    {
        return m_endpointCode;
    }
}
