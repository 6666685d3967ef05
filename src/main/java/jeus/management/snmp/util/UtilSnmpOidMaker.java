package jeus.management.snmp.util;

import javax.management.ObjectName;

import jeus.util.MD5Utility;
import jeus.util.cnet.NetUtil;

/**
 * UtilSnmpOidMaker
 * This class makes snmp oid by object name containing class name.
 *
 */
public class UtilSnmpOidMaker {

    /**
     * Get oid by object name
     * @param objectName
     * @return the unique oid
     */
    public static String getSnmpOidByObjectName(String objectName) {
        String uniqueOid = "";
        // The OID is made from the characters of the MD5 string, not from the raw name.
        String uniqueDumpBytes = MD5Utility.getMD5String(objectName.getBytes());
        int[] intOidArray = null;
        intOidArray = getTableEntryIndexValue(uniqueDumpBytes);
        for (int j = 0; j < intOidArray.length; j++) {
            uniqueOid += intOidArray[j];
            if (j < intOidArray.length - 1) {
                uniqueOid += ".";
            }
        }

        return uniqueOid;
    }

    private static int[] getTableEntryIndexValue(String value) {
        // Index layout is the length followed by each char code, for example "ab" becomes 2.97.98.
        int length = value.length();
        int[] index = new int[length + 1];
        // MIB ENTRY INDEX(Request IOD,SOM)
        int j = 0;
        index[j++] = length;
        for (int k = 0; k < length; k++) {
            index[j++] = (int) value.charAt(k);
        }

        return index;
    }

    /**
     * MD5 이용하지 않고 container name 과 mbean name 을 이용하여 oid 생성
     * 조각오id.조각oid
     *
     * @param objName
     * @return
     */
    public static String getShortSnmpOidByObjectName(ObjectName objName) {
        String objectName = objName.getCanonicalName();

        // container name 즉 mserver name
        String containerName = getContainerName(objName);

        // This OID is two four-part groups; hashCode collisions can map different names to the
        // same OID.
        String oidFromContainerName = getOid(containerName);
        String oidFromObjectName = getOid(objectName);

        return oidFromContainerName + "." + oidFromObjectName;
    }

    private static String getOid(String string) {
        // int 크기는 4 * 8 =32
        int source = string.hashCode();
        byte[] src = new byte[4];
        // writeInt
        NetUtil.writeInt(src, 0, source, true);

        StringBuffer sb = new StringBuffer();
        String temp = null;
        int id = 0;
        for (int i = 0; i < 4; i++) {
            // Adding 128 shifts each signed byte from -128..127 into 0..255, for example -1
            // becomes 127.
            id = (src[i] + 128);
            temp = Integer.toString(id);
            sb.append(temp);
            if (i < 3) {
                sb.append(".");
            }
        }

        return sb.toString();
    }

    private static String getContainerName(ObjectName objName) {
        String containerName = objName.getKeyProperty("JMXManager");
        if (containerName == null) {
            // When there is no JMXManager key, the literal "null" is hashed so the OID is still
            // built.
            return "null";
        } else {
            return containerName;
        }
    }
}
