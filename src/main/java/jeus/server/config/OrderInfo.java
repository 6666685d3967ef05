/*
 * Describes where an observer or handler is placed relative to others: its query, an optional
 * position and a numeric order that defaults to 0. A position is null, "absolute", "relative", or
 * a "before:" or "after:" prefix followed by '|'-separated target names. The static apply methods
 * take an Orderable's own order when present, otherwise an Order annotation found on the class
 * hierarchy. Instances are immutable, and equals and hashCode both compare query, position and
 * order.
 */
package jeus.server.config;

import java.lang.annotation.Annotation;

import jeus.server.config.observer.Handler;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_CFG;

public final class OrderInfo {
    private final String query;
    private final String position;
    private final int order;

    /**
     * Rejects an unknown position before any field is set; a null order becomes 0, the same value
     * used when no annotation is found.
     */
    public OrderInfo(String query, String position, Integer order) {
        validate(query, position);
        this.query = query;
        this.position = position;
        if (order == null) {
            this.order = 0;
        } else {
            this.order = order;
        }
    }

    public OrderInfo(String query) {
        this(query, null, null);
    }

    public OrderInfo(String query, String position) {
        this(query, position, null);
    }

    /**
     * Only the prefix is checked for before: and after:, so a position with no targets, such as
     * "after:", passes.
     */
    private void validate(String query, String position) {
        if (position == null) {
            return;
        }
        if (position.equals("absolute")) {
            return;
        }
        if (position.equals("relative")) {
            return;
        }
        if (position.startsWith("before:")) {
            return;
        }
        if (position.startsWith("after:")) {
            return;
        }

        // The message carries the rejected position and the query it belongs to.
        throw new IllegalArgumentException(JeusMessageBundles.getMessage(JeusMessage_CFG._0003, position, query));
    }

    public String getQuery() {
        return this.query;
    }

    public boolean hasQuery() {
        return Utils.hasText(this.query);
    }

    public boolean isAbsolute() {
        if (this.position == null) {
            return false;
        }

        return this.position.equals("absolute");
    }

    public boolean isRelative() {
        if (this.position == null) {
            return false;
        }

        return this.position.equals("relative");
    }

    public boolean isBefore() {
        if (this.position == null) {
            return false;
        }

        return this.position.startsWith("before:");
    }

    public boolean isAfter() {
        if (this.position == null) {
            return false;
        }

        return this.position.startsWith("after:");
    }

    /**
     * Strips the prefix by its length, 7 for "before:" and 6 for "after:", then splits on '|'; for
     * "before:a|b" the result is [a, b]. Returns null for absolute, relative or no position.
     */
    public String[] getTargets() {
        if (isBefore()) {
            return Utils.split(this.position.substring(7), '|');
        }

        if (isAfter()) {
            return Utils.split(this.position.substring(6), '|');
        }

        return null;
    }

    public int getOrder() {
        return this.order;
    }

    public String getBefore() {
        return isBefore() ? this.position.substring(7) : null;
    }

    public String getAfter() {
        return isAfter() ? this.position.substring(6) : null;
    }

    /**
     * Counts the tokens of Utils.split(query), skipping _this_ and predicate tokens that begin
     * with {?. For tokens [_this_, a, {?x}, b] the depth is 2, and a null query gives 0.
     */
    public int getDepth() {
        return getDotCount(this.query);
    }

    private int getDotCount(String query) {
        if (query == null) {
            return 0;
        }

        String[] tokens = Utils.split(query);

        int count = 0;
        for (String token : tokens) {
            if (token.equals("_this_")) {
                continue;
            }

            // predicate
            if (token.startsWith("{?")) {
                continue;
            }

            count++;
        }

        return count;
    }

    public String toString() {
        return getClass().getSimpleName() + "(" + this.query + ", " + this.position + ", " + this.order + ")";
    }

    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + this.order;
        result = prime * result + (this.position == null ? 0 : this.position.hashCode());
        result = prime * result + (this.query == null ? 0 : this.query.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        OrderInfo other = (OrderInfo) obj;
        if (this.order != other.order) {
            return false;
        }
        if (this.position == null) {
            if (other.position != null) {
                return false;
            }
        } else if (!this.position.equals(other.position)) {
            return false;
        }

        if (this.query == null) {
            if (other.query != null) {
                return false;
            }
        } else if (!this.query.equals(other.query)) {
            return false;
        }

        return true;
    }

    /**
     * Searches in a fixed order: the class itself, then each interface recursively, then the
     * annotations on the class (meta-annotations), then the superclass chain, stopping at Object.
     * The first match wins.
     */
    static Order getAnnotation(Class<?> clazz) {
        Order annotation = clazz.getAnnotation(Order.class);
        if (annotation != null) {
            return annotation;
        }

        for (Class<?> ifc : clazz.getInterfaces()) {
            annotation = getAnnotation(ifc);
            if (annotation != null) {
                return annotation;
            }
        }

        // Annotation types are not searched for their own meta-annotations, which stops endless
        // recursion on self-annotated types such as java.lang.annotation.Documented.
        if (Annotation.class.isAssignableFrom(clazz) == false) {
            for (Annotation ann : clazz.getAnnotations()) {
                annotation = getAnnotation(ann.annotationType());
                if (annotation != null) {
                    return annotation;
                }
            }
        }

        Class<?> superClass = clazz.getSuperclass();
        if (superClass != null) {
            if (superClass == Object.class) {
                return null;
            }
            return getAnnotation(superClass);
        }

        return null;
    }

    public static OrderInfo apply(ConfigurationObserver observer) {
        return apply(observer.getName(), observer);
    }

    public static OrderInfo apply(Observer<?> observer) {
        return apply(observer.getQuery(), observer);
    }

    public static OrderInfo apply(Handler handler) {
        return apply(handler.getQuery(), handler);
    }

    /**
     * An Orderable's own OrderInfo wins. A null result falls back to the annotation, and with no
     * annotation the query gets no position and order 0.
     */
    private static OrderInfo apply(String query, Object target) {
        OrderInfo info = null;

        if (target instanceof Orderable) {
            Orderable orderable = (Orderable) target;

            info = orderable.getOrder();
        }

        if (info == null) {
            Order order = getAnnotation(target.getClass());
            if (order == null) {
                info = new OrderInfo(query, null, null);
            } else {
                info = new OrderInfo(query, order.position(), order.value());
            }
        }

        return info;
    }
}
