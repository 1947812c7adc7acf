/*
 * Parses a <FOREACH> opening tag into a StartForeachFragment. The fragment holds the loop element
 * variable's name, its optional type, the collection expression text and the parsed Expression.
 * extractFragment matches the name and finds the '>'. collectTagInfo then resets and fills four
 * instance fields, which extractFragment reads right afterwards, so these fields carry per-tag
 * state between the two calls. A bad or missing expression is reported to standard error and
 * replaced by a parse of the string literal "???", so a fragment is still produced.
 */
package modelobjects.template;

import modelobjects.expr.Expression;

class StartForeachTagParser extends TagParser {

    TemplateFragment extractFragment(TemplateParser parser, int startPos) {
        char[] source = parser.getTemplateSource();
        int sourceLen = source.length;

        if (!tagNameMatches(source, startPos, sourceLen, "FOREACH", "foreach")) return null;
        int endPos = tagEndPos(startPos + tagStartLength, source, source.length);

        collectTagInfo(parser, source, startPos, endPos);

        return new StartForeachFragment(startPos, endPos, varName, varType, exprString, expression);
    }

    private void collectTagInfo(TemplateParser parser, char[] source, int startPos, int endPos) {
        this.varName = null;
        this.varType = null;
        this.exprString = null;
        this.expression = null;

        String attrString = new String(source, startPos + tagStartLength, endPos - startPos - tagStartLength);
        TagAttribute[] attrs = this.collectAttributes(attrString, source, startPos);

        int attrCount = attrs.length;
        // Example: <FOREACH item="order.items" type="Item"> yields varName "item", exprString
        // "order.items" and varType "Item". When there are several named attributes other than
        // type, the last one wins.
        for (int i = 0; i < attrCount; i++) {
            String attrName = attrs[i].getAttrName();
            String attrValue = attrs[i].getAttrValue();
            // only recognize the element variable type and name for the <FOREACH> tag
            // everything else gets flagged for now.
            if ("type".equalsIgnoreCase(attrName)) {
                // element variable type
                this.varType = attrValue;
            }
            else if (!"".equals(attrName)) {
                // element variable name
                this.varName = attrName;
                // A value equal to the parser's top-level id is replaced by the processor's own
                // top-level object id before parsing.
                this.exprString = attrValue.equals(parser.getTopLevelId()) ? TemplateProcessor.TOP_LEVEL_OBJ_ID : attrValue;
            }
            else {
                System.err.println("Unrecognized <FOREACH> tag attibute: " + attrName +
                                   " on line " + TemplateParser.lineNumber(source, startPos));
            }
        }

        // exprString is still null only when no named attribute other than type was seen. In that
        // case varName is also null and gets a placeholder.
        if (this.exprString == null) {
            System.err.println("No element variable defined in <FOREACH> tag at " + TemplateParser.lineNumber(source, startPos));
            this.varName = "<no-name>";
            this.exprString = "\"???\"";
        }
        else {
            try {
                this.expression = parser.getExpressionParser().parse(this.exprString);
            }
            catch (Exception e) {
                System.err.println("Syntax error in <FOREACH> expression: '" + this.exprString + "' on line " +
                                   TemplateParser.lineNumber(source, startPos));
            }
        }
        if (this.expression == null) {
            this.expression = parser.getExpressionParser().parse("\"???\"");
        }

    }

    protected static final String tagStart = "<FOREACH";
    protected static final int tagStartLength = tagStart.length();

    // state collected from tag
    private transient String varName;
    private transient String varType;
    private transient String exprString;
    private transient Expression expression;
}
