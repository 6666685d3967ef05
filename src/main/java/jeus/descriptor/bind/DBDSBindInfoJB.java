package jeus.descriptor.bind;

/**
 * The conversions of data source settings given as text, as a connection pool takes them when it
 * is reconfigured at run time; they are those of DatabaseResourceJaxbHelper.
 */
public class DBDSBindInfoJB {

    public static int convertActionOnConnectionLeakToInt(String type) {
        return DatabaseResourceJaxbHelper.convertActionOnConnectionLeakToInt(type);
    }

    public static int convertDestroyPolicyToInt(String type) {
        return DatabaseResourceJaxbHelper.convertDestroyPolicyToInt(type);
    }
}
