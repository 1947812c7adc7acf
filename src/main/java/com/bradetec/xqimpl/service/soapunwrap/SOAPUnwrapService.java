package com.bradetec.xqimpl.service.soapunwrap;

import com.bradetec.xq.XQDisableLookingGlass;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQInitContext;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQPart;
import com.bradetec.xq.XQProcessContext;
import com.bradetec.xq.XQService;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xqimpl.config.XQConfigManager;
import com.bradetec.xqimpl.config.XQProcessConfig;
import com.bradetec.xqimpl.config.XQServiceConfig;
import com.bradetec.xqimpl.invkimpl.WSESBInvkException;
import com.bradetec.xqimpl.invkimpl.wsif.providers.axissoap.HRefUtils;
import com.bradetec.xqimpl.invkimpl.wsif.providers.axissoap.SoapBodyFactory;
import com.bradetec.xqimpl.invkimpl.wsif.providers.common.GeneralWSInvocationException;
import com.bradetec.xqimpl.invkimpl.wsif.providers.common.RawSoapWSInvocationException;
import com.bradetec.xqimpl.script.Util;
import com.bradetec.xqimpl.script.wsdl.TypeHelper;
import com.bradetec.xqimpl.service.XQContainer;
import com.bradetec.xqimpl.service.wsinvk.WSExecutionFaultException;
import com.bradetec.xqimpl.service.wsinvk.WSFaultPrescriptionApplicator;
import com.bradetec.xqimpl.util.log.XQLogImpl;
import com.bradetec.xqimpl.ws.addressing.AddressingUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Definition;
import javax.wsdl.Part;
import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;

import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.addressing.Action;
import org.apache.axis.message.addressing.AddressingHeaders;
import org.apache.wsif.util.WSIFUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * The SOAPUnwrap Service will take a wrapped soap XQMessage and unwrap it.
 * Performing the inverse of the SOAPwrap service
 */
public class SOAPUnwrapService implements XQService, XQDisableLookingGlass
{

    // Trace log
    private static XQLog m_xqLog = XQLogImpl.getCategoryLog(32);

    public void init(XQInitContext initialContext) throws XQServiceException
    {
    }

    
    public void service(XQServiceContext ctx) throws XQServiceException
    {
        if (ctx == null)
        {
            throw new XQServiceException("Service Context cannot be null.");
        }

        XQParameters     params = ctx.getParameters();
        XQProcessContext pctx   = ctx.getProcessContext();

        WSDLContext wsdl            = null;
        TypeHelper  types           = null;
        String      wurl            = null;

        // Create Referent to Service Configuration Manager Instance
        XQConfigManager        configManager   = XQConfigManager.getInstance(null);
        
        try 
        {
            //  determine The WSDL Definition and TypeHelper
            
            if (pctx != null)
            {
                //  Get the config for this process and check to see if we actually have
                //  been configured with a WSDL file.
                XQProcessConfig pcfg = configManager.lookupProcessConfig(pctx.getName());
                wurl = pcfg.getWSDLUrl();
            }
            if (wurl == null)
            {
                //  This is either a stateless service, or a process that has not been 
                //  configured with a WSDL file.
                //  We now must get a reference to the Service Configuration 
                //  and see if we have a WSDL set
                String sName = params.getParameter("SonicXQ.ServiceName", 1);
                XQServiceConfig scfg = configManager.lookupServiceConfig(sName);
                wurl = scfg.getWSDLUrl();
                if (wurl == null)
                {
                    throw new XQServiceException("SOAPUnwrapService requires a wsdl");
                }
            }
            //
            // Determine the WSDL Context
            //
            wsdl = determineWSDL(wurl);
            types = getTypeHelper(wurl, wsdl.getDefinition());
        } 
        catch (Exception ge) 
        {
            throw new XQServiceException(ge);
        }

        XQEnvelope env         = null;
        OperationDetails op    = null;

        while(ctx.hasNextIncoming())
        {
            env            = ctx.getNextIncoming();
            XQMessage message  = env.getMessage();

            Iterator addressList = env.getAddresses();
            // process the message only if there is a target address.
            if (addressList.hasNext())
            {
                try 
                {
                    if (isSOAPMessage(message))
                    {
                    //
                    // Get the Envelope
                    //
                    String content = null;
                    Object contentObj = message.getPart(0).getContent();
                    if (contentObj instanceof byte[]) 
                    {
                        content = Util.createStringFromByteArray((byte[]) contentObj, null);
                    } 
                    else 
                    {
                        content = (String) contentObj;
                    }
                    SOAPEnvelope requestEnvelope = SoapBodyFactory.createSOAPEnvelope(content);
                    
                    //Get Addressing headers
                    AddressingHeaders ah = new AddressingHeaders(requestEnvelope);

                    //
                    //Find out the Operation from the Message Info
                    //
                    op = resolveOperation(message, ah, wsdl);
                    if (op == null)
                    {
                        throw new Exception("Cannot identify the WSDL operation.");
                    }


                    //
                    //  Strip away SOAP wrapper and set XQ Output Parts
                    //
                    soapUnwrap(params, op, message, requestEnvelope, ah, types);
                    } // end if
                    
                    //
                    // save off the message back in context
                    //
                    ctx.addOutgoing(env);
                } 
                catch (Exception e) 
                {
                    try 
                    {

                        GeneralWSInvocationException gie = new GeneralWSInvocationException(e.getMessage(), null, e);
                        RawSoapWSInvocationException rsie = new RawSoapWSInvocationException(gie);
                        WSExecutionFaultException wsfe;

                        boolean faultAsSOAP = params.getBooleanParameter(SOAPUnwrapConstants.FAULT_AS_SOAP, 1);

                        int faultMode = params.getIntParameter(SOAPUnwrapConstants.FAULT_MSG_MODE, 1);

                        if (faultAsSOAP)
                        {

                            WSExecutionFaultException wsfeSOAP = new WSExecutionFaultException(new WSESBInvkException(rsie), faultMode);

                            WSFaultPrescriptionApplicator.applyFaultHandlingPrescription(
                                                                         ctx, 
                                                                         message,        
                                                                         wsfeSOAP,
                                                                         "SOAPUnwrap");
                        }
                        else
                        {
                            wsfe = new WSExecutionFaultException(new WSESBInvkException(gie), faultMode);

                            WSFaultPrescriptionApplicator.applyFaultHandlingPrescription(
                                                                             ctx, 
                                                                             message,        
                                                                             wsfe,
                                                                             "SOAPUnwrap");
                        }

                    } 
                    catch (Exception e2) 
                    {

                        XQServiceException xqse = new XQServiceException(e);
                        xqse.addSuppressed(e2);
                        throw xqse;
                    }
                } // end catch
            } // end if
        } // end while
    } // end service

    /**
     * Uses the addressing and HTTP headers to identify the Operation
     */
    private OperationDetails resolveOperation(XQMessage message,
                                    AddressingHeaders ah,
                                    WSDLContext wsdl) throws XQMessageException
    {
        //SOAPAction URI from the message header
        String soapActionURI = message.getStringHeader("SOAPAction");
        //WSA Action URI from the addressing headers
        String wsaActionURI = getWSAAction(ah);

        return wsdl.resolveOperation(wsaActionURI, soapActionURI, null);
    }

    /**
    * Uses the Addressing to return the Action
    */
   private String getWSAAction(AddressingHeaders ah) 
   {

       String wsaActionURI = null;
       Action action = ah.getAction();
       if(action != null) 
       {
       wsaActionURI = action.toString();
       }
       return wsaActionURI;
   }


    /*
     * Strips the SOAP envelope into XQMessage parts and puts the operation,
     * port type and WSA action into XQMessage headers
     *
     * We now handle Doc/Literal as a single part message.  We will always stuff the
     * SOAPBody content into a single body part.
     */
    private XQMessage soapUnwrap( XQParameters parms,
                                  OperationDetails op,
                                  XQMessage msg,
                                  SOAPEnvelope requestEnvelope,
                                  AddressingHeaders ah,
                                  TypeHelper types) throws Exception
    {
        // are we supposed to keep the soap stuff on
        boolean consumeSOAP = parms.getBooleanParameter(SOAPUnwrapConstants.CONSUME_SOAP, 1);

        
        SOAPEnvelope responseEnvelope = HRefUtils.flattenResponse(requestEnvelope);
        
        boolean isRPC = op.getSOAPOperation().getStyle().equalsIgnoreCase("rpc");

        if (isRPC)
        {
            setRPCParts(responseEnvelope,
                        msg,
                        op,
                        consumeSOAP,
                        types);
        }
        else
        {
            //
            // in Document Style/Literal is configured so set the entire response as the single body part
            //
            setDOCLitPart(responseEnvelope, msg, op, consumeSOAP);
        }

        String opName = op.getOperation().getName();
        String ptLocalName = op.getBinding().getPortType().getQName().getLocalPart();

        msg.setStringHeader("X-WS-Operation", opName);
        msg.setStringHeader("X-WS-PortType", ptLocalName);


        // set the WSA action
        String wsaAction = getWSAAction(ah);
        if (wsaAction != null)
        {
            String actionProp = new QName(AddressingUtils.getDefaultNS(), "Action").toString();
            msg.setStringHeader(actionProp, wsaAction);
        }

        return msg;
    }



    /**
     * Verifies that first part of the XQMessage has a content type (this is 
     * what the SOAPwrap Service Does) and verifies that the XQMessage has a 
     * SOAPAction attached in the headers.
     *
     * @param     message    The XQMessage to check
     * @return                'true' if this is a SOAPEnvelope.
     */
    private boolean isSOAPMessage(XQMessage message)
    {
        try 
        {
            if (message.getPartCount() <= 0) 
            {
                return false;
            }
            XQPart part = message.getPart(0);
            if (part.getContentType() == null) 
            {
                return false;
            }
            String soapAction = message.getStringHeader("SOAPAction");
            if (soapAction == null) 
            {
                return false;
            }
        } 
        catch (XQMessageException excp) 
        {
            return false;
        }

        return true;
    }

    /**
     * Reads the WSDL definition and wraps it in a WSDLContext.
     * @param    wsdl URL of the WSDL to retrieve.
     * @return   the WSDLContext associated with the wsdl argument.
     */
    private WSDLContext determineWSDL(String wsdl) throws Exception
    {
        return new WSDLContext(getWSDLWithClassLoader(wsdl));
    }
    

    public void destroy()
    {
    }

    /**
     * for Doc/Lit the content is a single body part in the soap envelope
     * so we will place it as a single body part in the XQMessage and it will associated 
     * with the first part.
     */
    private void setDOCLitPart(SOAPEnvelope env, XQMessage msg, OperationDetails op, boolean consumeSOAP)
            throws Exception 
    {
         Vector v = env.getBodyElements();

         Map parts = op.getOperation().getInput().getMessage().getParts();
         if (v.size() != 1)
         {
             String e = "Output Doc/Literal SOAP Body has " + v.size() + " parts.";
             m_xqLog.logInformation(e);
             throw new Exception(e);
         }
         if (parts.size() != 1)
         {
             String e = "Output Doc/Literal Definition has " + parts.size() + " parts.";
             m_xqLog.logInformation(e);
             throw new Exception(e);
         }

         Object body = v.elementAt(0) ;

         Part part = (Part)parts.values().iterator().next();

         if (body instanceof SOAPBodyElement) 
         {
             SOAPBodyElement respEl = (SOAPBodyElement) body;

             String partName = part.getName();
             // create the message part 
             XQPart newPart = msg.createPart();
             newPart.setContent(respEl.getAsString(), "text/xml");                            
             newPart.setContentId(partName);
             // are we supposed to keep the soap stuff on
             if(consumeSOAP)
             {

                msg.removeAllParts();
             }
             msg.addPart(newPart);
         }

    }



    private void setRPCParts(SOAPEnvelope env,
                        XQMessage msg,
                        OperationDetails op,
                        boolean consumeSOAP,
                        TypeHelper types)
                  throws Exception 
    {
         
        Vector v = env.getBodyElements();
        Vector<XQPart> outputs = new Vector<XQPart>();
        
        List parts = op.getOperation().getInput().getMessage().getOrderedParts(null);
 
       
        if(v.size() != 1)
        {
             String e = "RPC SOAP Body has " + v.size() + " top-level elements(expect 1).";
             m_xqLog.logInformation(e);
             throw new Exception(e);
        }
       
        SOAPBodyElement respElem = (SOAPBodyElement) v.elementAt(0);

        Node value = null ;

        NodeList children = respElem.getChildNodes();

        Iterator partIterator = parts.iterator();

        while(partIterator.hasNext())
        {
            Part p = (Part)partIterator.next();


            for(int j = 0 ; j < children.getLength() ; j++)
            {
                Node child = children.item(j);

                String elementName = child.getLocalName();
                if (elementName == null)
                {
                    elementName = child.getNodeName();
                }
                if(elementName.equals(p.getName()))
                {
                    if(p.getElementName() != null)
                    {
                        value = child.getFirstChild();
                    }
                    else
                    {
                        if(types.isSimpleType(p.getTypeName()))
                        {
                            value = child.getFirstChild();
                        }
                        else 
                        {
                            value = child;
                        }
                    }



                    String partName = p.getName();
                    // create the message part 
                    XQPart newPart = msg.createPart();
                    
                    if (value == null)
                    {
                        //This is the case for null wsdl:types
                        newPart.setContent("", "text/plain");  
                    }
                    else if (value.getNodeType() == Node.TEXT_NODE)
                    {
                        Text text = (Text) value ;
                        newPart.setContent(text.getData(), "text/plain");
                    } 
                    else if (value.getNodeType() == Node.ELEMENT_NODE) 
                    {
                        Element element = (Element) value;
                        newPart.setContent(Util.getElementAsString(element, false), "text/xml");
                    }
                    newPart.setContentId(partName);
                    outputs.add(newPart);
                }
            }
        }

        // are we supposed to keep the soap stuff on
        if(consumeSOAP)
        {
           msg.removeAllParts();
        }
        // add all cached parts
        for (int i = 0; i < outputs.size(); i++)
        {
            msg.addPart(outputs.elementAt(i));
        }
    }


    private static HashMap<String, Definition> s_wsdlCache = new HashMap<String, Definition>();

    static private HashMap<String, TypeHelper> s_typesCache = new HashMap<String, TypeHelper>();



    public Definition getWSDLWithClassLoader(String url) throws WSDLException 
    {
        ClassLoader cl =  getClass().getClassLoader();
        
        if (XQContainer.isCacheEnabled()) 
        {
            Definition wsdl = null;

            synchronized (s_wsdlCache) 
            {
                wsdl = s_wsdlCache.get(url);
                if (wsdl == null) 
                {
                    wsdl = WSIFUtils.readWSDL(null, url, cl);
                    s_wsdlCache.put(url, wsdl);
                }
            }
    
            return wsdl;
        } 
        else 
        {
            return WSIFUtils.readWSDL(null, url, cl);
        }
    }

    /*
    * Retrieves the TypeHelper for a specified URL.  If caching is enabled, 
    * this will be retrieved only once per URL, else it will be retrieved for each 
    * call to getTypeHelper.
    */
    public TypeHelper getTypeHelper(String url, Definition def) throws Exception {
        TypeHelper typeHelper = null;

        if (XQContainer.isCacheEnabled()) {
            synchronized (s_typesCache) {
                typeHelper = s_typesCache.get(url);
                if (typeHelper == null) {

                    typeHelper = new TypeHelper(def);
                    typeHelper.initializeFromURL(url);

                    s_typesCache.put(url, typeHelper);
                }
            }
            return typeHelper;
        } else {
            typeHelper = new TypeHelper(def);
            typeHelper.initializeFromURL(url);
            return typeHelper;
        }
    }
}
