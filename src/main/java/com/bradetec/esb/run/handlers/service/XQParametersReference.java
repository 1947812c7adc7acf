/*
 * Exposes a service context's parameters to a remote client. Each lookup names the parameter and a
 * scope, through typed getters, variants taking a default value, name listing and an existence
 * check. Descriptions are looked up by group instead and come back as their own remote references.
 */
package com.bradetec.esb.run.handlers.service;

import com.bradetec.esb.run.RemoteValue;

import java.rmi.RemoteException;
import java.util.List;

/**
 * The parameters of a service context, read remotely.
 */
public interface XQParametersReference extends RemoteValue
{
    String getParameter(String paramName, int scope) throws RemoteException;

    int getIntParameter(String paramName, int scope) throws RemoteException;

    short getShortParameter(String paramName, int scope) throws RemoteException;

    long getLongParameter(String paramName, int scope) throws RemoteException;

    double getDoubleParameter(String paramName, int scope) throws RemoteException;

    float getFloatParameter(String paramName, int scope) throws RemoteException;

    byte getByteParameter(String paramName, int scope) throws RemoteException;

    boolean getBooleanParameter(String paramName, int scope) throws RemoteException;

    /**
     * These overloads add a default value argument to the string and object lookups above.
     */
    String getParameter(String paramName, int scope, String defaultValue) throws RemoteException;

    Object getParameterObject(String paramName, int scope) throws RemoteException;

    Object getParameterObject(String paramName, int scope, Object defaultValue) throws RemoteException;

    List getNames(int scope) throws RemoteException;

    /**
     * getInfo returns one parameter's description as a remote reference; getAllInfo comes with a
     * group argument and without one.
     */
    XQParameterInfoReference getInfo(String paramName, int group) throws RemoteException;

    List getAllInfo(int group) throws RemoteException;

    List getAllInfo() throws RemoteException;

    boolean containsParameter(String paramName, int scope) throws RemoteException;
}
