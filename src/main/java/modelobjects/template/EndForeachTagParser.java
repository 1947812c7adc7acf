/*
 * Recognizes a </FOREACH> closing tag and turns it into an EndForeachFragment that spans the tag
 * from '<' to '>'. The name check and the search for the end come from TagParser. Any attributes
 * are only reported as unrecognized on standard error.
 */
package modelobjects.template;

class EndForeachTagParser extends TagParser {

    TemplateFragment extractFragment(TemplateParser parser, int startPos) {
        char[] source = parser.getTemplateSource();
        int sourceLen = source.length;

        if (!tagNameMatches(source, startPos, sourceLen, "/FOREACH", "/foreach")) return null;
        int endPos = tagEndPos(startPos + tagStartLength, source, source.length);

        collectTagInfo(source, startPos, endPos);

        return new EndForeachFragment(startPos, endPos);
    }

    private void collectTagInfo(char[] source, int startPos, int endPos) {
        // The attribute text lies between the nine-character name prefix and the '>'. For
        // '</FOREACH>' at position 0, endPos is 9, so the length is 9 - 0 - 9 = 0 and no
        // attributes are found.
        String attrString = new String(source, startPos + tagStartLength, endPos - startPos - tagStartLength);
        TagAttribute[] attrs = this.collectAttributes(attrString, source, startPos);

        int attrCount = attrs.length;
        for (int i = 0; i < attrCount; i++) {
            String attrName = attrs[i].getAttrName();
            String attrValue = attrs[i].getAttrValue();
            // don't recognize any attributes for </foreach> tag
            {
                System.err.println("Unrecognized </FOREACH> attibute: " + attrName +
                                   " on line " + TemplateParser.lineNumber(source, startPos));
            }
        }
    }

    protected static final String tagStart = "</FOREACH";
    protected static final int tagStartLength = tagStart.length();
}
