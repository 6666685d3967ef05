/*
 * Splits a string on one delimiter character, a space by default, while keeping delimiters that
 * fall inside single or double quotes. reset must be called before getTokens, since input has no
 * value until then. Each token is trimmed and stripped of its surrounding quotes. Empty tokens are
 * dropped unless setIgnoreEmptyTokens(false) is called, in which case they become empty strings or
 * null.
 */
package jeus.server.config.util;

import java.util.ArrayList;
import java.util.List;

import jeus.server.config.Utils;

public class StrTokenizer {

	private char delimiter = ' ';
	private String[] quotes = { "\"", "'" };
	private boolean isEmptyTokenAsNull = false;
	private boolean isIgnoreEmptyTokens = true;
	private boolean isTrim = true;

	private String input;

	/**
	 * Returns false when pos lies inside a quoted span that opens at or after bufferStart. In a "b
	 * c" d, the space at 4 falls between the quotes at 2 and 6, so it is kept. The space at 7 is
	 * past the closing quote, so the search restarts at 7, finds no quote and splits there. An
	 * unclosed quote extends to bufferEnd.
	 */
	private boolean checkQuote(int pos, int bufferStart, int bufferEnd, String buffer) {
		int start = Integer.MAX_VALUE;
		int end = bufferEnd;
		String endQuote = null;
		for (String quote : quotes) {
			int index = buffer.indexOf(quote, bufferStart);
			if (index > -1 && index < pos) {
				start = Math.min(start, index);
				if (index == start) {
					endQuote = quote;
				}
			}
		}
		if (endQuote != null) {
			int index = buffer.indexOf(endQuote, start + 1);
			if (index > -1) {
				end = index;
			}
		}
		if (start < pos && pos < end) {
			return false;
		}
		if (pos > end) {
			return checkQuote(pos, end + 1, bufferEnd, buffer);
		}
		return true;
	}

	public void setDelimiter(char delimiter) {
		this.delimiter = delimiter;
	}

	public void setEmptyTokenAsNull(boolean emptyTokenAsNull) {
		this.isEmptyTokenAsNull = emptyTokenAsNull;
	}

	public void setIgnoreEmptyTokens(boolean ignoreEmptyTokens) {
		this.isIgnoreEmptyTokens = ignoreEmptyTokens;
	}

	public void reset(String input) {
		if (Utils.hasText(input)) {
			this.input = input;
		} else {
			this.input = "";
		}
	}

	public String[] getTokenArray() {
		List<String> tokens = getTokens();
		return tokens.toArray(new String[tokens.size()]);
	}

	public List<String> getTokens() {
		List<String> tokens = new ArrayList<String>();

		StringBuilder builder = new StringBuilder();
		char[] buffer = input.toCharArray();
		int delimiterPosition = 0;

		int length = buffer.length;
		for (int pos = 0; pos < length; pos++) {
			char c = buffer[pos];
			if (c == delimiter && checkQuote(pos, delimiterPosition, length, input)) {
				addToken(tokens, builder.toString());
				builder = new StringBuilder();
				// Later quote checks start from the last delimiter that caused a split.
				delimiterPosition = pos;
			} else {
				builder.append(c);
			}
		}

		addToken(tokens, builder.toString());

		return tokens;
	}

	String convertToken(String token) {
		// Trimming first lets removeQuote find a quote that follows leading spaces; trimming again
		// removes spaces inside the quotes, so " x " becomes x.
		token = isTrim ? token.trim() : token;
		token = removeQuote(token);
		return isTrim ? token.trim() : token;
	}

	private String removeQuote(String token) {
		String selected = null;

		for (String quote : quotes) {
			if (token.startsWith(quote)) {
				selected = quote;
			}
		}

		if (selected != null) {
			int length = token.length();
			// A token with only an opening quote loses just that character.
			if (length > 1 && token.endsWith(selected)) {
				token = token.substring(1, length - 1);
			} else {
				token = token.substring(1);
			}
		}

		return token;
	}

	private void addToken(List<String> tokens, String token) {
		token = convertToken(token);
		if (Utils.hasText(token)) {
			tokens.add(token);
		} else if (!isIgnoreEmptyTokens) {
			tokens.add(isEmptyTokenAsNull ? null : "");
		}
	}

	public void setTrim(boolean trim) {
		this.isTrim = trim;
	}
}
