/*
 * Navigates an object graph with a path query split into segments by Utils.split. Each segment is
 * applied in turn to the current context. On a list, a segment can be a filter of the form {?name
 * == value}, an index [n], or a property read from every element. Maps are read by key, and other
 * objects through a public no-argument getX or isX method. A null context at any step ends the
 * walk with null, and _this_ keeps the current context.
 */
package jeus.server.config.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jeus.server.config.Utils;

public class Query {
	private Pattern conditionPattern = Pattern.compile("\\{\\?(.+)\\}");
	/**
	 * Matches conditions such as name == 'x': group 1 is the property and group 3 the value, and
	 * the backreference requires the same quote, or none, on both sides.
	 */
	private Pattern operationPattern = Pattern.compile("(\\w+)\\s*==\\s*([\"|']?)(.+)\\2");
	private Pattern listIndexPattern = Pattern.compile("\\[(\\d+)\\]");
	/**
	 * Splits a segment such as items[2] into items and [2].
	 */
	private Pattern listIndexWithParentPattern =Pattern.compile("(\\w+)(\\[\\d+\\])");

	String[] split(String query) {
		if (Utils.hasText(query)) {
			return Utils.split(query);
		} else {
			return new String[0];
		}
	}

	Object invoke(Object target, String methodName) throws NoSuchMethodException {
		if (target == null || !Utils.hasText(methodName)) {
			throw new IllegalArgumentException();
		}

		try {
			// getMethod finds only public methods. Reflection failures other than a missing method
			// are rethrown as IllegalArgumentException.
			Method method = target.getClass().getMethod(methodName);
			return method.invoke(target);
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	String convertMethod(String prefix, String name) {
		if (!Utils.hasText(name)) {
			throw new IllegalArgumentException();
		}

		// Capitalises only the first character, so name becomes getName and x becomes getX.
		if (name.length() == 1) {
			return prefix + name.toUpperCase();
		} else {
			return prefix + name.substring(0, 1).toUpperCase() + name.substring(1);
		}
	}

	/**
	 * find target using given query
	 * 
	 * @param context
	 * @param query
	 *            if query is null or empty return context
	 * @return
	 */
	public Object read(Object context, String query) {
		String[] queries = split(query);
		return read(context, queries);
	}

	Object read(Object context, String[] queries) {
		if (queries.length == 0)
			return context;
		if (context == null)
			return context;

		String query = queries[0];
		String[] subQueries = null;

		Matcher matcher = listIndexWithParentPattern.matcher(query);
		// A segment items[2] followed by name becomes the segment items with remaining segments
		// [2] and name. The index is then applied to the list that items returns.
		if (matcher.matches()) {
			query = matcher.group(1).trim();
			subQueries = Arrays.copyOfRange(queries, 1, queries.length);
			List<String> temp = new ArrayList<>();
			temp.add(matcher.group(2).trim());
			temp.addAll(Arrays.asList(subQueries));
			subQueries = temp.toArray(new String[temp.size()]);
		}
		else {
			subQueries = Arrays.copyOfRange(queries, 1, queries.length);
		}
		return read(context, query, subQueries);
	}

	private Object read(Object context, String query, String[] subQueries) {
		if (query.equals("_this_")) {
			return read(context, subQueries);
		} else if (context instanceof List) {
			Matcher matcher = conditionPattern.matcher(query);
			if (matcher.matches()) {
				String condition = matcher.group(1).trim();
				Object fliteredContext = filter((List) context, condition);
				return read(fliteredContext, subQueries);
			} else {
				matcher = listIndexPattern.matcher(query);
				if (matcher.matches()) {
					Integer index = Integer.valueOf(matcher.group(1));
					// List.get throws for an index outside the list.
					return read(((List) context).get(index), subQueries);
				} else {
					// A plain property on a list is read from each element, and null results are
					// dropped. The result is therefore a list, possibly empty, rather than null.
					return readFromList((List) context, query, subQueries);
				}
			}
		} else if (context instanceof Map) {
			return readFromMap((Map) context, query, subQueries);
		} else {
			return readFromObject(context, query, subQueries);
		}
	}

	private Object readFromMap(Map context, String query, String[] subQueries) {
		Object newContext = context.get(query);
		return read(newContext, subQueries);
	}

	private Object filter(List context, String condition) {
		Matcher matcher = operationPattern.matcher(condition);
		if (matcher.matches()) {
			String query = matcher.group(1);
			String standard = matcher.group(3);

			List<Object> result = new ArrayList<>();
			for (Object ctx : context) {
				Object target = read(ctx, query);
				// An element matches when its property's toString equals the literal. Only the
				// first match is returned, or null when none match, so the following segments
				// apply to a single element.
				if (target != null && target.toString().equals(standard)) {
					result.add(ctx);
				}
			}
			if (result.isEmpty())
				return null;
			else
				return result.get(0);
		} else {
			throw new IllegalArgumentException("invalid condition : " + condition);
		}
	}

	private Object readFromList(List context, String query, String[] subQueries) {
		List<Object> result = new ArrayList<>();
		for (Object ctx : context) {
			Object temp = read(ctx, query, subQueries);
			if (temp != null)
				result.add(temp);
		}
		return result;
	}

	private Object readFromObject(Object context, String query, String[] subQueries) {
		Object newContext = readFromObject(context, query);
		return read(newContext, subQueries);
	}

	private Object readFromObject(Object context, String query) {
		String methodName = convertMethod("get", query);
		try {
			return invoke(context, methodName);
		} catch (NoSuchMethodException e) {
			// Falls back to the is prefix. If neither method exists, the failure of the original
			// getX lookup is wrapped.
			methodName = convertMethod("is", query);
			try {
				return invoke(context, methodName);
			} catch (NoSuchMethodException e1) {
				throw new IllegalArgumentException(e);
			}
		}
	}
}
