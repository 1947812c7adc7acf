/*
 * Recognizes a <VARIABLE ...> tag at a candidate position and turns it into a VariableFragment
 * holding the variable name, optional type, expression text and parsed expression. extractFragment
 * returns null when the tag name does not match, so TemplateParser can offer the position to the
 * next parser. Otherwise it finds the tag end, fills the transient fields through collectTagInfo,
 * and builds the fragment from them. Because that state lives in the instance and is reset on each
 * call, one instance handles one tag at a time.
 */
package modelobjects.template;

import modelobjects.expr.Expression;

/**
 * This class is used to parse fragments containing <VARIABLE> tags.
 */
class VariableTagParser extends TagParser {
    // Tag:
    // <VARIABLE name=string type=string>
    // or
    // <VARIABLE varname=expr type=string>
    TemplateFragment extractFragment(TemplateParser parser, int startPos) {
        char[] source = parser.getTemplateSource();
        int sourceLen = source.length;
        // if this isn't my tag, abort
        if (!tagNameMatches(source,startPos,sourceLen,"VARIABLE","variable"))
            return null;
        // collect tag data
        int endPos = tagEndPos(startPos+tagStartLength,source,source.length);
        // Fills the transient fields that the next line reads, so the fragment must be built
        // before this parser handles another tag.
        collectTagInfo(parser,source,startPos,endPos);
        // build and return fragment
        return new VariableFragment(startPos,endPos,this.varName,this.varType,this.exprString,this.expression);
    }

    /**
     * The fields are cleared first so values from a previously parsed tag cannot leak into this
     * one.
     */
    private void collectTagInfo(TemplateParser parser, char[] source, int startPos, int endPos) {
        this.varName = null;
        this.exprString = null; // optional
        this.expression = null;
        this.varType = null;
        // setup the attributes
        String attributesString = new String(source,startPos+tagStartLength,endPos-startPos-tagStartLength);
        // collect all the var=val pairs
        TagParser.TagAttribute attributes[] = collectAttributes(attributesString,source,startPos);
        String attrName,attrValue;
        int n = attributes.length;
        for (int i=0; i < n; i++) {
            attrName = attributes[i].getAttrName();
            attrValue = attributes[i].getAttrValue();
            // In the NAME form the value serves as both name and expression, so name=foo makes foo
            // evaluate the property foo.
            if ("name".equalsIgnoreCase(attrName))
                this.varName = this.exprString = attrValue;
            else if ("type".equalsIgnoreCase(attrName)) {
                this.varType = attrValue;
            }
            else if (!"".equals(attrName)) {
                // Any other non-empty attribute is the varname=expr form, so total=a.b gives name
                // "total" and expression "a.b". A later attribute overrides an earlier name.
                this.varName = attrName;
                // The parser's top-level id is mapped to TOP_LEVEL_OBJ_ID, which
                // TemplateProcessor.getProperty resolves to the replacement data itself.
                this.exprString = attrValue.equals(parser.getTopLevelId()) ? TemplateProcessor.TOP_LEVEL_OBJ_ID : attrValue;
            }
            else {
                System.err.println("Unrecognized <VARIABLE> attibute: "+attrName+"="+attrValue+" on line "+TemplateParser.lineNumber(source,startPos));
            }
        }
        // if no "name" value specified, error
        if (this.varName == null) {
            System.err.println("No NAME specified for <VARIABLE> tag on line "+TemplateParser.lineNumber(source,startPos));
            // A placeholder name lets parsing continue after the error is reported.
            this.varName = "<no-name>";
        }
        // if no expression specified, default to null
        if (this.exprString == null) {
            // A missing expression is parsed as the literal null, so the variable starts out null.
            this.exprString = "null";
        }
        // create the expression
        try {
            this.expression = parser.getExpressionParser().parse(this.exprString);
        }
        catch (Exception exc) {
            System.err.println("Error in <VARIABLE> init expression on line "+TemplateParser.lineNumber(source,startPos)+": "+exc);
            // A fixed string-literal expression is used instead, so the fragment still yields a
            // value when processed.
            this.expression = parser.getExpressionParser().parse("\"???\"");
        }
    }

    //--- constants ---- //
    protected static final String tagStart = "<VARIABLE";
    protected static final int tagStartLength = tagStart.length();

    //--- transients ---- //
    private transient String varName;
    private transient String varType;
    private transient String exprString;
    private transient Expression expression;
}
