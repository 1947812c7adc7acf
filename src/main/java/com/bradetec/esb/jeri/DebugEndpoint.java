/*
 * Carries a Jini ERI call over JMS for one invocation id. newRequest hands out a single request
 * after checking the constraints, and the caller's writes go into a memory buffer. The first read
 * of the response stream runs call, which picks a session, sends a bytes message to the
 * destination and blocks on a private temporary queue for the answer. The timeout and the session
 * lookups are shared by every endpoint in the JVM, so a preferred session or endpoint must already
 * be registered for the id before the call is made.
 */
package com.bradetec.esb.jeri;

import com.bradetec.esb.jeri.esb.ESBPreferredEndpointTracker;
import com.bradetec.esb.jeri.jms.JMSPreferredSessionTracker;
import com.bradetec.xq.connector.jms.JMSEndpoint;
import com.bradetec.xqimpl.endpoint.container.EndpointManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.NoSuchElementException;
import java.util.Objects;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TemporaryQueue;

import net.jini.core.constraint.ClientAuthentication;
import net.jini.core.constraint.ClientMinPrincipal;
import net.jini.core.constraint.ClientMinPrincipalType;
import net.jini.core.constraint.Confidentiality;
import net.jini.core.constraint.ConstraintAlternatives;
import net.jini.core.constraint.Integrity;
import net.jini.core.constraint.InvocationConstraint;
import net.jini.core.constraint.InvocationConstraints;
import net.jini.core.constraint.ServerAuthentication;
import net.jini.core.constraint.ServerMinPrincipal;
import net.jini.io.UnsupportedConstraintException;
import net.jini.jeri.Endpoint;
import net.jini.jeri.OutboundRequest;
import net.jini.jeri.OutboundRequestIterator;

/**
 * The client side of a remote call over JMS: the request's bytes go in a BytesMessage, with the
 * correlation id of the server endpoint, to its destination, and the answer comes back on a
 * temporary queue. The session is the preferred one of the invocation's id in this JVM: the one
 * that a run registered (JMSPreferredSessionTracker), else one of the connection of the entry
 * endpoint that this thread serves the invocation on (ESBPreferredEndpointTracker).
 */
public class DebugEndpoint implements Endpoint, Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Milliseconds to wait for an answer, read once from a system property when the class loads;
     * without that property it is 60000, one minute.
     */
    private static final long TIMEOUT = Long.getLong("SonicESB.JERI_TIMEOUT", 60000L);

    private final DebugDestination m_destination;
    private final String m_uuid;
    private final String m_correlationID;

    public DebugEndpoint(DebugDestination destination, String uuid, String correlationID)
    {
        m_destination = destination;
        m_uuid = uuid;
        m_correlationID = correlationID;
    }

    /**
     * Each iterator yields exactly one request, and the constraints are checked in next, so an
     * unsupported requirement surfaces there as an IOException rather than here.
     */
    public OutboundRequestIterator newRequest(InvocationConstraints constraints)
    {
        return new OutboundRequestIterator()
        {
            private boolean m_next = true;

            public boolean hasNext()
            {
                return m_next;
            }

            public OutboundRequest next() throws IOException
            {
                if (!m_next)
                {
                    throw new NoSuchElementException();
                }
                // Cleared before the check, so a request refused by the constraints cannot be
                // retried through the same iterator.
                m_next = false;
                checkConstraints(constraints);
                return new JMSOutboundRequest();
            }
        };
    }

    /**
     * Messages over JMS are neither authenticated nor protected here, so a call that requires
     * either is refused; nothing is left for higher layers.
     * @throws UnsupportedConstraintException for such a requirement
     */
    public static InvocationConstraints checkConstraints(InvocationConstraints constraints) throws UnsupportedConstraintException
    {
        // Only requirements are checked and preferences are ignored; returning the empty set
        // reports that nothing is left unfulfilled.
        for (Object requirement : constraints.requirements())
        {
            if (!isSupported((InvocationConstraint)requirement))
            {
                throw new UnsupportedConstraintException("Unsupported constraint: " + requirement);
            }
        }
        return InvocationConstraints.EMPTY;
    }

    private static boolean isSupported(InvocationConstraint constraint)
    {
        if (constraint instanceof ConstraintAlternatives)
        {
            // A set of alternatives passes if any member does: "Integrity.YES or Integrity.NO" is
            // supported through Integrity.NO, while "Integrity.YES or Confidentiality.YES" is not.
            return ((ConstraintAlternatives)constraint).elements().stream().anyMatch(c -> isSupported((InvocationConstraint)c));
        }
        return constraint != Integrity.YES && constraint != Confidentiality.YES && constraint != ClientAuthentication.YES
            && constraint != ServerAuthentication.YES && !(constraint instanceof ClientMinPrincipal)
            && !(constraint instanceof ClientMinPrincipalType) && !(constraint instanceof ServerMinPrincipal);
    }

    /**
     * Sends the request and waits for the answer.
     */
    private byte[] call(byte[] request) throws IOException
    {
        // A session registered for the id is not owned here and is never closed; only the session
        // created below, from the connection of the entry endpoint, is closed in the finally
        // block.
        Session preferred = JMSPreferredSessionTracker.getInstance().getSession(m_uuid);
        Session session = null;
        try
        {
            if (preferred == null)
            {
                JMSEndpoint endpoint = (JMSEndpoint)ESBPreferredEndpointTracker.getInstance().getEndpoint(m_uuid);
                if (endpoint == null)
                {
                    throw new JERIDisconnectException("No JMS session for invocation " + m_uuid, null);
                }
                session = EndpointManager.getInstance().getConnection(endpoint.getConnectionName()).createSession();
            }
            Session use = preferred != null ? preferred : session;
            // A JMS session must not be used by two threads at once, and a preferred session may
            // be shared by calls for the same id, so calls on it are serialized.
            synchronized (use)
            {
                return call(use, request);
            }
        }
        catch (JMSException e)
        {
            // JMS failures become disconnect errors; a timeout from the inner call is not a
            // JMSException and passes through unchanged.
            throw new JERIDisconnectException("Remote call for invocation " + m_uuid + " failed: " + e, e);
        }
        finally
        {
            if (session != null)
            {
                try
                {
                    session.close();
                }
                catch (JMSException e)
                {
                    // closed anyway
                }
            }
        }
    }

    private byte[] call(Session session, byte[] request) throws JMSException, JERITimeoutException
    {
        // Each call gets a fresh temporary queue, so the only reply the consumer can see is one
        // sent to this call's reply-to address.
        TemporaryQueue replyTo = session.createTemporaryQueue();
        MessageConsumer consumer = session.createConsumer(replyTo);
        MessageProducer producer = session.createProducer(m_destination.getDestination());
        try
        {
            BytesMessage message = session.createBytesMessage();
            message.writeBytes(request);
            // The correlation id given at construction travels as a string property beside the
            // request bytes, and the temporary queue is named as the reply-to address.
            message.setStringProperty("SonicESB.CORRELATION_ID", m_correlationID);
            message.setJMSReplyTo(replyTo);
            producer.send(message);
            // receive returns null once the timeout passes, and a reply of any other message type
            // is reported the same way, as a timeout.
            Message reply = consumer.receive(TIMEOUT);
            if (!(reply instanceof BytesMessage))
            {
                throw new JERITimeoutException("No answer for invocation " + m_uuid + " in " + TIMEOUT + " ms");
            }
            // The reply is read in one piece, into an array sized by its body length cast to int.
            byte[] response = new byte[(int)((BytesMessage)reply).getBodyLength()];
            ((BytesMessage)reply).readBytes(response);
            return response;
        }
        finally
        {
            // The consumer is closed before the temporary queue is deleted, because JMS refuses to
            // delete a temporary queue that still has an open consumer.
            producer.close();
            consumer.close();
            replyTo.delete();
        }
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof DebugEndpoint))
        {
            return false;
        }
        DebugEndpoint other = (DebugEndpoint)o;
        // The uuid and correlation id may be null and compare by value; the destination compares
        // by name and must not be null on this side.
        return m_destination.equals(other.m_destination) && Objects.equals(m_uuid, other.m_uuid) && Objects.equals(m_correlationID, other.m_correlationID);
    }

    public int hashCode()
    {
        return Objects.hash(m_destination, m_uuid, m_correlationID);
    }

    /**
     * A request whose answer is fetched when it is first read.
     */
    private class JMSOutboundRequest implements OutboundRequest
    {
        /**
         * Everything the caller writes stays in memory, and nothing is sent until the response is
         * first read.
         */
        private final ByteArrayOutputStream m_request = new ByteArrayOutputStream();
        private InputStream m_response;

        public void populateContext(Collection context)
        {
        }

        public InvocationConstraints getUnfulfilledConstraints()
        {
            return InvocationConstraints.EMPTY;
        }

        public OutputStream getRequestOutputStream()
        {
            return m_request;
        }

        public InputStream getResponseInputStream()
        {
            return new InputStream()
            {
                private InputStream response() throws IOException
                {
                    // The first read sends the bytes written so far and caches the answer, so
                    // anything written afterwards is never sent; a failed call leaves the field
                    // null, and the next read tries again.
                    if (m_response == null)
                    {
                        m_response = new ByteArrayInputStream(call(m_request.toByteArray()));
                    }
                    return m_response;
                }

                public int read() throws IOException
                {
                    return response().read();
                }

                public int read(byte[] b, int off, int len) throws IOException
                {
                    return response().read(b, off, len);
                }
            };
        }

        /**
         * True only once an answer has arrived, so false both before the response is read and
         * after a failed call.
         */
        public boolean getDeliveryStatus()
        {
            return m_response != null;
        }

        /**
         * There is nothing to cancel, since the message is sent and awaited inside a read rather
         * than in the background.
         */
        public void abort()
        {
        }
    }
}
