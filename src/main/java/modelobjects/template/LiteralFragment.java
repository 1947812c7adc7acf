package modelobjects.template;

//---------------------------------------------------------------------------
/**
 * A LiteralFragment marks literal text that should be output
 * directly.
 */

class LiteralFragment extends TemplateFragment {

    LiteralFragment(int start, int end) {
        super(start, end);
    }

    /**
     * Both ends are inclusive, so a span of 10..14 writes 5 characters.
     */
    void processFragment(TemplateProcessor processor) throws TemplateException {
        // write the literal section (end position is inclusive)
        processor.writeLiteral(startPos, endPos - startPos + 1);
    }

    public String toString() {
        return "<<verbatim " + startPos + " .. " + endPos + ">>";
    }

    /**
     * Splits trailing whitespace off this fragment into an ignored fragment.
     *
     * @param source the source of the template
     * @return instance or null
     */
    IgnoreLiteralFragment makeIgnoredTrailingWhitespaceFragment(char[] source) {
        // scan backwards over whitespace at end of fragment
        int start = getStartPosition();
        int end = getEndPosition();
        int pos = end;
        // Stops at start, so the first character is kept even when it is whitespace and the
        // fragment never becomes empty.
        while (pos > start) {
            char ch = source[pos];
            if(WHITESPACE_CHARS.indexOf(ch)==-1)
                break;
            pos--;
        }
        if(pos < end) {
            // For "ab  " at 0..3 this fragment becomes 0..1 and an ignored fragment covers 2..3.
            setEndPosition(pos);
            return new IgnoreLiteralFragment(pos + 1, end);
        }
        return null;
    }

     /**
      * Only these four characters count; other whitespace such as a form feed is kept.
      */
     protected static final String WHITESPACE_CHARS = " \t\n\r";

}
