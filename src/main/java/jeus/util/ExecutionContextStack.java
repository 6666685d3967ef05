package jeus.util;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Map;

/**
 * Each thread's stack of ExecutionContexts.
 */
public class ExecutionContextStack {
	private static final ThreadLocal<ArrayDeque<ExecutionContext>> stacks = new ThreadLocal<ArrayDeque<ExecutionContext>>() {
		@Override
		protected ArrayDeque<ExecutionContext> initialValue() {
			return new ArrayDeque<ExecutionContext>();
		}
	};

	public static void push(Map<?, ?> map) {
		push(new ExecutionContext(map));
	}

	public static void push(ExecutionContext context) {
		stacks.get().push(context);
	}

	/**
	 * Takes the top context off; nothing happens on an empty stack.
	 */
	public static void pop() {
		stacks.get().poll();
	}

	static ExecutionContext peek() {
		return stacks.get().peek();
	}

	static Object find(String key) {
		for (Iterator<ExecutionContext> it = stacks.get().iterator(); it.hasNext();) {
			Object value = it.next().get(key);
			if (value != null)
				return value;
		}
		return null;
	}
}
