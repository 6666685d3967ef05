package jeus.jndi.jns.server.repository;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InvalidSearchFilterException;

/**
 * A search filter in the string form of RFC 2254, such as "(&(cn=a*)(!(sn=b)))", checked against
 * the attributes of a node. It knows and (&amp;), or (|), not (!), equality (=), approximate
 * (~=, as equality ignoring case), ordering (&gt;= and &lt;=, by string order), presence (=*) and
 * substrings (* in the value). Values are compared by their string forms.
 */
public class SearchFilter {

    private final Node root;

    public SearchFilter(String filter) throws InvalidSearchFilterException {
        // Surrounding whitespace is dropped, and a bare item such as "cn=a" is wrapped as
        // "(cn=a)".
        String expr = filter.trim();
        if (!expr.startsWith("(")) {
            expr = "(" + expr + ")";
        }
        // A one-element array lets the recursive parse advance a shared position.
        int[] pos = {0};
        root = parse(expr, pos);
        // Text after the first complete filter is rejected, as in "(a=1)(b=2)".
        if (pos[0] != expr.length()) {
            throw new InvalidSearchFilterException("Unexpected text in filter: " + filter);
        }
    }

    /**
     * Replaces each {i} of the expression with the i-th argument, escaped as a filter value.
     */
    public static String format(String expr, Object[] args) throws InvalidSearchFilterException {
        StringBuilder result = new StringBuilder(expr.length());
        int i = 0;
        while (i < expr.length()) {
            char c = expr.charAt(i);
            if (c == '{') {
                // A { without a closing } throws. A } on its own is copied unchanged.
                int end = expr.indexOf('}', i);
                if (end < 0) {
                    throw new InvalidSearchFilterException("Unbalanced { in filter: " + expr);
                }
                int index;
                try {
                    index = Integer.parseInt(expr.substring(i + 1, end));
                } catch (NumberFormatException e) {
                    throw new InvalidSearchFilterException("Invalid argument index in filter: " + expr);
                }
                // The index must fall within args: "{2}" with two arguments throws.
                if (index < 0 || index >= args.length) {
                    throw new InvalidSearchFilterException("Missing argument " + index + " of filter: " + expr);
                }
                // Escaping keeps an argument's * ( ) \ from changing the filter's structure. A
                // null argument becomes the text "null".
                result.append(escape(String.valueOf(args[index])));
                i = end + 1;
            } else {
                result.append(c);
                i++;
            }
        }
        return result.toString();
    }

    private static String escape(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c == '*' || c == '(' || c == ')' || c == '\\' || c == 0) {
                // Written as a backslash and two hex digits, e.g. '*' becomes \2a, which unescape
                // reads back.
                sb.append('\\').append(String.format("%02x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Whether the attributes match the filter; null attributes match nothing but a not.
     */
    public boolean check(Attributes attrs) throws NamingException {
        return root.check(attrs);
    }

    private interface Node {
        boolean check(Attributes attrs) throws NamingException;
    }

    private static Node parse(String expr, int[] pos) throws InvalidSearchFilterException {
        if (pos[0] >= expr.length() || expr.charAt(pos[0]) != '(') {
            throw new InvalidSearchFilterException("Expected ( in filter: " + expr);
        }
        pos[0]++;
        // At the end of the text the operator is taken as ')', so the item branch reports the
        // unbalanced filter.
        char op = pos[0] < expr.length() ? expr.charAt(pos[0]) : ')';
        Node node;
        if (op == '&' || op == '|') {
            pos[0]++;
            final List<Node> parts = new ArrayList<Node>();
            // Whitespace between subfilters is not skipped, so "(& (a=1))" fails. "(&)" has no
            // parts.
            while (pos[0] < expr.length() && expr.charAt(pos[0]) == '(') {
                parts.add(parse(expr, pos));
            }
            final boolean and = op == '&';
            node = attrs -> {
                for (Node part : parts) {
                    // and stops at the first false and or at the first true. An empty and matches;
                    // an empty or does not.
                    if (part.check(attrs) != and) {
                        return !and;
                    }
                }
                return and;
            };
        } else if (op == '!') {
            pos[0]++;
            final Node negated = parse(expr, pos);
            node = attrs -> !negated.check(attrs);
        } else {
            // The item runs to the next unescaped ')'. A '(' inside an item is an error.
            int end = findClose(expr, pos[0]);
            node = parseItem(expr.substring(pos[0], end));
            pos[0] = end;
        }
        if (pos[0] >= expr.length() || expr.charAt(pos[0]) != ')') {
            throw new InvalidSearchFilterException("Expected ) in filter: " + expr);
        }
        pos[0]++;
        return node;
    }

    private static int findClose(String expr, int from) throws InvalidSearchFilterException {
        for (int i = from; i < expr.length(); i++) {
            char c = expr.charAt(i);
            if (c == '\\') {
                // This skips the two hex digits of an escape, so an escaped ')' does not end the
                // item.
                i += 2;
            } else if (c == ')') {
                return i;
            } else if (c == '(') {
                break;
            }
        }
        throw new InvalidSearchFilterException("Unbalanced parentheses in filter: " + expr);
    }

    private static Node parseItem(String item) throws InvalidSearchFilterException {
        int eq = item.indexOf('=');
        // eq == 0 means the item has no attribute name, as in "(=a)".
        if (eq <= 0) {
            throw new InvalidSearchFilterException("Missing = in filter item: " + item);
        }
        char before = item.charAt(eq - 1);
        final String id;
        final int type;
        // The char before '=' picks the match type, so "age>=30" gives id "age" and type '>'.
        if (before == '~' || before == '>' || before == '<') {
            id = item.substring(0, eq - 1).trim();
            type = before;
        } else {
            id = item.substring(0, eq).trim();
            type = '=';
        }
        final String rawValue = item.substring(eq + 1);
        // Only a bare * tests presence. The attribute must exist but need not hold a value.
        if (type == '=' && rawValue.equals("*")) {
            return attrs -> attrs != null && attrs.get(id) != null;
        }
        if (type == '=' && rawValue.indexOf('*') >= 0) {
            // The limit -1 keeps empty pieces, so "a*" splits into {"a", ""} and "*b*" into {"",
            // "b", ""}.
            String[] pieces = rawValue.split("\\*", -1);
            final String[] parts = new String[pieces.length];
            for (int i = 0; i < pieces.length; i++) {
                parts[i] = unescape(pieces[i]);
            }
            return attrs -> anyValue(attrs, id, value -> matchesSubstrings(value, parts));
        }
        final String value = unescape(rawValue);
        switch (type) {
            case '~':
                return attrs -> anyValue(attrs, id, v -> v.equalsIgnoreCase(value));
            case '>':
                // This is string order, not numeric order: "9" >= "10" holds.
                return attrs -> anyValue(attrs, id, v -> v.compareTo(value) >= 0);
            case '<':
                return attrs -> anyValue(attrs, id, v -> v.compareTo(value) <= 0);
            default:
                return attrs -> anyValue(attrs, id, v -> v.equals(value));
        }
    }

    private static String unescape(String value) throws InvalidSearchFilterException {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // The escape is decoded only when two chars follow the backslash. A shorter tail is
            // kept as text.
            if (c == '\\' && i + 2 < value.length()) {
                try {
                    sb.append((char) Integer.parseInt(value.substring(i + 1, i + 3), 16));
                } catch (RuntimeException e) {
                    throw new InvalidSearchFilterException("Invalid escape in filter value: " + value);
                }
                i += 2;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static boolean matchesSubstrings(String value, String[] parts) {
        int at = 0;
        // Example: parts {"a", "c", ""} against "abc". The value starts with "a", "c" is found at
        // 2 so at becomes 3, and the empty last part fits.
        if (!value.startsWith(parts[0])) {
            return false;
        }
        at = parts[0].length();
        for (int i = 1; i < parts.length - 1; i++) {
            int found = value.indexOf(parts[i], at);
            if (found < 0) {
                return false;
            }
            at = found + parts[i].length();
        }
        String last = parts[parts.length - 1];
        // The length check keeps the last part from overlapping text already matched. "ab*ba" does
        // not match "aba", even though "aba" ends with "ba".
        return value.length() - at >= last.length() && value.endsWith(last);
    }

    private interface ValueTest {
        boolean test(String value);
    }

    private static boolean anyValue(Attributes attrs, String id, ValueTest test) throws NamingException {
        // A missing attribute set or attribute fails every test, so it matches only under a not.
        if (attrs == null) {
            return false;
        }
        Attribute attr = attrs.get(id);
        if (attr == null) {
            return false;
        }
        NamingEnumeration values = attr.getAll();
        while (values.hasMore()) {
            Object v = values.next();
            if (v != null && test.test(v.toString())) {
                return true;
            }
        }
        return false;
    }
}
