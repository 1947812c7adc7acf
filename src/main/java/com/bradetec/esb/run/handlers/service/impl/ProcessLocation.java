package com.bradetec.esb.run.handlers.service.impl;

import com.bradetec.esb.run.impl.Location;

import java.util.regex.Pattern;

/**
 * This class implements a user visible location for just around any BPEL process flow step.
 * 
 * Note: For internal use only.
 */
public class ProcessLocation extends Location implements com.bradetec.esb.run.handlers.service.ProcessLocation
{
    static final long serialVersionUID = 8316968047902958624L;

    protected final String  m_processName;
    protected final String  m_processStep;
    protected final Pattern m_pattern;
    
    public ProcessLocation(String processName, String processStep)
    {
        super();
        m_processName = processName;

        // A leading colon is dropped, so ":Transform" and "Transform" describe the same step.
        if ((processStep != null) && processStep.startsWith(":"))
        {
            processStep = processStep.substring(1);
        }
        m_processStep = processStep;
        
        String escapedStepName = m_processStep;
        if ( m_processStep != null )
        {
            // need to escape regexp special characters of step name
            escapedStepName = Pattern.quote(m_processStep);
        }
        
        // create pattern that allows process name to optionally precede step
        m_pattern = Pattern.compile("(.*:)?" + escapedStepName + "$");
    }

    /** 
     * {@inheritDoc} 
     */
    public String getProcessName()
    {
        return m_processName;
    }
    
    /** 
     * {@inheritDoc} 
     */
    public String getProcessStep()
    {
        return m_processStep;
    }
    
    /** 
     * {@inheritDoc} 
     */
    public boolean same(com.bradetec.esb.run.Location location)
    {
        // The base check runs first. An any-location argument then matches without any name or
        // step comparison.
        if( super.same(location) )
        {
            if (location.isAnyLocation())
            {
                return true;
            }

            if( location instanceof ProcessLocation )
            {
                ProcessLocation otherLocation = (ProcessLocation) location;
                
                // A null process name here accepts any process. Otherwise the names must be equal,
                // and a null name on the other side fails.
                if(    (getProcessName() == null)
                    || (    (otherLocation.getProcessName() != null) 
                            && otherLocation.getProcessName().equals(getProcessName())))
                {
                    if( matchesStepName(otherLocation.getProcessStep()) )
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * A null own step accepts every step. Otherwise a null other step never matches.
     */
    protected boolean matchesStepName(String otherStepName)
    {
        if (getProcessStep() == null)
        {
            // allow any step names if our step name is null
            return true;
        }

        if (otherStepName != null)
        {
            return m_pattern.matcher(otherStepName).matches();
        }

        return false;
    }

    public String toString()
    {
        return "[ProcessLocation: {" + m_processName + ", " + m_processStep + "}]";
    }
}
