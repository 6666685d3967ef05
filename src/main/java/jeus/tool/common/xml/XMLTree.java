package jeus.tool.common.xml;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One XML element: a name, a trimmed text value, an attribute table and an ordered list of child
 * XMLTree elements, plus display and node/engine fields that clone does not copy.
 */
public class XMLTree implements Cloneable {
    private String name = null;
    private String value = null;

    private String publicID = null;
    private String systemID = null;

    private Hashtable attributes = new Hashtable();
    private Vector elements = new Vector();

    /**
     * information for display
     */
    private String[] displayValue = null;
    private String displayDelim = " ";
    private boolean addXMLNameToDisplayName = false;
    public final String ADD_XML_NAME_PREFIX = "::XMLNAME::";

    /**
     * XMLTree corresponds to JEUS component node
     * if nodeName is null then this is subtree
     */
    private String nodeName = null;
    private String engineContainerName = null;
    private String engineName = null;

    public XMLTree() {
    }

    public XMLTree(String name) {
        setName(name);
    }

    public XMLTree(String name, String value) {
        setName(name);
        setValue(value);
    }

    /**
     * 이 element의 tag name을 반환한다.
     */
    public String getName() {
        return name;
    }

    /**
     * 이 element의 tag name을 지정한다.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Deep-copies name, value, IDs and the child elements recursively, but the attribute table is
     * a shallow Hashtable clone, so mutable attribute values stay shared. Display settings and
     * node, engine container and engine names are not carried over. A null name makes new String
     * throw, which is caught here, so clone returns null.
     */
    public Object clone() {
        // do not clone transient info
        XMLTree newTree;
        try {
            newTree = new XMLTree();
            newTree.setName(new String(name));
            if (value != null)
                newTree.setValue(new String(value));
            if (publicID != null)
                newTree.setPublicID(new String(publicID));
            if (systemID != null)
                newTree.setSystemID(new String(systemID));
            newTree.setAttributes((Hashtable) attributes.clone());

            Vector v = new Vector();

            XMLTree eachTree;
            Enumeration enum1 = elements.elements();
            while (enum1.hasMoreElements()) {
                eachTree = (XMLTree) enum1.nextElement();
                v.add(eachTree.clone());
            }
            newTree.setElements(v);
            return newTree;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 이 XML Tree 에서 사용되는 Public ID를 반환한다.
     */
    public String getPublicID() {
        return publicID;
    }

    /**
     * 이 XML Tree 에서 사용되는 Public ID를 지정한다.
     * @param publicID public ID
     */
    public void setPublicID(String publicID) {
        this.publicID = publicID;
    }

    /**
     * 이 XML Tree 에서 사용되는 System ID를 반환한다.
     */
    public String getSystemID() {
        return systemID;
    }

    /**
     * 이 XML Tree 에서 사용되는 System ID를 지정한다.
     * @param systemID System ID
     */
    public void setSystemID(String systemID) {
        this.systemID = systemID;
    }

    /**
     * 이 element의 tag value를 반환한다.
     */
    public String getValue() {
        return value;
    }

    /**
     * 이 element의 tag value를 지정한다.
     */
    public void setValue(String value) {
        // Values are stored trimmed, so "  a " becomes "a"; a value read back is never padded.
        if (value != null)
            this.value = value.trim();
        else
            this.value = value;
    }

    /**
     * 이 element의 tag value에 값을 부가한다.
     */
    public void appendValue(String _value) {
        // Each appended piece is trimmed before joining, so "ab " plus " cd" gives "abcd" and
        // inner whitespace across pieces is lost. A null argument throws NullPointerException.
        if (value != null)
            value += _value.trim();
        else
            value = _value.trim();
    }

    /**
     * <code>key</code>와 대응되는 속성(attribute)을 반환한다.
     */
    public Object getAttribute(Object key) {
        if (key == null)
            throw new NullPointerException("getAttribute(key)");

        return attributes.get(key);
    }

    /**
     * <code>key</code>와 대응되는 속성이 없을 경우
     * 그 속성에 대한 기본값(<code>defaultValue</code>)을 반환한다.
     */
    public String getAttributeDefault(String keyVal, String defaultValue) {
        Object key = keyVal;
        if (key == null)
            throw new NullPointerException("getAttribute(key)");

        // Assumes the stored value is a String; a non-String attribute added through addAttribute
        // makes this cast fail.
        String val = (String) attributes.get(key);
        if (val == null)
            val = defaultValue;
        return val;
    }

    /**
     * 이 element에 key-value의 쌍으로 속성(attribute)을 부가한다.
     * @param key 속성의 키(key)
     * @param value 속성의 값(value)
     */
    public void addAttribute(Object key, Object value) {
        // Null keys and values are dropped silently because Hashtable rejects null with an
        // exception.
        if (key == null)
            return;

        if (value == null)
            return;

        attributes.put(key, value);
    }


    /**
     * 이 element에 key-value의 쌍으로 속성(attribute)을 부가한다.
     * @param key 속성의 키(key)
     * @param value 속성의 값(value)
     * @param defaultValue 속성의 기본값(default value); value의 값이 지정되지 않았을 때,
     * 즉 value가 null이거나 space일 때의 값; 예: 그것의 값이 ""인 경우는 fistValue가
     * defaultValue와 같으면 add하지 않는다.
     */
    public void addAttributeDefault(String key, String value, String defaultValue) {
        if (key == null)
            return;

        if (value == null)
            return;

        // Blank values and values equal to the default are left out, so only non-default
        // attributes end up in the table.
        if (value.trim().equals(""))
            return;

        if (value.equals(defaultValue))
            return;

        attributes.put(key, value);
    }

    /**
     * value가 null이거나 space일 경우에 addAttribute 함수에 넘겨주지 않는다.
     */
    public void addStrictAttribute(String key, String value) {
        if (value == null|| value.trim().equals(""))
            return ;

        Object keyValue = key;
        Object objValue = value;
        addAttribute(keyValue, objValue);
    }

    /**
     * <code>key</code>에 해당하는 속성(attribute)을 제거한다.
     * @param key 속성의 키(key)
     */
    public void removeAttribute(Object key) {
        if (key == null)
            return;

        attributes.remove(key);
    }

    /**
     * 이 element에 부가된 속성(attribute)의 정보(키, 값)를 반환한다.
     */
    public Enumeration attributes() {
        return attributes.keys();
    }

    /**
     * Returns the live table, not a copy; changes made by the caller alter this element.
     */
    public Hashtable getAttributes() {
        return attributes;
    }

    public void setAttributes(Hashtable value) {
        this.attributes = value;
    }

    /**
     * 이 element의 하부에 새로운 element를 추가한다.
     * 추가되는 새로운 element는 이 element의 마지막 자식이 된다.
     * @param value 하부에 추가될 새로운 element (XMLTree)
     */
    public void addElement(Object value) {
        // Null children are ignored, but addElements does not filter nulls, and a null child later
        // breaks getElements(key) and toString.
        if (value == null)
            return;
        elements.addElement(value);
    }

    /**
     * 이 element의 하부에 새로운 element들을 추가한다.
     * 추가되는 새로운 element들은 이 element의 마지막 자식들이 된다.
     * @param values 하부에 추가될 새로운 element들의 Vector (Vector of XMLTree)
     */
    public void addElements(Vector values) {
        if (values == null)
            return;

        for (int i = 0; i < values.size(); i++) {
            Object val = values.get(i);
            elements.addElement(val);
        }
    }

    /**
     * 이 element의 하부에 있는 element를 제거한다.
     * @param value 하부에서 제거될 element (XMLTree)
     */
    public void removeElement(Object value) {
        if (value == null)
            return;
        elements.removeElement(value);
    }

    /**
     * 이 element의 하부에 있는 모든 element들을 반환한다.
     */
    public Enumeration elements() {
        return elements.elements();
    }

    /**
     * 이 element의 하부에 있는 자식 element들중 이름이 <code>key</code>인
     * 첫번째 element를 반환한다.
     */
    public XMLTree getFirstElement(Object key) {
        // Filters the children twice; each call builds a new Vector.
        if (getElements(key).size() > 0)
            return (XMLTree) getElements(key).elementAt(0);
        else
            return null;
    }

    /**
     * 이 element의 하부에 있는 자식 element들중 이름이 <code>key</code>인
     * 모든 element들을 반환한다.
     */
    public Enumeration elements(Object key) {
        return getElements(key).elements();
    }

    /**
     * 이 element의 하부에 있는 모든 element들을 vector로 반환한다.
     * @return Vector
     */
    public Vector getElements() {
        // Returns the live child list; changes made by the caller alter this tree.
        return elements;
    }

    /**
     * 이 element의 하부의 모든 element들을 vector를 지정한다.
     * @param value XMLTree의 Vector
     */
    public void setElements(Vector value) {
        elements = value;
    }

    /**
     * 이 element의 하부에 있는 자식 element들중 이름이 <code>key</code>인
     * 모든 element들을 vector로 반환한다.
     * @return Vector
     */
    public Vector getElement(String key) {
        Object objKey = key;
        return getElements(objKey);
    }

    /**
     * 이 element의 하부에 있는 자식 element들중 이름이 <code>key</code>인
     * 모든 element들을 vector로 반환한다.
     * @return Vector
     */
    public Vector getElements(Object key) {
        // Only direct children are matched, in document order, and each child must have a non-null
        // name. An empty Vector is returned when none match, never null.
        XMLTree element;
        Vector v = new Vector();
        Enumeration e = getElements().elements();
        while (e.hasMoreElements()) {
            element = (XMLTree) e.nextElement();
            if (element.getName().equals(key)) {
                v.addElement(element);
            }
        }
        return v;
    }

    /**
     * 이 element의 모든 자식인 element를 자식의 이름별로 hash table에 담을 수 있도록
     * vector들을 반환한다.
     * @return Hashtable
     */
    public Hashtable getElementMappingTable() {
        Hashtable nameList = new Hashtable();
        XMLTree element;
        String elementName;
        Enumeration enum1 = elements();
        while (enum1.hasMoreElements()) {
            element = (XMLTree) enum1.nextElement();
            elementName = element.getName();
            // Each distinct child name is mapped once to all children with that name, so
            // duplicates do not rescan.
            if (!nameList.containsKey(elementName))
                nameList.put(elementName, getElements(elementName));
        }
        return nameList;
    }

    /**
     * 이 element의 하부에 있는 자식 element들의 갯수를 반환한다.
     */
    public int getElementCount() {
        return elements.size();
    }

    /**
     * 이 element의 속성(attribute)들의 개수를 반환한다.
     */
    public int getAttributeCount() {
        return attributes.size();
    }

    /**
     * 속성(attribute)과 하부의 element들을 모두 제거한다.
     */
    public void clear() {
        attributes.clear();
        elements.removeAllElements();
    }

    /**
     * element를 debugging하기 위한 것
     */
    public String toDebug() {
        StringBuffer str = new StringBuffer();

        str.append("[" + name + " : " + value + "]\n");
        str.append("elements : ");

        XMLTree oneTree;
        for (int i = 0; i < elements.size(); i++) {
            oneTree = (XMLTree) elements.get(i);
            str.append(oneTree.toDebug());
        }
        return str.toString();
    }

    public String toString() {
        // 디스플레이 값을 지정해준 경우
        if (displayValue != null && displayValue.length != 0) {
            StringBuffer s2 = new StringBuffer();

            if (addXMLNameToDisplayName && name != null) {
                s2.append("( " + name + " ) ");
            }
            for (int i = 0; i < displayValue.length; i++) {
                if (i != 0) {
                    if (displayDelim == null || displayDelim.trim().equals(""))
                        s2.append("_");
                    else
                        s2.append(displayDelim);
                }
                s2.append(displayValue[i]);
            }
            return s2.toString();
        }

        StringBuffer stb = new StringBuffer();
        stb.append(name);

        // Falls back to the first child's value and then to the first grandchild's value, so
        // "ejb:Foo" can come from nested text when this element has none.
        if (value != null && !value.trim().equals("")) {
            stb.append(":" + value);
        }

        else if (elements != null && elements.size() > 0) {
            XMLTree firstElement = (XMLTree) elements.elementAt(0);
            String firstValue = firstElement.getValue();

            if (firstValue != null && !firstValue.trim().equals("")) {
                stb.append(":" + firstValue);
            }

            else if (firstElement.getElements() != null && firstElement.getElements().size() > 0) {
                Vector subElements = firstElement.getElements();
                XMLTree firstSubElement = (XMLTree) subElements.elementAt(0);
                String firstSubValue = firstSubElement.getValue();
                if (firstSubValue != null && !firstSubValue.trim().equals("")) {
                    stb.append(":" + firstSubValue);
                }
            }
        }

        return stb.toString();
    }



    // display에 필요한 item name을 지정한다.
    // 항목명은 " "나 ":"로 연결해서 지정한다. 지정된 항목이 없을 경우는 elements를 default로 해서 검색.
    // attribute나 element는 자동 분석.
    // 일반적인 것은 원래 이름을 넣어주나 display값에 XMLNAME을 추가할 경우는 의미가 달라짐

    public void setDisplayItemName(String itemName) {
        if (itemName == null)
            return;

        // Builds a label from the first method's ejb-name and method-name plus the
        // trans-attribute, for example "Foo:create(Required)". Either name part becomes "null"
        // when missing.
        if (itemName.equals("container-transaction")) {
            displayValue = new String[1];
            Vector methodList = getElements("method");
            if (methodList == null || methodList.size() == 0) {
                displayValue[0] = "container-transaction";
                return;
            }

            XMLTree firstMethod = (XMLTree) methodList.get(0);
            String firstMethodEJBName = XMLUtil.getSubtreeValue(firstMethod, "ejb-name");
            String firstMethodMethodName = XMLUtil.getSubtreeValue(firstMethod, "method-name");
            String methodString = firstMethodEJBName + ":" + firstMethodMethodName;

            StringBuffer stb = new StringBuffer();
            stb.append(methodString);

            XMLTree transAttrTree;
            transAttrTree = getFirstElement("trans-attribute");
            if (transAttrTree != null && transAttrTree.getValue() != null)
                stb.append("(" + transAttrTree.getValue() + ")");

            displayValue[0] = stb.toString();
            return;
        }

        else if (itemName.equals("method-permission")) {
            displayValue = new String[1];
            Vector methodList = getElements("method");
            if (methodList == null || methodList.size() == 0) {
                displayValue[0] = "method-permission";
                return;
            }

            XMLTree firstMethod = (XMLTree) methodList.get(0);
            String firstMethodEJBName = XMLUtil.getSubtreeValue(firstMethod, "ejb-name");
            String firstMethodMethodName = XMLUtil.getSubtreeValue(firstMethod, "method-name");
            String methodString = firstMethodEJBName + ":" + firstMethodMethodName;

            StringBuffer stb = new StringBuffer();

            // The first role-name is preferred; when there is none, an unchecked child gives
            // "Foo:bar (unchecked) ". If neither exists, the label is just the method string.
            Vector roleList = getElements("role-name");
            if (roleList == null || roleList.size() == 0) {
                Vector uncheck = getElements("unchecked");
                if (uncheck == null || uncheck.size() == 0) {
                    displayValue[0] = methodString;
                    return;
                }
                stb.append(methodString);
                stb.append(" (unchecked) ");
                displayValue[0] = stb.toString();
                return;
            }

            XMLTree firstRole = (XMLTree) roleList.get(0);
            String roleString = firstRole.getValue();

            stb.append(methodString);
            stb.append(" (" + roleString + ")");
            displayValue[0] = stb.toString();
            return;
        }

        // The prefix is removed before tokenizing, and the flag stays on for later toString calls.
        if (itemName.startsWith(ADD_XML_NAME_PREFIX)) {
            addXMLNameToDisplayName = true;
            itemName = itemName.substring(ADD_XML_NAME_PREFIX.length());
        }

        String delim = " ";
        // A colon at index 0 does not switch the delimiter. Once ":" is chosen, displayDelim stays
        // ":" on later calls.
        if (itemName.indexOf(":") > 0) {
            delim = ":";
            displayDelim = ":";
        }
        // space나 ":"로 delimit해서 display name을 결정한다
        StringTokenizer sToken = new StringTokenizer(itemName, delim);
        ArrayList nameList = new ArrayList();
        while (sToken.hasMoreTokens()) {
            nameList.add(sToken.nextToken());
        }
        displayValue = new String[nameList.size()];

        String foundName;
        for (int k = 0; k < nameList.size(); k++) {
            foundName = (String) nameList.get(k);
            if (attributes.containsKey(foundName)) {
                displayValue[k] = (String) attributes.get(foundName);
            }
            // When an attribute and a child share a name, the child element's value wins.
            XMLTree childTree = getFirstElement(foundName);
            if (childTree != null)
                displayValue[k] = childTree.getValue();
        }

        // 첫번째 display 값을 elements에서 붙일 경우
        if (displayValue[0] == null) {
            String elementName = (String) nameList.get(0);
            XMLTree firstOne = elements.size() > 0 ? (XMLTree) elements.get(0) : null;
            if (firstOne != null)
                displayValue[0] = XMLUtil.getSubtreeValue(firstOne, elementName);
        }
    }

    public void setNodeName(String name) {
        nodeName = name;
    }

    public void setEngineContainerName(String name) {
        engineContainerName = name;
    }

    public void setEngineName(String name) {
        engineName = name;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getEngineContainerName() {
        return engineContainerName;
    }

    public String getEngineName() {
        return engineName;
    }
}
