package jeus.service.archive.parser;

import java.util.ArrayList;

/**
 * Reads permission entries written as in a policy file:
 * <pre>
 * permission java.io.FilePermission "/tmp/-", "read,write";
 * permission java.lang.RuntimePermission "exitVM";
 * permission java.security.AllPermission;
 * </pre>
 * Each entry gives an array of the permission class name, the target name and the actions; the
 * name and actions are null where the entry has none.
 */
public class PermissionParser {

	public static ArrayList<String[]> parse(String statement) throws PermissionParseException {
		ArrayList<String[]> result = new ArrayList<String[]>();
		if (statement == null) {
			return result;
		}
		Tokens tokens = new Tokens(statement);
		// skipSpace is false at the end, so a blank statement or trailing blanks end the loop. A
		// null or blank statement gives an empty list.
		while (tokens.skipSpace()) {
			String keyword = tokens.word();
			// The keyword is matched exactly and case-sensitively.
			if (!"permission".equals(keyword)) {
				throw new PermissionParseException("'permission' expected at " + tokens.position() + ": " + statement, null);
			}
			tokens.skipSpace();
			// word stops at blank, ';', '"' or ','. So "permission ;" gives an empty class name,
			// which is rejected.
			String className = tokens.word();
			if (className.length() == 0) {
				throw new PermissionParseException("permission class expected at " + tokens.position() + ": " + statement, null);
			}
			String name = null;
			String actions = null;
			tokens.skipSpace();
			// The name is optional. Actions are read only after a name and a comma.
			if (tokens.peek() == '"') {
				name = tokens.quoted();
				tokens.skipSpace();
				if (tokens.peek() == ',') {
					tokens.next();
					tokens.skipSpace();
					actions = tokens.quoted();
					tokens.skipSpace();
				}
			}
			// Every entry, the last one included, must end with ';'. Positions in the messages are
			// 0-based character offsets.
			if (tokens.peek() != ';') {
				throw new PermissionParseException("';' expected at " + tokens.position() + ": " + statement, null);
			}
			tokens.next();
			result.add(new String[] { className, name, actions });
		}
		return result;
	}

	private static class Tokens {
		private final String text;
		private int pos;

		Tokens(String text) {
			this.text = text;
		}

		int position() {
			return pos;
		}

		/**
		 * Skips blanks; false at the end of the text.
		 */
		boolean skipSpace() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
			return pos < text.length();
		}

		char peek() {
			// 0 marks the end of the text and never equals '"', ',' or ';'.
			return pos < text.length() ? text.charAt(pos) : 0;
		}

		void next() {
			pos++;
		}

		String word() {
			int start = pos;
			while (pos < text.length()) {
				char c = text.charAt(pos);
				if (Character.isWhitespace(c) || c == ';' || c == '"' || c == ',') {
					break;
				}
				pos++;
			}
			return text.substring(start, pos);
		}

		String quoted() throws PermissionParseException {
			if (peek() != '"') {
				throw new PermissionParseException("'\"' expected at " + pos + ": " + text, null);
			}
			// There is no escape: the next '"' always closes the value, so a name cannot contain a
			// quote.
			int end = text.indexOf('"', pos + 1);
			if (end < 0) {
				throw new PermissionParseException("unclosed '\"' at " + pos + ": " + text, null);
			}
			String value = text.substring(pos + 1, end);
			pos = end + 1;
			return value;
		}
	}
}
