package com.bradetec.xqimpl.ws.rm;

import com.bradetec.xqimpl.service.wsinvk.WSInvocationScriptObject;

/**
 * Pairs an invocation script with the command to run after it; both are set once in the
 * constructor and never changed.
 */
class RMScriptCommand {
    
    /**
     * The invocation script
     */
    private WSInvocationScriptObject m_script;
    
    /**
     * The command that needs to be executed after processing the script 
     */    
    private WSInvocationScriptObject.WSInvocationScriptCommand m_command;

    /**
     * Creates a new instance of RMScriptCommand
     */
    RMScriptCommand(WSInvocationScriptObject script, WSInvocationScriptObject.WSInvocationScriptCommand command) {
        m_script = script;
        m_command = command;
    }
    
    /**
     * @return the script that has been processed
     */    
    WSInvocationScriptObject getScript() {
        return m_script;
    }
    
    /**
     * @return the command that has been processed
     */    
    WSInvocationScriptObject.WSInvocationScriptCommand getCommand() {
        return m_command;
    }
}
