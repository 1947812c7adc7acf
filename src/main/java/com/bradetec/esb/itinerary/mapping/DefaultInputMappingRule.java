package com.bradetec.esb.itinerary.mapping;

import com.bradetec.esb.expression.Expression;
import com.bradetec.esb.expression.ExpressionContext;
import com.bradetec.esb.expression.ExpressionFactory;
import com.bradetec.esb.expression.model.InflightPropertiesCollection;
import com.bradetec.esb.expression.model.XQMessageBulkOperation;
import com.bradetec.esb.process.mapping.InputMappingRule;
import com.bradetec.esb.process.mapping.MappingAction;
import com.bradetec.esb.process.mapping.MappingContext;
import com.bradetec.esb.process.mapping.ParameterValue;

import java.util.ArrayList;

/**
 * Default implementation of Input Mapping Rule.
 *
 */
public class DefaultInputMappingRule extends BaseMappingRule implements InputMappingRule
{
    /**
     * Set only when the target ends with ".append}". Otherwise both parent fields stay null and no
     * parent list is prepared.
     */
    protected String targetParent;
    protected String targetParentEstablished;
    protected ExpressionFactory expFactory;

    /**
     * Constructor that takes the source and target xpaths
     * of the rule.  
     * 
     * @param source The source xpath in a mapping rule.
     * @param target The target xpath in a mapping rule.
     * @param action The optional mapping action to be performed
     * 				 on the source. In some contexts this may 
     * 				 require additional context, such as an XSLT which
     * 				 needs to be provided to this rule.
     * @param actionResource The resource associated with the optional mapping
     * 				 action to be performed on the data coming from the source. 
     * @param expFactory the expression factory to perform the evaluations.
     */
    public DefaultInputMappingRule(ExpressionFactory expFactory,
                            String source, String target, 
                            MappingAction action, String[] actionResource)
    {
        super(expFactory, source, target, action, actionResource);
        // Kept so the parent expression can be built at mapping time against the live expression
        // context.
        this.expFactory = expFactory;
        if (target.endsWith(".append}")) {
            // For example, target "${esbp.list.append}" gives targetParent "${esbp.list}" and
            // marker key "${esbp.list}Established".
            this.targetParent = target.substring(0, target.lastIndexOf(".append}")) + '}';
            this.targetParentEstablished = targetParent + "Established";
        }
    }


    /**
     * Method that does the mapping of the source expression to the 
     * target expression, applying the mapping action to each source value.
     * For a collection source, every element is mapped until the source
     * yields no further value.
     * 
     * @return always null.
     */
    public ParameterValue mapToInput(MappingContext mapCtx)
    {
        if (s_debugLogEnabled) {
            s_log.logDebug("Executing input mapping rule " + this);
        }
        ExpressionContext exprCtx = (ExpressionContext) mapCtx.getObject(ExpressionContext.class, true);
        Object lhsValue = m_sourceExpression.getValue(exprCtx);

        if (targetParent != null) {
            // The parent is set to a new empty list only once per mapping context. The marker lets
            // later rules appending to the same parent keep earlier entries.
            if (mapCtx.getObject(targetParentEstablished,false) == null) {
                Expression targetParentExpression = (expFactory != null) ? expFactory.createExpression(exprCtx,targetParent) : null;
                if (null != targetParentExpression)
                {
                    targetParentExpression.setValue(exprCtx, new ArrayList());
                }
                mapCtx.addObject(targetParentEstablished,"true");
            }
        }

        // The source must yield the next element on each getValue and null once exhausted, because
        // the loop stops only on null. If the first value is null, nothing is mapped and the
        // target is untouched.
        if (m_isCollection) 
        {
          int count = 0;
          while (lhsValue!=null)
          {
            // Stored as a decimal string "0", "1", ... before the action runs, so the action and
            // expressions can see the current element's index.
            mapCtx.addObject("sourceCursorIndex", (count+"")); //$NON-NLS-1$
                  if (s_debugLogEnabled) {
                      s_log.logDebug("Source value for collection element [" + count + "] is " + lhsValue);
                  }
            // m_action must be non-null. A rule with no transform needs NoOpMappingAction.
            Object modifiedLhsValue = m_action.doAction(lhsValue,m_actionResources, exprCtx);
                  if (s_debugLogEnabled) {
                      s_log.logDebug("Performed action on collection element [" + count + "] and assigning this value to the target expression " + modifiedLhsValue);
                  }
            m_targetExpression.setValue(exprCtx, modifiedLhsValue);
            lhsValue = m_sourceExpression.getValue(exprCtx);
            count++;
          }
        
        }
        else
        {
            if (s_debugLogEnabled) {
                s_log.logDebug("Found source value " + lhsValue);
            }
            Object modifiedLhsValue = m_action.doAction(lhsValue,m_actionResources, exprCtx);
            if (s_debugLogEnabled) {
                s_log.logDebug("Performed action and assigning this value to the target expression " + modifiedLhsValue);
            }
            m_targetExpression.setValue(exprCtx, modifiedLhsValue);
            if (s_debugLogEnabled) {
                s_log.logDebug("Sccessfully executed input mapping rule");
            }
        }
        
        // cleanup
        mapCtx.removeObject(XQMessageBulkOperation.class);
        mapCtx.removeObject(InflightPropertiesCollection.class);
        
        // Input rules produce no ParameterValue. Results reach the target only through setValue.
        return null;
    }

    
}
