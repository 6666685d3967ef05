package jeus.xml.binding.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlTransient;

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

    /**
     * The equality of binding objects that the configuration compares: the same class and equal
     * bound properties, an empty list counting as an unset one. The record of filled defaults and
     * the comments take no part.
     */
    static boolean valueEquals(Object self, Object other) {
        if (self == other) {
            return true;
        }
        // The classes must match exactly, so a subclass instance never equals an instance of its
        // parent class.
        if (other == null || self.getClass() != other.getClass()) {
            return false;
        }
        for (Field field : boundFields(self.getClass())) {
            if (!Objects.equals(boundValue(field, self), boundValue(field, other))) {
                return false;
            }
        }
        return true;
    }

    static int valueHashCode(Object self) {
        // Starting from the class name makes objects of different classes with equal values hash
        // apart.
        int hash = self.getClass().getName().hashCode();
        for (Field field : boundFields(self.getClass())) {
            // Matches valueEquals: an empty collection is treated as null, which hashes to 0.
            hash = 31 * hash + Objects.hashCode(boundValue(field, self));
        }
        return hash;
    }

    private static Object boundValue(Field field, Object object) {
        try {
            Object value = field.get(object);
            // An empty list and an unset one both count as null. They compare equal and hash the
            // same.
            return value instanceof Collection && ((Collection<?>) value).isEmpty() ? null : value;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> boundFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        // Walks up the superclasses, so inherited bound fields take part too.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // A field is skipped when it is static, transient, synthetic, named with a leading
                // underscore, or marked XmlTransient. A new bookkeeping field must follow one of
                // these rules, or it will start to affect equality.
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                        && !field.getName().startsWith("_") && !field.isAnnotationPresent(XmlTransient.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
