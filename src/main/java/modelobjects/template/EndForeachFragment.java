package modelobjects.template;

/**
 * This class represents a fragment of template source that is processed
 * in place of a </FOREACH> tag: it jumps back to the start of the loop body
 * while the matching <FOREACH> has elements left.
 */
class EndForeachFragment extends TemplateFragment {
    EndForeachFragment(int startPos, int endPos) {
        super(startPos,endPos);
    }

    //--- interface ---- //
    /**
     * The matching <FOREACH> has already linked this fragment, if there is one.
     */
    void postParseAnalyze(char[] templateSource, TemplateFragment[] parsedTemplate, int index) {
        if (this.start == null)
            System.err.println("</FOREACH> tag without <FOREACH> on line "+TemplateParser.lineNumber(templateSource,this.startPos));
    }

    void processFragment(TemplateProcessor processor) throws TemplateException {
        if (this.start != null && this.start.nextElement(processor))
            processor.setCurrentFragmentIndex(this.startIndex+1);
    }

    void setStart(StartForeachFragment start, int startIndex) {
        this.start = start;
        this.startIndex = startIndex;
    }

    //--- state ---- //
    private StartForeachFragment start; // matching <FOREACH>, or null
    private int startIndex;
}
