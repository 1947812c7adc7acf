package modelobjects.template;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Vector;

//---------------------------------------------------------------------------
abstract class TagParser {

    /**
     * Returns a TemplateFragment if this parser successfully recognizes a tag.
     *
     *@param parser the template parser supplying the source
     *@param startPos start position of the tag in the source
     *@return created fragment or null
     */
    abstract TemplateFragment extractFragment(TemplateParser parser, int startPos);

    /** look for a tag end.  should handle quoted strings and escape sequences */
    static int tagEndPos(int startPos, char[] source, int sourceLen) {
        char strMarker = DOUBLE_QUOTE;
        boolean inString = false;
        // Returns the first '>' outside a quoted string, or -1. A string opened by ' or " ends
        // only at the same quote, so in <X a="b>c"> the inner '>' is skipped.
        for (int i = startPos; i < sourceLen; i++) {
            switch (source[i]) {
                case '>':
                    if (!inString) return i;
                    break;
                case SINGLE_QUOTE:
                case DOUBLE_QUOTE:
                    if (!inString) {
                        inString = true;
                        strMarker = source[i];
                    }
                    else {
                        if (source[i] == strMarker) inString = false;
                    }
                    break;
                case '\\':
                    // With the loop step this skips the escaped character, so \" does not close a
                    // string; outside strings a backslash has no effect.
                    if (inString) i++; // jump over the escaped character
                    break;
            }
        }
        return -1; // not found
    }

    /** look for next tag starting (a '<' character) */
    static int nextTagPos(int startPos, char[] source, int sourceLen) {
        for (int i = startPos; i < sourceLen; i++) {
            // Any '<' counts; the caller checks what follows.
            if (source[i] == '<') return i;
        }
        return -1; // not found
    }

    /** return true if the name in the source matches upperName or lowerName */
    boolean tagNameMatches(char[] source, int startPos, int len, String upperName, String lowerName) {
        // source[startPos] is taken to be '<', so the name starts one later.
        int pos = startPos + 1;
        int i = 0;
        int n = upperName.length();
        // The name must be followed by a non-alphanumeric character inside the source, so "<IFX"
        // fails while "<IF>" and "<IF_" pass; running off the end also fails.
        while (i < n && pos < len) {
            char c = source[pos];
            // Each position may match either case, so "<If" and "<iF" both match IF.
            if (c != upperName.charAt(i) && c != lowerName.charAt(i)) return false;
            pos++;
            i++;
        }
        // check that pos is pointing at something not alpha-numeric (i.e. the end of the name part of the tag)
        return (pos < len && !Character.isLetterOrDigit(source[pos]));
    }

    /** returns an array containing all attributes found in the attributes string */
    TagAttribute[] collectAttributes(String attrsString, char[] source, int pos) {
        // Each attribute is name=value or a bare value with name "": a=1 'x' b="y z" gives (a,1),
        // ("",x) and (b,y z).
        StreamTokenizer toks = new StreamTokenizer(new StringReader(attrsString));
        // turn off all the implicit stream tokenizing
        toks.resetSyntax();
        // now set us up for tokenizing attributes
        toks.eolIsSignificant(false);
        toks.whitespaceChars(' ', ' ');
        toks.whitespaceChars('\t', '\t');
        toks.whitespaceChars('\n', '\n');
        toks.whitespaceChars('\r', '\r');
        // Only letters, digits, '_', '.' and '-' form unquoted words, so values holding other
        // characters, such as parentheses or spaces, must be quoted.
        toks.wordChars('a', 'z');
        toks.wordChars('A', 'Z');
        toks.wordChars('0', '9');
        toks.wordChars('_', '_');
        toks.quoteChar('\"');
        toks.quoteChar('\'');
        toks.wordChars('.', '.');
        toks.wordChars('-', '-');

        Vector collectedAttrs = new Vector(4);

        // Starts at 0 so the loop is entered at least once.
        int ttype = 0;
        boolean hadErrors = false;
        while (ttype != StreamTokenizer.TT_EOF) { // saw end of stream
            String attrName = "", attrValue = null;
            try {
                ttype = toks.nextToken();
                if (ttype == StreamTokenizer.TT_EOF) break;
                // For a quoted string StreamTokenizer returns the quote character as the type and
                // the contents in sval.
                if (ttype == StreamTokenizer.TT_WORD || ttype == DOUBLE_QUOTE || ttype == SINGLE_QUOTE) {
                    attrValue = toks.sval;
                    // got word or string, now look for '='
                    ttype = toks.nextToken();
                    // Without '=', the pushBack below lets the next token start a new attribute.
                    if (ttype == '=') {
                        attrName = attrValue;
                        ttype = toks.nextToken(); // advance to value
                        if (ttype == StreamTokenizer.TT_WORD || ttype == DOUBLE_QUOTE || ttype == SINGLE_QUOTE) {
                            attrValue = toks.sval;
                        }
                        else {
                            hadErrors = true;
                            // The token after '=' is dropped; if it was end of input the loop
                            // ends.
                            continue;
                        } // skip unrecognized sequence
                    }
                    else {
                        // no value attribute, push back and leave as is
                        toks.pushBack();
                    }
                }
                else {
                    hadErrors = true;
                    // Any other token, such as a stray '=' or '/', is dropped and parsing resumes
                    // with the next one.
                    continue;
                } // skip unrecognized token
            }
            catch (IOException ioe) {
                // we are reading from a String so this will never happen...
                continue;
            }
            // add found attribute to collection
            collectedAttrs.addElement(new TagAttribute(attrName, attrValue));
        }
        if (hadErrors) {
            // Reported once for the whole string, not per bad token.
            System.err.println("Error parsing attributes in '" + attrsString + "' on line " + TemplateParser.lineNumber(source, pos));
        }
        TagAttribute[] results = new TagAttribute[collectedAttrs.size()];
        collectedAttrs.copyInto(results);
        return results;
    }

    //---------------------------------------------------------------------------
    static class TagAttribute {

        TagAttribute(String name, String value) {
            attrName = name;
            attrValue = value;
        }

        String getAttrName() {
            return attrName;
        }

        String getAttrValue() {
            return attrValue;
        }

        private String attrName;
        private String attrValue;
    }

    private static final char
        SINGLE_QUOTE = '\'',
        DOUBLE_QUOTE = '\"';
}
