package jeus.xml.binding.util;

/**
 * Turns XML names into Java names: "listen-port" gives "listenPort", or "ListenPort" when the
 * first letter is to be upper case. Underscores and dots separate words as hyphens do.
 */
public class JavaNamer {

    private JavaNamer() {
    }

    /**
     * A name already in Java form passes through with only its first letter changed, so
     * convert("ListenPort", true) and convert("listen-port", true) both give "ListenPort".
     */
    public static String convert(String name, boolean firstUpper) {
        if (name == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder(name.length());
        boolean upper = firstUpper;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '-' || c == '_' || c == '.') {
                // A separator at the start does not raise the first letter unless firstUpper is
                // set. For example, "-port" with false gives "port", "a--b" gives "aB", and a
                // trailing "port-" gives "port".
                upper = buf.length() > 0 || firstUpper;
                continue;
            }
            if (buf.length() == 0) {
                buf.append(firstUpper ? Character.toUpperCase(c) : Character.toLowerCase(c));
            } else {
                // Letters after the first keep their case, so "listenPORT" stays "listenPORT".
                buf.append(upper ? Character.toUpperCase(c) : c);
            }
            upper = false;
        }
        return buf.toString();
    }
}
