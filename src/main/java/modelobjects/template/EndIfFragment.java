package modelobjects.template;

/**
 * This class represents a fragment of template source that is processed
 * in place of an </IF> tag. It produces no output.
 */
class EndIfFragment extends TemplateFragment {
    EndIfFragment(int startPos, int endPos) {
        super(startPos,endPos);
    }

    //--- interface ---- //
    /**
     * The matching <IF> has already marked this fragment, if there is one.
     */
    void postParseAnalyze(char[] templateSource, TemplateFragment[] parsedTemplate, int index) {
        if (!this.matched)
            System.err.println("</IF> tag without <IF> on line "+TemplateParser.lineNumber(templateSource,this.startPos));
    }

    void processFragment(TemplateProcessor processor) throws TemplateException {
        // nothing to do: the <IF> and <ELSE> fragments do the jumping
    }

    void setMatched() {
        this.matched = true;
    }

    //--- state ---- //
    private boolean matched;
}
