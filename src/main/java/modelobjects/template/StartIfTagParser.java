/*
 * Parses an <IF> opening tag into a StartIfFragment that carries the test expression both as text
 * and as a parsed Expression. collectTagInfo clears and then sets the two instance fields that
 * extractFragment passes to the fragment, so the parser holds per-tag state between those two
 * calls. A missing or unparsable test is reported to standard error and replaced by the parsed
 * literal "???".
 */
package modelobjects.template;

import modelobjects.expr.Expression;

//---------------------------------------------------------------------------

class StartIfTagParser extends TagParser {

    TemplateFragment extractFragment(TemplateParser parser, int startPos) {
        char[] source = parser.getTemplateSource();
        int sourceLen = source.length;
        if (!tagNameMatches(source, startPos, sourceLen, "IF", "if")) return null;
        int endPos = tagEndPos(startPos + tagStartLength, source, source.length);
        collectTagInfo(parser, source, startPos, endPos);

        return new StartIfFragment(startPos, endPos, exprString, expression);
    }

    private void collectTagInfo(TemplateParser parser, char[] source, int startPos, int endPos) {
        this.exprString = null;
        this.expression = null;

        String attrString = new String(source, startPos + tagStartLength, endPos - startPos - tagStartLength);
        TagAttribute[] attrs = this.collectAttributes(attrString, source, startPos);

        int attrCount = attrs.length;
        for (int i = 0; i < attrCount; i++) {
            // Both <IF customer.active> (a bare word, whose name is empty) and <IF test="x > 1">
            // set the test, and tagEndPos skips the quoted '>'. A later test attribute overrides
            // an earlier one.
            String attrName = attrs[i].getAttrName();
            String attrValue = attrs[i].getAttrValue();
            // only recognize the test expression for the <IF> tag
            // everything else gets flagged for now.
            if ("".equals(attrName) || "test".equalsIgnoreCase(attrName)) {
                // 'test' expression, mapping the top level id
                this.exprString = attrValue.equals(parser.getTopLevelId()) ? TemplateProcessor.TOP_LEVEL_OBJ_ID : attrValue;
            }
            else {
                System.err.println("Unrecognized <IF> tag attibute: " + attrName +
                                   " on line " + TemplateParser.lineNumber(source, startPos));
            }
        }

        // turn exprString into expression or else create a dummy
        if (this.exprString == null) {
            System.err.println("Missing TEST attribute in <IF> tag at " + TemplateParser.lineNumber(source, startPos));
            // Only the text is set here. The expression stays null and is filled in by the
            // fallback parse below.
            this.exprString = "\"???\"";
        }
        else {
            try {
                this.expression = parser.getExpressionParser().parse(exprString);
            }
            catch (Exception e) {
                System.err.println("Syntax error in <IF> expression: '" + this.exprString + "' on line " +
                                   TemplateParser.lineNumber(source, startPos));
            }
        }
        // This is reached with a null expression on both failure paths: no test attribute, or a
        // parse that threw.
        if (this.expression == null) {
            this.expression = parser.getExpressionParser().parse("\"???\"");
        }
    }

    protected static final String tagStart = "<IF";
    protected static final int tagStartLength = tagStart.length();

    // state collected from tag
    private String exprString;
    private Expression expression;
}
