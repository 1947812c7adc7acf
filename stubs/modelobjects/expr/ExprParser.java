// Small stand-in for the modelobjects.expr library, written from its callers in this project.
package modelobjects.expr;

import java.util.ArrayList;
import java.util.List;

/**
 * Recursive-descent parser for expressions: dotted property paths, "string" literals, numbers,
 * true/false/null, the comparisons == != < <= > >=, the logic operators ! && || and parentheses.
 * Syntax errors are thrown as IllegalArgumentException.
 */
public class ExprParser {

    public ExprParser() {
    }

    /**
     * @param caseSensitive whether path steps after the first match property names exactly
     */
    public void setPropertyNamesAreCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public Expression parse(String text) {
        this.text = text;
        this.pos = 0;
        Expression result = parseOr();
        skipSpace();
        if (this.pos < text.length())
            throw error("unexpected '" + text.charAt(this.pos) + "'");
        return result;
    }

    private Expression parseOr() {
        Expression e = parseAnd();
        while (accept("||"))
            e = node("||", e, parseAnd());
        return e;
    }

    private Expression parseAnd() {
        Expression e = parseComparison();
        while (accept("&&"))
            e = node("&&", e, parseComparison());
        return e;
    }

    private Expression parseComparison() {
        Expression e = parseUnary();
        // two-character operators first, so "<=" is not read as "<"
        for (String op : new String[] {"==", "!=", "<=", ">=", "<", ">"})
            if (accept(op))
                return node(op, e, parseUnary());
        return e;
    }

    private Expression parseUnary() {
        return accept("!") ? node("!", parseUnary(), null) : parsePrimary();
    }

    private Expression parsePrimary() {
        if (accept("(")) {
            Expression e = parseOr();
            if (!accept(")"))
                throw error("missing ')'");
            return e;
        }
        if (this.pos >= this.text.length())
            throw error("unexpected end");
        char c = this.text.charAt(this.pos);
        int start = this.pos;
        if (c == '"') {
            StringBuilder buf = new StringBuilder();
            for (this.pos++; this.pos < this.text.length() && this.text.charAt(this.pos) != '"'; this.pos++) {
                if (this.text.charAt(this.pos) == '\\' && this.pos + 1 < this.text.length())
                    this.pos++;
                buf.append(this.text.charAt(this.pos));
            }
            if (this.pos++ >= this.text.length())
                throw error("unterminated string");
            return literal(buf.toString());
        }
        if (Character.isDigit(c)) {
            while (this.pos < this.text.length() && (Character.isDigit(this.text.charAt(this.pos)) || this.text.charAt(this.pos) == '.'))
                this.pos++;
            String num = this.text.substring(start, this.pos);
            try {
                return literal(num.indexOf('.') >= 0 ? (Object)Double.valueOf(num) : (Object)Long.valueOf(num));
            }
            catch (NumberFormatException e) {
                throw error("bad number " + num);
            }
        }
        if (!Character.isJavaIdentifierStart(c))
            throw error("unexpected '" + c + "'");
        List<String> names = new ArrayList<String>();
        names.add(name());
        while (this.pos < this.text.length() && this.text.charAt(this.pos) == '.') {
            this.pos++;
            names.add(name());
        }
        if (names.size() == 1 && (names.get(0).equals("true") || names.get(0).equals("false")))
            return literal(Boolean.valueOf(names.get(0)));
        if (names.size() == 1 && names.get(0).equals("null"))
            return literal(null);
        return new Expression("path", names.toArray(new String[0]), null, null, this.caseSensitive);
    }

    private String name() {
        int start = this.pos;
        while (this.pos < this.text.length() && Character.isJavaIdentifierPart(this.text.charAt(this.pos)))
            this.pos++;
        if (this.pos == start)
            throw error("name expected");
        return this.text.substring(start, this.pos);
    }

    /** Skips whitespace and consumes token if it comes next. */
    private boolean accept(String token) {
        skipSpace();
        if (!this.text.startsWith(token, this.pos))
            return false;
        this.pos += token.length();
        return true;
    }

    private void skipSpace() {
        while (this.pos < this.text.length() && Character.isWhitespace(this.text.charAt(this.pos)))
            this.pos++;
    }

    private Expression node(String op, Expression left, Expression right) {
        return new Expression(op, null, left, right, this.caseSensitive);
    }

    private Expression literal(Object value) {
        return new Expression("lit", value, null, null, this.caseSensitive);
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException("Syntax error at " + this.pos + " in '" + this.text + "': " + message);
    }

    private boolean caseSensitive;
    private String text;
    private int pos;
}
