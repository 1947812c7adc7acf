package com.bradetec.esb.itinerary.model;

import com.bradetec.esb.expression.Expression;
import com.bradetec.esb.expression.ExpressionContext;
import com.bradetec.esb.expression.def.ExpressionDefProcessorFactory;
import com.bradetec.esb.expression.def.el.ELExpressionDefProcessFactory;
import com.bradetec.esb.expression.el.ELUtils;
import com.bradetec.esb.framework.EsbMessageExchange;
import com.bradetec.esb.itinerary.engine.ItineraryException;
import com.bradetec.esb.itinerary.mapping.MappingUtils;
import com.bradetec.esb.process.model.ActivityGroup;
import com.bradetec.esb.process.model.ProcessModelException;
import com.bradetec.esb.process.model.Token;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xqimpl.common.XQAbstractAddressImpl;
import com.bradetec.xqimpl.service.XQDispatcher;
import com.bradetec.xqimpl.service.XQProcessContextImpl;
import com.bradetec.xqimpl.service.XQRegistry;

/**
 * A step node that takes in an expression as address definition.
 * The expression is evaluated at runtime to resolve the destination
 *
 */
public class DynamicAddressStepNode extends EsbStepNode
{
	private static ExpressionDefProcessorFactory s_expressionDefFactory = new ELExpressionDefProcessFactory();
	private Expression m_expression;
	
	/**
	 * Constructor
	 * @param id id
	 * @param parent parent
	 */
	public DynamicAddressStepNode(String id, ActivityGroup parent)
	{
		super(id, parent);
	}

	/**
	 * Override set end-point
	 */
	public void setEndpointRef(XQAddress endpointRef)
	{
		// The base setter runs first so m_endpointRef holds the new address. Its name is then
		// taken as the EL expression text, and an invalid one makes this setter throw.
		super.setEndpointRef(endpointRef);
		
		String expression = m_endpointRef.getName();
		
		if (s_expressionDefFactory.isValidExpression(expression)) 
		{
			ExpressionContext exprCtx = MappingUtils.getStaticExpressionContext();
			this.m_expression = MappingUtils.getStaticExpressionFactory().createExpression(exprCtx, expression);
		} 
		else 
		{
			throw new ProcessModelException("Expression `" + expression +"` is not a valid EL expression");
		}
	}
	
	/**
	 * Override abstract getter so that dynamic address can be evaluated
	 */
	public XQAddress getEndpointRef(Token token)
	{
		if (token == null)
		{
			// A null token gets the configured, unevaluated address. NextAddressGuard relies on
			// this when it is constructed.
			return m_endpointRef;
		}
		
		XQAddress endpointRef = null;
		
		// expression address type
		if (m_endpointRef.getType() == 4) 
		{
			// The resolved address is cached per token under "<id>.AddressVariable", so each token
			// evaluates the expression once per step.
			String addressKey = m_id+".AddressVariable";
			
			endpointRef = (XQAbstractAddressImpl)token.getProperty(addressKey);
    		
			if (endpointRef == null) 
			{
				ExpressionContext exprCtx = MappingUtils.getExpressionContext(((EsbMessageExchange)token.getData()).getInputMessage(), (XQServiceContext)null);
				
				// add additional XQParameters to the runtime context
				XQParameters params = populateBasicXQParameters(token, this, null);

				// Basic XQParameters for this step are exposed to the expression as "esbp".
				exprCtx.setValue("esbp", new XQProcessContextImpl(params));
				endpointRef = ELUtils.getAddress(exprCtx, m_expression, token, s_log);
				
				if (endpointRef != null) 
				{
					// Only a non-null result is cached and marks the token with "NextAddrDynamic".
					token.setProperty(addressKey, endpointRef);
					// dynamically update next address
					token.setProperty("NextAddrDynamic", "VariableEPRef");
					s_log.logInformation("Resolved the address of step `" + this+ "` to `" + endpointRef + "`");
				}
			}
		}
		
		// Only expression addresses are resolved here. Any other address type, or an expression
		// yielding null, ends in this exception for a non-null token.
		if (token != null && endpointRef == null) 
		{
			throw new ItineraryException("Cannot determine target address for step " + this.m_displayName, token); 
		}
		
		return endpointRef;
	}	
	
	/**
	 * {@inheritDoc}
	 * Performs basic validations and transformations on the message exchange
	 * before initiating communications with the destination component.
	 * @param token token
	 * @return XQDispatcher 
	 */
	protected XQDispatcher validateMessageExchange(Token token)
	{
		// dispatch messaging
        EsbMessageExchange mex = (EsbMessageExchange) token.getData();
        
        assert mex != null;
        
        XQAddress destXQAddress = mex.getDestinationAddress();

        if(destXQAddress == null) 
        {
            throw new ItineraryException(
                    "Cannot process message as destination address not found", token);
        }
        
        XQDispatcher dispatcher = null;
        // For service addresses (type 1) the service must be registered in this container. Other
        // types leave the dispatcher null.
        XQAddress endpointRef = getEndpointRef(token);
        // service address type
		if (endpointRef.getType() == 1)
		{
			String serviceName = endpointRef.getName();
			dispatcher = XQRegistry.instance().lookupService(serviceName);

			
			if (dispatcher == null)
			{
	            throw new ItineraryException("The address: `" + endpointRef + "` for step: `" + 
	            		this +"` cannot be executed in this container", token);
			}
		}
		
		// The exchange is marked in process only after every check has passed.
		mex.setInProcess(true);

        return dispatcher;
	}	
	
	/**
	 * Is it an expression address 
	 * @param endpointRef
	 * @return is it an expression address
	 */
	public static boolean isExpressionAddress(XQAbstractAddressImpl endpointRef) 
	{
		return (endpointRef.getType() == 4);
	}
}
