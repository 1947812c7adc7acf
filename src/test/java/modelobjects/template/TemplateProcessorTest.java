/*
 * Runs inline templates through TemplateParser and TemplateProcessor against a Person bean and a
 * Hashtable, comparing the output and the error text. Before each test System.err is redirected
 * into a buffer, and after each test it is restored. run parses a char array, processes the result
 * into a StringWriter under the name test, and returns the text.
 */
package modelobjects.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs inline templates through TemplateParser and TemplateProcessor.
 */
public class TemplateProcessorTest {

    /** Bean used as replacement data; public so its getters can be called reflectively. */
    public static class Person {
        public String getName() { return "Ann"; }
        public int getCount() { return 3; }
        public boolean isVip() { return false; }
        public List<String> getItems() { return Arrays.asList("a", "b", "c"); }
    }

    /**
     * Traced against Person: who is bound to Ann; count 3 > 2 with vip false gives many; only b
     * gets the star; the missing SUBST falls back to its body none; the name SUBST replaces nobody
     * with Ann; and the missing expression prints nothing. EXPECTED shows that the line break and
     * indent before IF do not reach the output.
     */
    private static final String TEMPLATE =
        "<VARIABLE who=NAME>Dear <[ who ]> (<SUBST TOP_LEVEL.name/>),\n" +
        "  <IF test='count > 2 && !vip'>many<ELSE>few</IF>:\n" +
        "<FOREACH item=items>[<IF test='item == \"b\"'>*</IF><[item]>]</FOREACH>\n" +
        "<SUBST missing>none</SUBST> <SUBST name>nobody</SUBST><[ missing ]>.";

    private static final String EXPECTED = "Dear Ann (Ann),many:[a][*b][c]\nnone Ann.";

    private PrintStream savedErr;
    /**
     * JUnit makes a new test instance for each test method, so every test starts with an empty
     * buffer.
     */
    private ByteArrayOutputStream err = new ByteArrayOutputStream();

    @Before
    public void captureErr() {
        savedErr = System.err;
        // Autoflush makes each error line reach the buffer before the assertions read it.
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void restoreErr() {
        // Restoring the saved stream keeps the redirect from leaking into later tests.
        System.setErr(savedErr);
    }

    private static String run(String template, Object data) {
        char[] source = template.toCharArray();
        StringWriter out = new StringWriter();
        // The same char array is given to the parser and the processor, whose parse result is
        // taken to refer to positions in it.
        new TemplateProcessor(source, TemplateParser.defaultParseTemplateSource(source), "test",
                              new PrintWriter(out), data).processTemplate();
        return out.toString();
    }

    @Test
    public void allTagKindsAgainstBeanAndDictionary() {
        assertEquals(EXPECTED, run(TEMPLATE, new Person()));
        Hashtable<String, Object> dict = new Hashtable<String, Object>();
        // The key is Name, not name; the test expects the same output as the bean's getName.
        dict.put("Name", "Ann");
        dict.put("count", Integer.valueOf(7));
        dict.put("vip", Boolean.FALSE);
        // A String array is expected to iterate the same way as the bean's List.
        dict.put("items", new String[] {"a", "b", "c"});
        assertEquals(EXPECTED, run(TEMPLATE, dict));
        // With vip true, the !vip test fails, so the ELSE branch prints few.
        dict.put("vip", Boolean.TRUE);
        assertTrue(run(TEMPLATE, dict).contains("few:"));
        assertEquals("", err.toString());
    }

    /**
     * The timeout fails the test if processing an unterminated end tag never ends.
     */
    @Test(timeout = 5000)
    public void unterminatedEndSubstStaysLiteral() {
        assertEquals("pre <SUBST v>ab</SUBST x", run("pre <SUBST v>ab</SUBST x", new Person()));
        assertTrue(err.toString().contains("unterminated </SUBST> tag on line 1"));
    }

    @Test
    public void unbalancedIfAndForeachAreReported() {
        // An IF without a matching end tag drops all text after it and reports the error.
        assertEquals("a", run("a<IF test=vip>b", new Person()));
        assertTrue(err.toString().contains("No matching </IF>"));
        assertEquals("x", run("</FOREACH>x", new Person()));
        assertTrue(err.toString().contains("</FOREACH> tag without <FOREACH>"));
    }

    @Test
    public void expressionErrors() {
        // A syntax error prints ??? in place of the value, while a string compared with a number
        // prints nothing, and iterating over a String prints nothing but reports that it is not a
        // collection.
        assertEquals("[???]", run("[<[ name + ]>]", new Person()));
        assertTrue(err.toString().contains("Error in subst expression"));
        assertEquals("[]", run("[<[ name < 1 ]>]", new Person()));
        assertEquals("[]", run("[<FOREACH i=name><[i]></FOREACH>]", new Person()));
        assertTrue(err.toString().contains("not a collection: java.lang.String"));
    }
}
