package jeus.container.namingenv;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * utility class helping java:comp/env processing.
 */
public class EnvUtil {
    /**
     * splits the link at '#' into uri and name.
     * @param link given link.
     * @return uri and name.
     */
    public static String[] getUriAndName(String link) {
        String[] parts = new String[2];

        // The split is at the first '#'. "../a.jar#Bean" gives {"../a.jar", "Bean"}. Without '#',
        // the uri is "".
        int pos = link.indexOf('#');
        if (pos >= 0) {
            parts[0] = link.substring(0, pos);
            parts[1] = link.substring(pos + 1);
        } else {
            parts[0] = "";
            parts[1] = link;
        }

        return parts;
    }

    /**
     * get canonical path of given relative path under the module path.
     *
     * @param modulePath  full EJB path
     * @param relativePath    relative EJB path to the modulePath to the target EJB
     * @return the canonical path of the specified relativePath
     */
    public static String getCanonicalPath(String modulePath, String relativePath) throws IllegalArgumentException {
        assert(modulePath != null && relativePath != null);
        String separator = "/";

        if ("".equals(relativePath))
            return modulePath;

        String path;
        // An absolute relative path replaces the module path completely; otherwise it is resolved
        // against the module's directory.
        if (relativePath.startsWith(separator)) {
            path = relativePath;
        } else {
            int lastSeparator = modulePath.lastIndexOf(separator);
            String basedir;
            if (lastSeparator != -1)
                basedir = modulePath.substring(0, lastSeparator + 1);
            else
                basedir = "";

            path = basedir + relativePath;
        }

        // Empty segments and "." are dropped. For example "a/b.jar" with "../c.jar" gives "c.jar".
        // A leading '/' is not kept in the result.
        StringTokenizer tokens = new StringTokenizer(path, separator);
        int depth = 0;
        List<String> pathList = new ArrayList<String>();
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            if (".".equals(token)) continue;

            if ("..".equals(token)) {
                // Climbing above the root is rejected: "a.jar" with "../b.jar" throws.
                if (depth == 0) {
                    throw new IllegalArgumentException("relative path '" + relativePath + "' is invalid");
                }
                depth--;
            } else {
                // Inserting at depth overwrites the logical stack. Entries past depth are stale
                // and are never read.
                pathList.add(depth++, token);
            }
        }

        StringBuffer buf = new StringBuffer(path.length());
        for (int i = 0; i < depth; i++)
            buf.append(pathList.get(i)).append(separator);
        if (depth > 0)
            buf.setLength(buf.length() - 1);	// to remove last character

        return buf.toString();
    }

}
