package com.bradetec.esb.run.impl;

import com.bradetec.xqimpl.util.Holder;

/**
 * Abstract class that serves as the base class for any Location classes used by the conductor that
 * implement <code>com.bradetec.esb.run.Location Interface</code>
 * 
 */
public abstract class Location implements com.bradetec.esb.run.Location
{   
    /**
     * Constant for the '<em><b>Step</b></em>' mode where no stepping is in effect. A Location with
     * this mode matches on the test context marker only.
     */
    public static final int STEP_NONE = 0;

    /**
     * Constant for the mode where the conductor blocks on any Location whose test context marker
     * matches, regardless of stack depth.
     */
    public static final int STEP_INTO = 1;

    /**
     * Constant for the mode where the conductor blocks only if the test context marker matches and
     * the stack depth of the other Location is the same as or less than that of this Location.
     */
    public static final int STEP_NEXT = 2;

    /**
     * Constant for the mode where the conductor blocks only if the test context marker matches and
     * the stack depth of the other Location is less than that of this Location.
     */

    public static final int STEP_OUT = 3;

    /**
     * Marker used to correlate thread invocations.
     */
    protected String m_testContextMarker = null;

    /**
     * Stack depth at this Location, used for stepping. -1 when not set.
     */
    public int m_currentStackDepth = -1;

    /**
     * The step mode of this Location. Visible to package classes.
     * 
     */
    public int m_mode = STEP_NONE;

    /**
     * Deep-copies this location by serializing and deserializing it through Holder with this
     * class's loader. On any failure the stack trace is printed and null is returned, so callers
     * can receive null.
     */
    public Object clone() 
    {
        try 
        {
            // Use clone through (de)serialization
            return new Holder(this).getObject(this.getClass().getClassLoader());
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bradetec.esb.run.Location#same(com.bradetec.esb.run.Location)
     */
    public boolean same(com.bradetec.esb.run.Location location) 
    {
        // The argument must be this package's Location, otherwise the cast throws
        // ClassCastException. A null marker on this side is a wildcard that matches any other
        // marker, including null. A non-null marker needs an equal non-null marker.
        Location otherLocation = (Location) location;
        boolean result = false;

        if (getTestContextMarker() == null) 
        {
            result = true;
        }
        else if (otherLocation.getTestContextMarker() != null) 
        {
            result = getTestContextMarker().equals(otherLocation.getTestContextMarker());
        }
        else 
        {
            result = false;
        }

        if (!result) 
        {
            return result; // we're done if the test context markers aren't
            // equal.
        }

        // Check if thread is step into or step next (over) or step out
        if (m_mode == STEP_INTO) 
        {
            return true;
        }
        else if (m_mode == STEP_NEXT) 
        {
            if (otherLocation.getCurrentStackDepth() <= m_currentStackDepth) 
            {
                return true;
            }
            return false;
        }
        else if (m_mode == STEP_OUT) 
        {
            if (otherLocation.m_currentStackDepth < m_currentStackDepth) 
            {
                return true;
            }
            return false;
        }
        // Reached with result true, so STEP_NONE and any mode outside 1..3 match on the marker
        // alone.
        return result;
    }

    /**
     * Getter method for <code>m_testContextMarker</code>
     * 
     * @return <code>String</code>
     */
    public String getTestContextMarker() 
    {
        return m_testContextMarker;
    }

    /**
     * Setter method for <code>m_testContextMarker</code>
     * 
     * @param testContextID The Test Context ID of this thread
     */
    public void setTestContextMarker(String testContextID) 
    {
        m_testContextMarker = testContextID;
    }

    /**
     * Default implementation of <code>isAnyLocation</code>
     * 
     * @return false
     */
    public boolean isAnyLocation() 
    {
        return false;
    }

    /**
     * Setter Method for <code>m_mode</code> This indicates that the run should step into
     */
    public void setStepInto() 
    {
        this.m_mode = STEP_INTO;
    }

    /**
     * Setter Method for <code>m_mode</code> This indicates that the run should step out
     */
    public void setStepOut() 
    {
        this.m_mode = STEP_OUT;
    }


    /**
     * Setter Method for <code>m_mode</code> This indicates that the run should step next
     */
    public void setStepNext() 
    {
        this.m_mode = STEP_NEXT;
    }    

    /**
     * Setter method for <code>m_currentStackDepth</code>
     * 
     * @param size of the current LIFO stack managed by the unit of execution.
     */
    public void setCurrentStackDepth(int size) 
    {
        this.m_currentStackDepth = size;
    }

    /**
     * Getter method for <code>m_currentStackDepth</code>
     * 
     * @return the current stack depth at this Location
     */
    public int getCurrentStackDepth() 
    {
        return this.m_currentStackDepth;
    }

} // Location
