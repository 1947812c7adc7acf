/*
 * Contract for a rule that writes a variable value into an XQMessage, keyed by variable name.
 */
package com.bradetec.xqimpl.script;

import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;

public interface IInsertionRule
{
    void        insert( XQMessage msg, IVariableValue varVal ) throws ScriptEngineException, XQMessageException ;
    String      getVariableName() ;
}
