/*
 * Splits a version string lazily into leading numeric fields and a trailing text suffix, and
 * orders versions by those fields and then by the suffix. A null version becomes "0". Parsing runs
 * once per instance, on its first comparison. equals and hashCode use the raw string instead, so
 * "1.0" and "1.00" compare as 0 but are not equal.
 */
package jeus.service.library;

import java.util.ArrayList;
import java.util.List;

public class VersionInfo implements Comparable<VersionInfo> {
    public static final String UNSPECIFIED_VERSION_STRING = "0";
    public static final VersionInfo UNSPECIFIED_VERSION = new VersionInfo(null);

    private final String version;
    private boolean parsed;
    private List<Integer> fractionPart;
    private String stringPart;

    public VersionInfo(String version) {
        if (version == null)
            this.version = UNSPECIFIED_VERSION_STRING;
        else
            this.version = version;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int compareTo(VersionInfo that) {
        // Both operands must be parsed before their fields are read; after the first call parse
        // returns at once.
        this.parse();
        that.parse();
        int minSize = Math.min(fractionPart.size(), that.fractionPart.size());
        for (int i = 0; i < minSize; i++) {
            int thisFraction = fractionPart.get(i);
            int thatFraction = that.fractionPart.get(i);
            if (thisFraction > thatFraction)
                return 1;
            else if (thisFraction < thatFraction)
                return -1;
        }

        // If the shared fields are equal, the longer list wins: 1.2.1 is greater than 1.2.
        if (fractionPart.size() > minSize)
            return 1;
        else if (that.fractionPart.size() > minSize)
            return -1;

        // three following cases are compared well
        // 1. 0.2.3.4ea vs 0.2.3.4ea
        // 2. 0.2.3.4ea vs 0.2.3.4beta
        // 3. 0.2.3.4 vs 0.2.3.4man
        if (stringPart == null) {
            // Having no suffix ranks below having one, so 1.2 is less than 1.2ea; two suffixes
            // compare lexically.
            if (that.stringPart == null)
                return 0;
            else
                return -1;
        } else {
            if (that.stringPart == null)
                return 1;
            else
                return stringPart.compareTo(that.stringPart);
        }
    }

    /**
     * Synchronized so that two threads cannot parse the same instance at once; parsed is set only
     * after both parts are filled.
     */
    private synchronized void parse() {
        if (parsed)
            return;

        fractionPart = new ArrayList<Integer>(4);
        // startInt == -1 means no run of digits has started
        int startInt = -1;
        int startString = -1;
        int i;
        // Dots only separate fields. The first other non-digit stops the scan, and the rest
        // becomes the suffix: "1.2ea" gives fields [1, 2] and suffix "ea".
        outer: for (i = 0; i < version.length(); i++) {
            final char c = version.charAt(i);
            if (Character.isDigit(c)) {
                if (startInt == -1)
                    startInt = i;
            } else {
                if (startInt != -1) {
                    // A digit run outside int range makes parseInt throw NumberFormatException out
                    // of compareTo.
                    fractionPart.add(Integer.parseInt(version.substring(startInt, i)));
                    startInt = -1;
                }

                if ('.' != c) {
                    startString = i;
                    break outer;
                }
            }
        }

        // A digit run still open at the end is the last field, and then there is no suffix; "1.2."
        // gives [1, 2] and the empty string gives no fields.
        if (startInt != -1)
            fractionPart.add(Integer.parseInt(version.substring(startInt, i)));
        else if (startString != -1)
            stringPart = version.substring(startString, version.length());

        parsed = true;
    }

    public String toString() {
        return version;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        VersionInfo that = (VersionInfo) o;
        return version.equals(that.version);
    }

    public int hashCode() {
        return version.hashCode();
    }
}
