package com.bradetec.esb.itinerary.mapping;

import com.bradetec.esb.expression.Expression;
import com.bradetec.esb.expression.ExpressionContext;
import com.bradetec.esb.expression.ExpressionFactory;
import com.bradetec.esb.process.mapping.MappingAction;
import com.bradetec.esb.process.mapping.MappingRule;
import com.bradetec.xq.XQLog;
import com.bradetec.xqimpl.util.ClassUtils;
import com.bradetec.xqimpl.util.log.XQLogImpl;

/**
 * This is an implementation of the MappingRule.
 * This implementation uses the ExpressionFactory to create 
 * Expression objects for the source and target attribute 
 * values.
 *
 */
public class BaseMappingRule implements MappingRule
{
    protected static XQLog s_log = XQLogImpl.getCategoryLog(32768);
    /**
     * Read once when the class loads, so a later change to the log's debug setting is not seen by
     * any rule.
     */
    protected static boolean s_debugLogEnabled = s_log.isDebugLoggingEnabled();
    
    protected Expression m_sourceExpression;
    protected Expression m_targetExpression;
    
    protected String m_source;
    protected String m_target;
    protected MappingAction m_action;
    protected String[]    m_actionResources;
    protected boolean   m_isCollection;
	
	
	   /**
     * Constructor that takes the source and target 
     * expressions of the rule.  
     * 
     * @param source The source expression text in a mapping rule.
     * @param target The target expression text in a mapping rule.
     * @param action The optional mapping action to be performed
     * 				 on the source. In some contexts this may 
     * 				 require additional context, such as an XSL which
     * 				 needs to be provided to this rule.
     * @param actionResource The resource associated with the optional mapping
     * 				 action to be performed on the data coming from the source. 
     * @param expFactory the expression factory to perform the evaluations.
     */
	public BaseMappingRule(ExpressionFactory expFactory, 
							 String source, String target, 
							 MappingAction action, String[] actionResource)
	{
		m_source = source;

		// Both expressions are built against the one static context shared by every rule, not
		// against a per-message context.
		ExpressionContext exprCtx = MappingUtils.getStaticExpressionContext();

        // A null factory leaves both expressions null. The text getters still work, but mapToInput
        // dereferences the expressions, so rules that map need a factory.
        m_sourceExpression = (expFactory != null) ? expFactory.createExpression(exprCtx,source) : null;
		m_target = target;
		m_targetExpression = (expFactory != null) ? expFactory.createExpression(exprCtx,target) : null;
		
		m_action = action;
        m_actionResources = ClassUtils.arrayCopy(actionResource);

	}
 
   /**
    * Get the source expression text.
    * @return source expression of the mapping rule
    */
   public String getSource() { return m_source; }

   /**
    * Get the target expression text.
    * @return target expression of the mapping rule
    */
	public String getTarget() { return m_target; }

   /**
    * Returns an action that may be performed on the source while 
    * mapping that source to a target.
    * @return MappingAction to be performed, as passed to the constructor.
    */
	public MappingAction getMappingAction() { return m_action; }

   /**
    * Returns an the resouce(s) associated with the transformation action.
    * @return The resource associated with the optional mapping
    * 				 action to be performed on the data coming from the source. 
    */
	public String[]    getMappingActionResource() { return m_actionResources; }
  /**
   * Get the source expression of this mapping pair.
   * @return Expression for the LHS of the pair.
   */
  public Expression getSourceExpression() { 
    return m_sourceExpression; 
  }
  
  /**
   * Get the target expression of this mapping pair.
   * @return Expression for the RHS of the pair.
   */
  public Expression getTargetExpression() { 
    return m_targetExpression; 
  }

  /**
   * Sets the collection type explicitly.
   * @param isCollection
   */
  public void setCollectionType(boolean isCollection) {
    // DefaultMappingRuleList sets this when the rule is added, taking the value from the
    // definition of the source or interface-side expression.
    this.m_isCollection = isCollection;
  }
  
  /**
   * Checks whether LHS is a collection of elements or
   * not.
   * @return <code>true</code> if LHS is a collection.
   */
  public boolean isCollectionType() {
    return m_isCollection;
  }
  
  /**
   * Only the first action resource is shown. For example, source "${a}", target "${b}", no action
   * and no resources give "|${a}| ---none()---> |${b}|".
   */
  public String toString() {
    return "|" + m_source + "| ---" 
    				+ (m_action== null ? "none" : (Object)m_action) 
    				+ "(" + ((m_actionResources != null && m_actionResources.length > 0 )  ? m_actionResources[0] : "") + ")"
    				+ "---> |" 
    				+ m_target + "|";
  }
	
}
