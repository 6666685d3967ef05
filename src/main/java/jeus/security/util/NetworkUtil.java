/*
 * Defines byte codes for subject types, password algorithms and request and reply opcodes, and
 * translates between codes and names. getClassName and getMethodName turn a request opcode into
 * the service class name and the method name that handle it, returning null for any opcode they do
 * not map. The two getAlgorithmType overloads convert between an algorithm name and its byte code
 * through the positions of SecurityConstants.DEFAULT_SUPPORT_ALGORITHM_VALUES.
 */
package jeus.security.util;

import jeus.util.security.SecurityConstants;

public class NetworkUtil {

    // Public type
    public static final byte SUBJECT_TYPE_ANONYMOUS = 1;

    public static final byte SUBJECT_TYPE_CODESUBJECT = 2;

    public static final byte SUBJECT_TYPE_STRING = 3;

    public static final byte SUBJECT_TYPE_OBJECT = 4;

    public static final byte SUBJECT_TYPE_NULL = 5;

    // Password algorithm type
    public static final byte PASSWORD_ALGORITHM_TYPE_NULL = 6;

    /**
     * The algorithm codes follow the subject types, running from 6 to 13 with 6 meaning no
     * algorithm; the getAlgorithmType overloads map between these codes and names.
     */
    public static final byte PASSWORD_ALGORITHM_TYPE_BASE64 = 7;

    public static final byte PASSWORD_ALGORITHM_TYPE_SHA = 8;

    public static final byte PASSWORD_ALGORITHM_TYPE_DES = 9;

    public static final byte PASSWORD_ALGORITHM_TYPE_DESEDE = 10;

    public static final byte PASSWORD_ALGORITHM_TYPE_AES = 11;

    public static final byte PASSWORD_ALGORITHM_TYPE_SEED = 12;

    public static final byte PASSWORD_ALGORITHM_TYPE_BLOWFISH = 13;

    // Public OPCODE
    public static final byte OPCODE_AUTHENTICATE = 1;

    public static final byte OPCODE_GETSUBJECT = 2;

    public static final byte OPCODE_GETSUBJECTNAMES = 3;

    public static final byte OPCODE_ADDSUBJECT = 4;

    public static final byte OPCODE_REMOVESUBJECT_BY_SUBJECT = 5;

    public static final byte OPCODE_REMOVESUBJECT_BY_NAME = 6;

    public static final byte OPCODE_AUTHORIZE = 7;

    public static final byte OPCODE_GETPOLICY = 8;

    public static final byte OPCODE_GETPOLICYIDS = 9;

    public static final byte OPCODE_ADDPOLICY = 10;

    public static final byte OPCODE_REMOVEPOLICY_BY_POLICY = 11;

    public static final byte OPCODE_REMOVEPOLICY_BY_NAME = 12;

    public static final byte OPCODE_LOGIN = 13;

    public static final byte OPCODE_CHECKPERMISSION = 14;

    public static final byte OPCODE_CHECKVALIDITY = 15;

    /**
     * The save opcodes 16 and 17 and the group opcodes 18 to 25 have no branch in getClassName or
     * getMethodName, so both return null for them.
     */
    public static final byte OPCODE_SUBJECT_SAVE = 16;

    public static final byte OPCODE_POLICY_SAVE = 17;

    public static final byte OPCODE_GETGROUP = 18;

    public static final byte OPCODE_GETGROUPLIST = 19;

    public static final byte OPCODE_GETGROUPNAMES = 20;

    public static final byte OPCODE_ADDGROUP = 21;

    public static final byte OPCODE_ADDGROUP_TOUSER = 22;

    public static final byte OPCODE_REMOVE_GROUP = 23;

    public static final byte OPCODE_REMOVEGROUP_TOUSER = 24;

    public static final byte OPCODE_GETMEMBERS_FROMGROUP = 25;

    // Public OpCode
    public static final byte OPCODE_REPLY_SUBJECT = 64;

    /**
     * Reply codes start at 64, above every request opcode, and OPCODE_EXCEPTION is the only
     * negative code.
     */
    public static final byte OPCODE_REPLY_SEREALIZABLE = 65;

    public static final byte OPCODE_REPLY_NULL = 66;

    public static final byte OPCODE_EXCEPTION = -1;

    public static final int BROADCAST_NONE = 0;

    public static final int BROADCAST_MASTER_TO_SLAVE = 1;

    public static final int BROADCAST_SLAVE = 2;

    public static final int BROADCAST_ALL = 3;

    /**
     * Tests the opcode against each group in turn and returns a fully qualified service class
     * name: subject lookups and edits go to AuthenticationRepositoryService, policy lookups and
     * edits to AuthorizationRepositoryService, login and permission checks to LoginService; any
     * other code, including the reply codes, gives null.
     */
    public static String getClassName(byte opcode) {
        if (opcode == OPCODE_AUTHENTICATE) {
            return "jeus.security.spi.AuthenticationService";
        } else if (opcode == OPCODE_GETSUBJECT || opcode == OPCODE_GETSUBJECTNAMES || opcode == OPCODE_ADDSUBJECT || opcode == OPCODE_REMOVESUBJECT_BY_SUBJECT
                || opcode == OPCODE_REMOVESUBJECT_BY_NAME) {
            return "jeus.security.spi.AuthenticationRepositoryService";
        } else if (opcode == OPCODE_AUTHORIZE) {
            // Authorization requests map to the authorization service, which declares
            // the authorize method.
            return "jeus.security.spi.AuthorizationService";
        } else if (opcode == OPCODE_GETPOLICY || opcode == OPCODE_GETPOLICYIDS || opcode == OPCODE_ADDPOLICY || opcode == OPCODE_REMOVEPOLICY_BY_POLICY
                || opcode == OPCODE_REMOVEPOLICY_BY_NAME) {
            return "jeus.security.spi.AuthorizationRepositoryService";
        } else if (opcode == OPCODE_LOGIN || opcode == OPCODE_CHECKPERMISSION) {
            return "jeus.security.spi.LoginService";
        } else if (opcode == OPCODE_CHECKVALIDITY) {
            return "jeus.security.spi.SubjectValidationService";
        }
        return null;
    }

    /**
     * Gives the method name on the class that getClassName picks for the same opcode; both subject
     * remove codes return "removeSubject" and both policy remove codes return "removePolicy", so
     * the name alone does not tell those variants apart.
     */
    public static String getMethodName(byte opcode) {
        if (opcode == OPCODE_AUTHENTICATE) {
            return "authenticate";
        } else if (opcode == OPCODE_GETSUBJECT) {
            return "getSubject";
        } else if (opcode == OPCODE_GETSUBJECTNAMES) {
            return "getSubjectNames";
        } else if (opcode == OPCODE_ADDSUBJECT) {
            return "addSubject";
        } else if (opcode == OPCODE_REMOVESUBJECT_BY_SUBJECT) {
            return "removeSubject";
        } else if (opcode == OPCODE_REMOVESUBJECT_BY_NAME) {
            return "removeSubject";
        } else if (opcode == OPCODE_AUTHORIZE) {
            return "authorize";
        } else if (opcode == OPCODE_GETPOLICY) {
            return "getPolicy";
        } else if (opcode == OPCODE_GETPOLICYIDS) {
            return "getPolicyIds";
        } else if (opcode == OPCODE_ADDPOLICY) {
            return "addPolicy";
        } else if (opcode == OPCODE_REMOVEPOLICY_BY_POLICY) {
            return "removePolicy";
        } else if (opcode == OPCODE_REMOVEPOLICY_BY_NAME) {
            return "removePolicy";
        } else if (opcode == OPCODE_LOGIN) {
            // The login opcode maps to the method name "loginTest".
            return "loginTest";
        } else if (opcode == OPCODE_CHECKPERMISSION) {
            return "checkPermission";
        } else if (opcode == OPCODE_CHECKVALIDITY) {
            return "checkValidity";
        }
        return null;
    }

    /**
     * Map algorithm com value to byte value.
     * 
     * @param algorithm
     * @return
     */
    public static byte getAlgorithmType(String algorithm) {
        // A null name gives PASSWORD_ALGORITHM_TYPE_NULL (6).
        if (algorithm == null) {
            return NetworkUtil.PASSWORD_ALGORITHM_TYPE_NULL;
        } else {
            String[] supportAlgorithmValues = SecurityConstants.DEFAULT_SUPPORT_ALGORITHM_VALUES;

            int i = 0;
            // Case-insensitive linear search; i ends as the index of the first match, or as the
            // array length when nothing matches.
            for (; i < supportAlgorithmValues.length; i++) {
                if (supportAlgorithmValues[i].equalsIgnoreCase(algorithm)) {
                    break;
                }
            }

            // The case numbers are array positions, so a match at index 4 returns
            // PASSWORD_ALGORITHM_TYPE_AES (11); reordering DEFAULT_SUPPORT_ALGORITHM_VALUES
            // changes which code each name receives.
            switch (i) {
                case 0:
                    return NetworkUtil.PASSWORD_ALGORITHM_TYPE_BASE64;
                case 1:
                    return NetworkUtil.PASSWORD_ALGORITHM_TYPE_SHA;
                case 2:
                    return NetworkUtil.PASSWORD_ALGORITHM_TYPE_DES;
                case 3:
                    return NetworkUtil.PASSWORD_ALGORITHM_TYPE_DESEDE;
                case 4:
                    return NetworkUtil.PASSWORD_ALGORITHM_TYPE_AES;
                case 5:
                    return NetworkUtil.PASSWORD_ALGORITHM_TYPE_SEED;
                case 6:
                    return NetworkUtil.PASSWORD_ALGORITHM_TYPE_BLOWFISH;
                default:
                    return NetworkUtil.PASSWORD_ALGORITHM_TYPE_NULL;
            }
        }
    }

    /**
     * Map byte value to algorithm com value.
     * 
     * @param algorithm
     * @return
     */
    public static String getAlgorithmType(byte algorithm) {
        // Reverses the String overload by reading the same array positions, so code 11 maps back
        // to element 4 in its stored spelling; PASSWORD_ALGORITHM_TYPE_NULL and any unknown code
        // give null.
        switch (algorithm) {
            case NetworkUtil.PASSWORD_ALGORITHM_TYPE_BASE64:
                return SecurityConstants.DEFAULT_SUPPORT_ALGORITHM_VALUES[0];
            case NetworkUtil.PASSWORD_ALGORITHM_TYPE_SHA:
                return SecurityConstants.DEFAULT_SUPPORT_ALGORITHM_VALUES[1];
            case NetworkUtil.PASSWORD_ALGORITHM_TYPE_DES:
                return SecurityConstants.DEFAULT_SUPPORT_ALGORITHM_VALUES[2];
            case NetworkUtil.PASSWORD_ALGORITHM_TYPE_DESEDE:
                return SecurityConstants.DEFAULT_SUPPORT_ALGORITHM_VALUES[3];
            case NetworkUtil.PASSWORD_ALGORITHM_TYPE_AES:
                return SecurityConstants.DEFAULT_SUPPORT_ALGORITHM_VALUES[4];
            case NetworkUtil.PASSWORD_ALGORITHM_TYPE_SEED:
                return SecurityConstants.DEFAULT_SUPPORT_ALGORITHM_VALUES[5];
            case NetworkUtil.PASSWORD_ALGORITHM_TYPE_BLOWFISH:
                return SecurityConstants.DEFAULT_SUPPORT_ALGORITHM_VALUES[6];
            default:
                return null;
        }
    }
}
