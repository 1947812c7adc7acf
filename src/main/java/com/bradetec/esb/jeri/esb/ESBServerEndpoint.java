/*
 * JERI server endpoint that carries remote calls over JMS temporary destinations of an entry
 * endpoint's connection. enumerateListenEndpoints registers a listen endpoint; the handle it
 * yields takes a temporary destination and a consumer from the server debug pool, attaches the
 * shared listener, and files an InvocationState under this instance's correlation ID in a static
 * table. The DebugEndpoint returned to clients carries that destination, the UUID and the
 * correlation ID. For each message, the listener finds the state by its correlation ID property,
 * answers pings with an empty message, and otherwise dispatches the request bytes on a new thread
 * and sends the response bytes to the reply-to. Closing the handle removes the table entry.
 */
package com.bradetec.esb.jeri.esb;

import com.bradetec.esb.jeri.DebugDestination;
import com.bradetec.esb.jeri.DebugEndpoint;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.connector.jms.JMSEndpoint;
import com.bradetec.xq.connector.jms.messagingbean.MessagingBean;
import com.bradetec.xqimpl.endpoint.container.EndpointManager;
import com.bradetec.xqimpl.util.log.XQLogImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;

import net.jini.core.constraint.InvocationConstraints;
import net.jini.io.UnsupportedConstraintException;
import net.jini.jeri.Endpoint;
import net.jini.jeri.InboundRequest;
import net.jini.jeri.RequestDispatcher;
import net.jini.jeri.ServerEndpoint;

import progress.message.jclient.MultipartMessage;
import progress.message.jclient.Part;

////////////////////////////////////////////////////////////////////////
//
// ESBServerEndpoint
//
////////////////////////////////////////////////////////////////////////
 
/**
 * ESBServerEndpoint is a Jeri ServerEndpoint that receives debug requests over
 * JMS temporary destinations of the entry endpoint's connection.
 */
final public class ESBServerEndpoint implements ServerEndpoint
{
	static private XQLog log = XQLogImpl.getCategoryLog(128);
	//--------------------------------------------------
	//Variable Declarations
	//----------------------------
    private String m_jeriUUID;
	/**
	 * Random per instance; it is the key into the static invocation table and is also handed to
	 * clients inside the DebugEndpoint, so their messages can find this instance's state.
	 */
	private String m_correlationID;
	private MessagingBean m_bean = null;
	/**
	 * One listener serves every pooled consumer; it tells instances apart only through the
	 * correlation ID looked up in the invocation table.
	 */
	static private final MessageListener m_esbMessageListener = new ESBMessageListener();
	/**
	 * Static, so it is shared by all server endpoints in the process, and keyed by correlation ID.
	 */
	static private Map m_invocationTable = new Hashtable();
	
	 
	////////////////////////////////////////////////////////////////////////
	//
	// Inner Class - ESBInboundRequest
	//
	////////////////////////////////////////////////////////////////////////
	
	private static class ESBInboundRequest implements InboundRequest
	{
		private InputStream m_in;
		/**
		 * The response is buffered in memory and read back after dispatch to build the reply
		 * message.
		 */
		private ByteArrayOutputStream m_out = new ByteArrayOutputStream(); 
		
		 
		ESBInboundRequest(InputStream stream)
		{
			m_in = stream;
		}
		
		public void checkPermissions() 
		{
		}

		public InvocationConstraints checkConstraints(
			InvocationConstraints constraints) 
			throws UnsupportedConstraintException 
		{
			// Constraint support matches the client-side DebugEndpoint.
			return DebugEndpoint.checkConstraints(constraints);
		}

		public void populateContext(Collection context) 
		{
		}

		public InputStream getRequestInputStream() 
		{
			return m_in;
		}

		public OutputStream getResponseOutputStream() 
		{
			return m_out;
		}

		public void abort() 
		{
		}

	}

	////////////////////////////////////////////////////////////////////////
	//
	// Inner Class - ESBListenEndpoint
	//
	////////////////////////////////////////////////////////////////////////

	private class ESBListenEndpoint implements ListenEndpoint
	{
		ESBListenEndpoint()
		{
			
		}
		
		public void checkPermissions() 
		{
		}

		public ListenHandle listen(RequestDispatcher requestDispatcher)
			throws IOException 
		{
			try 
			{
				return new ESBListenHandle(requestDispatcher);
				
			} 
			catch(Exception e) 
			{
				// Any failure while setting up the handle is rethrown as an IOException with the
				// original cause, since listen may only throw IOException.
				IOException ioe = new IOException(e.getMessage());
				ioe.initCause(e);
				
				throw ioe;
			}
		}
	}

	////////////////////////////////////////////////////////////////////////
	//
	// Inner Class - ESBListenHandle
	//
	////////////////////////////////////////////////////////////////////////
		
	private class ESBListenHandle implements ListenHandle, ListenCookie
	{
		private String m_sessionName;
		private MessageConsumer m_consumer;
		private Destination m_listenDestination;
		
		
		
		public ESBListenHandle(RequestDispatcher requestDispatcher) throws Exception
		{
			m_sessionName = m_bean.getSessionFromPool(Constants.DEBUG_SESSION_POOL_SERVER,  0);
			// The finally block hands the session back to the pool whether setup succeeds or
			// fails; the session name stays in the state and is used later for sending replies.
			try
			{
				m_listenDestination = m_bean.getTempDestFromPool(Constants.DEBUG_SESSION_POOL_SERVER,  m_sessionName);
				m_consumer = m_bean.getTempConsumerFromPool(Constants.DEBUG_SESSION_POOL_SERVER,  m_sessionName);
				MessageListener listener = m_consumer.getMessageListener();
				// The listener is attached only when the pooled consumer has none, so a consumer
				// reused from the pool keeps the listener it already has.
				if (listener == null)
				{
					m_consumer.setMessageListener(m_esbMessageListener);
				}


				InvocationState state = new InvocationState();
				state.bean = m_bean;
				state.dispatcher = requestDispatcher;
				state.sessionName = m_sessionName;
				
				// Registering again under the same correlation ID replaces the earlier state.
				m_invocationTable.put(m_correlationID, state);
				
			} 
			finally
			{
				m_bean.returnSessionToPool(m_sessionName);
			}
		}
		
		public Destination getListenerDestination()
		{
			return m_listenDestination;
		}

		public void close() 
		{
			// Once the entry is gone, the listener silently drops messages carrying this
			// correlation ID.
			m_invocationTable.remove(m_correlationID);
		}

		public ListenCookie getCookie() 
		{
			// The handle doubles as its cookie; enumerateListenEndpoints casts the cookie back to
			// read the destination.
			return this;
		}

	}
	
	////////////////////////////////////////////////////////////////////////
	//
	// Inner Class - InvocationState
	//
	////////////////////////////////////////////////////////////////////////

	private class InvocationState
	{
		/**
		 * Session used for sending pings and replies through the bean.
		 */
		String sessionName;
		/**
		 * Receives each decoded request for invocation.
		 */
		RequestDispatcher dispatcher;
		MessagingBean bean;
	}
	
		
	////////////////////////////////////////////////////////////////////////
	//
	// Inner Class - ESBMessageListener
	//
	////////////////////////////////////////////////////////////////////////
		
	private static class ESBMessageListener implements MessageListener
	{
		ESBMessageListener()
		{
		}
		
		public void onMessage( final Message m )
		{
			String correlationID = null; 
			try
			{	
				// Acknowledgement comes first, so messages that are later ignored or fail are
				// still acknowledged.
				m.acknowledge();
					
				// A message without the correlation property, or with an ID missing from the
				// table, is dropped without a reply.
				if (!m.propertyExists("SonicESB.CORRELATION_ID")) 
				{
					return;
				}

				correlationID = m.getStringProperty("SonicESB.CORRELATION_ID");
				final InvocationState state = (InvocationState) m_invocationTable.get(correlationID);
				if (state == null) {
					return;
				}
			            
				if ( m.propertyExists("SonicESB.PING_REQUEST_PROP") )
				{
					// answer the ping with an empty message
					Destination pingReply = m.getJMSReplyTo();
					Message pingReplyMsg = new progress.message.jimpl.Message();
					// The ping reply is empty, non-persistent, and sent with default priority and
					// time to live on the state's session.
					state.bean.produceMessageWithUnbound(pingReply,pingReplyMsg,
							                             DeliveryMode.NON_PERSISTENT,
							                             Message.DEFAULT_PRIORITY,
							                             Message.DEFAULT_TIME_TO_LIVE,
							                             state.sessionName, null);
					return;
				}
	            
				byte[] request = null;
	            
				if (m instanceof BytesMessage)
				{
					BytesMessage bm = (BytesMessage)m;
					// The body length is cast to int, and the whole body is read into the array.
					request = new byte[(int)bm.getBodyLength()];
					bm.readBytes(request);
				}
				else
				if (m instanceof MultipartMessage)
				{
	              final MultipartMessage mm = (MultipartMessage)m;			
	              // Only the first part of a multipart message is used as the request body.
	              final Part part = mm.getPart(0);
	              if (part != null)
	              {
	                request = part.getContentBytes();
	              }
	            }
	            else
	            {
	              // Any other message type is logged and dropped without a reply.
	              log.logError("Error: Debug communication received a non-recognized message type");
	              return;
	            }
	                 
				final ESBInboundRequest inRqst = new ESBInboundRequest(new ByteArrayInputStream(request));
				
				// Each request runs on its own new thread, so onMessage returns without waiting
				// for the remote call to finish.
				new Thread()
				{
					public void run()
					{
						state.dispatcher.dispatch(inRqst);
						
						//send the response back to the caller
						try 
						{
							Destination replyTo = m.getJMSReplyTo();
							// Without a reply-to destination, the response is computed but
							// discarded.
							if (replyTo != null)
							{
								ByteArrayOutputStream bos = (ByteArrayOutputStream)inRqst.getResponseOutputStream();
								BytesMessage respMsg = new progress.message.jimpl.BytesMessage();
								respMsg.writeBytes(bos.toByteArray());
								state.bean.produceMessageWithUnbound(replyTo,respMsg,
								                                     DeliveryMode.NON_PERSISTENT,
								                                     Message.DEFAULT_PRIORITY,
								                                     Message.DEFAULT_TIME_TO_LIVE,
								                                     state.sessionName, null);
							}
						} 
						catch(Exception e) 
						{
							// Failures while sending the response are only logged at debug level.
							log.logDebug(e);
						}
					}
				}.start();
				
	        } 
	        catch (Exception ue) 
	        {
	        	// A JMS error anywhere in handling is logged at debug level, and no reply is sent.
	        	log.logDebug(ue);
	        }
		}
	}
	
	
	////////////////////////////////////////////////////////////////////////
	// 
	// Constructor
	//
	////////////////////////////////////////////////////////////////////////
	
	public ESBServerEndpoint(JMSEndpoint entryEndpoint, String uuid)
	{
		// All pooled sessions, destinations and consumers come from the entry endpoint's
		// connection.
		m_bean =
			EndpointManager.getInstance().getConnection(
				entryEndpoint.getConnectionName());
		
		m_jeriUUID = uuid;
		m_correlationID = UUID.randomUUID().toString();

		log.logDebug("ESB Debug Server initialized");

	}
	
	////////////////////////////////////////////////////////////////////////
	//
	// Jeri Interface Implementation, ServerEndpoint 
	//
	////////////////////////////////////////////////////////////////////////

	public InvocationConstraints checkConstraints(
		InvocationConstraints constraints)
		throws UnsupportedConstraintException 
	{
		return DebugEndpoint.checkConstraints(constraints);
	}

	public Endpoint enumerateListenEndpoints(ListenContext listenContext)
		throws IOException 
	{
		try 
		{
			ESBListenEndpoint listenEndpoint = new ESBListenEndpoint();
			// The cast relies on ESBListenHandle returning itself as its cookie.
			ESBListenHandle listenCookie =
				(ESBListenHandle) listenContext.addListenEndpoint(
					listenEndpoint);
			// Clients reach this server through the temporary destination, the JERI UUID and the
			// correlation ID that keys the invocation table.
			return new DebugEndpoint(new DebugDestination(listenCookie.getListenerDestination()), m_jeriUUID,m_correlationID); 
		} 
		catch (JMSException e) {
			// JMS errors are converted to IOException, with the cause kept, to match the declared
			// exception.
			IOException ioe = new IOException(e.getMessage());
			ioe.initCause(e);
			throw ioe;
		}
	}
}
