/*
 * Carries a run's context inside an XQMessage. The RunContext is Java-serialized to bytes and
 * stored in one part under the run-context content ID, with a header that tags it as fault, exit
 * or inbox. Readers test that tag, or take the bytes out (which removes the part) and deserialize
 * them under the default class loader. The class also turns remote exceptions into run exceptions.
 * setupJERIEnvironment and cleanupJERIEnvironment add and remove a message's UUID in the shared
 * ESBPreferredEndpointTracker singleton.
 */
package com.bradetec.esb.run.impl.util;

import com.bradetec.esb.jeri.JERIDisconnectException;
import com.bradetec.esb.jeri.JERITimeoutException;
import com.bradetec.esb.jeri.esb.ESBPreferredEndpointTracker;
import com.bradetec.esb.run.RunContext;
import com.bradetec.esb.run.RunDisconnectException;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.RunTimeoutException;
import com.bradetec.esb.run.impl.Run;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQPart;
import com.bradetec.xqimpl.service.RMEMessage;
import com.bradetec.xqimpl.service.XQMessageInternal;
import com.bradetec.xqimpl.service.XQServiceConstants;
import com.bradetec.xqimpl.service.debug.DebugObjectInputStream;
import com.bradetec.xqimpl.util.ClassLoaderManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

public class RunUtils 
{
	public static final String RUN_CONTEXT_MSG_TYPE = "SonicESB.RUN_CONTEXT_MSG_TYPE";
	private static final String FAULT_TYPE = "FAULT";
	private static final String EXIT_TYPE = "EXIT";
	private static final String INBOX_TYPE = "INBOX";
	
	/**
	 * The message is modified in place and returned. Any failure while serializing or adding the
	 * part reaches the caller only as a RunException that wraps the cause.
	 */
	public static XQMessage populateMessageWithRun(XQMessage msg, Run run) throws RunException
	{
		RunContext runContext = run.getRunContext();
		
		try
		{
			byte[] serializedRunContext = serializeRunContext(runContext);
			addInboxRunContextPart(msg, serializedRunContext);
			msg.setStringHeader("SonicESB.REMOTE_JERI_UUID", run.getRunID());
			return msg;
		}
		catch (Exception e)
		{
			throw new RunException(e);
		}
	}
	
	/**
	 * Uses standard Java serialization, so every object reachable from the context must be
	 * Serializable, or writeObject throws NotSerializableException.
	 */
	public static byte[] serializeRunContext(RunContext context) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(context);
		// ObjectOutputStream buffers block data, so without this flush toByteArray could miss the
		// trailing bytes.
		oos.flush();
		byte[] serializedRunContext = baos.toByteArray();
		oos.close();
		
		return serializedRunContext;
	}
	
	/**
	 * Sets the thread context class loader to the manager's default loader for the read. The
	 * finally block puts the previous loader back even when readObject throws.
	 */
	public static RunContext unserializeRunContext(byte[] runContextBytes) 
		throws IOException, ClassNotFoundException
	{
		ClassLoader oldLoader = ClassLoaderManager.setThreadContextClassLoader(
								ClassLoaderManager.getInstance().getDefaultClassLoader());
		
		try
		{
			DebugObjectInputStream is = new DebugObjectInputStream(new ByteArrayInputStream(runContextBytes));
			// Throws ClassCastException if the bytes hold an object of another type.
			return (RunContext)is.readObject();
		}
		finally
		{
			ClassLoaderManager.setThreadContextClassLoader(oldLoader);
		}
	}
	
	/**
	 * The new part is built completely before any existing run-context part is removed, so a
	 * message never holds two such parts. If building the part throws, the old part stays in
	 * place.
	 */
	private static void populateMessageWithRunContext(XQMessage runMessage, byte[] serializedRunContext, String type) throws XQMessageException
	{
		// insert run context part
        XQMessageInternal msg = (XQMessageInternal)runMessage;
        XQPart part = msg.createPart();

        part.setContent(serializedRunContext, "application/octet-stream");
        part.getHeader().setValue(RUN_CONTEXT_MSG_TYPE, type);
        part.setContentId(XQServiceConstants.RUN_CONTEXT);
        
        if (msg.doesPartExist(XQServiceConstants.RUN_CONTEXT))
        {
        	msg.removePart(XQServiceConstants.RUN_CONTEXT);
        }
        
        msg.addPart(part);
	}
	
	public static void addFaultRunContextPart(XQMessage runMessage, byte[] serializedRunContext) 
		throws XQMessageException
	{
		populateMessageWithRunContext(runMessage, serializedRunContext, FAULT_TYPE);
	}
	
	public static void addExitRunContextPart(XQMessage runMessage, byte[] serializedRunContext) 
		throws XQMessageException
	{
		populateMessageWithRunContext(runMessage, serializedRunContext, EXIT_TYPE);
	}
	
	public static void addInboxRunContextPart(XQMessage runMessage, byte[] serializedRunContext) 
		throws XQMessageException
	{
		populateMessageWithRunContext(runMessage, serializedRunContext, INBOX_TYPE);
	}
	
	/**
	 * This is a destructive read: it returns the stored bytes and removes the part, so a second
	 * call returns null. It also returns null when no part exists. The cast relies on the content
	 * having been stored as a byte[], as populateMessageWithRunContext does.
	 */
	public static byte[] retrieveRunContext(XQMessage runMessage) throws XQMessageException
	{
        if (runMessage.doesPartExist(XQServiceConstants.RUN_CONTEXT))
        {
            XQPart part = runMessage.getPart(XQServiceConstants.RUN_CONTEXT);
            byte[] result = (byte[]) part.getContent();
            runMessage.removePart(XQServiceConstants.RUN_CONTEXT);
            return result;
        }
        
        return null;
	}

    /**
     * Returns true only when a run-context part exists and its type header equals FAULT. A message
     * with no such part is reported as not a fault.
     */
    public static boolean isFaultMessage(XQMessage runMessage) throws XQMessageException
    {
        if (runMessage.doesPartExist(XQServiceConstants.RUN_CONTEXT))
        {
            XQPart part = runMessage.getPart(XQServiceConstants.RUN_CONTEXT);
            return part.getHeader().getValue(RUN_CONTEXT_MSG_TYPE).equals(FAULT_TYPE);
        }
        
        return false; 
    }
    
    /**
     * A message that carries a run-context part is never treated as an RME. Otherwise the check is
     * delegated, and an XQMessageException from it counts as false instead of being thrown.
     */
    public static boolean isRMEMessage(XQMessage runMessage) throws XQMessageException
    {
    	if (runMessage.doesPartExist(XQServiceConstants.RUN_CONTEXT))
    	{
    		return false;
    	}
    	else
    	{
    		try
    		{
                return RMEMessage.isRME(runMessage);
            }
            catch (XQMessageException e)
            {
            	return false;	
            }
    	}
    }
    
    public static boolean isExitMessage(XQMessage runMessage) throws XQMessageException
    {
        if (runMessage.doesPartExist(XQServiceConstants.RUN_CONTEXT))
        {
            XQPart part = runMessage.getPart(XQServiceConstants.RUN_CONTEXT);
            return part.getHeader().getValue(RUN_CONTEXT_MSG_TYPE).equals(EXIT_TYPE);
        }
        
        return false; 
    }
    
    /**
     * Does nothing when the part is absent.
     */
    public static void removeRunInfo(XQMessage runMessage) throws XQMessageException
    {
        if (runMessage.doesPartExist(XQServiceConstants.RUN_CONTEXT))
        {
            runMessage.removePart(XQServiceConstants.RUN_CONTEXT);
        }
    }
    
    /**
     * Chooses the type from the cause. A JERIDisconnectException cause gives a
     * RunDisconnectException, a JERITimeoutException cause gives a RunTimeoutException, and any
     * other cause gives a plain RunException. With no cause, the RemoteException itself becomes
     * the wrapped cause.
     */
    public static RunException createRunException(RemoteException ex) 
    {    
        // Create a more meaningful exception than the original Jeri one
        RunException rex;
        Throwable t = ex.getCause();
        if (t != null)
        {
            if (t instanceof  JERIDisconnectException)
            {
                rex = new RunDisconnectException("Run Disconnected", t);
            }
            else if (t instanceof JERITimeoutException)
            {
                rex = new RunTimeoutException("Run Timed Out", t);
            }
            else
            {
                rex = new RunException("Run Client Closed", t);
            }
        }
        else
        {
            rex = new RunException("Run Client Closed", ex);
        }
        return rex;
    }
    
    public static boolean setupJERIEnvironment(XQMessage msg)
    {
        XQMessageInternal internalMsg = (XQMessageInternal)msg;
        String 	entryEndpointName = (String) 	internalMsg.getSidebandProperty(XQServiceConstants.ORIGINAL_ENTRY_ENDPOINT);
        String 	uuid = 						    (String) internalMsg.getSidebandProperty(XQServiceConstants.JERI_UUID);
        
        
        // Both sideband properties must be present. An existing mapping for the UUID is left
        // untouched and false is returned, so true means this call added the entry.
        if (entryEndpointName != null && uuid != null)
        {
            ESBPreferredEndpointTracker tracker = ESBPreferredEndpointTracker.getInstance();
            if (!tracker.containsUUID(uuid))
            {
                tracker.addUuidMap(uuid, entryEndpointName);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the tracker entry for the UUID without checking whether setupJERIEnvironment added
     * it on this message's behalf.
     */
    public static void cleanupJERIEnvironment(XQMessage msg)
    {
        XQMessageInternal internalMsg = (XQMessageInternal)msg;
        String uuid = (String) internalMsg.getSidebandProperty(XQServiceConstants.JERI_UUID);
        
        if (uuid != null)
        {
            ESBPreferredEndpointTracker.getInstance().removeUUID(uuid);
        }
    }
}
