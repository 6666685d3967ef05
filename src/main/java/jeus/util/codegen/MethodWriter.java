package jeus.util.codegen;

/**
 * The body of a method (or constructor, or static block) of a generated class. w writes text,
 * wln writes a line; the I and O letters move the indentation in or out before (left of "ln")
 * or after (right of "ln") the line.
 */
public class MethodWriter {
	private static final String INDENT = "    ";

	private final String header;
	private final StringBuilder body = new StringBuilder();
	/**
	 * Level 2 means one level for class members plus one inside the body; the header is written at
	 * level one.
	 */
	private int indent = 2;
	private boolean lineStart = true;

	MethodWriter(String header) {
		this.header = header;
	}

	public void indentIn() {
		indent++;
	}

	public void indentOut() {
		// Indentation never goes below 2, so an extra out still keeps lines inside the method.
		if (indent > 2)
			indent--;
	}

	public void w(String text) {
		// Indentation is written only at the start of a line, so several w calls build one line.
		if (lineStart) {
			for (int i = 0; i < indent; i++)
				body.append(INDENT);
			lineStart = false;
		}
		body.append(text);
	}

	public void wln() {
		body.append('\n');
		lineStart = true;
	}

	public void wln(String text) {
		w(text);
		wln();
	}

	public void wlnI(String text) {
		wln(text);
		indentIn();
	}

	public void wlnO(String text) {
		wln(text);
		indentOut();
	}

	public void wOln(String text) {
		indentOut();
		wln(text);
	}

	public void wOlnI(String text) {
		indentOut();
		wln(text);
		indentIn();
	}

	public void wIlnO(String text) {
		indentIn();
		wln(text);
		indentOut();
	}

	public void wtry() {
		wlnI("try {");
	}

	public void wcatch(String exception) {
		// The closing brace of the try goes one level out, then the catch body is indented again.
		wOlnI("} catch (" + exception + ") {");
	}

	public void wfinally() {
		wOlnI("} finally {");
	}

	public void wtryend() {
		wOln("}");
	}

	void writeTo(StringBuilder out) {
		out.append(INDENT).append(header).append(" {\n");
		out.append(body);
		// An unfinished last line is ended here, so the closing brace starts its own line.
		if (!lineStart)
			out.append('\n');
		out.append(INDENT).append("}\n\n");
	}
}
