package jeus.xml.binding.util;

import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.bind.JAXBException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Members every JAXB binding class of the configuration and descriptor files carries beside its
 * properties: filling and cleaning the schema defaults, the info map and comments kept in a
 * {@link JeusBinding}, element ids and the DOM rendering.
 */
public interface JeusBindingInterface {

    /**
     * Sets every unset property that has a schema default to that default, and fills the nested
     * binding objects the same way. The filled properties are remembered, so cleanDefault can
     * take them out again.
     */
    void fillDefault() throws JAXBException;

    /**
     * Resets the properties that fillDefault filled, here and in the nested binding objects.
     */
    void cleanDefault();

    /**
     * Returns a deep copy of this object, the record of filled defaults included.
     */
    Object cloneType() throws JAXBException;

    HashMap getInfoMap();

    ArrayList getComments();

    JeusBinding getJeusBinding();

    /**
     * Returns the id of the element with the given name, or null when it has none.
     */
    String getElementId(String elementName);

    String getRootName(String name);

    Element createElement(Document doc, String tagName, HashMap bindingMap);
}
