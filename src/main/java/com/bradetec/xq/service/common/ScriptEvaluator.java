package com.bradetec.xq.service.common;

import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xq.rules.EvaluatorException;
import com.bradetec.xq.rules.IRuleEvaluator;
import com.bradetec.xq.rules.NoRuleFileException;
import com.bradetec.xqimpl.util.URLUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import org.apache.bsf.BSFEngine;
import org.apache.bsf.BSFException;
import org.apache.bsf.BSFManager;
import org.mozilla.javascript.Context;
import org.w3c.dom.Element;

/**
 * Rule evaluator that runs JavaScript through BSF. One engine is loaded by init and reused for
 * every evaluation, so scripts run in it earlier stay in place for later scripts and calls.
 */
public class ScriptEvaluator implements IRuleEvaluator 
{
    /** caching enabled param */
    public static final String ENABLE_CACHE = "ENABLED_CACHE";

    /** BSFManager */
    private BSFManager        m_scriptMgr     = null;
    
    /** BSFEngine */
    private BSFEngine         m_scriptEngine  = null;
    
    /** rule evaluator parameters 
     *  (maintained so that we need not pass all the parameters around the methods) */
    private XQParameters      m_params        = null;
    
    /** rule implementation object that either caches or does not cache the rule */
    private IJavaScriptRule   m_rule          = new CacheableJavaScriptRule();
    
    /** is caching enabled or not */
    private boolean           m_cacheEnabled  = true;


    public ScriptEvaluator() 
    {
    }

    /** 
     * Enables or disables the caching of javascript rule.  Caching is enabled by default.
     * @param enable
     */
    public void cacheEnabled(boolean enable) 
    {
        // Does nothing when the setting is unchanged, so the current rule object, and any rule it
        // has cached, is kept.
        if (enable != m_cacheEnabled) 
        {
            if(enable) 
            {
                m_rule = new CacheableJavaScriptRule();
            }
            else 
            {
                m_rule = new NonCacheableJavaScriptRule();
            }
            m_cacheEnabled = enable;
        }
    }

    /** 
     * Initialize the evaluator with rule files, and params needed  for evaluation
     * @param params evaluator parameters
     */
    @Override
    public void init(XQParameters params ) throws EvaluatorException
    {
        String jsHelperFileUrls[] = null;
        try 
        {
            // save these params for later use
            m_params = params;
            // is caching disabled? if caching is disabled make sure that the default cacheable
            // rule gets evaluated as non-cacheable logic. otherwise go ahead with whatever was
            // defined as part of the constructor.
            if(m_params.containsParameter(ENABLE_CACHE, 1))
            {
                // The parameter overrides the default only when it is present. Without it, caching
                // stays enabled.
                cacheEnabled(m_params.getBooleanParameter(ENABLE_CACHE, 1));
            }

            //  make calls to java script management framework to load the script engine
            if(m_scriptMgr == null) 
            {
                m_scriptMgr = new BSFManager();
            }
            // init may run only once per instance. A second call finds the engine already loaded
            // and throws.
            if(m_scriptEngine != null) 
            {
                throw new EvaluatorException("No ScriptManager found to bind parameters.");
            }
            // BSF throws if no engine is registered under "javascript". The outer handler wraps
            // that as an EvaluatorException.
            m_scriptEngine = m_scriptMgr.loadScriptingEngine("javascript");
            // helper method had been defined in a separate javascript file. we want to load it from
            // sonicfs and execute that file as part of this evaluator

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024]; 
            BufferedInputStream bis = null;

            try 
            {
                // The built-in helper file is always loaded, and first. If it cannot be read, init
                // fails. The order is built-in helpers, then configured helpers, then the rule, so
                // each script can call functions defined before it.
                bis = new BufferedInputStream(
                    URLUtil.getInputStream(
                        new URL(RulesSpec.DEFAULT_HELPER_FILE))
                    );

                for(int length = bis.read(buffer, 0, 1024); length != -1; length = bis.read(buffer, 0, 1024))
                    bos.write(buffer, 0, length);

            }
            catch(java.io.IOException io) 
            {
                throw new EvaluatorException("Unable to read sonicfs:///System/SonicESB/jsHelperFunctions.js." + io.getLocalizedMessage(), io);
            }
            finally 
            { 
                // Close failures are ignored so they do not replace the read result or the read
                // exception.
                try{ if(bis != null) bis.close(); } catch(java.io.IOException ioe){}
            }

            // The bytes are decoded with the JVM default charset.
            executeJavascriptFile(new String(bos.toByteArray()));
            // clear the stream buffer before reading another file
            bos.reset();

            // get a list of all helper file URLs from the parameter
            if(params != null) 
            {
                jsHelperFileUrls = getHelperFileURLs(params);
            }

            // execute each url - use sonicfs engine. URLUtil will pick and chose the correct engine
            if(jsHelperFileUrls != null) 
            {
                for(int i = 0; i < jsHelperFileUrls.length; i++) 
                {
                    try 
                    {
                        // The buffer is reset after every file, so each executed script holds
                        // exactly one file's content.
                        bis = new BufferedInputStream(URLUtil.getInputStream(new URL(jsHelperFileUrls[i])));
                        for(int length = bis.read(buffer, 0, 1024); length != -1; length = bis.read(buffer, 0, 1024))
                            bos.write(buffer, 0, length);

                    }
                    catch(java.io.IOException io) 
                    {
                        throw new EvaluatorException("Unable to read " + jsHelperFileUrls[i] + "." + io.getLocalizedMessage(), io);
                    }
                    finally 
                    { 
                        try{ if(bis != null) bis.close(); } catch(java.io.IOException ioe){}
                    }

                    executeJavascriptFile(new String(bos.toByteArray()));
                   // clear the stream buffer before next iteration
                   bos.reset();
                }
                bos.close();
            }

            // now evaluate the rule file, after the helper functions so that they are
            // accessible to the rule.
            executeJavascriptFile(m_rule.getRule(m_params));

        }
        catch(NoRuleFileException nrfe) 
        {
            // Caught ahead of the general handler so it reaches the caller as its own type instead
            // of being wrapped.
            throw nrfe;
        }
        catch(Exception e) 
        {
            if(e instanceof EvaluatorException)
                throw (EvaluatorException)e;
            else 
                throw new EvaluatorException(e.getMessage(), e);
        }
    }

    /**
     * Executes a given javascript file in the scripting engine.
     */
    private void executeJavascriptFile(String jsFile) throws EvaluatorException 
    {
        try 
        {
            // if javascript file is null, no point in continuing.
            if(jsFile == null)
                return;

            // execute the script in the engine
            if(m_scriptEngine != null) 
            {
                // There is no source name, and line and column are -1, so script errors carry no
                // file position.
                m_scriptEngine.exec(null, -1, -1, jsFile);
            }
        }
        catch(BSFException b) 
        {
            throw new EvaluatorException(b.getMessage(), b);
        }
        catch(Exception e) 
        {
            if(e instanceof EvaluatorException)
                throw (EvaluatorException)e;
            else 
                throw new EvaluatorException(e.getMessage(), e);
        }
    }


    /** 
      * This method is invoked by the specialist to evaluate the rule
      * @param param runtime parameters
      */
    @Override
    public Object evaluateRule(   XQParameters param, 
                                  XQServiceContext ctx,
                                  XQMessage msg
                              ) throws EvaluatorException {
        Object returnValue = null;

        // Every rule script must define a zero-argument function named rule. Its return value is
        // what evaluateRule returns.
        String function = "rule()";

        String runtimeRuleFile = null;

        String runtimeHelperFileUrls[] = null;

        try 
        {
            // javascript rules needs a entry and an exit
            Context.enter();
            // setup the context for the script engine. register all args in the context object
            // that the rule definition needs.
            // allow rule accessor to pass the context object for methods like getPartIndex etc.
            if (ctx != null) 
            {
                // Scripts reach the context and message through these bean names. The finally
                // block undeclares them, with the same null checks, so later evaluations do not
                // see stale objects.
                m_scriptMgr.declareBean("XQServiceContext", ctx, ctx.getClass());
            }
            // allow rule accessor to pass a msg for methods like addressTo, addressFrom.
            if (msg != null) 
            {
                m_scriptMgr.declareBean("XQMessage", msg, msg.getClass());
            }
            // This execution will use the same engine that was created in init.
            // do we have a rule that can be considered (not null). if not, use default
            // cached rule that will be used for evaluation.
            if(param != null) 
            {

                // Runtime helper files are executed in the engine from init, before the runtime
                // rule, so that rule can call them.
                runtimeHelperFileUrls = getHelperFileURLs(param);

                // A new CacheableJavaScriptRule is used here every time, whatever cacheEnabled was
                // set to.
                runtimeRuleFile = (new CacheableJavaScriptRule()).getRule(param);

                // lets execute the engine to evaluate it.
                if(m_scriptEngine != null )
                {
                    if(runtimeHelperFileUrls != null) 
                    {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024]; 
                        BufferedInputStream bis = null;

                        for(int i = 0; i < runtimeHelperFileUrls.length; i++) 
                        {

                            try 
                            {
                                bis = new BufferedInputStream(URLUtil.getInputStream(new URL(runtimeHelperFileUrls[i])));
                                for(int length = bis.read(buffer, 0, 1024); length != -1; length = bis.read(buffer, 0, 1024))
                                    bos.write(buffer, 0, length);

                            }
                            catch(java.io.IOException io) 
                            {
                                throw new EvaluatorException("Unable to read " + runtimeHelperFileUrls[i] + "." + io.getLocalizedMessage(), io);
                            }
                            finally 
                            { 
                                try{ if(bis != null) bis.close(); } catch(java.io.IOException ioe){}
                            }

                            executeJavascriptFile(new String(bos.toByteArray()));
                            // reinitialize
                            bos.reset();
                        }
                        bos.close();
                    }

                    if(runtimeRuleFile != null)
                    {
                        executeJavascriptFile(runtimeRuleFile);

                        try 
                        {
                            // the rule and the function to be evaluated need not be the same. so pass the function to evaluate 
                            // to be invoked with the engine (union of two javascript files).
                            returnValue = m_scriptEngine.eval(runtimeRuleFile, 0, 0, function);
                        }
                        catch ( Exception e ) 
                        {
                            throw new EvaluatorException( "Desired evaluation could not be performed: " + e.getMessage(), e);
                        }
                        finally
                        {
                            // the runtime rule replaced the default rule function in the shared engine; put it back
                            // for later evaluations without a runtime rule.
                            executeJavascriptFile(m_rule.getRule(m_params));
                        }
                    }
                }
            }
             
            // since no rule is defined as part of param use the default rule registered during init.
            if(m_scriptEngine != null && runtimeRuleFile == null )
            {
                try 
                {
                    // the rule and the function to be evaluated need not be the same. so pass the function to evaluate 
                    // to be invoked with the engine (union of two javascript files).
                    returnValue = m_scriptEngine.eval(m_rule.getRule(m_params), 0, 0, function);
                }
                catch ( Exception e ) 
                {
                    throw new EvaluatorException( "Desired evaluation could not be performed: " + e.getMessage(), e);
                }
            }
        }
        catch (java.lang.Throwable t) 
        {
            // Any failure, including Errors, reaches the caller as an EvaluatorException.
            throw new EvaluatorException(t.getMessage(), t);
        }
        finally
        {
            // release the thread from this context.
            org.mozilla.javascript.Context.exit();
            // unbind all the beans before exit.
            try 
            {
                if(ctx != null) 
                {
                    m_scriptMgr.undeclareBean("XQServiceContext");
                }
                if(msg != null) 
                {
                    m_scriptMgr.undeclareBean("XQMessage");
                }
            }
            catch(org.apache.bsf.BSFException b) 
            {}
        }
       
        return returnValue;
    }


    /**
     * Returns null when neither parameter is present. A ruleInfo element takes precedence, and
     * helperFiles is read only when ruleInfo is absent.
     */
    private String[] getHelperFileURLs(XQParameters params) 
    {
        String   helperFileUrls[]         = null;
        Element  xformHelperFilesNode     = null;
        Element  ruleInfoNode             = null;

        if ((ruleInfoNode = (Element) params.getParameterObject(ServiceConstants.RULEINFO, 2)) != null) 
        {
            // A Rule has been specified in the property. Get the rule specified from the persistent store
            RulesSpec ruleSpec = new RulesSpec(ruleInfoNode);
            if (ruleSpec != null)
                helperFileUrls = ruleSpec.getHelperFileURLs();
        }
        // maybe the helperFiles have been specified as part of the accessor etc?.
        else if ((xformHelperFilesNode = (Element) params.getParameterObject("helperFiles", 2)) != null) 
        {
            RulesSpec ruleSpec = new RulesSpec(xformHelperFilesNode);
            if (ruleSpec != null)
                helperFileUrls = ruleSpec.getHelperFileURLs();
        }

        return helperFileUrls;

    }
}
