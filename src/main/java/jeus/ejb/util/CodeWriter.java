package jeus.ejb.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes generated Java source line by line with the current indentation. write ends the line,
 * cwrite leaves it open so that the next write or cwrite continues it.
 */
public class CodeWriter {
	/**
	 * Output always uses the platform separator, whatever separators the text passed in had.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private final Writer out;
	private int indent;
	/**
	 * Indentation is written lazily at the first text of a line, so TabIn or TabOut between lines
	 * still counts.
	 */
	private boolean atLineStart = true;

	public CodeWriter(OutputStream out) {
		this.out = new OutputStreamWriter(out, StandardCharsets.UTF_8);
	}

	/**
	 * Writes the text and ends the line. Line separators in the text start new lines at the same
	 * indentation.
	 */
	public void write(String text) throws IOException {
		cwrite(text);
		out.write(LINE_SEPARATOR);
		atLineStart = true;
	}

	/**
	 * Writes the text and leaves the line open.
	 */
	public void cwrite(String text) throws IOException {
		int start = 0;
		int nl;
		while ((nl = text.indexOf('\n', start)) >= 0) {
			// A "\r" just before "\n" is dropped, so "a\r\nb" writes "a", the separator, then "b"
			// on its own line.
			int end = nl > start && text.charAt(nl - 1) == '\r' ? nl - 1 : nl;
			writePart(text.substring(start, end));
			out.write(LINE_SEPARATOR);
			atLineStart = true;
			start = nl + 1;
		}
		writePart(text.substring(start));
	}

	private void writePart(String part) throws IOException {
		// An empty part writes no tabs, so blank lines carry no trailing indentation.
		if (atLineStart && part.length() > 0) {
			for (int i = 0; i < indent; i++) {
				out.write('\t');
			}
			atLineStart = false;
		}
		out.write(part);
	}

	/**
	 * Writes a try block around the statements, with one catch clause for each pair of exception
	 * type and handler statements; the handler sees the exception as "ex".
	 */
	public void writeTry(String statements, String[][] catches) throws IOException {
		write("try {");
		TabIn();
		write(statements);
		TabOut();
		for (String[] c : catches) {
			// Each entry is {exception type, handler statements}; an entry shorter than two
			// throws.
			write("} catch (" + c[0] + " ex) {");
			TabIn();
			write(c[1]);
			TabOut();
		}
		write("}");
	}

	public void TabIn() {
		indent++;
	}

	public void TabOut() {
		// Extra TabOut calls stop at zero instead of making the indent negative.
		if (indent > 0) {
			indent--;
		}
	}

	public void close() throws IOException {
		out.close();
	}
}
