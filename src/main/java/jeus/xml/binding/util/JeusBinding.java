/*
 * Turns binding objects into a DOM tree by reflection. Each public accessor whose name starts with
 * "get" or "is" becomes a child element when its matching "isSet" accessor returns true, and the
 * element is named by splitting the camel-case property into lower-case hyphenated words. Nested
 * binding values recurse, lists give one element per item, and any other value becomes a text
 * element. Each element built for a nested object is stored in the caller's bindingMap against
 * that object, so DOM nodes can be traced back to bindings. Instances also carry a lazily built
 * info map and a list of XPathComment objects, which cloneType copies to another instance.
 */
package jeus.xml.binding.util;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeus.util.ReflectionUtils;
import jeus.xml.util.DomProcessor;
import jeus.xml.util.XPathComment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class JeusBinding implements Serializable {
    /**
     * Stays null until getInfoMap is first called; cloneType reads the field directly, so a map
     * that was never requested is not copied.
     */
    private HashMap infoMap;
    private ArrayList comments;

    public HashMap getInfoMap() {
        if (infoMap == null) {
            // The second null check inside the lock keeps two threads that both saw null from each
            // creating a map; only the first thread to enter assigns one.
            synchronized (this) {
                if (infoMap == null) {
                    infoMap = new HashMap();
                }
            }
        }
        return infoMap;
    }

    public ArrayList getComments() {
        if (comments == null) {
            synchronized (this) {
                if (comments == null) {
                    comments = new ArrayList();
                }
            }
        }
        return comments;
    }

    /**
     * The name goes through JavaNamer.convert(name, true) before the hook is asked; on this class
     * the hook returns null, so the result is null for any name.
     */
    public String getElementId(String name) {
        return _getElementId(JavaNamer.convert(name, true));
    }

    protected String _getElementId(String name) {
        return null; //default
    }

    public String getRootName(String className) {
        return null;
    }

    /**
     * The info map is replaced on the target by a shallow HashMap clone, but comments are appended
     * to the target's existing list as per-item copies, so comments the target already had are
     * kept.
     */
    public void cloneType(JeusBinding obj) {
        if (infoMap != null) {
            obj.infoMap = (HashMap) infoMap.clone();
        }
        if (comments != null) {
            ArrayList objComments = obj.getComments();
            for (int i = 0; i < comments.size(); i++) {
                objComments.add(((XPathComment) comments.get(i)).copy());
            }
        }
    }

    /**
     * The root element name comes from the runtime class, and the root element is also recorded in
     * bindingMap, just like nested elements.
     */
    public static Document createDocument(JeusBinding object, HashMap bindingMap) {
        String elementName = getNameFromClass(object.getClass());
        Document doc = DomProcessor.createEmptyDocument();
        Element e = object.createElement(doc, elementName, bindingMap);
        bindingMap.put(e, object);
        doc.appendChild(e);

        return doc;
    }

    public Element createElement(Document doc, String elementName, HashMap bindingMap) {
        Element element = doc.createElement(elementName);
        Method[] methodArray = getClass().getMethods();
        for (int i = 0; i < methodArray.length; i++) {
            Method m = methodArray[i];
            // Bookkeeping accessors and the isSet/unset pairs are filtered out so they never
            // become elements; the filter checks only names and public access, not parameters.
            if (Modifier.isPublic(m.getModifiers()) &&
                    (m.getName().startsWith("is") || m.getName().startsWith("get")) &&
                    !m.getName().startsWith("isSet") &&
                    !m.getName().startsWith("unset") &&
                    !m.getName().equals("getInfoMap") &&
                    !m.getName().equals("getClass") &&
                    !m.getName().equals("getPrimaryInterface") &&
                    !m.getName().equals("getComments") &&
                    !m.getName().equals("getElementId")) {
                String methodName = m.getName();
                String name1 = null; //without "is", "get"
                if (methodName.startsWith("get")) {
                    // Strips the prefix, e.g. "getServerUrl" gives "ServerUrl", which getName
                    // turns into "server-url"; "isEnabled" gives "Enabled" and then "enabled".
                    name1 = methodName.substring(3);
                } else {
                    name1 = methodName.substring(2);
                }
                String name = getName(name1);
                try {
                    // The presence check is built from the stripped name, e.g. "isSetServerUrl".
                    // Any exception here or below, including a null result from this call or a
                    // null getter value reaching toString, is caught and that property is skipped;
                    // list items appended before a failure stay in the tree.
                    Boolean isSet = (Boolean) ReflectionUtils.invokeMethod(this, "isSet" + name1, null);
                    if (isSet.booleanValue()) {
                        Object result = ReflectionUtils.invokeMethod(this, methodName, null);

                        if (result instanceof JeusBinding) {
                            JeusBinding child = (JeusBinding) result;
                            // A nested binding builds its own subtree under the property's element
                            // name and is recorded in bindingMap against its new element.
                            Element childElement = child.createElement(doc, name, bindingMap);
                            bindingMap.put(childElement, child);
                            element.appendChild(childElement);
                        } else if (result instanceof List) {
                            List childList = (List) result;
                            boolean isClassElementName = false;
                            // A property name with "-or-" after its first character marks a list
                            // of mixed types, so each binding item is named after its own class
                            // rather than the property.
                            if (name.indexOf("-or-") > 0) {
                                isClassElementName = true;
                            }
                            for (int k = 0; k < childList.size(); k++) {
                                Object child = childList.get(k);
                                if (child instanceof JeusBinding) {
                                    JeusBinding child1 = (JeusBinding) child;
                                    if (isClassElementName) {
                                        // This overwrites name, so any later plain item in the
                                        // same list uses the last class-derived name.
                                        name = getNameFromClass(child1.getClass());
                                    }
                                    Element childElement = child1.createElement(doc, name, bindingMap);
                                    bindingMap.put(childElement, child1);
                                    element.appendChild(childElement);
                                } else {
                                    element.appendChild(createElement(doc, name, child.toString()));
                                }
                            }
                        } else {
                            element.appendChild(createElement(doc, name, result.toString()));
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
        return element;
    }

    /**
     * Walks the given object instead of this instance, with the same filtering and isSet rules. It
     * recurses through this same method for JeusBindingInterface values and, for "-or-" lists,
     * names items with getElementNameFromClass, which strips "Type" rather than "Impl".
     */
    public Element createElement(Document doc, String elementName, HashMap bindingMap, Object object) {
        Element element = doc.createElement(elementName);
        Method[] methodArray = (object.getClass()).getMethods();
        for (int i = 0; i < methodArray.length; i++) {
            Method m = methodArray[i];
            if (Modifier.isPublic(m.getModifiers()) &&
                    (m.getName().startsWith("is") || m.getName().startsWith("get")) &&
                    !m.getName().startsWith("isSet") &&
                    !m.getName().startsWith("unset") &&
                    !m.getName().equals("getInfoMap") &&
                    !m.getName().equals("getClass") &&
                    !m.getName().equals("getPrimaryInterface") &&
                    !m.getName().equals("getComments") &&
                    !m.getName().equals("getElementId")) {
                String methodName = m.getName();
                String name1 = null; //without "is", "get"
                if (methodName.startsWith("get")) {
                    name1 = methodName.substring(3);
                } else {
                    name1 = methodName.substring(2);
                }
                String name = getName(name1);
                try {
                    Boolean isSet = (Boolean) ReflectionUtils.invokeMethod(object, "isSet" + name1, null);
                    if (isSet.booleanValue()) {
                        Object result = ReflectionUtils.invokeMethod(object, methodName, null);

                        if (result instanceof JeusBindingInterface) {
                            JeusBindingInterface child = (JeusBindingInterface) result;
                            Element childElement = createElement(doc, name, bindingMap, child);
                            bindingMap.put(childElement, child);
                            element.appendChild(childElement);
                        } else if (result instanceof List) {
                            List childList = (List) result;
                            boolean isClassElementName = false;
                            if (name.indexOf("-or-") > 0) {
                                isClassElementName = true;
                            }
                            for (int k = 0; k < childList.size(); k++) {
                                Object child = childList.get(k);
                                if (child instanceof JeusBindingInterface) {
                                    JeusBindingInterface child1 = (JeusBindingInterface) child;
                                    if (isClassElementName) {
                                        name = getElementNameFromClass(child1.getClass());
                                    }
                                    Element childElement = createElement(doc, name, bindingMap, child1);
                                    bindingMap.put(childElement, child1);
                                    element.appendChild(childElement);
                                } else {
                                    element.appendChild(createElement(doc, name, child.toString()));
                                }
                            }
                        } else {
                            element.appendChild(createElement(doc, name, result.toString()));
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
        return element;
    }

    /**
     * Example: "a.b.Outer$FooBarImpl" becomes "Outer$FooBarImpl" after the last '.', then
     * "FooBarImpl" after the last '$', then "FooBar" without "Impl", then "fooBar", and getName
     * finally gives "foo-bar".
     */
    public static String getNameFromClass(Class c) {
        String name = c.getName();
        int index = name.lastIndexOf('.');
        if (index >= 0) name = name.substring(index + 1);

        index = name.lastIndexOf('$');
        if (index >= 0) name = name.substring(index + 1);

        if (name.endsWith("Impl"))
            name = name.substring(0, name.length() - 4);

        name = Character.toLowerCase(name.charAt(0)) + name.substring(1);

        return getName(name);
    }

    /**
     * Same steps as getNameFromClass but drops a "Type" suffix, e.g. "WsdlPublishType" becomes
     * "wsdl-publish".
     */
    public static String getElementNameFromClass(Class c) {
        String name = c.getName();
        int index = name.lastIndexOf('.');
        if (index >= 0) name = name.substring(index + 1);

        index = name.lastIndexOf('$');
        if (index >= 0) name = name.substring(index + 1);

        if (name.endsWith("Type"))
            name = name.substring(0, name.length() - 4);

        name = Character.toLowerCase(name.charAt(0)) + name.substring(1);

        return getName(name);
    }

    /**
     * Each upper-case letter is lower-cased and, unless it is the first character, preceded by
     * '-'. Runs of capitals are split letter by letter, e.g. "URLPattern" becomes "u-r-l-pattern".
     */
    private static String getName(String name) {
        char[] chars = name.toCharArray();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            if (Character.isUpperCase(chars[i])) {
                if (i > 0) buf.append("-");
                buf.append(Character.toLowerCase(chars[i]));
            } else {
                buf.append(chars[i]);
            }
        }
        return buf.toString();
    }

    /**
     * Builds a leaf element holding exactly one text node with the value.
     */
    private Element createElement(Document doc, String elementName, String value) {
        Element element = doc.createElement(elementName);
        Text text = doc.createTextNode(value);
        element.appendChild(text);
        return element;
    }
}
