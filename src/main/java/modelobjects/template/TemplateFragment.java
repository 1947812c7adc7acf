package modelobjects.template;

import java.io.Serializable;

import modelobjects.expr.EvaluationResult;
import modelobjects.expr.Expression;

//---------------------------------------------------------------------------
abstract class TemplateFragment implements Serializable {

    /** positions are offsets in the template source of the fragment */
    TemplateFragment(int startPos, int endPos) {
        // Offsets into the template source; endPos is inclusive, as LiteralFragment writes it.
        this.startPos = startPos;
        this.endPos = endPos;
    }

    /**
     * Processes this fragment with the given template processor.
     */
    abstract void processFragment(TemplateProcessor processor) throws TemplateException;

    /**
     * Hook for extra processing after parsing.
     *
     *@param templateSource the template source
     *@param parsedTemplate (more than just the current one may need to be fixed up)
     *@param index index of this fragment in parsedTemplate
     */
    void postParseAnalyze(char[] templateSource, TemplateFragment[] parsedTemplate, int index) {
        // default is no-op.  Subclasses may override
    }

    /**
     * Whether whitespace preceding this fragment may be stripped.
     */
    boolean ignorePrecedingWhitespace() {
        // By default the whitespace before this fragment may be stripped; subclasses return false
        // to keep it.
        return true;
    }

    /**
     * Evaluates the expression as a script. An evaluation error is reported, not thrown, and the
     * value is whatever the result holds.
     */
    Object evaluate(TemplateProcessor processor, Expression expression, String exprString) {
        EvaluationResult evalResult = expression.evaluate(processor,processor.getPostEvalConverter(),Expression.SCRIPT_EVAL);
        if (evalResult.getException() != null)
            processor.reportError(this,evalResult.getException(),"expr = '"+exprString+"'");
        return evalResult.getValue();
    }

    int getStartPosition() {
        return startPos;
    }

    int getEndPosition() {
        return endPos;
    }

    void setStartPosition(int p) {
        startPos = p;
    }

    /**
     * Spans may shrink after creation, as when trailing whitespace is split off a literal.
     */
    void setEndPosition(int p) {
        endPos = p;
    }

    // start and end position of tag inside template source
    protected int startPos;
    protected int endPos;
}
