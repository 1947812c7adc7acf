package modelobjects.template;

import com.bradetec.xqimpl.util.ClassUtils;

import java.util.Vector;

import modelobjects.expr.ExprParser;

/**
 * Splits template source into fragments: literal text between tags, plus one fragment per tag that
 * some TagParser recognizes. Fragment start and end positions are inclusive indices into the
 * source. A '<' that no parser accepts stays inside the surrounding literal.
 */
public class TemplateParser {
    public static final String DEFAULT_TOP_LEVEL_ID = "TOP_LEVEL";
    private char[] templateSource;
    private TagParser[] tagParsers;
    private String topLevelId;
    private ExprParser exprParser;

    //--- constructors ---- //
    TemplateParser(char[] templateSource, TagParser[] tagParsers) {
        this(templateSource,tagParsers,DEFAULT_TOP_LEVEL_ID);
    }

    TemplateParser(char[] templateSource, TagParser[] tagParsers, String topLevelId) {
        this.templateSource = ClassUtils.arrayCopy(templateSource); // defensive copy
        this.tagParsers = ClassUtils.arrayCopy(tagParsers); // defensive copy
        this.topLevelId = topLevelId;
        this.exprParser = new ExprParser();
        this.exprParser.setPropertyNamesAreCaseSensitive(false); // initially case-insensitive
    }

    //--- interface ---- //
    public ExprParser getExpressionParser() {
        return this.exprParser;
    }

    /**
     * This static method parses template source using the default set
     * of TagParsers, and returns the result.
     * 
     * @param templateSource Template source to be parsed.
     * @return TemplateFragment[] Array of parsed template fragments.
     */
    public static TemplateFragment[] defaultParseTemplateSource(char[] templateSource) {
        return defaultParseTemplateSource(templateSource,null,false);
    }

    /**
     * This static method parses template source using the default set
     * of TagParsers, and returns the result.
     * 
     * @param templateSource Template source to be parsed.
     * @param staticMethodClasses Currently unused.
     * @param caseSensitive Whether property names in expressions are case-sensitive.
     * @return TemplateFragment[] Array of parsed template fragments.
     */
    public static TemplateFragment[] defaultParseTemplateSource(char[] templateSource, Class[] staticMethodClasses, boolean caseSensitive) {
        // Order matters: getNextFragment uses the first parser that returns a fragment, so an
        // earlier parser wins when two accept the same tag.
        TagParser[] tagParsers = {
            new SubstTagParser(),new ShortSubstTagParser(),
            new VariableTagParser(),
            new StartIfTagParser(),new ElseTagParser(),new EndIfTagParser(),
            new StartForeachTagParser(), new EndForeachTagParser()
        };
        TemplateParser parser = new TemplateParser(templateSource,tagParsers);
        // This must happen before parse(), because tag parsers build their expressions with this
        // parser while parsing.
        parser.exprParser.setPropertyNamesAreCaseSensitive(caseSensitive);
        return parser.parse();
    }

    /**
     * This method actually takes care of parsing the input template source.
     * 
     * @return TemplateFragment[] Array of parsed template fragments.
     */
    public TemplateFragment[] parse() {
        TemplateFragment[] parsedTemplate = null;
        TemplateFragment frag;
        char[] source = this.templateSource;
        int sourceLength = this.templateSource.length;
        int startPos,endPos;
        Vector frags = new Vector();
        // Invariant: pos is the first index not yet covered by a fragment. Empty source skips the
        // loop and yields an empty array.
        for (int pos = 0; pos < sourceLength; ) {
            frag = getNextFragment(pos,source,sourceLength);
            if (frag != null) {
                startPos = frag.getStartPosition();
                endPos = frag.getEndPosition();
                if (startPos > pos) {
                    // have to generate an intermediate literal fragment
                    LiteralFragment literalFrag = new LiteralFragment(pos,startPos-1);
                    frags.addElement(literalFrag);
                    // Any ignored whitespace fragment goes after the literal and before the tag it
                    // belongs to.
                    if (frag.ignorePrecedingWhitespace()) {
                        // fragment representing ignored trailing whitespace of preceding literal fragment,
                        // or null if there is no such whitespace
                        IgnoreLiteralFragment ignoreFrag = literalFrag.makeIgnoredTrailingWhitespaceFragment(source);
                        if (ignoreFrag != null)
                            frags.addElement(ignoreFrag);
                    }
                }
                frags.addElement(frag);
                // End positions are inclusive, so a tag spanning 10..25 resumes scanning at 26.
                pos = endPos+1;
            }
            else {
                // no more tags; add the remaining source as a literal
                if (pos < sourceLength) {
                    LiteralFragment literalFrag = new LiteralFragment(pos,sourceLength-1);
                    frags.addElement(literalFrag);
                }
                break;
            }
        }
        // now set up copy in array: post-analyze, etc
        int numFrags = frags.size();
        parsedTemplate = new TemplateFragment[numFrags];
        frags.copyInto(parsedTemplate);
        // post process (compute fix-ups for predicates, etc)
        for (int i=0; i < numFrags; i++) {
            // Each fragment receives the whole array and its own index, so this pass can only run
            // once every fragment exists.
            parsedTemplate[i].postParseAnalyze(source,parsedTemplate,i);
        }
        return parsedTemplate;
    }

    public String getTopLevelId() {
        return this.topLevelId;
    }

    public char[] getTemplateSource() {
        return this.templateSource;
    }

    /**
     * Returns a 1-based line number by counting newlines before position. Positions past the end
     * are clamped. For "a\nb", position 2 gives line 2. Each call is linear in position.
     */
    public static int lineNumber(char[] source, int position) {
        int result = 1;
        // simple linear algorithm (OK as long as not used too often)
        int n = Math.min(source.length,position);
        for (int i=0; i < n; i++)
            if (source[i] == '\n')
                result++;
        return result;
    }

    //--- internals ---- //
    private TemplateFragment getNextFragment(int startPos, char[] source, int sourceLength) {
        TagParser[] tagParsers = this.tagParsers;
        int numTagParsers = tagParsers.length;
        TemplateFragment frag,result = null;
        int tagPos;
        // find position of next candidate tag (starting with '<')
        tagPos = nextTagPos(startPos,source,sourceLength);
        for ( ; tagPos != -1; tagPos = nextTagPos(tagPos+1,source,sourceLength)) {
            // ask each tag parser in turn if it recognizes tag at this position
            for (int p=0; p < numTagParsers; p++) {
                try {
                    frag = tagParsers[p].extractFragment(this,tagPos);
                    if (frag != null) {
                        result = frag;
                        break;
                    }
                }
                catch (RuntimeException exc) {
                    // A parser exception abandons this '<' without asking the remaining parsers;
                    // the outer loop then tries the next '<'.
                    System.err.println("***************************************************");
                    System.err.println("ERROR parsing tag on line "+lineNumber(source,tagPos)+": "+exc);
                    result = null; // move on to next candidate tag
                    break;
                }
            }
            if (result != null)
                break;
        }
        return result;
    }

    /**
     * Returns the index of the next '<' at or after startPos, or -1.
     */
    private static int nextTagPos(int startPos, char[] source, int sourceLength) {
        for (int i=startPos; i < sourceLength; i++)
            if (source[i] == '<')
                return i;
        // no tags:
        return -1;
    }
}
