/*
 * Recognizes an <ELSE> tag at a given position in the template source and turns it into an
 * ElseFragment that spans the tag from its '<' to its closing '>'. The tag takes no attributes, so
 * any that are found are only reported to standard error with their line number.
 */
package modelobjects.template;

//---------------------------------------------------------------------------
class ElseTagParser extends TagParser {

    TemplateFragment extractFragment(TemplateParser parser, int startPos) {
        char[] source = parser.getTemplateSource();
        int sourceLen = source.length;

        // Each name letter may be either case, so <Else> also matches. A null return means the
        // text at startPos is not an ELSE tag.
        if (!tagNameMatches(source, startPos, sourceLen, "ELSE", "else")) return null;
        int endPos = tagEndPos(startPos + tagStartLength, source, source.length);

        collectTagInfo(source, startPos, endPos);

        return new ElseFragment(startPos, endPos);
    }

    private void collectTagInfo(char[] source, int startPos, int endPos) {
        String attrString = new String(source, startPos + tagStartLength, endPos - startPos - tagStartLength);
        TagAttribute[] attrs = this.collectAttributes(attrString, source, startPos);

        int attrCount = attrs.length;
        for (int i = 0; i < attrCount; i++) {
            String attrName = attrs[i].getAttrName();
            String attrValue = attrs[i].getAttrValue();
            // don't recognize any attributes for <else> tag
            {
                System.err.println("Unrecognized <ELSE> attibute: " + attrName +
                                   " on line " + TemplateParser.lineNumber(source, startPos));
            }
        }

    }

    private static final String tagStart = "<ELSE";
    private static final int tagStartLength = tagStart.length();
}
