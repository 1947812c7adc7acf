/*
 * Selects the values in a property dictionary whose keys match a condition: either "*" for all
 * keys or a regular expression that must match a whole key. getValue builds a fresh list on each
 * call. getEach builds its list once, on first use, then returns one value per call and null when
 * done. selects lets a cache check whether an instance already covers a given dictionary and
 * condition.
 */
package com.bradetec.esb.expression.model;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

public class InflightPropertiesCollection
{
    private Dictionary m_properties;
    private String m_condition;

    /**
     * Position of the next value getEach returns; it is never reset, so the walk runs once per
     * instance.
     */
    protected int fetchCounter = 0;
    List m_collection = null;
    public Object getEach()
    {
        if(m_collection == null)
            m_collection = this.getValue();
            
        if(fetchCounter >= m_collection.size())
            return null;
        
        return m_collection.get(fetchCounter++);
    }
    
    public InflightPropertiesCollection(Dictionary pc, String condition)
    {
        m_properties = pc;
        m_condition = condition;
    }
    
    /**
     * @return whether this collection selects from these properties with this condition
     */
    boolean selects(Dictionary pc, String condition)
    {
        // The dictionary is compared by identity, so an equal but distinct dictionary does not
        // match.
        return m_properties == pc && m_condition.equals(condition);
    }

    public List<Object> getValue()
    {
        List<Object> props = new ArrayList<Object>();
        
        if("*".equals(m_condition))
        {
            Enumeration<Object>  contextIter = m_properties.keys();
            while(contextIter.hasMoreElements())
            {
                String propName = (String) contextIter.nextElement();
                props.add(m_properties.get(propName));
            }            
        }
        else
        {
            Pattern propFilter = Pattern.compile(m_condition);
            Enumeration<Object>  contextIter = m_properties.keys();
            while(contextIter.hasMoreElements())
            {
                String propName = (String) contextIter.nextElement();
                // matches() needs the whole key to fit the pattern, so "ord.*" takes "order" but
                // "rd" does not.
                if(propFilter.matcher(propName).matches())
                {
                    props.add(m_properties.get(propName));                    
                }
            }
        }
        
        return props;
    }
}
