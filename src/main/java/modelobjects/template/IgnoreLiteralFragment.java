package modelobjects.template;

//---------------------------------------------------------------------------
/**
 * An IgnoreLiteralFragment marks literal text that should not be
 * output, such as stripped trailing whitespace.
 */

class IgnoreLiteralFragment extends TemplateFragment {

    IgnoreLiteralFragment(int start, int end) {
        super(start, end);
    }

    /**
     * Writes nothing, so the characters in this span never reach the output.
     */
    void processFragment(TemplateProcessor processor) throws TemplateException {
        // do nothing
    }

    public String toString() {
        return "<<ignore " + startPos + " .. " + endPos + ">>";
    }

}
