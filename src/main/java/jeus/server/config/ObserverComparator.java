/*
 * Orders Observer objects for sorting. It builds an OrderInfo from each observer's query and an
 * Order annotation, then applies tie-breakers in turn until one gives a nonzero result. The first
 * rules are absolute positions, then before and after references to the other observer's query.
 * The query rules that follow place observers with a query after those without, place two fixed
 * dataSource queries last, and then compare depth, relative positions and query length. Every step
 * returns only -1, 0 or 1.
 */
package jeus.server.config;

import java.lang.annotation.Annotation;
import java.util.Comparator;

public class ObserverComparator implements Comparator<Observer> {
	@Override
	public int compare(Observer o1, Observer o2) {
		OrderInfo info1 = getInfo(o1);
		OrderInfo info2 = getInfo(o2);

		int result = compareAbsolute(info1, info2);
		if (result != 0)
			return result;

		result = compareBefore(info1, info2);
		if (result != 0)
			return result;

		result = compareAfter(info1, info2);
		if (result != 0)
			return result;

		return compareQuery(info1, info2);
	}

	private int compareQuery(OrderInfo info1, OrderInfo info2) {
		boolean hasQuery1 = info1.hasQuery();
		boolean hasQuery2 = info2.hasQuery();

		// With only one side having a query, that side sorts after the other.
		if (hasQuery1 && hasQuery2) {
			int result = compareCustom(info1, info2);
			if (result != 0)
				return result;

			return compareDepth(info1, info2);
		} else if (hasQuery1)
			return 1;
		else if (hasQuery2)
			return -1;
		else
			return 0;
	}

	private int compareCustom(OrderInfo info1, OrderInfo info2) {
		String query1 = info1.getQuery();
		String query2 = info2.getQuery();

		if (query1.equals(query2))
			return 0;
		// The resulting order is any other query, then the database query, then the clusterDs
		// query. For example, database against clusterDs gives -1, and database against any other
		// query gives 1.
		if (query1.equals("resources.dataSource.database")) {
			if (query2.equals("resources.dataSource.clusterDs"))
				return -1;
			else
				return 1;
		} else if (query1.equals("resources.dataSource.clusterDs")) {
			return 1;
		}
		// at this point, query1 is neither the database query nor the clusterDs query

		else if (query2.equals("resources.dataSource.database")) {
			if (query1.equals("resources.dataSource.clusterDs"))
				return 1;
			else
				return -1;
		} else if (query2.equals("resources.dataSource.clusterDs")) {
			return -1;
		}
		// at this point, neither query1 nor query2 is the database query or
		// the clusterDs query

		else {
			return 0;
		}
	}

	private int compareDepth(OrderInfo info1, OrderInfo info2) {
		int depth1 = info1.getDepth();
		int depth2 = info2.getDepth();

		if (depth1 == depth2) {
			int result = compareRelative(info1, info2);
			if (result != 0)
				return result;

			return compareQueryLength(info1, info2);
		} else
			return normalize(depth1 - depth2);
	}

	private int compareQueryLength(OrderInfo info1, OrderInfo info2) {
		String q1 = info1.getQuery();
		String q2 = info2.getQuery();
		return normalize(q1.length() - q2.length());
	}

	private int normalize(int result) {
		if (result == 0)
			return 0;
		else if (result > 0)
			return 1;
		else
			return -1;
	}

	/**
	 * Searches the class itself, then its interfaces recursively, then annotations on the class
	 * that carry Order, then the superclass chain up to but excluding Object; the first match
	 * wins. Annotation types are not searched for their own annotations. So only one level of
	 * meta-annotation is checked, and a self-annotated type such as Documented cannot recurse
	 * forever.
	 */
	Order getAnnotation(Class<?> clazz) {
		Order annotation = clazz.getAnnotation(Order.class);
		if (annotation != null)
			return annotation;

		for (Class<?> ifc : clazz.getInterfaces()) {
			annotation = getAnnotation(ifc);
			if (annotation != null)
				return annotation;
		}

		if (!Annotation.class.isAssignableFrom(clazz)) {
			for (Annotation ann : clazz.getAnnotations()) {
				annotation = getAnnotation(ann.annotationType());
				if (annotation != null)
					return annotation;
			}
		}

		Class<?> superClass = clazz.getSuperclass();
		if (superClass != null && superClass != Object.class) {
			return getAnnotation(superClass);
		}
		return null;
	}

	OrderInfo getInfo(Observer observer) {
		String query = observer.getQuery();
		Order order = getAnnotation(observer.getClass());

		if (order == null)
			return new OrderInfo(query, null, null);
		else
			return new OrderInfo(query, order.position(), order.value());
	}

	private static interface Compare {
		public int run();
	}

	/**
	 * Observers that have the property sort first. When both have it, the supplied comparison
	 * decides; when neither does, the result is 0 and the next rule applies.
	 */
	private int compare(boolean first, boolean second, Compare compare) {
		if (first && second)
			return compare.run();
		else if (first)
			return -1;
		else if (second)
			return 1;
		else
			return 0;
	}

	int compareAbsolute(final OrderInfo info1, final OrderInfo info2) {
		return compare(info1.isAbsolute(), info2.isAbsolute(), new Compare() {
			@Override
			public int run() {
				return normalize(info1.getOrder() - info2.getOrder());
			}
		});
	}

	int compareRelative(final OrderInfo info1, final OrderInfo info2) {
		return compare(info1.isRelative(), info2.isRelative(), new Compare() {
			@Override
			public int run() {
				return normalize(info1.getOrder() - info2.getOrder());
			}
		});
	}

	int compareBefore(OrderInfo info1, OrderInfo info2) {
		// Returns -1 when info1 names info2's query as the one it must precede. Otherwise it
		// returns 1 when info2 names info1's query. info1's declaration is checked first.
		int result = compareBefore(info1, info2.getQuery(), -1);
		if (result == 0)
			result = compareBefore(info2, info1.getQuery(), 1);
		return result;
	}

	private int compareBefore(OrderInfo info, String query, int expected) {
		if (info.isBefore()) {
			String before = info.getBefore();
			if (before.equals(query))
				return expected;
		}
		return 0;
	}

	int compareAfter(OrderInfo info1, OrderInfo info2) {
		// Returns 1 when info1 must follow info2's query, otherwise -1 when info2 must follow
		// info1's query.
		int result = compareAfter(info1, info2.getQuery(), 1);
		if (result == 0)
			result = compareAfter(info2, info1.getQuery(), -1);
		return result;
	}

	private int compareAfter(OrderInfo info, String query, int expected) {
		if (info.isAfter()) {
			String after = info.getAfter();
			if (after.equals(query))
				return expected;
		}
		return 0;
	}
}
