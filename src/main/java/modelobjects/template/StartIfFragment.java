package modelobjects.template;

import modelobjects.expr.Expression;

/**
 * This class represents a fragment of template source that is processed
 * in place of an <IF> tag. A false test jumps past the matching <ELSE>, or
 * past the matching </IF> when there is no <ELSE>.
 */
class StartIfFragment extends TemplateFragment {
    StartIfFragment(int startPos, int endPos, String exprString, Expression expr) {
        super(startPos,endPos);
        this.exprString = exprString;
        this.expression = expr;
    }

    //--- interface ---- //
    /**
     * Finds the matching <ELSE> and </IF>, skipping nested <IF> tags, and links them.
     * Without a </IF> the block runs to the end of the template.
     */
    void postParseAnalyze(char[] templateSource, TemplateFragment[] parsedTemplate, int index) {
        int depth = 0;
        int i;
        for (i = index+1; i < parsedTemplate.length; i++) {
            TemplateFragment frag = parsedTemplate[i];
            if (frag instanceof StartIfFragment)
                depth++;
            else if (frag instanceof ElseFragment && depth == 0 && this.elseIndex < 0)
                this.elseIndex = i;
            else if (frag instanceof EndIfFragment && depth-- == 0)
                break;
        }
        if (i < parsedTemplate.length)
            ((EndIfFragment)parsedTemplate[i]).setMatched();
        else
            System.err.println("No matching </IF> for <IF> tag on line "+TemplateParser.lineNumber(templateSource,this.startPos));
        this.endIndex = i;
        if (this.elseIndex >= 0)
            ((ElseFragment)parsedTemplate[this.elseIndex]).setEndIndex(i);
    }

    /**
     * A Boolean test is used as is; any other value is true when it is not null.
     */
    void processFragment(TemplateProcessor processor) throws TemplateException {
        Object value = evaluate(processor,this.expression,this.exprString);
        boolean test = (value instanceof Boolean) ? ((Boolean)value).booleanValue() : (value != null);
        if (!test)
            processor.setCurrentFragmentIndex((this.elseIndex >= 0 ? this.elseIndex : this.endIndex)+1);
    }

    //--- state ---- //
    private String exprString;
    private Expression expression;
    private int elseIndex = -1; // index of the matching <ELSE>, or -1
    private int endIndex; // index of the matching </IF>, or the fragment count
}
