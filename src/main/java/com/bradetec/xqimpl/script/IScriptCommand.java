package com.bradetec.xqimpl.script;

import java.util.List;
import java.util.Map;

/**
 * The output map passed to execute is separate from getOutParameterMap, which reflects values
 * after execution.
 */
public interface IScriptCommand
{
    /**
     * Executes the wrapped script and returns the result 
     * @param inParamList list of input parameters values. These values will be set to in-parameters of the script (if the script defined them)
     * @param outParamMap output parameters of the script
     * @return list of results of the script execution
     */
    public List execute(List inParamList, Map outParamMap) throws Exception ;

    /**
     * Returns list of parameters defined for this script
     * @return list of parameters defined for this script
     */
    public List getParameters() ;

    /**
     * Gets the map of the output parameters (names and values) after script is executed
     * @return Current value of map
     */
    public Map getOutParameterMap() ;
    
    
    /**
     * @return  ParameterValueFactory
     *          Allows io.model objects to create
     *          appropriate IParameterValue objects.
     */
    public ParameterValueFactory getParameterValueFactory();

    /**
     * Replaces the factory returned by getParameterValueFactory, and so which IParameterValue
     * subtypes are produced.
     */
    public void setParameterValueFactory(ParameterValueFactory paramValFact);
    public void setScriptObject(ScriptObject scriptObject);
}
