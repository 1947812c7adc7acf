/*
 * Wraps one XQParameters object so that callers using a RemoteException-based interface can read
 * parameter values, names and parameter info. Value reads take a name and a scope and delegate
 * directly. The typed getters rethrow XQServiceException as a RemoteException naming the method,
 * with the original as cause. The string, object, name and contains lookups have no try block.
 * Parameter info is never returned raw: each XQParameterInfo is wrapped in a new
 * XQParameterInfoReference and passed through exportSubObject, and a RunException on that path
 * becomes a RemoteException.
 */
package com.bradetec.esb.run.handlers.service.impl;

import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.impl.RemoteValue;
import com.bradetec.xq.XQParameterInfo;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQServiceException;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class XQParametersReference extends RemoteValue implements com.bradetec.esb.run.handlers.service.XQParametersReference
{
    /**
     * The parameters every method reads; final, so the reference always targets the object given
     * at construction.
     */
    protected final XQParameters m_parameters;

    public XQParametersReference( LocationContext locationContext, XQParameters parameters )
    {
        super( locationContext );
        m_parameters = parameters;
    }
    
    /**
     * Passed straight through; what a missing name returns is decided by XQParameters.
     */
    public String getParameter( String paramName, int scope ) throws RemoteException
    {
        return m_parameters.getParameter( paramName, scope );
    }

    /**
     * Each typed getter delegates with the same name and scope and converts only
     * XQServiceException.
     */
    public int getIntParameter( String paramName, int scope ) throws RemoteException
    { 
        try
        {
            return m_parameters.getIntParameter( paramName, scope );
        }
        catch( XQServiceException e )
        {
            throw new RemoteException( "Method 'getIntParameter' failed", e );
        }
    }

    public short getShortParameter( String paramName, int scope ) throws RemoteException
    {
        try
        {
            return m_parameters.getShortParameter( paramName, scope );
        }
        catch( XQServiceException e )
        {
            throw new RemoteException( "Method 'getShortParameter' failed", e );
        }
    }

    public long getLongParameter( String paramName, int scope ) throws RemoteException
    {
        try
        {
            return m_parameters.getLongParameter( paramName, scope );
        }
        catch( XQServiceException e )
        {
            throw new RemoteException( "Method 'getLongParameter' failed", e );
        }
    }

    public double getDoubleParameter( String paramName, int scope ) throws RemoteException
    {
        try
        {
            return m_parameters.getDoubleParameter( paramName, scope );
        }
        catch( XQServiceException e )
        {
            throw new RemoteException( "Method 'getDoubleParameter' failed", e );
        }
    }

    public float getFloatParameter( String paramName, int scope ) throws RemoteException
    {
        try
        {
            return m_parameters.getFloatParameter( paramName, scope );
        }
        catch( XQServiceException e )
        {
            throw new RemoteException( "Method 'getFloatParameter' failed", e );
        }
    }

    public byte getByteParameter( String paramName, int scope ) throws RemoteException
    {
        try
        {
            return m_parameters.getByteParameter( paramName, scope );
        }
        catch( XQServiceException e )
        {
            throw new RemoteException( "Method 'getByteParameter' failed", e );
        }
    }

    public boolean getBooleanParameter( String paramName, int scope ) throws RemoteException
    {
        try
        {
            return m_parameters.getBooleanParameter( paramName, scope );
        }
        catch( XQServiceException e )
        {
            throw new RemoteException( "Method 'getBooleanParameter' failed", e );
        }
    }

    /**
     * The default-value variant is also delegated unchanged, so when the default is used is up to
     * XQParameters.
     */
    public String getParameter( String paramName, int scope, String defaultValue ) throws RemoteException
    {
        return m_parameters.getParameter( paramName, scope, defaultValue );
    }

    public Object getParameterObject( String paramName, int scope ) throws RemoteException
    {
        return m_parameters.getParameterObject( paramName, scope );
    }

    /**
     * Object form with a default, delegated like the others; the value is returned as is, not
     * wrapped in a reference.
     */
    public Object getParameterObject( String paramName, int scope, Object defaultValue ) throws RemoteException
    {
        return m_parameters.getParameterObject( paramName, scope, defaultValue );
    }

    public List getNames( int scope ) throws RemoteException
    {
        // Names for the scope are copied from the iterator into a new LinkedList; an empty
        // iterator gives an empty list.
        List names = new LinkedList();
        for (Iterator it = m_parameters.getNames( scope ); it.hasNext(); )
        {
            names.add( it.next() );
        }
        return names;
    }

    /**
     * This lookup takes a group, not a scope, and both values go to XQParameters unchanged.
     */
    public com.bradetec.esb.run.handlers.service.XQParameterInfoReference getInfo( String paramName, int group ) throws RemoteException
    {
        try
        {
            XQParameterInfo parameterInfo = m_parameters.getInfo( paramName, group );
            // No info for the name gives null instead of a wrapper.
            if( parameterInfo == null )
            {
                return null;
            }
            XQParameterInfoReference paramInfoRef = new XQParameterInfoReference( m_locationContext, parameterInfo );
            // The caller receives the value exportSubObject returns for the new wrapper, cast to
            // the service interface.
            return (com.bradetec.esb.run.handlers.service.XQParameterInfoReference)exportSubObject( paramInfoRef );
        }
        catch( RunException e )
        {
            // Only RunException is converted here; other exceptions propagate as they are.
            throw new RemoteException( "Method 'getInfo' failed", e );
        }
    }

    public List getAllInfo( int group ) throws RemoteException
    {
        try
        {
            // Each info in the group gets its own wrapper and export, and the list keeps the
            // iterator's order.
            List info = new LinkedList();
            for (Iterator it = m_parameters.getAllInfo( group ); it.hasNext();) 
            {
                XQParameterInfo paramInfo = (XQParameterInfo)it.next();
                XQParameterInfoReference paramInfoRef = new XQParameterInfoReference( m_locationContext, paramInfo );
                info.add( exportSubObject( paramInfoRef ) );                
            }
            return info;
        }
        catch( RunException e )
        {
            throw new RemoteException( "Method 'getAllInfo' failed", e );
        }
    }

    public List getAllInfo() throws RemoteException
    {
        try
        {
            List infos = new LinkedList();
            // This overload reads the values of the map returned by getAllInfo(), so keys are
            // dropped and order follows that map's value iteration.
            for (Iterator it = m_parameters.getAllInfo().values().iterator(); it.hasNext(); )
            {
                XQParameterInfo paramInfo = (XQParameterInfo)it.next();
                XQParameterInfoReference paramInfoRef = new XQParameterInfoReference( m_locationContext, paramInfo );
                infos.add( exportSubObject( paramInfoRef ) );
            }
            return infos;
        }
        catch( RunException e )
        {
            throw new RemoteException( "Method 'getAllInfo' failed", e );
        }
    }

    /**
     * Delegated with no try block, so nothing is translated.
     */
    public boolean containsParameter( String paramName, int scope ) throws RemoteException
    {
        return  m_parameters.containsParameter( paramName, scope );
    }
}
