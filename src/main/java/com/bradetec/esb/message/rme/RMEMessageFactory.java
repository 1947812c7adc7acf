package com.bradetec.esb.message.rme;

import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xqimpl.service.RMEMessage;
import com.bradetec.xqimpl.util.XQParametersImpl;

import javax.xml.parsers.ParserConfigurationException;

/**
 * A factory class for creating {@link IRMEMessage} objects.
 * <p>
 * 
 * @see IRMEMessage
 *
 */
public abstract class RMEMessageFactory {
	
	/**
	 * Creates an RMEMessage with the given reject code, given an XQServiceContext, a 
	 * Throwable and an existing XQMessage or XQEnvelope.
	 * <p>
	 * @param context the context of the process
	 * @param ex the exception that caused the problem
	 * @param existing an existing XQMessage or XQEnvelope
	 * @param operation the reject code
	 * @return a new RMEMessage
	 */
	public static IRMEMessage createInstance(XQServiceContext context, Throwable ex, XQMessage existing, String operation) 
			throws XQMessageException, ParserConfigurationException
	{
		// Only the context is checked; the other arguments are passed on as they are.
		if(context == null)
			throw new XQMessageException("RMEMessage cannot be constructed from a null ServiceContext!");
		
		XQAddress rmeAddress = context.getRMEAddress();
		XQParameters environment = context.getParameters();
		XQMessageFactory messageFactory = context.getMessageFactory();

		// The RME address, environment and message factory all come from the context.
		return new RMEMessage(ex, rmeAddress, messageFactory, existing, environment, operation);
	}
    
    /**
     * Creates and RMEMessage with a user defined reject code, and a user-defined exception string,
     * given an XQServiceContext and an existing XQMessage or XQEnvelope.
     * <p>
     * @param context the ServiceContext
     * @param message a String describing why this exception was thrown
     * @param existing an existing XQMessage or XQEnvelope
     * @param operation the reject code
     * @return a new RMEMessage
     */
    public static IRMEMessage createInstance(XQServiceContext context, String message, XQMessage existing, String operation) 
		throws XQMessageException, ParserConfigurationException
    {
        if(context == null)
        {
        	throw new XQMessageException(
                "RMEMessage cannot be constructed from a null ServiceContext!"
            );
        }
        
        XQAddress rmeAddress = context.getRMEAddress();
        XQParameters environment = context.getParameters();
        XQMessageFactory messageFactory = context.getMessageFactory();

		// Same as the Throwable variant, but the reason is given as text.
		return new RMEMessage(message, rmeAddress, messageFactory, existing, environment, operation);
    }

    /**
     * Creates an RMEMessage with the given reject code, given a reject reason Throwable,
     * an rmeAddress, a messageFactory, and an existing XQMessage or XQEnvelope. This method
     * creates an empty XQParameters object for the environment.
     * <p>
     * @param ex the reject reason Throwable
     * @param rmeAddress the rmeAddress
     * @param messageFactory a messageFactory for creating XQMessages
     * @param existing an existing XQMessage or XQEnvelope
     * @param operation the reject code
     * @return a new RMEMessage
     */
    public static IRMEMessage createInstance(Throwable ex, XQAddress rmeAddress, XQMessageFactory messageFactory, XQMessage existing, String operation) 
    	throws XQMessageException, ParserConfigurationException
    {
        // A fresh, empty environment is created for each call.
        return createInstance(ex, rmeAddress, messageFactory, existing, new XQParametersImpl(), operation);
    }
    
    /**
     * Creates an RMEMessage with the given reject code, given a reject reason Throwable,
     * an rmeAddress, a messageFactory, and an existing XQMessage or XQEnvelope.
     * <p>
     * @param ex the reject reason Throwable
     * @param rmeAddress the rmeAddress
     * @param messageFactory a messageFactory for creating XQMessages
     * @param existing an existing XQMessage or XQEnvelope
     * @param environment parameters whose values will populate the Environment block; an empty set is used if null
     * @param operation the reject code
     * @return a new RMEMessage
     */
    public static IRMEMessage createInstance(Throwable ex, XQAddress rmeAddress, XQMessageFactory messageFactory, XQMessage existing, XQParameters environment, String operation) 
    	throws XQMessageException, ParserConfigurationException
    {
    	// Ensures this overload never hands RMEMessage a null environment. The context-based
    	// overloads pass getParameters() on unchecked.
    	if(environment == null)
    		environment = new XQParametersImpl();
    	
        return new RMEMessage(ex, rmeAddress, messageFactory, existing, environment, operation);
    }
}
