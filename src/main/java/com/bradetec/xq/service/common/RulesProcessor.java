package com.bradetec.xq.service.common;

import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xq.rules.IRuleEvaluator;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class RulesProcessor  
{
    protected List<XQEnvelope> m_processedMsgs = new ArrayList<XQEnvelope>();
    
    protected XQServiceContext m_serviceContext = null;
    protected XQMessage m_message = null;
    protected XQEnvelope m_envelope = null;
    
	protected Hashtable<String, IRuleEvaluator> m_ruleFileCache = null;
	private Hashtable<String, Class<?>> m_ruleEvaluatorsClassCache = null;
	private String m_ruleEvaluatorClassname = null;
	private XQParameters m_params = null;
	private boolean m_enableCache = true;
	private IJavaScriptRule m_rule = null;
	private Object  m_evaluatorSyncObject = new Object(); 

	
    public RulesProcessor() {  
		m_ruleEvaluatorsClassCache = new Hashtable<String, Class<?>>();
		m_ruleFileCache = new Hashtable<String, IRuleEvaluator>();	    
    }
    
    /**
     * The cache flag is also written into params as ENABLED_CACHE. The evaluator class name comes
     * only from params, so a null params leaves no evaluator configured.
     */
    public void init(XQParameters params, boolean enableCache) throws XQServiceException { 
    		IRuleEvaluator evaluator = null; 
	    	try {
		    	m_enableCache = enableCache;
		    	if (enableCache) {		    	
		    		m_rule =  new CacheableJavaScriptRule();	
		    	} else {		    	
		    		m_rule =  new NonCacheableJavaScriptRule();	
		    	}
				    	
				if (params != null) {					
					m_params = params;
					m_params.setBooleanParameter(	ScriptEvaluator.ENABLE_CACHE, 
																	1, 
																	enableCache);
					
				    m_ruleEvaluatorClassname = params.getParameter("ruleEvaluatorClass", 1); 
				}	
				
				if (m_ruleEvaluatorClassname != null) {	
					// Map the old evaluator package name to the current one
					if (m_ruleEvaluatorClassname.equals("com.bradetec.xqimpl.service.accessor.ScriptEvaluator")) {
						// An older package name for the evaluator is mapped to the current class,
						// so existing configurations keep working.
						m_ruleEvaluatorClassname = ServiceConstants.ScriptEvaluatorClass;
					}
					
					evaluator = lookup(m_ruleEvaluatorClassname);
					// A ScriptEvaluator is initialised later in evaluate(), once per distinct rule
					// text. For other classes this instance is only initialised here and not kept,
					// which surfaces bad configuration at init time.
					if (!m_ruleEvaluatorClassname.equals(ServiceConstants.ScriptEvaluatorClass)) {
						evaluator.init(params);	
					}
				}
	    	} 
	    	catch(XQServiceException e) {
	    		// Rethrown as is, so it is not wrapped a second time by the generic handler below.
	    		throw e;
	    	}
	    	catch(Exception e) {
	    		throw new XQServiceException(e);
	    	}
    }
		    
    public void processRules(XQParameters runtimeParams) throws XQServiceException
	{		
    	// Evaluate the javascript rule
    	Object result = evaluate(runtimeParams);
		// A null result means the rule did not match, and the original envelope is forwarded
		// unchanged.
		if(result != null)
		{		    
			// Calls the derived classes implemented method
		    processMessage(runtimeParams, result);
		}
		else  // Rule was FALSE, message not processed forward as is.
		{
			m_processedMsgs.add(m_envelope);
		}		
		
		// Forward any messages
		int msgCount = m_processedMsgs.size();
		if (m_serviceContext != null)
		{			
			// Messages go out in reverse order of being added. With no service context nothing is
			// sent, but the list is still cleared below.
			while(msgCount-- > 0)
			{
				m_serviceContext.addOutgoing(m_processedMsgs.get(msgCount));			
			}
		}
		m_processedMsgs.clear();
    }

    public void setServiceContext(XQServiceContext context)
    {
        m_serviceContext = context;
    }

    public void setEnvelope(XQEnvelope envelope)
    {
    	m_envelope = envelope;
    }
    
    public void setMessage(XQMessage message)
    {
        m_message = message;
    }

	/**
	 * Dynamically load in the indicated class.
	 * If that class implements IRuleEvaluator return an instance of it.
	 */
	protected IRuleEvaluator lookup(String ruleEvaluatorClassname) throws XQServiceException {

		Class<?> ruleEvaluatorClass = null;
		IRuleEvaluator evaluator = null;
		
		if (ruleEvaluatorClassname == null)
			return null;

		//
		// Try to get the evaluator class from the cache
		//		
		synchronized (m_ruleEvaluatorsClassCache) {
			// Only the Class is cached. Each lookup still creates a fresh evaluator instance.
			if (m_ruleEvaluatorsClassCache.containsKey(ruleEvaluatorClassname)) {
				ruleEvaluatorClass = m_ruleEvaluatorsClassCache.get(ruleEvaluatorClassname);
			} else {
				// 
				// It is not in the cache, so try to load the evaluator class
				//
				try {					
					// Passing true runs static initialisers now. The class is resolved through
					// this class's own loader.
					ruleEvaluatorClass = Class.forName(ruleEvaluatorClassname,
							true, this.getClass().getClassLoader());
					m_ruleEvaluatorsClassCache.put(ruleEvaluatorClassname,
							ruleEvaluatorClass);
				} catch (ClassNotFoundException cnfe) {
					throw new XQServiceException(
							"Rule Evaluator class not found:" + ruleEvaluatorClassname);
				}
			}
		}
		
		//
		// Anyone extending RulesProcessor must have their Evaluator be an
		// implementation of IRuleEvaluator
		//
		if (IRuleEvaluator.class.isAssignableFrom(ruleEvaluatorClass)) {
			try {
				evaluator = (IRuleEvaluator) ruleEvaluatorClass.newInstance();
				return evaluator;
			} catch (Exception e) {
				throw new XQServiceException(e);
			}
		} else {
			throw new XQServiceException("Rule Evaluators must implement IRuleEvaluator");
		}
	}
	

	/**
	 * Lookup up  javascript rule specified by RuntimeParams, if any. If none,
	 * uses the rule file given at initialization by (initParams). Then, if 
	 * no evaluator has already been cached for that rule, initialize one and cache it;
	 * finally evaluate the rule and return the result.
	 */
	protected Object evaluate(XQParameters runtimeParams) throws XQServiceException {
		IRuleEvaluator evaluator = null;
		Object retVal = null;
		String runtimeRuleFile = null;
	
		// A new caching rule is used on each call, so runtime rule text is never reused between
		// messages.
		if (runtimeParams != null)
			runtimeRuleFile = (new CacheableJavaScriptRule()).getRule(runtimeParams);
		
		try {
			if (m_ruleEvaluatorClassname != null && m_params != null) {
				// Create an evaluatior object
				synchronized (m_evaluatorSyncObject) {
					evaluator = lookup(m_ruleEvaluatorClassname); 
					if (m_ruleEvaluatorClassname.equals(ServiceConstants.ScriptEvaluatorClass)) { 
						String initRuleFile = getInitRuleFile(m_params); 
						// Evaluators are cached by the full rule text, and a runtime rule takes
						// priority over the init rule. Note that init always receives the init
						// parameters, not the runtime ones.
						if (runtimeRuleFile != null) { // Use the runtime rule to evaluate; otherwise,
								if (!m_ruleFileCache.containsKey(runtimeRuleFile)) {
									evaluator.init(m_params); 
									cacheEvaluator(runtimeRuleFile, evaluator); 
								} else {
									evaluator = m_ruleFileCache.get(runtimeRuleFile); 
								}
						} else if (runtimeRuleFile == null && initRuleFile != null) { // use initialization rule to evaluate;
									if (!m_ruleFileCache.containsKey(initRuleFile)) {
										evaluator.init(m_params); 
										cacheEvaluator(initRuleFile, evaluator); 
									} else {
										evaluator = m_ruleFileCache.get(initRuleFile); 
									}
						}
						else if (runtimeRuleFile == null && 
								 initRuleFile == null)
						{
							// Requires a service context to be set. Otherwise this line throws
							// NullPointerException, which is wrapped below.
							String serviceName = m_serviceContext.getParameters().getParameter("SonicXQ.ServiceName", 1);
							throw new XQServiceException(serviceName + " initialization failed." + " No javascript rules specified!");
						}
					}
					else 
					{
							// A non-script evaluator is a new instance initialised on every call.
							evaluator.init(m_params);
					}
							
						retVal = evaluator.evaluateRule(runtimeParams, m_serviceContext, m_message);				  
				}
			}		
		} catch (Throwable t) {
			// Any other Throwable, including Errors, is wrapped in an XQServiceException.
			if (t instanceof XQServiceException)
				throw (XQServiceException) t;
			throw new XQServiceException(t);
		}
		
		return retVal;
	}
	
	/**
	 * Try to get the rule file specified in the initialization parameters,
	 */
	public String getInitRuleFile(XQParameters params) {
		return m_rule.getRule(params);
	}

	
	private void cacheEvaluator(String ruleFile, IRuleEvaluator evaluator)
			 {
		if (m_enableCache) {
			m_ruleFileCache.put(ruleFile, evaluator);
		}
	}

		
	protected abstract void processMessage(XQParameters runtimeParams, Object result) throws XQServiceException;
	
	/**
	 * Resets only per-message state. The class cache, the evaluator cache and the init settings
	 * survive.
	 */
	public void clear()
	{
        m_envelope = null;		
        m_message = null;
        m_processedMsgs.clear();
        m_serviceContext = null;
	}
}
