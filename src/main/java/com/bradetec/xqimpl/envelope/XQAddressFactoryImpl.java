/*
 * Builds XQAddress objects for endpoints, services and processes. The name-based create methods
 * resolve configuration through lookupConfigObject, which first consults transient endpoints of
 * the optional endpoint manager and then the directory via XQConfigManager. The Destination-based
 * methods instead derive an endpoint config from a source endpoint and a JMS destination, and
 * create the endpoint as a side effect. A shared reply-to address and an optional global RME
 * address are built once when the class loads and are returned without any lookup.
 */
package com.bradetec.xqimpl.envelope;

import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQAddressFactory;
import com.bradetec.xq.XQAddressNotFoundException;
import com.bradetec.xq.XQEndpoint;
import com.bradetec.xq.XQEndpointCreationException;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQProcessAddress;
import com.bradetec.xqimpl.common.XQAbstractAddressImpl;
import com.bradetec.xqimpl.config.XQConfigManager;
import com.bradetec.xqimpl.config.XQConfiguration;
import com.bradetec.xqimpl.config.XQConnectionConfig;
import com.bradetec.xqimpl.config.XQEndpointConfig;
import com.bradetec.xqimpl.config.XQGlobalConfig;
import com.bradetec.xqimpl.config.XQProcessConfig;
import com.bradetec.xqimpl.endpoint.container.Endpoint;
import com.bradetec.xqimpl.endpoint.container.EndpointManager;
import com.bradetec.xqimpl.endpoint.container.InvocationEndpointManager;
import com.bradetec.xqimpl.service.XQEndpointManagerImpl;
import com.bradetec.xqimpl.util.log.XQLogImpl;

import java.util.Hashtable;

import javax.jms.Destination;
import javax.jms.JMSException;

/**
 * Implements XQAddressFactory.
 */
public class XQAddressFactoryImpl implements XQAddressFactory
{
    /**
     * Shared across every factory. The three name-based createAddress overloads return this same
     * instance for the name REPLY_TO, so no configuration lookup happens for it.
     */
    private static IXQAddressImpl	s_replyTo	= new XQAddressImpl();
    /**
     * Stays null when the global config is absent or its RME value is blank.
     */
    private static IXQAddressImpl	s_globalRME	= null;
    
    /**
     * Null when the constructor got a null selfName, so getSelfAddress then returns null.
     */
    private IXQAddressImpl	m_self;
    
    /**
     * Optional. When it is null, endpoint lookups skip the transient endpoints and go straight to
     * the directory.
     */
    private XQEndpointManagerImpl	m_endpointManager;
    
    private static XQLog s_log = XQLogImpl.getInstance();

    static {
    	s_replyTo.setName( "REPLY_TO" );
    	s_replyTo.setType( 3 );
    	
    	//
    	// Is the global RME destination set?
    	//
    	String globalRME = null;
    	XQGlobalConfig globalCfg = XQGlobalConfig.getGlobalConfig();
    	if ( globalCfg != null ) {
    		globalRME = globalCfg.getGlobalRME();
    	}
    	
        //
    	// If the address is specified, create an address
        //
    	if ( globalRME != null && globalRME.trim().length() > 0 ) {
    		// A value made only of whitespace counts as unset. A value that does not parse is
    		// logged and rethrown as IllegalArgumentException. Thrown from a static initializer,
    		// this makes the class fail to initialize, so no factory can be created at all.
    		try {
    			s_globalRME = new XQAddressImpl( globalRME );
                s_log.logInformation( "The global RME destination is set to `" +
                		s_globalRME + "`" );
    		} catch ( Throwable e ) {
                s_log.logError( "Invalid address `" + globalRME +
                		"` specified for the global RME" );
                s_log.logDebug(e);
                
                throw new IllegalArgumentException("Invalid address `" +
                     globalRME + "` specified for the global RME", e);
    		}
    	}
    }
        
	/**
	 * Creates an XQAddressFactoryImpl.
	 * 
	 * @param selfName is the name to provide access to through XQAddressFactory.getSelfAddress()
	 * method.  If Null is passed in, XQAddressFactory.getSelfAddress() returns null.
	 * 
	 * @param type is the type of the above argument.  Ignored if the selfName arg is null.
	 * 
	 * @param endpointManager is an optional reference to an endpoint manager.
	 * This reference is used when creating endpoint addresses.
	 */
    public XQAddressFactoryImpl(String selfName, int type, XQEndpointManagerImpl endpointManager)
    {
    	if (null != selfName)
    	{
        	m_self = new XQAddressImpl(selfName, type);    		
    	}
    	m_endpointManager = endpointManager; 
    }

	public XQAddressFactoryImpl(String selfName, int type)
	{
		this(selfName, type, null);
	}
    
    public XQAddress createAddress(String name, int type)
        throws	XQAddressNotFoundException
    {
    	// REPLY_TO never goes through lookupConfigObject, so it cannot raise
    	// XQAddressNotFoundException. Any other name does go through it, and fails if no
    	// configuration is found.
    	if ( "REPLY_TO".equals( name ) ) {
    		return s_replyTo;
  	
    	} else {
    		return new XQAddressImpl( name, type, lookupConfigObject( name, type ) );
    	}
    }

    public XQAddress createAddress(String name, String type)
        throws	XQAddressNotFoundException
    {
    	if ( "REPLY_TO".equals( name ) ) {
    		return s_replyTo;
  	
    	} else {
    		return new XQAddressImpl( name, type, lookupConfigObject( name, type ) );
    	}
    }  

    /**
     * Takes the configuration from the caller, so unlike the other overloads nothing is looked up
     * or verified.
     */
    public XQAddress createAddress(String name, String type, XQConfiguration config)
        throws	XQAddressNotFoundException
    {
    	if ( "REPLY_TO".equals( name ) ) {
    		return s_replyTo;
  	
    	} else {
    		return new XQAddressImpl( name, type, config );
    	}
    }  
    
    public IXQAddressImpl createAddress( XQEndpointConfig source,
    										Destination destination,
    										boolean isReplyTo )
        throws	XQAddressNotFoundException
    {
        // Passes null for both the connection config and the properties to the five-argument
        // overload.
        return createAddress( source, destination, null, null, isReplyTo );
    }

	public IXQAddressImpl createInvocationEndpointAddress(XQEndpointConfig source, Destination destination,  boolean isReplyTo, InvocationEndpointManager iem) throws XQAddressNotFoundException 
	{
		return createInvocationEndpointAddress(source, destination, null,  isReplyTo,  iem);
	}
	
	/**
	 * Returns null when either the destination or the source is null. Unlike createAddress, the
	 * endpoint is created unregistered and is registered only in the given
	 * InvocationEndpointManager. Any nameOverride is applied before the name is read, so the
	 * returned type-0 address and the registry key match.
	 */
	public IXQAddressImpl createInvocationEndpointAddress(XQEndpointConfig source, Destination destination, String nameOverride, boolean isReplyTo, InvocationEndpointManager iem) throws XQAddressNotFoundException
	{
		IXQAddressImpl result = null;
		if (destination != null && source != null) 
		{
			EndpointManager endpointManager = EndpointManager.getInstance();
			XQEndpointConfig endpointConfig = null;
			String name = null;
			try 
			{
				endpointConfig = endpointManager.createEndpointConfig(source, destination, isReplyTo);
				
				if (nameOverride != null)
				{
					endpointConfig.setName(nameOverride);
				}
				name = endpointConfig.getName();
			} catch (JMSException e) {
				throw new XQAddressNotFoundException("Cannot create an endpoint address for " + destination, e);
			}
			
			try 
			{
				// Endpoint creation failures are reported as XQAddressNotFoundException naming the
				// destination, the same way as a failed config derivation above.
				Endpoint endpoint = endpointManager.createUnregisteredEndpoint(endpointConfig, true, null, null);
				iem.registerEndpoint(name, endpoint);
				result = name == null ? null : new XQAddressImpl(name, 0);
			} catch (XQEndpointCreationException e) 
			{
				throw new XQAddressNotFoundException("Cannot create an endpoint address for " + destination, e);
			}
		}		
		return result;
	}	
       
    public IXQAddressImpl createAddress( XQEndpointConfig source,
    										Destination destination, 
    										XQConnectionConfig connectionConfig,
    										Hashtable props,
    										boolean isReplyTo )
        throws	XQAddressNotFoundException
    {
    	IXQAddressImpl result = null;
    	try
    	{
	    	// A null destination or source yields null rather than an error.
	    	if (destination != null && source != null)
	    	{
	    		EndpointManager endpointManager = EndpointManager.getInstance();
	    		XQEndpointConfig endpointConfig = endpointManager.createEndpointConfig(source, destination, isReplyTo);
	    		String name = endpointConfig.getName();
	    		// Creates the endpoint only on the first request for this name. Later calls that
	    		// derive the same name reuse the defined endpoint and just return a fresh address
	    		// object.
	    		if( !endpointManager.isEndpointDefined(name) )
	    		{
	    			endpointManager.createEndpoint(endpointConfig, true, connectionConfig, props);
	    		}
	    		result = name == null ? null : new XQAddressImpl(name, 0);
	    	}
    	}catch(Exception e)
    	{
    		// Any failure, including runtime exceptions from the endpoint manager, becomes an
    		// XQAddressNotFoundException.
    		throw new XQAddressNotFoundException("Cannot create an endpoint address for " + destination, e);
    	}
    	return result; 
    }
    
    /**
     * Type 0 is looked up as an "endpoint" entry, and it is the only type for which transient
     * endpoints are consulted.
     */
    public XQAddress createEndpointAddress(String name)
        throws	XQAddressNotFoundException
    {
        return new XQAddressImpl(name, 0,
            lookupConfigObject(name, 0));
    }

    public XQAddress createServiceAddress(String name)
        throws	XQAddressNotFoundException
    {
        return new XQAddressImpl(name, 1, 
            lookupConfigObject(name, 1));
    }

    public XQProcessAddress createProcessAddress(String name)
        throws	XQAddressNotFoundException
    {
        return new XQProcessAddressImpl(name, 
            (XQProcessConfig) lookupConfigObject(name, 2));
    }

    public XQProcessAddress createProcessAddress(String name, String step)
        throws	XQAddressNotFoundException
    {
        return new XQProcessAddressImpl(name, step,
            (XQProcessConfig) lookupConfigObject(name, 2));
    }
    
    /**
     * Uses the same lookup as createProcessAddress, then flags the address as single-use.
     */
    public XQProcessAddress createSingleUseProcessAddress(String name)
        throws	XQAddressNotFoundException
    {
		XQProcessAddressImpl processAddress = new XQProcessAddressImpl(name, (XQProcessConfig)
								lookupConfigObject(name, 2));
 		processAddress.setSingleUseAddress(true);  		
        return processAddress;
    }

    public XQProcessAddress createSingleUseProcessAddress(String name, String step)
        throws	XQAddressNotFoundException
    {
		XQProcessAddressImpl processAddress = new XQProcessAddressImpl(name, step, (XQProcessConfig)
								lookupConfigObject(name, 2));
 		processAddress.setSingleUseAddress(true);  		
        return processAddress;
    }

    public XQAddress getReplyToAddress()
    {
        return s_replyTo;
    }

    /**
     * Static accessor for the Reply-To Address.
     */
    public static XQAddress getReplyToStatic()
    {
    	return s_replyTo;
    }
    
    /**
     * Null unless a non-blank global RME was configured when the class was loaded.
     */
    public static XQAddress getGlobalRME() {
    	return s_globalRME;
    }
    
    public XQAddress getSelfAddress()
    {
        return m_self;
    }
    
    /**
     * Looks up the configuration for an address given its type name.
     * @param name
     * @param type
     * @throws XQAddressNotFoundException
     */
    private XQConfiguration lookupConfigObject( String name, String type )
    	throws	XQAddressNotFoundException {
    	
	    // The type name is converted by XQAbstractAddressImpl.getTypeAsInt and then resolved like
	    // a numeric type.
	    return	lookupConfigObject( name, XQAbstractAddressImpl.getTypeAsInt( type ) );
    }
    
    /**
     * Example: for name "A" with type 0, when the endpoint manager holds a transient endpoint "A",
     * this returns that endpoint's config without touching the directory. With type 1, or with no
     * manager, it asks XQConfigManager for ("A", "service"). Any exception, including a failed
     * cast of the lookup result, is rethrown as XQAddressNotFoundException.
     */
    private XQConfiguration lookupConfigObject( String name, int addressType )
    	throws	XQAddressNotFoundException {
        
        try {
        	// first check the transient list
        	if (addressType == 0 && m_endpointManager != null) {
        		XQEndpoint transientEP = m_endpointManager.getTransientEndpoint(name); 
        		if (transientEP != null) {
        			return ((Endpoint)transientEP).getConfig();
        		}
        	}
        	// if it isn't a transient endpoint, look in directory
            XQConfigManager configManager = XQConfigManager.getInstance(null);
	        return (XQConfiguration)configManager.lookup(name, getConfigTypeFromAddressType(addressType));
        }
        catch (Exception e) {
        	throw new XQAddressNotFoundException("Cannot locate address " + name + " in Directory Service.", e);
        }        
    }
    
    private String getConfigTypeFromAddressType(int addressType)
    {
    	String result;
    	
    	switch (addressType) {
    		case 1:
    			result = "service";
    			break;
    			
    		case 2:
    			result = "process";
    			break;
    			
    		// Any value other than 1 or 2, including 0 and 3, maps to "endpoint".
    		default:
    			result = "endpoint";
    			break;
    	}
    	
    	return result;
    }
    
    /**
     * Parse the string representation back to the form of an address object.
     * 
     * @param address
     *          a String such as the following: XQPROCESS"name=TB, host=<LH>"
     */
    public XQAddress parseAddress(String address)
    {
        // Parses without any configuration lookup, so the result is not checked against configured
        // endpoints, services or processes.
        return new XQAddressImpl(address);
    }
}
