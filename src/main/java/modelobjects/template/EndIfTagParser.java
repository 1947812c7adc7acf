/*
 * Recognizes an </IF> closing tag and builds an EndIfFragment that covers it from '<' to the first
 * '>' outside quotes. Attributes are not used: each one found is printed to standard error with
 * the tag's line number.
 */
package modelobjects.template;

class EndIfTagParser extends TagParser {

    TemplateFragment extractFragment(TemplateParser parser, int startPos) {
        char[] source = parser.getTemplateSource();
        int sourceLen = source.length;

        // tagNameMatches needs a character that is not a letter or digit right after the name. So
        // '</IFX>' is rejected, while '</if>' and '</If >' are accepted.
        if (!tagNameMatches(source, startPos, sourceLen, "/IF", "/if")) return null;
        int endPos = tagEndPos(startPos + tagStartLength, source, source.length);

        collectTagInfo(source, startPos, endPos);

        return new EndIfFragment(startPos, endPos);
    }

    private void collectTagInfo(char[] source, int startPos, int endPos) {
        String attrString = new String(source, startPos + tagStartLength, endPos - startPos - tagStartLength);
        TagAttribute[] attrs = this.collectAttributes(attrString, source, startPos);

        int attrCount = attrs.length;
        for (int i = 0; i < attrCount; i++) {
            String attrName = attrs[i].getAttrName();
            String attrValue = attrs[i].getAttrValue();
            // don't recognize any attributes for </if> tag
            {
                System.err.println("Unrecognized </IF> attibute: " + attrName +
                                   " on line " + TemplateParser.lineNumber(source, startPos));
            }
        }
    }

    protected static final String tagStart = "</IF";
    protected static final int tagStartLength = tagStart.length();
}
