package modelobjects.template;

/**
 * This class represents a fragment of template source that is processed
 * in place of an <ELSE> tag. It is reached only after the true branch of its
 * <IF>, so it jumps past the matching </IF>.
 */
class ElseFragment extends TemplateFragment {
    ElseFragment(int startPos, int endPos) {
        super(startPos,endPos);
    }

    //--- interface ---- //
    /**
     * The matching <IF> has already linked this fragment, if there is one.
     */
    void postParseAnalyze(char[] templateSource, TemplateFragment[] parsedTemplate, int index) {
        if (this.endIndex < 0)
            System.err.println("<ELSE> tag without <IF> on line "+TemplateParser.lineNumber(templateSource,this.startPos));
    }

    void processFragment(TemplateProcessor processor) throws TemplateException {
        if (this.endIndex >= 0)
            processor.setCurrentFragmentIndex(this.endIndex+1);
    }

    void setEndIndex(int index) {
        this.endIndex = index;
    }

    //--- state ---- //
    private int endIndex = -1; // index of the matching </IF>, or -1
}
