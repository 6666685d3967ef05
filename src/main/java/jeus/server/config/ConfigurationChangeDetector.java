package jeus.server.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_CFG;

/*
 * This class detects the changes of configuration objects.
 */
public class ConfigurationChangeDetector {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.config.detector");

	private static final String EMPTY_STRING = "";

	/**
	 * Marker key for "some change happened that no candidate query covers". It lets a parent
	 * candidate report itself as changed, and process() removes it before returning.
	 */
	private static final String CHANGE_FLAG = "_!@#$_";

	// used in findId(String)
	// Group 1 of conditionPattern matches the body({...}) of string. ex) "{? namee == aaa }" -> " namee == aaa "
	/**
	 * Regular expression pattern matching the body of condition string.
	 * For example, "{? namee == aaa }" matches with the group " namee == aaa ".
	 */
	static final Pattern conditionPattern = Pattern.compile("\\{\\?(.+)\\}");

	// In case of operationPattern, Group 1 means an identifier, group 2 an optional quote and group 3 a value
	// Ex) "namee == aaa" -> namee as a group 1, aaa as a group 3
	/**
	 * Regular expression pattern matching an operation in the condition string "{? ##1 == ##2 }" <br>
	 * where ##1 is group 1 and ##2 is group 3. For example, "namee == abc" matches namee with group 1
	 * and abc with group 3.
	 */
	static final Pattern operationPattern = Pattern.compile("(\\w+)\\s*==\\s*([\"|']?)(.+)\\2");

	// 1 : an identifier, 2 : an optional quote, 3 : a value which will be matched with an identifier
	/**
	 * Regular expression pattern matching a condition query.
	 * For example, "{? namee == abc }" matches with the group 1 namee and group 3 abc.
	 */
	static final Pattern conditionPattern2 = Pattern.compile("\\{\\?\\s*(\\w+)\\s*==\\s*([\"|']?)(.+)\\2\\s*\\}");

	/**
	 * It detects a change of configuration of a list object.
	 * It receives a list object {@code before} whose change is not applied yet, and a list object {@code after} on
	 * which the change is applied. Each object is queried by {@code query} with a list of query strings {@code candidates}.
	 * If the candidates identify list elements by an id, elements with the same id are compared one by one;
	 * otherwise the lists are compared as a whole.
	 * It does not happen that its return value will be null.
	 * If no change is detected, it returns an empty map.
	 *
	 * @param before   a configuration object before the change is applied
	 * @param after    a configuration object after the change is applied
	 * @param query    a query string for a configuration object
	 * @param candidates a list of query candidates
	 * @return a map which contains diff of configuration objects
	 */
	static Map<String, Diff> processList(List<?> before, List<?> after, String query, List<String> candidates) {
		Map<String, Diff> diffs = new HashMap<String, Diff>();
		// Checked against the full candidate list before any replacement. It decides whether a
		// change in list membership becomes a diff for this query or only a CHANGE_FLAG.
		boolean isCandidateExists = contains(query, candidates);
		String id = findIdFromQueries(query, candidates);

		// list of elements identified by an id
		if (id != null) {
			// retrieve ids
			List<Object> beforeIds = (List<Object>) Utils.read(before, id);
			List<Object> afterIds = (List<Object>) Utils.read(after, id);

			if (beforeIds == null)
				beforeIds = Collections.emptyList();

			if (afterIds == null)
				afterIds = Collections.emptyList();

			// make union of ids
			Set<Object> ids = new HashSet<Object>();
			ids.addAll(beforeIds);
			ids.addAll(afterIds);

			String subQuery = getIdQuery(id);
			// Raw query with the "%s" placeholder still in it. For example "a.b" with id "name"
			// gives "a.b.{? name == '%s' }", which is the prefix replaced in the candidates for
			// each element.
			String currentQueryRaw = addChild(query, subQuery);

			// process
			for (Object i : ids) {
				String subQueryWithId = insertIds(subQuery, i.toString());
				String currentQuery = addChild(query, subQueryWithId);
				Object beforeElement = Utils.read(before, subQueryWithId);
				Object afterElement = Utils.read(after, subQueryWithId);

				// Candidates written with the placeholder are rewritten to this element's concrete
				// id. Only candidates starting with the raw query are kept.
				List<String> childCandidates = replace(currentQueryRaw, currentQuery, candidates);

				// Elements that exist on only one side are not diffed here. Their addition or
				// removal is caught by the id list comparison below.
				if (beforeElement != null && afterElement != null) {
					diffs.putAll(process0(beforeElement, afterElement, currentQuery, childCandidates));
				}
			}

			// id removal or addition
			if (!beforeIds.equals(afterIds)) {
				if (isCandidateExists) {
					diffs.put(query, new DefaultDiff(query, before, after));
				} else {
					diffs.put(CHANGE_FLAG, null);
				}
			}
		} else if (!Utils.compare(before, after)) {  // It is an array of primitives, or an array without id.
			if (isCandidateExists) {
				diffs.put(query, new DefaultDiff(query, before, after));
			} else {
				diffs.put(CHANGE_FLAG, null);
			}
		}
		return diffs;
	}

	/**
	 * It detects a change of configuration.
	 * It receives a configuration object {@code before} whose change is not applied yet, and a configuration object
	 * {@code after} on which the change is applied. Each object is queried by {@code query} with a list of query strings
	 * {@code candidates}. A change is detected only when it is included in {@code candidates}.
	 * It does not happen that its return value will be null.
	 * If no change is detected, it returns an empty map.
	 *
	 * @param before   a configuration object before the change is applied
	 * @param after    a configuration object after the change is applied
	 * @param query    a query string for a configuration object
	 * @param candidates a list of query candidates
	 * @return a map which contains diff of configuration objects
	 */
	public static Map<String, Diff> process(Object before, Object after, String query, List<String> candidates) {
		if (logger.isLoggable(JeusMessage_CFG._200_LEVEL)) {
			StringBuilder sb = new StringBuilder();

			for (String candidate : candidates) {
				if (candidate.isEmpty())
					sb.append("EMPTY_STRING");
				else
					sb.append(candidate);

				sb.append('\n');
			}

			logger.log(JeusMessage_CFG._200_LEVEL, JeusMessage_CFG._200, sb.toString());
		}


		Map<String, Diff> diffs = process0(before, after, query, candidates);
		// The internal marker must never reach callers. Only keys of candidate queries are
		// returned.
		diffs.remove(CHANGE_FLAG);
		return diffs;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Diff> process0(Object before, Object after, String query, List<String> candidates) {

		if (before == null && after == null)
			return Collections.emptyMap();

		if (candidates == null || candidates.isEmpty())
			return Collections.emptyMap();

		if (query == null)
			query = EMPTY_STRING;

		Map<String, Diff> diffs = new HashMap<String, Diff>();

		// Types must match, except when after's class is a direct subclass of before's class. An
		// after object whose superclass is Object and whose class differs from before's is always
		// rejected.
		if (before != null && after != null &&
				!before.getClass().equals(after.getClass()) &&  // if before object's class is not after's class and
				(after.getClass().getSuperclass() == Object.class || // after's superclass is Object or not before's class
						!before.getClass().equals(after.getClass().getSuperclass()))) {
			throw new IllegalArgumentException(
					"The type of before and after object does not match.");
		}

		List<String> xmlTypes = Utils.getProps(getClass(before, after));
		List<String> remains = candidates;
		List<String> filtered = null;
		boolean isDiffExists = false; // It represents a block of diff(topLevelfalse) has been processed once.

		for (String xmlType : xmlTypes) {
			Object beforeChild = Utils.read(before, xmlType);
			Object afterChild = Utils.read(after, xmlType);
			String childQuery = addChild(query, xmlType);

			Map<String, Diff> diffsOfChild = null;

			// Candidates are consumed as children are visited. Each child only sees candidates
			// that are its query or lie under it, and later children only see what is left, so one
			// candidate is never matched by two children.
			FilterResult result = filter(childQuery, remains);
			remains = result.getRemains();
			filtered = result.getFiltered();

			// No candidate lies under this child, so its content is not diffed. Only the fact that
			// something changed is kept, once per level, through CHANGE_FLAG.
			if (!filtered.isEmpty()) {
				if ((beforeChild instanceof List<?>) || (afterChild instanceof List<?>)) {
					diffsOfChild = processList((List<?>) beforeChild, (List<?>) afterChild, childQuery, filtered);
				} else {
					diffsOfChild = process0(beforeChild, afterChild, childQuery, filtered);
				}

				if (!diffsOfChild.isEmpty()) {
					diffs.putAll(diffsOfChild);
				}
			} else if (!isDiffExists && !Utils.compare(beforeChild, afterChild)) { // though it is topLevelFalse case, only representing once is enough.
				diffs.put(CHANGE_FLAG, null);
				isDiffExists = true;
			}
		}

		boolean isCandidateExists = contains(query, candidates);

		// getProps returns empty list when the result type is primitive.
		// So that diff for all primitive object without id can be put into a map.
		if (xmlTypes.isEmpty() && !Utils.compare(before, after)) {
			if (isCandidateExists) {
				diffs.put(query, new DefaultDiff(query, before, after));
			} else {
				diffs.put(CHANGE_FLAG, null);
			}
		}

		// case when an entity is deleted or added
		if ((before != null && after == null) ||
				(before == null && after != null)) {
			if (isCandidateExists) {
				diffs.put(query, new DefaultDiff(query, before, after));
			}
		}

		// An unlisted change below a candidate query is reported as a change of the candidate itself.
		if (isCandidateExists) {
			// This must run after all children are processed, so that every flagged change below
			// has been seen before it is folded into this candidate.
			if (diffs.containsKey(CHANGE_FLAG)) {
				diffs.put(query, new DefaultDiff(query, before, after));
				diffs.remove(CHANGE_FLAG);
			}
		}

		return diffs;
	}

	/**
	 * It finds an identifier name from an query string. An identifier represents a field to be used as a key of query.
	 * It consists of word characters.<br>
	 * The following shows rules to find an identifier.
	 *
	 * <li>A query token has a form of "{? ##1 == ##2 }".</li>
	 * <li>##1 means an identifier name. ##2 means its value name.</li>
	 * <li>##2 can be enclosed in quotes.</li>
	 *
	 *
	 * @param query a query string
	 * @return the identifier name in a query string
	 */
	static String findId(String query) {
		if (query == null) {
			return null;
		}

		// Utils.split is expected to break the query into dot-separated tokens. Only the first
		// token of the form "{? ... }" decides the id.
		String[] tokens = Utils.split(query);
		int length = tokens.length;

		if (length == 0) {
			return null;

		} else {
			for (int i = 0; i < length; i++) {
				String token = tokens[i];
				Matcher matcher = conditionPattern.matcher(token);

				if (matcher.matches()) {
					String condition = matcher.group(1).trim();
					matcher = operationPattern.matcher(condition);

					if (matcher.matches()) {
						return matcher.group(1);
					}

					// A token that looks like a condition but is not "id == value" is rejected
					// rather than skipped.
					throw new IllegalArgumentException("Invalid query token : " + token);
				}
			}

			return null;
		}
	}

	/**
	 * It inserts query tokens in the query strings. Each token replaces the next "%s" in the query string.
	 *
	 * @param query a query string
	 * @param ids a query token
	 * @return the query string with the tokens inserted
	 */
	static String insertIds(String query, String... ids) {
		if (ids == null) {
			return query;
		}

		for (String id : ids) {
			// replaceFirst treats id as a regex replacement, so "$" or "\" in an id value changes
			// the result or throws.
			query = query.replaceFirst("%s", id);
		}

		return query;
	}

	/**
	 * It appends a child token to a query string.
	 *
	 * @param query a query string
	 * @param child a child token
	 * @return a new query string
	 */
	static String addChild(String query, String child) {
		StringBuilder sb = new StringBuilder();
		sb.append(getPrefix(query));

		if (child != null && !child.isEmpty()) {
			sb.append(child);
		}

		return sb.toString();
	}

	/**
	 * It returms a query string for ID of an element list.
	 * The query string has a form of "{? ##1 == '%s' }" where ##1 represents an identifier.
	 * <q>%s</q> is designed for replacement with a value of identifier.
	 *
	 * @param id an identifier
	 * @return a query string has a form of '{? ##1 == '%s' }'
	 */
	static String getIdQuery(String id) {
		if (id == null || id.isEmpty()) {
			return EMPTY_STRING;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("{? ");
		sb.append(id);
		sb.append(" == '%s' }");

		return sb.toString();
	}

	/**
	 * It returms a query string for ID of an element list.
	 * The query string has a form of "{? ##1 == '%s' }" where ##1 represents an identifier.
	 * <q>%s</q> is designed for replacement with a value of identifier.
	 *
	 * @param query a query string
	 * @param id an identifier
	 * @return a query string which id was added
	 */
	static String addId(String query, String id) {
		if (id == null || id.isEmpty())
			return query;

		StringBuilder sb = new StringBuilder();
		sb.append(getPrefix(query));
		sb.append(getIdQuery(id));

		return sb.toString();
	}

	/**
	 * It retuen prefix string for child tokens. 
	 * It returns a query string with a tailing period(.) to separate the child token
	 * from the query string.
	 *
	 * @param query a query string
	 * @return prefix string for a query string
	 */
	static String getPrefix(String query) {
		StringBuilder sb = new StringBuilder();

		// An empty or null query gives an empty prefix, so the child becomes a top-level query
		// with no leading period.
		if (query != null && !query.isEmpty()) {
			sb.append(query);
		}

		if (query != null && !query.isEmpty()) {
			sb.append('.');
		}

		return sb.toString();
	}

	/**
	 * It replaces some query candidates. It replaces all query candidates containig {@code target}
	 * with some query strings based on {@code replacement}.
	 *
	 * @param target a target query string to replace
	 * @param replacement a new query string to replace candidates
	 * @return a new query candidates which replaced some target query strings
	 */
	static List<String> replace(String target, String replacement, List<String> candidates) {
		List<String> replaced = new ArrayList<String>();

		for (String candidate : candidates) {
			// Only candidates under target are returned, with the target prefix swapped. All other
			// candidates are dropped.
			int length = target.length();

			if (candidate.startsWith(target)) {
				StringBuilder sb = new StringBuilder();
				sb.append(replacement);
				sb.append(candidate.substring(length));
				replaced.add(sb.toString());
			}
		}

		return replaced;
	}

	/**
	 * It checks whether the query is included in query strings or not.
	 *
	 * @param query a query string
	 * @param queries a list of query strings
	 * @return true if {@code query} is included in {@code queries}
	 */
	static boolean contains(String query, List<String> queries) {
		for (String q : queries) {
			if (q.equals(query))
				return true;
		}

		return false;
	}

	/**
	 * It returns the class type of {@code Object} type.
	 * If both objects are null, it returns null.
	 *
	 * @param before an object before the change is applied
	 * @param after an object after the change is applied
	 * @return a class type of config object
	 */
	static Class<?> getClass(Object before, Object after) {
		if (before == null && after == null)
			return null;

		Class<?> clazz = null;

		if (before != null) {
			clazz = before.getClass();
		} else {
			clazz = after.getClass();
		}

		return clazz;
	}

	/**
	 * It finds an identifier from query list. It returns the first identifier of query list.
	 *
	 * @param query a query string
	 * @param queries a list of query strings
	 * @return a identifier
	 */
	static String findIdFromQueries(String query, List<String> queries) {
		if (query == null || queries == null || queries.isEmpty()) {
			return null;
		}

		String id = null;
		int length = query.length();

		for (String q : queries) {
			if (q.startsWith(query)) {
				if (query.isEmpty()) {
					id = findId(q);
				} else {
					// Skips the query itself. For example, query "a" and candidate "a.{? id == 'x'
					// }.b" gives findId("{? id == 'x' }.b") = "id". The +1 drops the period.
					if (q.length() > length && q.charAt(length) == '.') {
						id = findId(q.substring(length + 1));
					}
				}
			}

			// The first candidate that yields an id wins. Later candidates with a different id are
			// ignored.
			if (id != null) {
				break;
			}
		}

		return id;
	}

	/**
	 * It filters some queries based on {@code query}.
	 *
	 * @param query a query string
	 * @param candidates a list of query strings
	 * @return the filtering result of candidates
	 */
	static FilterResult filter(String query, List<String> candidates) {
		FilterResult result = new FilterResult();

		for (String candidate : candidates) {
			if (candidate.equals(query) || candidate.startsWith(query + ".")) {
				result.getFiltered().add(candidate);
			} else {
				result.getRemains().add(candidate);
			}
		}

		return result;
	}
}
