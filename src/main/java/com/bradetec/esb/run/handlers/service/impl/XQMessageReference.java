/*
 * Wraps one XQMessage so that callers using a RemoteException-based interface can read its
 * headers, parts, reply-to address and correlation id, and change header values, part content and
 * part headers. Each read delegates to the held message and rethrows any XQMessageException as a
 * RemoteException naming the method, with the original kept as the cause. Parts and the reply-to
 * address are not handed out directly: each is wrapped in a new XQPartReference or
 * XQAddressReference and passed through exportSubObject, and a null from the message comes back as
 * null. The part-changing methods follow a fetch, modify, replacePart sequence and let
 * XQMessageException reach the caller unwrapped.
 */
package com.bradetec.esb.run.handlers.service.impl;

import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.impl.RemoteValue;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQPart;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.jms.Destination;

public class XQMessageReference extends RemoteValue implements com.bradetec.esb.run.handlers.service.XQMessageReference
{
    /**
     * The message every method reads or changes; it is final, so a reference stays bound to the
     * message given at construction.
     */
    protected final XQMessage        m_message;

    public XQMessageReference( LocationContext locationContext, XQMessage message )
    {
        super( locationContext );
        m_message = message;
    }    
    
    /**
     * Returns the message's own answer; only an XQMessageException is translated, into a
     * RemoteException whose cause is the original.
     */
    public boolean containsHeader( String name ) throws RemoteException
    {
        try
        {
            return m_message.containsHeader( name );
        }
        catch( XQMessageException e )
        {
            throw new RemoteException( "Method 'containsHeader' failed", e );
        }
    }

    public List getHeaderNames() throws RemoteException
    {
        try
        {
            // The iterator is copied into a new LinkedList so the caller gets a List it can hold,
            // not a live iterator; a message with no headers yields an empty list.
            List names = new LinkedList();
            for (Iterator it = m_message.getHeaderNames(); it.hasNext();)
            {
                names.add( it.next() );
            }
            return names;
        }
        catch( XQMessageException e )
        {
            throw new RemoteException( "Method 'getHeaderNames' failed", e );
        }
    }

    public Object getHeaderValue( String name ) throws RemoteException
    {
        try
        {
            Object obj = m_message.getHeaderValue( name );
            // A Destination value is replaced by its toString text, so the caller gets a String
            // for such headers; any other value, including null, is returned unchanged.
            if( obj instanceof Destination )
            {
                obj = obj.toString();
            }
            return obj;
        }
        catch( XQMessageException e )
        {
            throw new RemoteException( "Method 'getHeaderValue' failed", e );
        }
    }

    /**
     * Each typed getter below delegates to the matching XQMessage getter, so type conversion and
     * missing-header behaviour are whatever XQMessage does.
     */
    public boolean getBooleanHeader( String name ) throws RemoteException
    {
        try
        {
            return m_message.getBooleanHeader( name );
        }
        catch( XQMessageException e )
        {
            throw new RemoteException( "Method 'getBooleanHeader' failed", e );
        }
    }

    public byte getByteHeader( String name ) throws RemoteException
    {
        try
        {
            return m_message.getByteHeader( name );
        }
        catch( XQMessageException e )
        {
            throw new RemoteException( "Method 'getByteHeader' failed", e );
        }
    }

    public int getIntHeader( String name ) throws RemoteException
    {
        try
        {
            return m_message.getIntHeader( name );
        }
        catch( XQMessageException e )
        {
            throw new RemoteException( "Method 'getIntHeader' failed", e );
        }
    }

    public long getLongHeader( String name ) throws RemoteException
    {
        try
        {
            return m_message.getLongHeader( name );
        }
        catch( XQMessageException e )
        {
            throw new RemoteException( "Method 'getLongHeader' failed", e );
        }
    }

    public float getFloatHeader( String name ) throws RemoteException
    {
        try
        {
            return m_message.getFloatHeader( name );
        }
        catch( XQMessageException e )
        {
            throw new RemoteException( "Method 'getFloatHeader' failed", e );
        }
    }

    public double getDoubleHeader( String name ) throws RemoteException
    {
        try
        {
            return m_message.getDoubleHeader( name );
        }
        catch( XQMessageException e )
        {
            throw new RemoteException( "Method 'getDoubleHeader' failed", e );
        }
    }

    public short getShortHeader( String name ) throws RemoteException
    {
        try
        {
            return m_message.getShortHeader( name );
        }
        catch( XQMessageException e )
        {
            throw new RemoteException( "Method 'getShortHeader' failed", e );
        }
    }

    public String getStringHeader( String name ) throws RemoteException
    {
        try
        {
            return m_message.getStringHeader( name );
        }
        catch( XQMessageException e )
        {
            throw new RemoteException( "Method 'getStringHeader' failed", e );
        }
    }

    public int getPartCount() throws RemoteException
    {
        try
        {
            return m_message.getPartCount();
        }
        catch( XQMessageException e )
        {
            throw new RemoteException( "Method 'getPartCount' failed", e );
        }
    }

    public com.bradetec.esb.run.handlers.service.XQPartReference getPart( int partIndex ) throws RemoteException
    {
        try
        {
            XQPart part = m_message.getPart( partIndex );
            // A missing part is reported as null rather than being wrapped.
            if( part == null )
            {
                return null;
            }
            // The part is wrapped in a new reference, and the value exportSubObject returns, cast
            // to the service interface, is what the caller receives.
            XQPartReference partRef = new XQPartReference( m_locationContext, part );
            return (com.bradetec.esb.run.handlers.service.XQPartReference)exportSubObject( partRef );
        }
        catch( Exception e )
        {
            // This catch takes any Exception, not only XQMessageException, so failures from
            // wrapping, exporting or the cast also surface as RemoteException.
            throw new RemoteException( "Method 'getPart' failed", e );
        }
    }

    /**
     * Same steps as the index overload, but the part is looked up by its content id.
     */
    public com.bradetec.esb.run.handlers.service.XQPartReference getPart( String contentId ) throws RemoteException
    {
        try
        {
            XQPart part = m_message.getPart( contentId );
            if( part == null )
            {
                return null;
            }
            XQPartReference partRef = new XQPartReference( m_locationContext, part );
            return (com.bradetec.esb.run.handlers.service.XQPartReference)exportSubObject( partRef );
        }
        catch( Exception e )
        {
            throw new RemoteException( "Method 'getPart' failed", e );
        }
    }

    /**
     * Delegated with no try block, so nothing is translated here.
     */
    public boolean doesPartExist( String contentId ) throws RemoteException
    {
        return  m_message.doesPartExist( contentId );
    }

    public com.bradetec.esb.run.handlers.service.XQAddressReference getReplyTo() throws RemoteException
    {
        try
        {
            XQAddress replyTo = m_message.getReplyTo();
            // No reply-to address on the message gives null instead of an address reference.
            if( replyTo == null )
            {
                return null;
            }
            XQAddressReference addressRef = new XQAddressReference( m_locationContext, replyTo );
            return (com.bradetec.esb.run.handlers.service.XQAddressReference)exportSubObject( addressRef );
        }
        catch( Exception e )
        {
            throw new RemoteException( "Method 'getReplyTo' failed", e );
        }
    }

    public String getCorrelationId() throws RemoteException
    {
        try
        {
            return  m_message.getCorrelationId();
        }
        catch( XQMessageException e )
        {
            throw new RemoteException( "Method 'getCorrelationId' failed", e );
        }
    }

    /**
     * Unlike the getters, this and the setters below declare XQMessageException and pass it
     * through untranslated.
     */
    public void setHeaderValue( String name, Object value ) throws RemoteException, XQMessageException
    {
        m_message.setHeaderValue( name, value );
    }

    public void setPartContent( int partIndex, Object data, String mimeType ) throws RemoteException, XQMessageException
    {
        // The part is fetched, its content and MIME type set, and then written back with
        // replacePart at the same index, so the message holds the changed part.
        XQPart part = m_message.getPart( partIndex );
        part.setContent( data, mimeType );
        m_message.replacePart( part, partIndex );
    }

    public void setPartContent( String contentId, Object data, String mimeType ) throws RemoteException, XQMessageException
    {
        // Same fetch, set, replace sequence as the index overload, keyed by content id for both
        // the lookup and the replacement.
        XQPart part = m_message.getPart( contentId );
        part.setContent( data, mimeType );
        m_message.replacePart( part, contentId );
    }

    public void setHeader( int partIndex, String name, String value ) throws RemoteException, XQMessageException
    {
        // Only the named header of the part's header is set; replacePart then stores the part back
        // at the same index.
        XQPart part = m_message.getPart( partIndex );
        part.getHeader().setValue( name, value );
        m_message.replacePart( part, partIndex );
    }

    public void setHeader( String contentId, String name, String value ) throws RemoteException, XQMessageException
    {
        // Content-id form of the part-header update: the part is looked up and replaced under the
        // same id.
        XQPart part = m_message.getPart( contentId );
        part.getHeader().setValue( name, value );
        m_message.replacePart( part, contentId );
    }

    /**
     * Read only: the part's header value is returned and no replacePart is done.
     */
    public String getHeader( int partIndex, String name ) throws RemoteException, XQMessageException
    {
        XQPart part = m_message.getPart( partIndex );
        return part.getHeader().getValue( name );
    }

    public String getHeader( String contentId, String name ) throws RemoteException, XQMessageException
    {
        XQPart part = m_message.getPart( contentId );
        return part.getHeader().getValue( name );
    }
}
