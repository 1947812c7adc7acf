package modelobjects.template;

import modelobjects.expr.Expression;

/**
 * This class represents a fragment of template source that is processed
 * in place of a <VARIABLE> tag to make a new variable available for
 * reference in the current scope.
 */
class VariableFragment extends TemplateFragment {
    VariableFragment(int startPos, int endPos, String varName, String varType,
                     String sourceExprString, Expression sourceExpression) {
        super(startPos,endPos);
        this.varName = varName;
        this.varType = varType;
        this.sourceExprString = sourceExprString;
        this.sourceExpression = sourceExpression;
    }

    //--- interface ---- //
    void processFragment(TemplateProcessor processor) throws TemplateException {
        // Evaluation errors are reported but not thrown; whatever value the result holds is still
        // bound.
        Object objValue = evaluate(processor,this.sourceExpression,this.sourceExprString);
        // If a variable of this name exists in any enclosing scope, it is reassigned in place
        // without a type check, not pushed anew.
        // see if variable is already defined - if so just reset
        if (!processor.isVariableDefined(this.varName))
            processor.recordVariable(this,this.varName,this.varType,objValue);
        else
            processor.setVariable(this.varName,objValue);
    }

    String getVarName() {
        return this.varName;
    }

    String getVarType() {
        return this.varType;
    }

    /**
     * Debug form, for example <VARIABLE [10..40] x='a.b' TYPE="String">.
     */
    public String toString() {
        StringBuilder buf = new StringBuilder("<VARIABLE");
        buf.append(" ["+this.startPos+".."+this.endPos+"] ");
        buf.append(this.varName);
        buf.append("=");
        buf.append("'");
        buf.append(this.sourceExprString);
        buf.append("'");
        if (this.varType != null) {
            buf.append(" TYPE=");
            buf.append('"'+this.varType+'"');
        }
        buf.append(">");
        return buf.toString();
    }

    //--- state ---- //
    private String varName;
    private String varType;
    private String sourceExprString; // source text of the initial value expression
    private Expression sourceExpression; // parsed form of sourceExprString
}
