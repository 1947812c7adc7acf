package modelobjects.template;

import modelobjects.expr.Expression;

//---------------------------------------------------------------------------

class SubstTagParser extends TagParser {

    TemplateFragment extractFragment(TemplateParser parser, int startPos) {
        char[] source = parser.getTemplateSource();
        // Holds the '<' of a candidate closing tag.
        int closeTagPos;
        int sourceLen = source.length;

        if (!tagNameMatches(source, startPos, sourceLen, "SUBST", "subst")) return null;

        // scan forward to find the end of the tag we just hit
        int endPos = tagEndPos(startPos + tagStartLength, source, sourceLen);
        // An unterminated opening tag yields no fragment.
        if (endPos == -1) {
            System.err.println("unterminated <SUBST> tag on line " + TemplateParser.lineNumber(source, startPos));
            return null;
        }

        // skip past the body part of the replacement fragment if present and
        // check for matching </SUBST> tag
        if (source[endPos - 1] == '/') {
            // have <SUBST> tag with empty body
            collectTagInfo(parser, source, startPos, endPos - 1);
        }
        else {
            // have <SUBST> tag
            collectTagInfo(parser, source, startPos, endPos);
        }

        // The self-closing "<SUBST v/>" has no body; its '/' was kept out of the attribute text
        // above.
        if (source[endPos - 1] != '/') {
            // need to skip forward to end of matching </SUBST> and copy body of
            // substitution as the default value string
            closeTagPos = nextTagPos(endPos + 1, source, source.length);
            // The first </SUBST> after the opening tag ends the body; other '<' characters in
            // between are skipped.
            while (closeTagPos != -1 && !isEndSubstTag(source, closeTagPos)) {
                closeTagPos = nextTagPos(closeTagPos + 1, source, source.length);
            }
            if (closeTagPos == -1) {
                // Without a closing tag the fragment ends at the opening tag and the default stays
                // null.
                System.err.println("No matching </SUBST> tag for <SUBST> tag on line " +
                                   TemplateParser.lineNumber(source, startPos));
            }
            else {
                // Must follow collectTagInfo, which resets defaultValue. For "<SUBST v>ab</SUBST>"
                // at 0, endPos is 8, the closing '<' is at 11 and the body is "ab".
                defaultValue = new String(source, endPos + 1, closeTagPos - (endPos + 1));
                // now scan to end of closing tag
                endPos = tagEndPos(closeTagPos + 1, source, source.length);
                if (endPos == -1) {
                    // Without this check the parser would resume at endPos+1 = 0 and loop forever.
                    System.err.println("unterminated </SUBST> tag on line " + TemplateParser.lineNumber(source, closeTagPos));
                    return null;
                }
            }
        }

        // endPos covers the closing tag when one was found.
        return new SubstFragment(startPos, endPos, exprString, expression, defaultValue);
    }

    private void collectTagInfo(TemplateParser parser, char[] source, int startPos, int endPos) {
        this.exprString = null;
        this.expression = null;
        // Reset with the rest, so a self-closing tag gets null rather than a previous tag's body.
        this.defaultValue = null;

        String attrString = new String(source, startPos + tagStartLength, endPos - startPos - tagStartLength);
        TagAttribute[] attrs = this.collectAttributes(attrString, source, startPos);

        int attrCount = attrs.length;
        for (int i = 0; i < attrCount; i++) {
            String attrName = attrs[i].getAttrName();
            // A bare value or a "value" attribute supplies the expression; if several appear, the
            // last wins.
            String attrValue = attrs[i].getAttrValue();
            // only recognize the value expression for the <SUBST> tag
            // everything else gets flagged for now.
            if ("".equals(attrName) || "value".equalsIgnoreCase(attrName)) {
                // 'value' expression, mapping the top level id
                this.exprString = attrValue.equals(parser.getTopLevelId()) ? TemplateProcessor.TOP_LEVEL_OBJ_ID : attrValue;
            }
            else {
                System.err.println("Unrecognized <SUBST> attibute: " + attrName +
                                   " on line " + TemplateParser.lineNumber(source, startPos));
            }
        }

        // turn exprString into expression or else create a dummy
        if (this.exprString == null) {
            System.err.println("Missing VALUE attribute in <SUBST> tag at " + TemplateParser.lineNumber(source, startPos));
            this.exprString = "\"???\"";
        }
        else {
            try {
                this.expression = parser.getExpressionParser().parse(this.exprString);
            }
            catch (Exception e) {
                System.err.println("Syntax error in <SUBST> expression: '" + this.exprString + "' on line " +
                                   TemplateParser.lineNumber(source, startPos));
            }
        }
        // Covers a missing VALUE and a syntax error, so the fragment always carries an expression.
        if (this.expression == null) {
            this.expression = parser.getExpressionParser().parse("\"???\"");
        }
    }

    /**
     * startPos is the '<'; the name is checked from the next character.
     */
    private boolean isEndSubstTag(char[] source, int startPos) {
        return tagNameMatches(source, startPos, source.length, "/SUBST", "/subst");
    }

    protected static final String tagStart = "<SUBST";
    protected static final int tagStartLength = tagStart.length();

    // state collected from tag
    private Expression expression;
    private String exprString;
    private String defaultValue;
}
