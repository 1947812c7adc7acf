/*
 * Holds script parameter references keyed by ScriptParamInfo and hands them out by name, keeping
 * at most one of them exported through it at a time. getValue finds the key by name, unexports the
 * reference it returned before, then exports and returns the new one. unexport releases the last
 * one without handing out another.
 */
package com.bradetec.esb.run.handlers.scriptengine.impl;

import com.bradetec.esb.run.ExporterFactory;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is an implementation to be an argument for all variables referencing in the script.
 * 
 */
public class ValuesRemoteReferenceImpl implements IRemoteValues, Serializable
{
    private static final long serialVersionUID = -4409179108888669655L;

    /**
     * Keys are ScriptParamInfo objects and values their IExportable references; lookups by name
     * scan the keys rather than hashing the name.
     */
    protected  Map m_parameterMap   = new HashMap();
    
    /**
     * The one reference this object has exported and not yet unexported; null when there is none.
     */
    protected  IExportable m_lastReturnedReference   = null;

    public ValuesRemoteReferenceImpl(ExporterFactory exporterFactory)
    {
        
    }
    public void addValue(ScriptParamInfo paramInfo, IExportable ref) {

        m_parameterMap.put(paramInfo,ref);
    }

    
    /**
     * Unexports the last returned reference, then exports and returns the one stored for this
     * parameter name; null, with nothing unexported, for a name with none.
     */
    public Object getValue(String name) throws RemoteException
    {
        ScriptParamInfo info = getScriptInfo(name);
        
        IExportable ref  = (IExportable)m_parameterMap.get(info);
        if(ref == null)
        {
            return null;
        }
        
        // Unexporting the previous reference first keeps a single export alive, so asking for the
        // same name twice unexports and then re-exports the same reference.
        if(m_lastReturnedReference != null)
        {
            m_lastReturnedReference.unexport();
            m_lastReturnedReference = null;
        }
        
        m_lastReturnedReference = ref;

        ref.export();
        
        return ref;
        
    }
    
    protected ScriptParamInfo getScriptInfo(String name)
    {
        Iterator iterator = m_parameterMap.keySet().iterator();
        
        // Returns the first key whose name matches, or null; if several keys share a name, HashMap
        // iteration order decides which is returned.
        while(iterator.hasNext())
        {
            ScriptParamInfo paramInfo = (ScriptParamInfo)iterator.next();
            
            if(paramInfo.getParameterName().equals(name))
            {
                return paramInfo;
            }
        }
        return null;
        
    }
    
    protected ScriptParamInfo getScriptInfo(String name, String direction)
    {
        Iterator iterator = m_parameterMap.keySet().iterator();
        
        while(iterator.hasNext())
        {
            ScriptParamInfo paramInfo = (ScriptParamInfo)iterator.next();
            
            if(paramInfo.getParameterName().equals(name) && paramInfo.getParameterDirection().equals(direction))
            {
                return paramInfo;
            }
        }
        return null;
        
    }
    
    
    public void unexport()
    {
        if(m_lastReturnedReference != null)
        {
            m_lastReturnedReference.unexport();
            m_lastReturnedReference = null;
        }
    }
}
