package com.bradetec.esb.run.impl;

import com.bradetec.esb.jeri.jms.JMSPreferredSessionTracker;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.event.Event;
import com.bradetec.esb.run.event.impl.EventQueue;
import com.bradetec.esb.run.event.impl.TestExceptionEvent;
import com.bradetec.esb.run.impl.util.PreferredExporterFactory;
import com.bradetec.esb.run.impl.util.RunUtils;
import com.bradetec.esb.run.impl.util.XQUtils;
import com.bradetec.esb.run.request.EventRequest;
import com.bradetec.esb.run.request.SendRunMessageRequest;
import com.bradetec.esb.run.request.impl.ReceiveFaultMessageRequest;
import com.bradetec.esb.run.request.impl.ReceiveRMEMessageRequest;
import com.bradetec.esb.run.request.impl.ReceiveResponseMessageRequest;
import com.bradetec.esb.run.request.impl.SuspendRequest;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.connector.jms.XQJMSMessageMapper;
import com.bradetec.xqimpl.config.XQParamsConfigHelper;
import com.bradetec.xqimpl.service.run.Constants;
import com.bradetec.xqimpl.util.DOMUtils;

import java.io.StringWriter;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;

import net.jini.export.Exporter;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Serves as the base class for Runs. Sends the test message over JMS and
 * receives the reply, fault and RME messages on a temporary reply-to queue.
 * 
 */
public abstract class Run implements com.bradetec.esb.run.Run, MessageListener
{
    /**
     * The proxy for this run
     */
    public interface RunProxy extends Remote
    {
        String getRunID() throws RemoteException;

        List getEventRequests(com.bradetec.esb.run.Location atLocation) throws RemoteException;

        void send(Event event) throws RemoteException;

        void ping() throws RemoteException;

        void close() throws RemoteException;
    }

    /**
     * Generated for each Run. Its string form keys the preferred JMS session, the run proxy
     * exporter and the exporter factory handed to remote values.
     */
    protected final Uuid m_runID;

    protected final LocationContext m_locationContext;

    /**
     * Read and written only through the synchronized isSuspended, suspend and resume.
     */
    protected boolean m_isSuspended = false;

    protected final Properties m_runServiceProperties = new Properties();

    protected EventQueue m_eventQueue = new EventQueue();

    protected ReceiveResponseMessageRequest m_receiveResponseMessageRequest = null;

    protected ReceiveFaultMessageRequest m_receiveFaultMessageRequest = null;
    
    protected ReceiveRMEMessageRequest m_receiveRMEMessageRequest = null;

    protected Connection m_jmsConnection = null;

    protected Session m_producerSession = null;

    protected Session m_consumerSession = null;

    protected MessageConsumer m_consumer = null;

    protected MessageProducer m_producer = null;

    protected Destination m_replyToDestination;

    protected RunProxy m_proxy = null;

    protected XQMessage m_testMessage = null;

    /**
     * Holds a strong reference to the RunProxyImpl that m_proxy was exported from.
     */
    private RunProxy m_unExportedProxy = null;

    private Exporter m_proxyExporter = null;

    private RunContext m_runContext = null;

    private boolean m_isStarted = false;

    private boolean m_isClosed = false;

    private String m_serviceName = Constants.ESB_RUN_SERVICE_NAME;

    /**
     * env must not be null. RUNTIME_PARAMS, if present, must be XQParameters, and RUN_SERVICE_NAME
     * must be a String.
     */
    public Run(Map env) throws RunException
    {
        m_runID = UuidFactory.generate();

        if (env.containsKey(SERVICE_RUNTIME_PARAMS))
        {
            XQParameters params = (XQParameters) env.get(SERVICE_RUNTIME_PARAMS);

            // Serialize the parameters into a node and then write out to a
            // string to add as a property.
            Document doc = DOMUtils.createDocument();

            Element element = doc.createElement("run");

            doc.appendChild(element);
            XQParamsConfigHelper.writeToXML(doc, element, params);

            StringWriter writer = new StringWriter();
            DOMUtils.serializeNodeToWriter(element, writer);

            // The parameters are sent as XML text under a "run" element and added to every test
            // message in sendMsg.
            m_runServiceProperties.put(Constants.SERVICE_RUNTIME_PARAMS, writer
                    .toString());
        }
        if (env.containsKey(RUN_SERVICE_NAME))
        {
            m_serviceName = (String) env.get(RUN_SERVICE_NAME);
        }

        // Set up the JMS connection
        XQUtils.JMSInfo jmsInfo = XQUtils.retrieveJMSInfo(m_serviceName);

        try
        {
            // register the jms session with the run id
            m_jmsConnection = XQUtils.registerJMSPreferredSession(jmsInfo, getRunID());
            // Producer and consumer use separate sessions. A JMS session with an asynchronous
            // listener belongs to the delivery thread, so sendMsg must not share it.
            m_producerSession = m_jmsConnection.createSession(false,
                    Session.AUTO_ACKNOWLEDGE);

            m_consumerSession = m_jmsConnection.createSession(false,
                    Session.AUTO_ACKNOWLEDGE);

            // The temporary queue lives as long as the connection and is set as JMSReplyTo on
            // every sent message.
            m_replyToDestination = m_producerSession.createTemporaryQueue();

            Destination targetDestination = null;
            // Setup the Producer
            if ("QUEUE".equals(jmsInfo.m_destinationType))
            {
                targetDestination = m_producerSession
                        .createQueue(jmsInfo.m_destinationName);
            }
            else
            {
                targetDestination = m_producerSession
                        .createTopic(jmsInfo.m_destinationName);
            }
            m_producer = m_producerSession.createProducer(targetDestination);

            // Setup the Consumer
            m_consumer = m_consumerSession.createConsumer(m_replyToDestination);
            // From this point replies arrive through onMessage on a JMS provider thread, possibly
            // while other threads call this Run.
            m_consumer.setMessageListener(this);
        }
        catch (Exception e)
        {
            // Closing the connection closes whatever was made on it.
            JMSPreferredSessionTracker.getInstance().removeInvocation(getRunID());
            close(m_jmsConnection);
            throw new RunException("Failed to create Run", e);
        }
        // getRunContext() creates and exports the run proxy here, while the constructor is still
        // running and m_locationContext is still null.
        m_locationContext = new LocationContext(new RunStartLocation(), this,
                new PreferredExporterFactory(
                                             JMSPreferredSessionTracker.getInstance(),
                                             m_runID.toString()),
                getRunContext());

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bradetec.esb.run.Run#close()
     */
    public void close()
    {
        // Repeat calls return at once. The finally block marks the Run closed even if a step
        // throws; the connection is then closed, and what was made on it with it.
        try
        {
            if (m_isClosed)
            {
                return;
            }

            if (m_proxyExporter != null)
            {
                m_proxyExporter.unexport(true);
            }
            JMSPreferredSessionTracker.getInstance().removeInvocation(getRunID());
            // End the message listener
            m_consumer.setMessageListener(null);
            
            m_consumer.close();
            m_consumerSession.close();
            m_producer.close();
            m_producerSession.close();
            // Only the reference is dropped; the temporary queue itself goes away when the
            // connection closes.
            m_replyToDestination = null; // destroy the temporary reply-to
            // destination
            m_jmsConnection.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            JMSPreferredSessionTracker.getInstance().removeInvocation(getRunID());
            close(m_jmsConnection);
        }
        finally
        {
            m_isClosed = true;
        }
    }

    /**
     * Closes a connection, if there is one, and with it its sessions, producers and consumers.
     */
    private static void close(Connection connection)
    {
        try
        {
            if (connection != null)
            {
                connection.close();
            }
        }
        catch (JMSException e)
        {
            // closed anyway
        }
    }

    /**
     * Implementation of <code>getRunID</code> for execution engines
     * 
     * @return <code>m_runID</code>
     *  
     */
    public final String getRunID()
    {

        return m_runID.toString();
    }

    public com.bradetec.esb.run.event.EventQueue getEventQueue()
    {
        return m_eventQueue;
    }

    /**
     * applies Locks
     * 
     * @return the state of the run (suspended is true, resumed is false).
     */
    public synchronized boolean isSuspended()
    {
        return m_isSuspended;
    }

    /**
     * Applies lock and removes resume
     */
    public synchronized void suspend() throws RunException
    {
        checkIfClosed();
        m_isSuspended = true;
    }

    /**
     * applies lock and removes suspend
     */
    public synchronized void resume() throws RunException
    {
        checkIfClosed();
        m_isSuspended = false;
    }

    /**
     * Returns the <code>Remote</code> proxy for the <code>Run</code>.
     * 
     * @return The <code>Remote</code> proxy for the <code>Run</code>.
     * 
     * @throws RunException
     */
    public RunProxy getRunProxy() throws RunException
    {
        // Created and exported lazily on the first call; exportRunProxy assigns m_proxy.
        if (m_proxy == null)
        {
            exportRunProxy(new RunProxyImpl());
        }

        return m_proxy;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bradetec.esb.run.Run#start()
     */
    public void start() throws RunException
    {
        try
        {
            checkIfClosed();

            synchronized (this)
            {
                // The flag is tested and set under the lock, so only the first start proceeds. It
                // is set before process runs, so a failed start is never retried and later calls
                // return silently.
                if (m_isStarted)
                {
                    return;
                }

                m_isStarted = true;
            }

            getRunContext().process(m_locationContext);
        }
        catch (Exception e)
        {
            // Every failure is wrapped here, including the RunException from checkIfClosed.
            throw new RunException("Failed to start Run", e);
        }
    }

    /**
     * Creates and returns the <code>RunContext</code> object used by this
     * <code>Run</code> to interactive with the
     * <code>RunContext</code> implementer.
     * 
     * @return The <code>RunContext</code> to use in interacting with the
     *         implementer.
     * 
     * @throws RunException
     */
    public final RunContext getRunContext() throws RunException
    {
        // The first call exports the run proxy and builds the RunContext around it; later calls
        // reuse it.
        if (m_runContext == null)
        {
            m_runContext = newRunContext(getRunProxy());
        }

        return m_runContext;
    }

    /**
     * Process the StartLocationEventrequest. Implementers should perform any
     * processing specific to this location or subclass this request to which
     * then the implementer's <code>processRequest</code> implementation is
     * called (which is only called for <code>EventRequest</code>s that are
     * not subclasses).
     * 
     * @param request
     *            The <code>EventRequest</code> to process.
     * 
     * @throws RunException
     */
    public void processStartLocationRequest(EventRequest request)
            throws RunException
    {
        // Only process once the run has been started
        if (m_isStarted)
        {
            // Before start() this method does nothing. Here it makes sure the proxy and run
            // context exist before the request is processed.
            getRunContext();
            request.process(m_locationContext);
        }
    }

    /**
     * The implementation of the <code>onMessage</code> method of the
     * <code>javax.jms.MessageListener</code> interface
     * 
     * @param message
     *            The the JMS Message
     *  
     */
    public void onMessage(Message message)
    {
    	try
		{
			// Exit, fault and RME messages go to their own request when one is registered. Any
			// other message, or one whose request is missing, goes to the response request. With
			// no response request the message is dropped. Run info is stripped before the
			// hand-off.
			XQMessage xqMessage = XQUtils.createXQMessageFromJMSMessage(message);
			// Each request is read once, since another thread may set it meanwhile.
			ReceiveResponseMessageRequest response = m_receiveResponseMessageRequest;
			ReceiveFaultMessageRequest fault = m_receiveFaultMessageRequest;
			ReceiveRMEMessageRequest rme = m_receiveRMEMessageRequest;
			
			// check type of message
			if (RunUtils.isExitMessage(xqMessage) && response != null)
			{
				RunUtils.removeRunInfo(xqMessage);
	            response.onMessage(xqMessage);
			}
			else if (RunUtils.isFaultMessage(xqMessage) && fault != null)
			{
				RunUtils.removeRunInfo(xqMessage);
	            fault.onMessage(xqMessage);
			}
			else if (RunUtils.isRMEMessage(xqMessage) && rme != null)
			{
				RunUtils.removeRunInfo(xqMessage);
	            rme.onMessage(xqMessage);
			}
			else if(response !=null)
			{
				RunUtils.removeRunInfo(xqMessage);
	            response.onMessage(xqMessage);
			}
		}
		catch (Exception e)
		{
			// A failure to receive becomes a TestExceptionEvent on the event queue; the trace is
			// printed only if raising that event fails.
			try
			{
				sendEvent(new TestExceptionEvent(new RunException("Run failed to receive message",e)));
			}
			catch (RunException e1)
			{
				e.printStackTrace();
			}
		}    	
    }

    /**
     * @param receiveResponseMessageRequest
     * @throws RunException
     */
    public void listenForResponseMessages(
            ReceiveResponseMessageRequest receiveResponseMessageRequest)
            throws RunException
    {
        // Replaces any earlier request; passing null stops response delivery. The same holds for
        // the fault and RME setters, whose messages then fall back to the response request.
        m_receiveResponseMessageRequest = receiveResponseMessageRequest;
    }
    
    
    /**
     * @param receiveFaultMessageRequest
     * @throws RunException
     */
    public void listenForFaultMessages(
            ReceiveFaultMessageRequest receiveFaultMessageRequest)
            throws RunException
    {
        m_receiveFaultMessageRequest = receiveFaultMessageRequest;
    }
    
    /**
     * @param receiveRMEMessageRequest
     * @throws RunException
     */
    public void listenForRMEMessages(
            ReceiveRMEMessageRequest receiveRMEMessageRequest)
            throws RunException
    {
        m_receiveRMEMessageRequest = receiveRMEMessageRequest;
    }

    /**
     * Send an <code>Event</code> to this <code>Run</code>'s
     * <code>EventQueue</code>.
     * 
     * @param event
     *            The <code>Event</code> to send.
     *  
     */
    public void sendEvent(Event event)
    {
        m_eventQueue.send(event);
    }

    /**
     * @return Returns the testMessage.
     */
    public XQMessage getTestMessage()
    {
        return m_testMessage;
    }

    public void setTestMessage(XQMessage testMessage)
    {
        m_testMessage = testMessage;
    }

    public void sendMsg(SendRunMessageRequest sendMessageRequest)
            throws RunException
    {
        try
        {
            // The run service properties and run info are added to the XQ message before it is
            // translated to JMS, so they travel with the message.
            XQMessage testMessage = getTestMessage();

            // Populate the service props
            testMessage = XQUtils.populateMessageWithRunServiceProps(
                    testMessage, getRunServiceProperties(), getRunType());
            testMessage = RunUtils.populateMessageWithRun(testMessage, this);

            // map it to a JMS message
            Message jmsMsg = (Message) XQJMSMessageMapper.create()
                    .translateInput(testMessage, null);

            // set the reply to before sending
            jmsMsg.setJMSReplyTo(getReplyTo());

            // send it
            m_producer.send(jmsMsg);
        }
        catch (Exception e)
        {
            throw new RunException("Failed to send Run Message", e);
        }
    }

    
    protected final Properties getRunServiceProperties()
    {
        return m_runServiceProperties;
    }

    

    protected final MessageProducer getProducer()
    {
        return m_producer;
    }

    

    protected final Destination getReplyTo()
    {
        return m_replyToDestination;
    }

    protected final RunContext newRunContext(RunProxy runProxy)
            throws RunException
    {
        return new RunContext(runProxy);
    }

    protected final void checkIfClosed() throws RunException
    {
        if (m_isClosed)
        {
            throw new RunException("Run is closed.");
        }
    }

    protected abstract String getRunType();
    
    /**
     * An existing export is force-unexported before a new exporter is fetched for the run ID.
     * m_proxy then points at the new export.
     */
    protected RunProxy exportRunProxy(RunProxy runProxy) throws RunException
    {
        try
        {
            // Unexport the previous proxy; the unexported object is kept
            // referenced
            if (m_proxy != null)
            {
                m_proxyExporter.unexport(true);
            }
            try
            {
                m_proxyExporter = JMSPreferredSessionTracker.getInstance().getExporter(m_runID.toString());
            }
            catch (Exception e)
            {
                throw new RunException(e);
            }
            m_unExportedProxy = runProxy;
            m_proxy = (RunProxy) m_proxyExporter.export(runProxy);
            return m_proxy;
        }
        catch (Exception e)
        {
            throw new RunException("Failed to create proxy for Run object", e);
        }
    }

	
    /**
     * Each call delegates to the enclosing Run; this object is what gets exported as the run
     * proxy.
     */
    public class RunProxyImpl implements RunProxy
    {
        /*
         * (non-Javadoc)
         * 
         * @see com.bradetec.esb.run.impl.Run.RunProxy#getRunID()
         */
        public String getRunID() throws RemoteException
        {

            return Run.this.getRunID();
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.bradetec.esb.run.impl.Run.RunProxy#ping()
         */
        public void ping() throws RemoteException
        {
            // Nothing to do here
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.bradetec.esb.run.impl.Run.RunProxy#close()
         */
        public void close() throws RemoteException
        {
            Run.this.close();
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.bradetec.esb.run.impl.Run.RunProxy#getEventRequests(com.bradetec.esb.run.Location)
         */
        public List getEventRequests(com.bradetec.esb.run.Location atLocation)
                throws RemoteException
        {
            // The returned list is changed below, so the event request manager must return a
            // mutable list.
            List requests = Run.this.getEventRequestManager().getEventRequests(
                                                                               atLocation);

            if (Run.this.isSuspended()
                    && !(atLocation instanceof RunStartLocation))
            {
                RunProxy runProxy;

                try
                {
                    runProxy = Run.this.getRunProxy();
                }
                catch (RunException e)
                {
                    throw new RemoteException("Failed to create Run Proxy", e);
                }

                // We want to suspend as close to the location as possible
                // so we add this request to the beginning of the list
                requests.add(0, new SuspendRequest(runProxy, new AnyLocation()));
            }

            return requests;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.bradetec.esb.run.impl.Run.RunProxy#send(com.bradetec.esb.run.event.Event)
         */
        public void send(Event event) throws RemoteException
        {
            // Same effect as Run.sendEvent, reached remotely.
            m_eventQueue.send(event);
        }
    }
}
