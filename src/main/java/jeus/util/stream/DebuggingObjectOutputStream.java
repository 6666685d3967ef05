package jeus.util.stream;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An ObjectOutputStream that notes the objects it writes, in the order it meets them, so that
 * when writing fails (an object that is not serializable) getStack shows where: the failing object
 * is the last one, after the objects that hold it.
 */
public class DebuggingObjectOutputStream extends ObjectOutputStream {
	/**
	 * Entries are only ever added. The list holds every object met, siblings included, not just
	 * the path to the failing one.
	 */
	private final List<String> stack = new ArrayList<String>();

	public DebuggingObjectOutputStream(OutputStream out) throws IOException {
		super(out);
		// Without this, replaceObject is never called and the stack stays empty.
		enableReplaceObject(true);
	}

	@Override
	protected Object replaceObject(Object obj) {
		// Null is written as a null reference and has no class to note.
		if (obj != null)
			stack.add(obj.getClass().getName());
		return obj;
	}

	/**
	 * The classes of the objects met so far, as "A -> B -> C".
	 */
	public String getStack() {
		StringBuilder sb = new StringBuilder();
		for (String name : stack) {
			if (sb.length() > 0)
				sb.append(" -> ");
			sb.append(name);
		}
		return sb.toString();
	}
}
