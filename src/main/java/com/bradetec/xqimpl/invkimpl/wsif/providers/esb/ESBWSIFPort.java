package com.bradetec.xqimpl.invkimpl.wsif.providers.esb;

import com.bradetec.xqimpl.invkimpl.wsdl.extensions.esb.ESBBinding;
import com.bradetec.xqimpl.invkimpl.wsif.providers.common.BaseWsifPort;

import java.net.URL;

import javax.wsdl.Definition;
import javax.wsdl.Port;

import org.apache.wsif.WSIFException;
import org.apache.wsif.WSIFOperation;
import org.apache.wsif.providers.WSIFDynamicTypeMap;

/**
 * Class that implements the port for ESB.
 * 
 */
public class ESBWSIFPort extends BaseWsifPort {

    protected ESBBinding esbBinding; // binding object for this port
    protected URL endPointURL;
    /**
     * Because the field is transient, the destination is not serialised with the port.
     */
    protected transient ESBWSIFJMSDestination jmsDestination;


    /**
     * Constructor.
     * 
     * @param definition the definition
     * @param port a port (for a target service as defined in a <port> element of the WSDL)
     * @param esbBinding the esb binding
     * @param typeMap type map to use for the service
     */
    public ESBWSIFPort(Definition definition, Port port, ESBBinding esbBinding, WSIFDynamicTypeMap typeMap )
            throws WSIFException {
        super(definition, port, typeMap);
        this.esbBinding = esbBinding;
        // parseServiceAddress is final, so no subclass override runs from this constructor before
        // the subclass fields are set.
        parseServiceAddress();
    }

    /**
     * Parse the service address.
     * 
     * @see com.bradetec.xqimpl.invkimpl.wsif.providers.common.BaseWsifPort#parseServiceAddress()
     */
    protected final void parseServiceAddress() throws WSIFException {
        // The base parse runs first, and the destination is then built from esbJmsAddress.
        super.parseServiceAddress();
		
		// Create jmsDestination; errors are propagated to the caller
		jmsDestination = new ESBWSIFJMSDestination(esbJmsAddress.getLocation());
    }


    /**
     * @see com.bradetec.xqimpl.invkimpl.wsif.providers.common.BaseWsifPort#close()
     */
    public void close()
    throws WSIFException
    {
        // close runs under this class's loader. The previous loader is restored in finally, even
        // if close throws.
        ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();  
        Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());  
        try
        {
			jmsDestination.close();
           
        }
        finally
        {      
          Thread.currentThread().setContextClassLoader(oldLoader);
        }
     }
    
    // ------------------------------------------------------------------------
    // BaseWsifPort override

    /* (non-Javadoc)
     * @see com.bradetec.xqimpl.invkimpl.wsif.providers.common.BaseWsifPort#getConcreteWSIFOperation(java.lang.String, java.lang.String, java.lang.String)
     */
    public WSIFOperation getConcreteWSIFOperation(
	    String opName, 
	    String inputName, 
	    String outputName)throws WSIFException{
		// The operation is looked up in the port type by name. The input and output names tell
		// apart overloaded operations.
		return new ESBWSIFOperation(
		    this, 
		    port.getBinding().getPortType().getOperation(opName, inputName, outputName),
			typeMap);	    	
    }

    // ------------------------------------------------------------------------
    // WSIFPort interface implementation

    /**
     * Returns the destination for the WSIF Port.
     * @return Destination
     */
    public ESBWSIFJMSDestination getDestination() throws WSIFException {
		// The same instance is returned every time, so every operation made from this port sets
		// its properties on this one destination.
		return jmsDestination;
    }



}
