package com.bradetec.xq;

import java.util.Iterator;
import java.util.Map;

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

    short getShortParameter(String name, int type) throws XQServiceException;

    long getLongParameter(String name, int type) throws XQServiceException;

    double getDoubleParameter(String name, int type) throws XQServiceException;

    float getFloatParameter(String name, int type) throws XQServiceException;

    byte getByteParameter(String name, int type) throws XQServiceException;

    Object getParameterObject(String name, int type, Object defaultValue);

    /**
     * @return the names of the parameters of the type
     */
    Iterator getNames(int type);

    /**
     * @return the XQParameterInfo of each parameter of the type
     */
    Iterator getAllInfo(int type);

    /**
     * @return the XQParameterInfo of each parameter, by the type and name as "type:name"
     */
    Map getAllInfo();

    XQParameterInfo getInfo(String name, int type);
}
