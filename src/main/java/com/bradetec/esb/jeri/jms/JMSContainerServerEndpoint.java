/*
 * Carries Jini JERI remote calls over JMS. The listen step opens a temporary queue on one shared
 * non-transacted session and returns a client endpoint that names that queue. Each incoming
 * message is acknowledged, and its bytes are taken from either a bytes message or the first part
 * of a multipart message. A new thread then dispatches those bytes as an in-memory inbound
 * request. When dispatch returns, the buffered response goes back as a bytes message to the
 * message's reply-to destination.
 */
package com.bradetec.esb.jeri.jms;

import com.bradetec.esb.jeri.DebugDestination;
import com.bradetec.esb.jeri.DebugEndpoint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;

import net.jini.core.constraint.InvocationConstraints;
import net.jini.io.UnsupportedConstraintException;
import net.jini.jeri.Endpoint;
import net.jini.jeri.InboundRequest;
import net.jini.jeri.RequestDispatcher;
import net.jini.jeri.ServerEndpoint;

import progress.message.jclient.MultipartMessage;
import progress.message.jclient.Part;

public class JMSContainerServerEndpoint implements ServerEndpoint
{
    /**
     * Shared by every listen handle and reply this endpoint creates. The constructor rejects a
     * transacted session, so replies sent on it are never held back waiting for a commit.
     */
    protected Session m_jmsSession = null;
    /**
     * Passed twice into the DebugEndpoint built by enumerateListenEndpoints; it is the same id
     * under which the session tracker stored the session.
     */
    private String    m_uuid;


    public JMSContainerServerEndpoint( Session jmsSession, String uuid ) throws JMSException
    {
        m_jmsSession = jmsSession;
        if (m_jmsSession.getTransacted())
        {
            throw new JMSException("Cannot create server on transacted Session");
        }
        m_uuid = uuid;
    }


    public InvocationConstraints
    checkConstraints( InvocationConstraints constraints ) throws UnsupportedConstraintException
    {
    	// Delegates to the same static check that JMSInboundRequest uses, so the endpoint and each
    	// request accept the same constraints.
    	return DebugEndpoint.checkConstraints(constraints);
    }


    public Endpoint enumerateListenEndpoints( ListenContext listenContext ) throws IOException
    {
        try
        {
            // The context calls listen on this endpoint and returns the handle's cookie. The cast
            // works because JMSListenHandle returns itself as its cookie, which gives access to
            // its temporary queue for the client endpoint.
            JMSListenEndpoint     listenEndpoint = new JMSListenEndpoint();
            JMSListenHandle       listenCookie   =
                (JMSListenHandle)listenContext.addListenEndpoint( listenEndpoint );

            return new DebugEndpoint( new DebugDestination(listenCookie.getListenerDestination()), m_uuid, m_uuid );
        }
        catch( JMSException e )
        {
            // Only the JMS message survives; the original exception is not attached as the cause.
            throw new IOException( e.getMessage() );
        }
    }

    /**
     * Grants every permission check. Each call to listen builds a new handle, and so a new
     * temporary queue and consumer.
     */
    private class JMSListenEndpoint implements ListenEndpoint
    {
        JMSListenEndpoint()
        {
        }


        public void checkPermissions()
        {
        }


        public ListenHandle listen( RequestDispatcher requestDispatcher ) throws IOException
        {
            try
            {
                return new JMSListenHandle(requestDispatcher);
            }
            catch (Exception e)
            {
                // Any failure while creating the queue, consumer or producer surfaces as an
                // IOException carrying only the message.
                throw new IOException(e.getMessage());
            }
        }
    }


    /**
     * Acts as both handle and cookie, so the cookie the listen context hands back can be cast to
     * reach the queue.
     */
    private class JMSListenHandle implements ListenHandle, ListenCookie
    {
        Session               m_session            = null;
        Destination           m_listenDestination  = null;
        JMSMessageListener    m_msgListener        = null;
        MessageConsumer       m_messageConsumer    = null;

        /**
         * The steps run in order: the queue must exist before a consumer can be created on it. The
         * listener, whose reply producer is made in its constructor, is attached last, so delivery
         * starts only once replies can be sent.
         */
        public JMSListenHandle(RequestDispatcher requestDispatcher) throws JMSException
        {
            m_session = m_jmsSession;
            m_listenDestination = m_session.createTemporaryQueue();
            m_messageConsumer   = m_session.createConsumer(m_listenDestination);
            m_msgListener       = new JMSMessageListener(requestDispatcher, m_session);
            m_messageConsumer.setMessageListener(m_msgListener);
        }

        public Session getSession()
        {
            return m_session;
        }


        public Destination getListenerDestination()
        {
            return m_listenDestination;
        }


        public void close()
        {
            try
            {
                // Closing the consumer first stops new deliveries before the reply producer is
                // closed. A JMSException at any step skips the remaining steps without report.
                m_messageConsumer.close();
                m_msgListener.m_sender.close();
                // The constructor always creates a temporary queue; the topic branch lets deletion
                // cover either temporary kind.
                if( m_listenDestination instanceof TemporaryQueue )
                    ((TemporaryQueue)m_listenDestination).delete();
                else if( m_listenDestination instanceof TemporaryTopic )
                    ((TemporaryTopic)m_listenDestination).delete();
            }
            catch (JMSException e)
            {
            }
        }


        public ListenCookie getCookie()
        {
            return this;
        }
    }

    /**
     * Turns each delivered message into a dispatched request and sends its reply on the session
     * shared with the listen handle.
     */
    private class JMSMessageListener implements MessageListener
    {
        private RequestDispatcher m_dispatcher;

        Session               m_session            = null;
        MessageProducer       m_sender             = null;

        JMSMessageListener( RequestDispatcher dispatcher, Session session ) throws JMSException
        {
            m_dispatcher  = dispatcher;
            m_session     = session;
            // A producer with no fixed destination lets each reply name the reply-to destination
            // of its own request when it is sent.
            m_sender      = m_session.createProducer( null );
        }


        public void onMessage(final Message m)
        {
             try
             {
                 // Acknowledged before the request is read or dispatched, so acknowledgement never
                 // waits on dispatch or on the reply.
                 m.acknowledge();

                 // A ping message is answered directly with an empty reply,
                 // without dispatching a request.
                 if ( m.propertyExists( "SonicESB.PING_REQUEST_PROP" ) )
                 {
                     // Ping replies get their own producer, which is closed even if the send
                     // fails. The session is shared with the threads that send replies.
                     synchronized (m_session)
                     {
                         // The ping reply has an empty body and goes to whatever reply-to
                         // destination the ping named.
                         Destination     pingReply       = m.getJMSReplyTo();
                         Message         pingReplyMsg    = m_session.createMessage();
                         MessageProducer producer        = m_session.createProducer( pingReply );
                         try
                         {
                             producer.send( pingReplyMsg );
                         }
                         finally
                         {
                             producer.close();
                         }
                     }

                     return;
                 }
                 else
                 {
                    byte[] request = null;
                    if (m instanceof BytesMessage)
                    {
                        BytesMessage bm = (BytesMessage)m;
                        // The body length sizes the array, and the whole body is read into it; for
                        // example, a 512-byte body gives a 512-byte request.
                        request = new byte[(int)bm.getBodyLength()];
                        bm.readBytes(request);
                    }
                    else if (m instanceof MultipartMessage)
                    {
                        MultipartMessage mm = (MultipartMessage)m;
                        // Only part 0 is used. If that part is null, request stays null.
                        Part p = mm.getPart(0);
                        if (p != null)
                        {
                            request = p.getContentBytes();
                        }
                    }
                    else
                    {
                        // Any other message type gets neither a dispatch nor a reply, although it
                        // has already been acknowledged.
                        return;
                    }

                    // The response is buffered entirely in memory and is read only after dispatch
                    // finishes.
                    final JMSInboundRequest inRqst = new JMSInboundRequest(new ByteArrayInputStream ( request ));
                    // One thread per request lets onMessage return at once, so the consumer can
                    // deliver further messages while this call runs. m is final so the thread can
                    // read its reply-to.
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            m_dispatcher.dispatch(inRqst);
                            try
                            {
                                Destination replyTo = m.getJMSReplyTo();
                                // Without a reply-to destination, the buffered response is dropped
                                // and the call behaves as one-way.
                                if (replyTo != null)
                                {
                                    // The cast holds because JMSInboundRequest always returns its
                                    // ByteArrayOutputStream.
                                    ByteArrayOutputStream  bos = (ByteArrayOutputStream)inRqst.getResponseOutputStream();
                                    // A session is for one thread at a time, and every request
                                    // of this server replies on it.
                                    synchronized (m_session)
                                    {
                                        BytesMessage respMsg = m_session.createBytesMessage();
                                        respMsg.writeBytes(bos.toByteArray());
                                        m_sender.send(replyTo, respMsg);
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            };
                        }
                     }.start();
                 }
             }
             catch (Exception e)
             {
                 e.printStackTrace();
             };
        }
    }

    /**
     * The request input is the message body, and the output collects in a byte buffer. Permission
     * checks, context population and abort do nothing.
     */
    private class JMSInboundRequest implements InboundRequest
    {
        private InputStream          m_in;
        private ByteArrayOutputStream m_out = new ByteArrayOutputStream();

        JMSInboundRequest(InputStream is)
        {
            m_in = is;
        }

        public void checkPermissions()
        {
        }
        public InvocationConstraints checkConstraints(
        		InvocationConstraints constraints)
        		throws UnsupportedConstraintException
        {
            return DebugEndpoint.checkConstraints(constraints);
        }
        public void populateContext(Collection context)   {}
        public InputStream getRequestInputStream()        { return m_in; }
        public OutputStream getResponseOutputStream()     { return m_out; }
        public void abort()                               {}
    };
}
