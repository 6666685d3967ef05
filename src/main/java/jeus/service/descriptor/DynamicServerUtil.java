package jeus.service.descriptor;

/**
 * The servers a cluster has generated for it: the dynamic-servers value of a cluster is the
 * number of servers, and they are named after the cluster, "cluster-1" to "cluster-n".
 */
public class DynamicServerUtil {

    /**
     * The names of the generated servers, or null when the value is not a positive number.
     */
    public static String[] generateDynamicServerNames(String dynamicServers, String clusterName) {
        if (dynamicServers == null || clusterName == null) {
            return null;
        }
        int count;
        try {
            // Blanks are trimmed: " 2 " with cluster "c1" gives "c1-1" and "c1-2".
            count = Integer.parseInt(dynamicServers.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        // Zero or a negative count gives null, never an empty array; numbering starts at 1.
        if (count <= 0) {
            return null;
        }
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = clusterName + "-" + (i + 1);
        }
        return names;
    }
}
