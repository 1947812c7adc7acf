/*
 * Builds the Sonic JMS connection factory a connector uses, driven entirely by a configuration
 * map. A non-empty "jndi" entry selects a factory looked up through the config manager. Otherwise
 * a new factory is constructed from the map's URLs and tuning values. Either factory then passes
 * through updateConnectID, which may set a connect ID taken from the map or derived from the
 * container identity. Most settings are also passed to JMSBreakPointHelper along with the value
 * read back from the factory. All members are static, and the private constructor prevents
 * instances.
 */
package com.bradetec.xq.connector.jms.spi;

import com.bradetec.xq.connector.jms.JMSBreakPointHelper;
import com.bradetec.xq.connector.jms.JMSEndpointContainer;
import com.bradetec.xq.connector.jms.NoResolvedUrlException;
import com.bradetec.xqimpl.config.IXQConfigManager;
import com.bradetec.xqimpl.config.XQConfigurationException;
import com.bradetec.xqimpl.util.StringUtil;

import java.util.Map;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;

public class SonicConnectionFactory {
    
    /**
     * Prepended only to derived connect IDs; a connect ID given explicitly under "connectionID" is
     * used without it.
     */
    private static final String XQ_CONNECTID_PREFIX = "SonicESB/esb/";
    
    private SonicConnectionFactory () {
    }
    
    /**
     * Map values are cast directly, so an entry of the wrong type fails with ClassCastException.
     * When connectionNameOverride is non-null, it replaces the map's "name" in a derived connect
     * ID.
     */
    public static ConnectionFactory create(Map<String, Object> config, String connectionNameOverride, 
                                    String connectionConfigName, IXQConfigManager configManager,
                                    boolean runOutsideContainer) 
            throws XQConfigurationException, JMSException, NoResolvedUrlException {
        // if a JNDI name is specified in the params use it to create a ConnectionFactory,
        // otherwise create one using the URLS.
        progress.message.jclient.ConnectionFactory factory = null;
        
        String jndi = (String) config.get("jndi");
        // An empty "jndi" value counts as absent, so the URL-based path is taken.
        if (null != jndi && !"".equals(jndi)) {
            factory = createFromJNDI(configManager, jndi);
        } else {
            // The JNDI path skips every tuning value in the map; only the connect ID step below
            // touches that factory.
            factory = createFromESBConfiguration(configManager, config, connectionConfigName, runOutsideContainer);
        }
        
        // Runs for both paths, so a derived or configured connect ID overrides the one on a JNDI
        // factory; when neither exists, the factory's existing ID is left alone.
        updateConnectID(factory, config, connectionNameOverride);
        
        return factory;
    }
    
    
    private static progress.message.jclient.ConnectionFactory createFromESBConfiguration(IXQConfigManager configManager,
                                             Map<String, Object> config, String connectionCfgName, boolean runOutsideContainer)
            throws JMSException, XQConfigurationException, NoResolvedUrlException {
        // Outside the container the "url" entry is used as is; inside, the resolved URLs win, and
        // "url" is used only when they are null or empty.
        String urls = null;
        if (runOutsideContainer) {
            //use urls directly from connection 
            urls = (String)config.get("url");
        } else {
            //get 'resolved' urls using ConfigManager, falling back to the configured urls
            urls = configManager.getResolvedConnectionURLs(connectionCfgName);
            if (urls == null || "".equals(urls)) {
                urls = (String)config.get("url");
            }
        }
        
        // A missing key yields null here; the checks below use Boolean.TRUE.equals, so a null flag
        // reads as false.
        Boolean faultTolerant = (Boolean) config.get("faultTolerant");
        
        Boolean loadBalanced = (Boolean)config.get("loadBalanced");
        String loadBalancingClientData 
		= (String)config.get("loadBalancingClientData");
        Integer initialConnectionTimeout 
		= (Integer)config.get("initialConnectTimeout");
        Integer reconnectTimeout 
		= (Integer)config.get("faultTolerantReconnectTimeout");
        Integer monitorInterval = (Integer)config.get("monitorInterval");
        Long pingInterval = (Long)config.get("pingInterval");
        Integer socketConnectionTimeout 
		= (Integer)config.get("socketConnectTimeout");
        String loginSPIClassname = (String)config.get("loginSPIClass");
        Boolean enableCompression = (Boolean)config.get("enableCompression");
        String compressionFactory 
		= (String)config.get("compressionFactory");
	Integer flowToDisk4con = (Integer) config.get("flowToDisk");

        
        // create the connection factory
        progress.message.jclient.ConnectionFactory cnxnFactory 
            = new progress.message.jclient.ConnectionFactory();
        cnxnFactory.setConnectionURLs(urls);
        
        cnxnFactory.setPingIntervalLong(pingInterval);
        
        JMSBreakPointHelper.addBreakPoint("pingInterval", "ping interval", 
                cnxnFactory.getPingIntervalLong());
        

		// Support for selectors@broker. Defaulting to true
		cnxnFactory.setSelectorAtBroker(Boolean.TRUE);
        
        cnxnFactory.setMonitorInterval(monitorInterval);
        
        JMSBreakPointHelper.addBreakPoint("monitorInterval", "monitor interval",
                cnxnFactory.getMonitorInterval());
        
        // if FT is enabled then set additional properties
        if (Boolean.TRUE.equals(faultTolerant)) {
            cnxnFactory.setFaultTolerant(faultTolerant);
            cnxnFactory.setInitialConnectTimeout(initialConnectionTimeout);
            cnxnFactory.setFaultTolerantReconnectTimeout(reconnectTimeout);
        }
        
        JMSBreakPointHelper.addBreakPoint("enableFT", "Enable FT", 
                cnxnFactory.getFaultTolerant());
        JMSBreakPointHelper.addBreakPoint("FTInitialConnectionTimeout", 
                "FT Initial Connection Timeout", cnxnFactory.getInitialConnectTimeout());
        JMSBreakPointHelper.addBreakPoint("FTReconnectTimeout", "FT Reconnect Timeout"
                , cnxnFactory.getFaultTolerantReconnectTimeout());

        cnxnFactory.setLoadBalancingBoolean(loadBalanced);
        
        JMSBreakPointHelper.addBreakPoint("loadBalance", "Load Balance", 
                cnxnFactory.getLoadBalancingBoolean());
	// Applied only when present, so a missing key leaves the factory's default client data
	// unchanged.
	if (loadBalancingClientData != null) {
	    cnxnFactory.setLoadBalancingClientData(loadBalancingClientData);
	}
		
	// A null value skips the setter and leaves the factory default; intValue() is reached only for
	// a non-null value.
	if (flowToDisk4con != null) {
            cnxnFactory.setFlowToDisk(flowToDisk4con.intValue());
		}
        
	JMSBreakPointHelper.addBreakPoint("flowToDisk4con", 
						SonicConnectionFactory.class.getName() + ".create",
			cnxnFactory.getFlowToDisk());
        
	if (loginSPIClassname != null) {
	    cnxnFactory.setLoginSPI(loginSPIClassname);
	}
		
	// A compression factory name is ignored unless compression is enabled, and it is only reported
	// when both are set.
	if (Boolean.TRUE.equals(enableCompression)) {
	    cnxnFactory.setEnableCompressionBoolean(enableCompression);
			
	    if (null != compressionFactory) {
		cnxnFactory.setCompressionFactory(compressionFactory);
				
		JMSBreakPointHelper.addBreakPoint("compressionFactory", 
						"Custom Compression Factory",
				cnxnFactory.getCompressionFactory());
	    }
	}
	
	JMSBreakPointHelper.addBreakPoint("enableCompression", "enable compression", 
			cnxnFactory.getEnableCompressionBoolean());
		
		cnxnFactory.setSocketConnectTimeout(socketConnectionTimeout);
		
		JMSBreakPointHelper.addBreakPoint("socketConnectTimeout", 
				"socket connect timeout", cnxnFactory.getSocketConnectTimeout());

        // client transaction buffer size
        Long clientTransactionBufferSize = (Long)config.get("clientTransactionBufferSize");
        // Unlike the settings above, these two are applied only when present, so an absent key
        // keeps the factory default.
        if (null != clientTransactionBufferSize) {
        	cnxnFactory.setClientTransactionBufferSize(clientTransactionBufferSize);
        }
        JMSBreakPointHelper.addBreakPoint("clientTransactionBufferSize", "Client Transaction Buffer Size", 
        		cnxnFactory.getClientTransactionBufferSize());
        
        // default Tx Batch Size 
        Integer defaultTxnBatchSizeInteger = (Integer)config.get("defaultTxnBatchSize");
        if (null != defaultTxnBatchSizeInteger) {
        	cnxnFactory.setDefaultTxnBatchSizeInteger(defaultTxnBatchSizeInteger);
        }
        JMSBreakPointHelper.addBreakPoint("defaultTxnBatchSize", "Default Transaction Batch Size",
        		Integer.valueOf(cnxnFactory.getDefaultTxnBatchSize()));
        
        // prefetch a single message at a time
        cnxnFactory.setPrefetchCount(1);
        cnxnFactory.setPrefetchThreshold(0);

        
        return cnxnFactory;
    }
    
    
    /**
     * Returns the looked-up object itself. Anything that is not a Sonic ConnectionFactory,
     * including a null lookup result, is rejected with IllegalArgumentException rather than a
     * configuration exception.
     */
    private static progress.message.jclient.ConnectionFactory createFromJNDI(IXQConfigManager configManager, 
                                             String jndi) throws XQConfigurationException {
       Object jndiEntry = configManager.lookupJNDIEntry(jndi);
       if (!(jndiEntry instanceof progress.message.jclient.ConnectionFactory)) {
           throw new IllegalArgumentException("JNDI entry " + jndi + " is not a progress.message.jclient.ConnectionFactory instance.");
       }
       return (progress.message.jclient.ConnectionFactory)jndiEntry;
    }
    
	/**
	 * Chooses a connect ID in priority order: a non-blank "connectionID" entry is used unchanged;
	 * otherwise one is derived unless connect IDs are disabled. For example, domain "Dom1",
	 * container "c.1", component "svc" and connection "conn#2" give
	 * "SonicESB/esb/Dom1/c__1/svc/conn::2".
	 */
	private static void updateConnectID(progress.message.jclient.ConnectionFactory cnxnFactory,
                                        Map<String, Object> config, String connectionNameOverride) {
	   // derive a connect ID from the container identity when none is configured
        String connectID = (String) config.get("connectionID");
        // A whitespace-only ID is treated as missing, but a non-blank ID keeps its surrounding
        // spaces because only the test uses trim().
        if ((connectID != null) && (connectID.trim().length() != 0)) {
            // Use the explicitly specified ConnectID
        } else {
            connectID = null;
            if (!JMSEndpointContainer.getDisableConnectIDs()) {
                String domainName = JMSEndpointContainer.getDomainName();
                String mfContainerName = JMSEndpointContainer.getMFContainerName();
		String mfFailoverIdentity 
				= JMSEndpointContainer.getMFFailoverIdentity();
                String mfComponentName = JMSEndpointContainer.getMFComponentName();
                
                String xqConnectionName = connectionNameOverride == null ? (String) config.get("name") : connectionNameOverride;
                
                // All three identity parts must be present; if any is null, no ID is derived and
                // the factory is not touched.
                if ((domainName != null) && (mfContainerName != null) && (mfComponentName != null)) {
				    // A failover identity, when set, stands in for the container name in the
				    // derived ID.
				    if (null != mfFailoverIdentity) {
					mfContainerName = mfFailoverIdentity;
				    }
                    connectID = XQ_CONNECTID_PREFIX + domainName + "/" + mfContainerName + "/" + mfComponentName + "/" + xqConnectionName;
	            // legitimatize it
    	        connectID = legitimateConnectID(connectID);
                }
            }
        }
        
        if (connectID != null) {
            cnxnFactory.setConnectID(connectID);
        }
	}
    
    /**
     * Maps '.', '#', '$' and '*' to the two-character sequences shown, through
     * StringUtil.replaceAll; null is returned as null. None of the replacement sequences contains
     * a character handled by a later step, so an inserted sequence is not rewritten again.
     */
    private static String legitimateConnectID(String s) {
        String result = s;
        if(s != null) {
            result = StringUtil.replaceAll(result, ".", "__");
            result = StringUtil.replaceAll(result, "#", "::");
            result = StringUtil.replaceAll(result, "$", "!!");
            result = StringUtil.replaceAll(result, "*", "@@");
        }
        return result;
    }
}
