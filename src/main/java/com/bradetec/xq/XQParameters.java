package com.bradetec.xq;

/**
 * Named parameters of a service, endpoint or invocation. The type (scope) of a parameter is 1
 * (a string), 2 (an XML element) or 3 (any object).
 */
public interface XQParameters
{
    boolean containsParameter(String name, int type);

    String getParameter(String name, int type);

    String getParameter(String name, int type, String defaultValue);

    void setParameter(String name, int type, String value);

    Object getParameterObject(String name, int type);

    void setParameterObject(String name, int type, Object value);

    boolean getBooleanParameter(String name, int type) throws XQServiceException;

    void setBooleanParameter(String name, int type, boolean value);

    int getIntParameter(String name, int type) throws XQServiceException;

    XQParameterInfo getInfo(String name, int type);
}
