package modelobjects.template;

import modelobjects.expr.Expression;

class ShortSubstTagParser extends TagParser {

    /**
     * Handles the "<[expr]>" form; returns null when the character after '<' is not '['.
     */
    TemplateFragment extractFragment(TemplateParser parser, int startPos) {
        String exprString;
        char[] source = parser.getTemplateSource();
        int sourceLen = source.length;

        // if next char is a '[', process as short substitution
        if (source[startPos + 1] != LSQUARE) return null;

        // NOTE: these tags must be terminated with a matching ']>' pair, so the end-of-tag
        // is searched for differently.
        int endPos = tagEndPos(startPos, source, sourceLen);
        // A '>' not preceded by ']' does not end the tag, so "<[a > b]>" is read whole.
        while (endPos != -1 && source[endPos - 1] != RSQUARE) {
            endPos = tagEndPos(endPos + 1, source, sourceLen);
        }
        if (endPos == -1) {
            System.out.println("did not find end for short tag!");
            return null;
        }

        // fetch and parse the expression string
        exprString = new String(source, startPos + 2, endPos - startPos - 3);
        // The expression spans startPos+2 to endPos-2, so "<[x]>" yields "x"; this form has no
        // body, so the default is always empty.
        String defaultValue = "";
        Expression expression = null;
        try {
            expression = parser.getExpressionParser().parse(exprString);
        }
        catch (Exception e) {
            System.err.println("Error in subst expression: " + e);
            expression = parser.getExpressionParser().parse("\"???\"");
        }

        return new SubstFragment(startPos, endPos, exprString, expression, defaultValue);
    }

    private static final char LSQUARE = '[';
    private static final char RSQUARE = ']';

}
