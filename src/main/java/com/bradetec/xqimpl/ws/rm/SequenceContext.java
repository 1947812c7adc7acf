/*
 * Wraps a process name as a sequence context. Equality, hash code and toString all use that name,
 * and its string form is what SequenceCapsule writes and rebuilds a context from.
 */
package com.bradetec.xqimpl.ws.rm;

import com.bradetec.esb.ws.rm.IWSRMSequenceContext;

public class SequenceContext implements IWSRMSequenceContext {
    
    private String m_processName = null;
    
    public SequenceContext(String processName) {
        m_processName = processName;
    }
    
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass())
            return false;
        
        SequenceContext that = (SequenceContext)obj;
        return that.m_processName.equals(this.m_processName);
    }

    public int hashCode() {
        return m_processName.hashCode();
    }

    public String toString() {
        return m_processName;
    }
}
