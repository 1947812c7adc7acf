package modelobjects.template;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

import modelobjects.expr.Expression;

/**
 * This class represents a fragment of template source that is processed
 * in place of a <FOREACH> tag. It binds its variable to each element of a
 * collection value (an array, a Collection or an Enumeration) in turn; the
 * matching </FOREACH> jumps back while elements remain.
 */
class StartForeachFragment extends TemplateFragment {
    StartForeachFragment(int startPos, int endPos, String varName, String varType,
                         String exprString, Expression expr) {
        super(startPos,endPos);
        this.varName = varName;
        this.varType = varType;
        this.exprString = exprString;
        this.expression = expr;
        this.loopKey = "<FOREACH@"+startPos+">";
    }

    //--- interface ---- //
    /**
     * Finds the matching </FOREACH>, skipping nested <FOREACH> tags, and links it to this
     * fragment. Without a </FOREACH> the loop body runs to the end of the template.
     */
    void postParseAnalyze(char[] templateSource, TemplateFragment[] parsedTemplate, int index) {
        int depth = 0;
        int i;
        for (i = index+1; i < parsedTemplate.length; i++) {
            if (parsedTemplate[i] instanceof StartForeachFragment)
                depth++;
            else if (parsedTemplate[i] instanceof EndForeachFragment && depth-- == 0)
                break;
        }
        if (i < parsedTemplate.length)
            ((EndForeachFragment)parsedTemplate[i]).setStart(this,index);
        else
            System.err.println("No matching </FOREACH> for <FOREACH> tag on line "+TemplateParser.lineNumber(templateSource,this.startPos));
        this.endIndex = i;
    }

    /**
     * Opens the loop scope: an entry holding the remaining elements, then the loop variable.
     * A null or non-collection value (the latter reported) skips the loop.
     */
    void processFragment(TemplateProcessor processor) throws TemplateException {
        Object value = evaluate(processor,this.expression,this.exprString);
        if (value instanceof Collection)
            value = ((Collection)value).toArray();
        if (value != null && !TemplateProcessor.isCollectionValue(value)) {
            processor.reportError(this,new TemplateException("not a collection: "+value.getClass().getName()),"expr = '"+this.exprString+"'");
            value = null;
        }
        Enumeration elements = (value instanceof Enumeration) ? (Enumeration)value :
                               Collections.enumeration(value == null ? Collections.emptyList() : Arrays.asList((Object[])value));
        processor.recordVariable(this,this.loopKey,null,elements);
        processor.recordVariable(this,this.varName,null,null);
        if (!nextElement(processor))
            processor.setCurrentFragmentIndex(this.endIndex+1);
    }

    /**
     * Binds the loop variable to the next element and returns true, or closes the loop scope
     * and returns false when no element remains.
     */
    boolean nextElement(TemplateProcessor processor) {
        Enumeration elements = (Enumeration)processor.getProperty(this.loopKey);
        if (!elements.hasMoreElements()) {
            processor.popScope(this.loopKey);
            return false;
        }
        Object element = elements.nextElement();
        processor.typeCheck(element,this.varType,this.startPos);
        processor.setVariable(this.varName,element);
        return true;
    }

    //--- state ---- //
    private String varName;
    private String varType;
    private String exprString;
    private Expression expression;
    private String loopKey; // scope entry holding the remaining elements; no expression can name it
    private int endIndex; // index of the matching </FOREACH>, or the fragment count
}
