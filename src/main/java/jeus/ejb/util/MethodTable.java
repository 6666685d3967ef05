package jeus.ejb.util;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class stores  method signatures and the arbitrary attributes associated with the methods.
 *
 */
public class MethodTable implements Serializable {

    private static final long serialVersionUID = 60L;

    /**
     * The Map saves pair of String(signature) and value
     */
    protected Map<String, Object> methodAttrMap = new HashMap<String, Object>();

    /**
     * Constructor
     */
    public MethodTable() { }

    /**
     * Add method and attribute.
     *
     * @param methodName             String representation of method
     * @param methodParams           method parameters
     * @param attribute              attribute added
     * */
    public void add(String methodName, Class[] methodParams, Object attribute)
    {
        // The key is method(type,...), built from the parameter class names. A null methodParams
        // gives method(*) and a null methodName gives *, so this overload can also register
        // wildcard entries.
        String methodParamsString = makeKey(methodName, methodParams);

        methodAttrMap.put(methodParamsString, attribute);
    }


    /**
     * Add method and attribute.Used for copy.
     *
     * @param metohdString           string value of the method
     * @param attribute              attribute added
     * */
    public void add(String metohdString, Object attribute)
    {
        // The string is stored verbatim. It must already be in makeKey format, or getValue's
        // lookups will not match it.
        methodAttrMap.put(metohdString, attribute);
    }


    /**
     * To find out the value that is associated with the matched signature, matching is done along the given priority<br>
     * Priority 1. findout method. map.get(methodSignature)<br>
     * Priority 2. findout method and all method overloading.  map.get(methodName(*))<br>
     * Priority 3. findout all methods. map.get(*) <br>
     *
     * @param m                       the method to look up
     * @return object that is associated with the method signature stored in the table
     */
    public Object getValue(Method m) {

        Object attr;
        String methodParamsString;

        // Priority 1. findout method. map.get(methodSignature)
        methodParamsString = makeKey(m.getName(), m.getParameterTypes());
        // Lookup order runs from the exact signature, to method(*), to *. A null attribute is
        // indistinguishable from no entry and falls through to the wildcards.
        attr = methodAttrMap.get(methodParamsString);
        if(attr != null)
        return attr;

        // Priority 2. findout all method of the target object. map.get(methodName(*))
        methodParamsString = makeKey(m.getName(), null);
        attr = methodAttrMap.get(methodParamsString);
        if(attr != null)
        return attr;

        // Priority 3. findout all methods. map.get(*)
        methodParamsString = makeKey(null, null);
        attr = methodAttrMap.get(methodParamsString);
        if(attr != null)
            return attr;

        // returns null if not registered or not found
        return null;
    }

    /**
     * To find out the value that is associated with the matched signature, matching is done along the given priority<br>
     * Priority 1. findout method. map.get(methodSignature)<br>
     * Priority 2. findout method and all method overloading.  map.get(methodName(*))<br>
     * Priority 3. findout all methods. map.get(*) <br>
     *
     * @param methodSig           the method signature in the key format of this table
     * @return object that is associated with the method signature stored in the table
     */
    public Object getValue(String methodSig) {

        Object attr;
        String methodParamsString;

        // Priority 1. findout method. map.get(methodSignature)
        attr = methodAttrMap.get(methodSig);
        if(attr != null)
            return attr;

        // Priority 2. findout all method of the target object. map.get(methodName(*))
        int paramBegin = methodSig.indexOf('(');
        if(paramBegin > -1) {
            methodParamsString = makeKey(methodSig.substring(0, paramBegin), null);
            attr = methodAttrMap.get(methodParamsString);
            if(attr != null)
                return attr;
        }
        // Priority 3. findout all methods. map.get(*)
        methodParamsString = makeKey(null, null);
        attr = methodAttrMap.get(methodParamsString);
        if(attr != null)
            return attr;

        // returns null if not registered or not found
        return null;
    }


    /* *
     * Returns method signatures of all method stored in the table.
     *
     * @return set of all methods that the table contains
     */
    public Set keySet() {
        return methodAttrMap.keySet();
    }


    /**
     * Removes method and the attribute.
     *
     * @param methodName             String representation of method
     * @param methodParams           method parameters
     */
    public void remove(String methodName, Class[] methodParams)
    {
        String paramsString = makeKey(methodName, methodParams);

        Set<String> keys= methodAttrMap.keySet();

        if(keys != null)
        {
            Iterator it = keys.iterator();
            String key;

            while(it.hasNext())
            {
                key = (String)it.next();

                // Only an exact key match is removed. Wildcard entries are removed only when they
                // are named explicitly, for example with null params.
                if(key.equals(paramsString))
                    it.remove();
            }
        }
    }

    /**
     * Removes  method and matching signatures.<br>
     *  if methodName is found in string representation of method, it is removed.
     *
     * @param methodName  String representation of method
     */
    public void remove(String methodName)
    {
        Set<String> keys = methodAttrMap.keySet();

        if(keys != null)
        {
            Iterator it = keys.iterator();
            String key;

            // Appending "(" keeps "get" from matching "getAll(...)". Because indexOf is a
            // substring test, a key such as "doget(" would still match "get".
            methodName = methodName +"(";

            while(it.hasNext())
            {
                key = (String) it.next();

                if(key.indexOf(methodName) > -1)
                    it.remove();
            }

        }
    }

     /**
     * Removes all entries of the table
     */
    public void clear()
    {
        if(methodAttrMap.size()>0)
            methodAttrMap.clear();
    }

    /**
     * Builds the key under which a method is registered.<br>
     * ex) key patterns <br>
     * method(type,...) - a method with the given parameter types. <br>
     * method(*) - all overloadings of a method.<br>
     * * - all methods.<br>
     *
     * @param methodName              String representation of method
     * @param methodParams            method parameters
     * @return matching string
     */
    private String makeKey(String methodName, Class[] methodParams)
    {
        StringBuffer buf = new StringBuffer();

        if(methodName == null)
            buf.append("*");
        else
        {
            buf.append(methodName);
            buf.append("(");

            if(methodParams == null)
                buf.append("*");
            else
            {
                for(int i =0; i <methodParams.length; i++)
                {
                    if(i >0)
                        buf.append(",");

                    // Class.getName() is used, so arrays appear in JVM form (e.g.
                    // "[Ljava.lang.String;"). Keys must be built the same way on both sides.
                    buf.append(methodParams[i].getName());
                }
            }
            buf.append(")");
        }
        return buf.toString();
    }


    /**
     * Returns the number of methods stored in the table
     *
     * @return number of methods stored in the table
     */
    public int size()
    {
        return methodAttrMap.size();
    }

    /**
     * Checks whether there is method  stored in table
     *
     * @return if MethodTable is empty, return true
     */
    public boolean isEmpty()
    {
        return methodAttrMap.isEmpty();
    }


    /**
     *
     * @returns hash表的内容
     */
    @Override
    public String toString()
    {
        return methodAttrMap.toString();
    }

    /**
     * Combines methodTable and the table to be input.<br>
     * Only registered in the table will be updated<br>
     *
     * @param table                  Table to merge.
     */
    public void merge(MethodTable table)
    {
        // NOTE:  It must be performed based on methodAttrMap.
        Map.Entry<String, Object> entry;
        String key;
        Object value;

        // Only keys that already exist in this table are updated. Entries present only in the
        // given table are never added. Each value is resolved with the other table's wildcard
        // fallback, so a "*" there can overwrite every key here. put on an existing key does not
        // change the map's structure, so iterating is fine.
        for(Map.Entry<String, Object> m: methodAttrMap.entrySet()){
            entry = m;
            key = entry.getKey();
            value = table.getValue(key);

            if(table.getValue(key)!= null)
                this.add(key, value);
        }
    }

}
