package com.bradetec.xq.service.cbr;

import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xq.service.common.RulesProcessor;

import java.util.ArrayList;

/**
 * Applies the result of a routing rule to the addresses of the current envelope.
 */
public class CBR extends RulesProcessor
{
	/**
	 * Constructor for CBR.
	 */
	protected CBR()
	{
		super();
	}
	
	/**
	 * Further processes the CBR message.
	 * <pre>
	 * When the CBR Rule returns a single String value, the address type used is ENDPOINT
	 * </pre>
	 * @param runtimeParams A set of runtime parameters which can be  
	 *											  used by the rule.
	 * @param result The result returned by the Rule after applying the rule on the Context
	 * 
	 * @throws XQServiceException 
	 */
	protected void processMessage(XQParameters runtimeParams,Object result) throws XQServiceException
	{
		try
		{
      // Old addresses are cleared only when the first XQAddress is found. A list with no XQAddress
      // items therefore keeps the envelope's existing addresses, and non-address items are
      // skipped.
      boolean clearedOldAddresses = false;

	    if ((m_envelope == null) || (result == null))
			{
				return;
			}
			
			//A arraylist of XQAddresses were returned
			if (result instanceof ArrayList)
			{
				int numAddresses = ((ArrayList)result).size();
				for (int j=0; j < numAddresses; j++)
				{
					Object arrayItem = ((ArrayList)result).get(j);
					if (arrayItem instanceof XQAddress)
					{
            if (!clearedOldAddresses)
            {
              m_envelope.clearAddresses();
              clearedOldAddresses = true;
            }
            m_envelope.addAddress((XQAddress)arrayItem);
  				}
			  }
			}
			//A single XQAddress was returned
			else if (result instanceof XQAddress)
			{
        m_envelope.clearAddresses();
        clearedOldAddresses = true;
        //Now add the XQAddress to the Envelope
				m_envelope.addAddress((XQAddress)result);
			}
			//A String was returned
			else if (result instanceof String)
			{
        m_envelope.clearAddresses();
        clearedOldAddresses = true;
        // Without a service context, the addresses are cleared and none is added.
        if (m_serviceContext != null)
				{
					m_envelope.addAddress(m_serviceContext.getAddressFactory().createAddress((String)result,"ENDPOINT"));
				}
			}
			else
			{
				//unsupported result object type
				throw new XQServiceException("CBR Rule returned an unsupported object type: "+result.getClass().getName());
			}
			// Every supported result type records the envelope. A null envelope or a null result
			// records nothing.
			m_processedMsgs.add(m_envelope);
		}
		catch (XQServiceException e)
		{
			// Rethrown as is, so it is not wrapped a second time below.
			throw (e);
		}
		catch (Exception e)
		{
			throw new XQServiceException(e);
		}
	}
}
