package jeus.server.config.util;

import java.util.Collection;
import java.util.List;

import jeus.server.config.Utils;

/**
 * Removes the elements of a configuration tree that hold nothing: a binding object whose
 * properties are all null or empty is set to null in its parent, from the leaves up, so that an
 * element created only to reach a child that was then removed does not count as a change.
 */
public class EmptyElementCleaner {

    /**
     * Cleans the properties below the object; the object itself stays even when it ends up empty.
     */
    public void clean(Object object, String query) {
        if (object == null) {
            return;
        }
        // Children are cleaned before they are checked, so emptiness spreads from the leaves up.
        for (String prop : Utils.getProps(object.getClass())) {
            Object child = Utils.read(object, prop);
            // List elements are cleaned but never removed, even when they end up empty.
            if (child instanceof List) {
                for (Object element : (List<?>) child) {
                    clean(element, Utils.getQuery(query, prop));
                }
            } else if (child != null && !Utils.getProps(child.getClass()).isEmpty()) {
                clean(child, Utils.getQuery(query, prop));
                if (isEmpty(child)) {
                    try {
                        // Clears the property through its setter.
                        Utils.delete(object, prop);
                    } catch (IllegalArgumentException e) {
                        // a property without a setter is left as it is
                    }
                }
            }
        }
    }

    /**
     * A null property or an empty collection counts as nothing. Any other value, even an empty
     * string, counts as content.
     */
    boolean isEmpty(Object object) {
        for (String prop : Utils.getProps(object.getClass())) {
            Object child = Utils.read(object, prop);
            if (child == null) {
                continue;
            }
            // Checked before getProps, since a JDK collection has no properties and would
            // otherwise count as content.
            if (child instanceof Collection) {
                if (!((Collection<?>) child).isEmpty()) {
                    return false;
                }
                continue;
            }
            if (Utils.getProps(child.getClass()).isEmpty() || !isEmpty(child)) {
                return false;
            }
        }
        return true;
    }
}
