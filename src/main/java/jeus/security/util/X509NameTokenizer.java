package jeus.security.util;

/**
 * Splits a distinguished name such as "CN=A, O=B\, Inc., C=KR" into its relative names
 * ("CN=A", "O=B\, Inc.", "C=KR"), each trimmed. A comma or semicolon inside quotes or after a
 * backslash does not split.
 */
public class X509NameTokenizer {

    private final String value;

    /**
     * Starts at -1 so the first token begins at position 0. After each token it rests on the
     * separator, or on the length.
     */
    private int index = -1;

    private final StringBuilder buffer = new StringBuilder();

    public X509NameTokenizer(String oid) {
        this.value = oid;
    }

    public boolean hasMoreTokens() {
        // An empty name still gives one empty token. A trailing comma, as in "A,", gives a last
        // empty token.
        return index != value.length();
    }

    public String nextToken() {
        if (index == value.length()) {
            return null;
        }
        int end = index + 1;
        boolean quoted = false;
        boolean escaped = false;
        buffer.setLength(0);
        while (end != value.length()) {
            char c = value.charAt(end);
            // A quote after a backslash is kept but does not open or close quoting.
            if (c == '"') {
                if (!escaped) {
                    quoted = !quoted;
                }
                buffer.append(c);
                escaped = false;
            } else if (escaped || quoted) {
                buffer.append(c);
                escaped = false;
            } else if (c == '\\') {
                buffer.append(c);
                escaped = true;
            } else if (c == ',' || c == ';') {
                // The separator is not part of either token, and the next call starts after it.
                break;
            } else {
                buffer.append(c);
            }
            end++;
        }
        index = end;
        return buffer.toString().trim();
    }
}
