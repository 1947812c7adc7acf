package com.bradetec.esb.itinerary.model;

import com.bradetec.esb.expression.Expression;
import com.bradetec.esb.expression.ExpressionContext;
import com.bradetec.esb.expression.def.ExpressionDefProcessorFactory;
import com.bradetec.esb.expression.def.el.ELExpressionDefProcessFactory;
import com.bradetec.esb.expression.el.ELUtils;
import com.bradetec.esb.framework.EsbMessageExchange;
import com.bradetec.esb.itinerary.engine.ItineraryException;
import com.bradetec.esb.itinerary.mapping.MappingUtils;
import com.bradetec.esb.process.model.ActivityNode;
import com.bradetec.esb.process.model.ExecutableNode;
import com.bradetec.esb.process.model.FaultHandler;
import com.bradetec.esb.process.model.ProcessModelException;
import com.bradetec.esb.process.model.Token;
import com.bradetec.esb.process.model.impl.DefaultFaultHandler;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xqimpl.service.XQContainer;
import com.bradetec.xqimpl.service.XQProcessContextImpl;
import com.bradetec.xqimpl.util.DOMUtils;
import com.bradetec.xqimpl.util.log.XQLogImpl;

/**
 * Fault handler whose default catch clause resolves the fault handler
 * process at runtime from an expression.
 *
 */
public class DynamicAddressFaultHandler extends DefaultFaultHandler implements FaultHandler
{	
	protected static XQLog s_log = XQLogImpl.getCategoryLog(32768);
	
	/**
	 * Constructor
	 * @param target
	 */
	public DynamicAddressFaultHandler(ExecutableNode target)
	{
		super(target);
	}

	/**
	 * Set the default dynamic address catch clause.
	 * The expression will be evaluated at run-time to resolve the fault handler process.
	 */
	public void setDefaultCatchClause(String expression) 
	{
		// Only one default catch clause is allowed per handler. A second call throws instead of
		// replacing the first.
		if (m_defaultCatchClause != null) 
		{
			throw new ProcessModelException("A default catch clause has already been defined for"
					+ getTarget().getId());
		}

		// A null fault type makes this clause catch any fault, as toString reports.
		m_defaultCatchClause = new DynamicAddressCatchClause(
				null, expression, getTarget());
	}
	
	/**
	 * Extension to the default catch clause that is able to resolve the address at runtime
	 * using EL expressions
	 */
    public static class DynamicAddressCatchClause extends CatchClause
    {
    	private static ExpressionDefProcessorFactory s_expressionDefFactory = new ELExpressionDefProcessFactory(); 
		private Expression m_expression;
		private ExecutableNode m_target;

        /**
         * Constructor
         * @param faultType fault type
         * @param expression expression to define destination
         * @param executableNode target node (used to key the resolved handler on the token)
         */
        public DynamicAddressCatchClause(String faultType, String expression, ExecutableNode executableNode)
        {
            // No fixed handler node is given; the node is resolved per token in getActivityNode.
            super(faultType, null);
            this.m_target = executableNode;
            
            // Invalid expressions are rejected when the model is built, not when a fault occurs.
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
        
 
        protected void initExpressionContext() 
        {
        }
        
        
		/**
		 * Gets the activity node to where the flow will follow if this catch 
		 * clause is triggered.
		 * @param token the token to be routed to the fault handler
		 * @return the fault handler node
		 */
        public ActivityNode getActivityNode(Token token)
        {
        	// The resolved handler is cached on the token under a key per target node, for example
        	// "step1.FH.Process". A token faulting again at the same node skips re-evaluation.
        	String addressKey = m_target.getId()+".FH.Process";
        	ActivityNode fhNode = (ActivityNode)token.getProperty(addressKey);
        	
        	if (fhNode == null) 
        	{
        		// The expression sees the token's input message, and under "esbp" the exchange's
        		// XQParameters.
        		ExpressionContext exprCtx = MappingUtils.getExpressionContext(((EsbMessageExchange)token.getData()).getInputMessage(), (XQServiceContext)null);
        		
        		exprCtx.setValue("esbp", 
        				new XQProcessContextImpl(((EsbMessageExchange)token.getData()).getXQParameters()));
        		// evaluate fault handler EPR
        		XQAddress resolvedFHAddress = ELUtils.getAddress(exprCtx, m_expression, token,  DynamicAddressFaultHandler.s_log);
        		
        		// the fault handler must be a process address
        		if (resolvedFHAddress == null || resolvedFHAddress.getType() != 2) 
        		{
        			// Only addresses of type 2 are accepted as a fault handler process; a null
        			// result also throws.
        			throw new ItineraryException("Fault handler address " + resolvedFHAddress + " is invalid. Fault handler should be an ESB process.", token);
        		}
        		
        		fhNode = XQContainer.getProcessEngine().getProcessByName(resolvedFHAddress.getName());
        		token.setProperty(addressKey, fhNode);
        	}

            return fhNode;
        }

        /**
         * Display
         */
        public String toString()
        {
        	return "Catch '" + (getFaultType() == null ? "any fault" : getFaultType()) + "' and handle with '" + m_expression + "'";
        }

        /**
         * Serialization
         */
        public String getSerializationString()
        {
    		StringBuffer buffer = new StringBuffer();
    		// Produces endpoint_ref="<expression>" type="EXPRESSION".
    		buffer.append("endpoint_ref=\"").append(DOMUtils.escapeAttribute(m_expression.toString())).append("\"");
    		buffer.append(" type=\"EXPRESSION\"");
            return buffer.toString();
        }

        
    }
    
}
