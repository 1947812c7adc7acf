package com.bradetec.xqimpl.invkimpl.wsif.providers.common;

import com.bradetec.xqimpl.invkimpl.wsdl.extensions.esb.jms.ESBJMSAddress;

import java.util.HashMap;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Port;

import org.apache.wsif.WSIFException;
import org.apache.wsif.WSIFOperation;
import org.apache.wsif.WSIFPort;
import org.apache.wsif.providers.WSIFDynamicTypeMap;

/**
 * A WSIF port of a WSDL port with an ESB JMS address.
 */
public abstract class BaseWsifPort implements WSIFPort
{
    protected final Definition definition;
    protected final Port port;
    protected final WSIFDynamicTypeMap typeMap;
    protected ESBJMSAddress esbJmsAddress;

    /**
     * The subclass reads the address, with parseServiceAddress, once it is set up.
     */
    protected BaseWsifPort(Definition definition, Port port, WSIFDynamicTypeMap typeMap) throws WSIFException
    {
        this.definition = definition;
        this.port = port;
        this.typeMap = typeMap;
    }

    /**
     * Reads the port's ESB JMS address.
     * @throws WSIFException when the port has none
     */
    protected void parseServiceAddress() throws WSIFException
    {
        for (Object element : port.getExtensibilityElements())
        {
            if (element instanceof ESBJMSAddress)
            {
                esbJmsAddress = (ESBJMSAddress)element;
                return;
            }
        }
        throw new WSIFException("Port " + port.getName() + " has no ESB address");
    }

    public Port getPort()
    {
        return port;
    }

    /**
     * @return the JMS properties that the port's address gives its requests: none
     */
    public Map getJmsAddressPropVals()
    {
        return new HashMap<String,Object>();
    }

    public WSIFOperation createOperation(String operationName, String inputName, String outputName) throws WSIFException
    {
        return getConcreteWSIFOperation(operationName, inputName, outputName);
    }

    public abstract WSIFOperation getConcreteWSIFOperation(String operationName, String inputName, String outputName) throws WSIFException;

    public void close() throws WSIFException
    {
    }
}
