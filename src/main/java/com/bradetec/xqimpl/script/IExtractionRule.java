/*
 * Contract for a rule that extracts a value from an XQMessage, with a separate consume step and a
 * type code.
 */
package com.bradetec.xqimpl.script;

import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;

public interface IExtractionRule
{
    public ExtractedValue        extract( XQMessage msg ) throws ScriptEngineException, XQMessageException ;
    void                         consume( XQMessage msg ) throws ScriptEngineException, XQMessageException ;
    short                        getType() ; // simple, valueref, messageheader, messageparts, messagecontent, ...
    /**
     * ExtractionRuleComparator sorts rules by this value, ascending.
     */
    public int                   getIndex() ;
}
