package jeus.io;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jeus.io.handler.StreamHandler;

/**
 * A named group of stream handlers that are closed together; each handler reads on a thread of its
 * own.
 */
public class Selector {
	private final String name;
	private final int selectorType;
	/**
	 * A copy-on-write list lets close iterate while a closing handler unregisters itself, which
	 * NIOStreamHandler.close does.
	 */
	private final List<StreamHandler> handlers = new CopyOnWriteArrayList<StreamHandler>();
	/**
	 * Volatile so that register on another thread sees a close.
	 */
	private volatile boolean closed;

	public Selector(String name, int selectorType) {
		this.name = name;
		this.selectorType = selectorType;
	}

	public String getName() {
		return name;
	}


	/**
	 * Takes a handler in; a closed selector refuses it.
	 */
	public boolean register(StreamHandler handler) {
		if (closed) {
			return false;
		}
		handlers.add(handler);
		return true;
	}

	public void unregister(StreamHandler handler) {
		handlers.remove(handler);
	}

	/**
	 * Closes every handler of this selector.
	 */
	public void close() {
		// Set before the handlers are closed, so register refuses from this point on.
		closed = true;
		for (StreamHandler handler : handlers) {
			handler.close();
		}
		handlers.clear();
	}

	@Override
	public String toString() {
		return "Selector(" + name + ", type " + selectorType + ", " + handlers.size() + " handlers)";
	}
}
