package jeus.server.config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlTransient;

import jeus.server.config.util.Query;
import jeus.server.config.util.StrTokenizer;

/**
 * Helpers for configuration queries: a query is a dot-separated path of property names over the
 * binding objects of the domain descriptor, where a step "{? id == 'value' }" selects the element
 * of a list whose id property has that value.
 */
public class Utils {
    /**
     * Group 1 is the id property, group 2 the optional quote, which must also close the value, and
     * group 3 the value, matched lazily up to the first closing quote and brace. "{? name == 'a'
     * }" gives name, ', a.
     */
    private static final Pattern CONDITION = Pattern.compile("\\{\\?\\s*(\\w+)\\s*==\\s*([\"']?)(.*?)\\2\\s*\\}");

    /**
     * Shared by all threads; a race only computes a list twice. Entries are never removed, so one
     * list stays for every class ever asked about.
     */
    private static final Map<Class<?>, List<String>> propsCache = Collections.synchronizedMap(new HashMap<Class<?>, List<String>>());

    /**
     * A string of only whitespace counts as no text.
     */
    public static boolean hasText(String text) {
        return text != null && text.trim().length() > 0;
    }

    /**
     * Splits a query on dots, keeping the dots that stand inside quoted values.
     */
    public static String[] split(String query) {
        return split(query, '.');
    }

    public static String[] split(String text, char delimiter) {
        StrTokenizer tokenizer = new StrTokenizer();
        tokenizer.setDelimiter(delimiter);
        tokenizer.reset(text);
        return tokenizer.getTokenArray();
    }

    public static Object read(Object context, String query) {
        return new Query().read(context, query);
    }

    /**
     * Joins a query and a query below it; a null or empty sub-query, or "_this_", gives the query.
     */
    public static String getQuery(String query, String subQuery) {
        if (!hasText(subQuery) || subQuery.equals("_this_")) {
            return query;
        }
        if (!hasText(query)) {
            return subQuery;
        }
        // For example, "servers" and "server" give "servers.server".
        return query + "." + subQuery;
    }

    /**
     * Replaces the values of the conditions in a query by "%s", so that
     * "servers.server.{? name == 'a' }" gives "servers.server.{? name == '%s' }".
     */
    public static String getPatternedQuery(String query) {
        if (query == null) {
            return null;
        }
        Matcher matcher = CONDITION.matcher(query);
        // StringBuffer because Matcher.appendReplacement takes one on older Java versions.
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // Values in double quotes or no quotes also come out single-quoted, so both spellings
            // of a condition give the same pattern.
            matcher.appendReplacement(sb, Matcher.quoteReplacement("{? " + matcher.group(1) + " == '%s' }"));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public static boolean equals(Object o1, Object o2) {
        return compare(o1, o2);
    }

    /**
     * True when both are null or equal; lists are compared element by element.
     */
    public static boolean compare(Object o1, Object o2) {
        // Also covers both being null.
        if (o1 == o2) {
            return true;
        }
        if (o1 == null || o2 == null) {
            return false;
        }
        // Lists are compared by position and recursively, so nested lists work too; other
        // collections fall through to equals.
        if (o1 instanceof List && o2 instanceof List) {
            List<?> l1 = (List<?>) o1;
            List<?> l2 = (List<?>) o2;
            if (l1.size() != l2.size()) {
                return false;
            }
            for (int i = 0; i < l1.size(); i++) {
                if (!compare(l1.get(i), l2.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return Objects.equals(o1, o2);
    }

    /**
     * The property names of a binding class, in declaration order; empty for values such as
     * strings, numbers and enums, which have no properties of their own.
     */
    public static List<String> getProps(Class<?> clazz) {
        // Value types end the recursion of callers that walk the tree by property.
        if (clazz == null || isValueType(clazz)) {
            return Collections.emptyList();
        }

        List<String> props = propsCache.get(clazz);
        if (props != null) {
            return props;
        }

        props = new ArrayList<String>();
        List<Class<?>> hierarchy = new ArrayList<Class<?>>();
        // Collected from Object downwards, so superclass fields come before subclass fields.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                // Fields marked XmlTransient or named with a leading underscore are not
                // properties.
                if (field.isAnnotationPresent(XmlTransient.class) || field.getName().startsWith("_")) {
                    continue;
                }
                // The getter is looked up on the class asked about, so inherited public getters
                // count. The contains check keeps a name once when a subclass field shadows a
                // superclass field.
                if (hasReader(clazz, field.getName()) && !props.contains(field.getName())) {
                    props.add(field.getName());
                }
            }
        }
        // Unmodifiable because the same list is handed to every caller through the cache.
        props = Collections.unmodifiableList(props);
        propsCache.put(clazz, props);
        return props;
    }

    private static boolean isValueType(Class<?> clazz) {
        // Every JDK class counts as a value, including lists and maps, so they have no properties
        // here.
        return clazz.isPrimitive() || clazz.isEnum() || clazz.isArray() || clazz.getName().startsWith("java.")
                || clazz.getName().startsWith("javax.");
    }

    private static boolean hasReader(Class<?> clazz, String name) {
        // "enableWait" is tried as getEnableWait, then as isEnableWait; only public methods count.
        String suffix = name.substring(0, 1).toUpperCase() + name.substring(1);
        try {
            clazz.getMethod("get" + suffix);
            return true;
        } catch (NoSuchMethodException e) {
            try {
                clazz.getMethod("is" + suffix);
                return true;
            } catch (NoSuchMethodException e1) {
                return false;
            }
        }
    }

    /**
     * Sets the element that the query names in the object the parent query reads: a list
     * element selected by a condition is added to its list, any other property is set through
     * its setter.
     */
    @SuppressWarnings("unchecked")
    public static void create(Object root, String query, Object value) {
        String[] tokens = split(query);
        if (tokens.length == 0) {
            throw new IllegalArgumentException("empty query");
        }
        String last = tokens[tokens.length - 1];
        // The parent query is the query without its last step: "a.b.{? name == 'x' }" has the
        // parent "a.b".
        Object parent = read(root, parentQuery(tokens, 1));
        // A condition as the last step means the parent is the list itself. The value is appended
        // without looking for an element with the same id.
        if (CONDITION.matcher(last).matches()) {
            ((List<Object>) parent).add(value);
        } else {
            set(parent, last, value);
        }
    }

    /**
     * Replaces the element that the query names by the given value.
     */
    @SuppressWarnings("unchecked")
    public static void update(Object root, String query, Object value) {
        String[] tokens = split(query);
        if (tokens.length == 0) {
            throw new IllegalArgumentException("empty query");
        }
        String last = tokens[tokens.length - 1];
        if (CONDITION.matcher(last).matches()) {
            List<Object> list = (List<Object>) read(root, parentQuery(tokens, 1));
            // The condition is applied to the list itself. indexOf uses equals, so the first equal
            // element is replaced, and when nothing matches the value is appended.
            Object current = read(list, last);
            int index = list.indexOf(current);
            if (index < 0) {
                list.add(value);
            } else {
                list.set(index, value);
            }
        } else {
            set(read(root, parentQuery(tokens, 1)), last, value);
        }
    }

    /**
     * Removes the element that the query names: a list element leaves its list, any other
     * property is set to null.
     */
    @SuppressWarnings("unchecked")
    public static void delete(Object root, String query) {
        String[] tokens = split(query);
        if (tokens.length == 0) {
            throw new IllegalArgumentException("empty query");
        }
        String last = tokens[tokens.length - 1];
        if (CONDITION.matcher(last).matches()) {
            List<Object> list = (List<Object>) read(root, parentQuery(tokens, 1));
            if (list != null) {
                // Removes the first element equal to the one the condition selects.
                list.remove(read(list, last));
            }
        } else {
            // A missing parent means there is nothing to clear.
            Object parent = read(root, parentQuery(tokens, 1));
            if (parent != null) {
                set(parent, last, null);
            }
        }
    }

    private static String parentQuery(String[] tokens, int drop) {
        StringBuilder sb = new StringBuilder();
        // Keeps all but the last drop tokens, joined by dots; a one-token query gives "".
        for (int i = 0; i < tokens.length - drop; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(tokens[i]);
        }
        return sb.toString();
    }

    private static void set(Object target, String name, Object value) {
        if (target == null) {
            // IllegalArgumentException is the failure for every case here; EmptyElementCleaner
            // relies on catching it.
            throw new IllegalArgumentException("no parent for " + name);
        }
        String setter = "set" + name.substring(0, 1).toUpperCase() + name.substring(1);
        // The setter is chosen by name and by whether the value fits its parameter. A null never
        // goes to a primitive parameter, and primitive parameters take their wrapper values. The
        // first fitting method wins.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterTypes().length == 1
                    && (value == null ? !method.getParameterTypes()[0].isPrimitive()
                            : wrap(method.getParameterTypes()[0]).isInstance(value))) {
                try {
                    method.invoke(target, value);
                    return;
                } catch (Exception e) {
                    // Exceptions thrown by the setter come out wrapped in
                    // IllegalArgumentException.
                    throw new IllegalArgumentException(e);
                }
            }
        }
        throw new IllegalArgumentException("no setter " + setter + " on " + target.getClass().getName());
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        if (type == float.class) return Float.class;
        // The only primitive left is double, since void cannot be a parameter type.
        return Double.class;
    }

    /**
     * The new value of every diff, keyed by its query, leaving out the diffs that lie below
     * another diff of the map, whose new value already holds them.
     */
    public static Map<String, Object> extractChanges(Map<String, Diff> diffs) {
        Map<String, Object> changes = new HashMap<String, Object>();
        for (Map.Entry<String, Diff> entry : diffs.entrySet()) {
            String query = entry.getKey();
            boolean covered = false;
            for (String other : diffs.keySet()) {
                // The added dot means "a" covers "a.b" but not "ab.c". With keys "a" and "a.b",
                // only "a" is kept.
                if (!other.equals(query) && query.startsWith(other + ".")) {
                    covered = true;
                    break;
                }
            }
            if (!covered) {
                Diff diff = entry.getValue();
                // A null diff keeps its key with a null value.
                changes.put(query, diff == null ? null : diff.getAfter());
            }
        }
        return changes;
    }

    /**
     * The serialized size of an object in bytes, or -1 when it cannot be serialized.
     */
    public static long sizeof(Object object) {
        // The count includes the stream header, so even null gives a few bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the buffered block data, so the size read afterwards is complete.
            out.close();
        } catch (IOException e) {
            // A class that cannot be serialized ends here, since NotSerializableException is an
            // IOException.
            return -1;
        }
        return bytes.size();
    }
}
