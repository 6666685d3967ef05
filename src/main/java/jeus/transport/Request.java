package jeus.transport;

/**
 * A request that came over a message transport.
 */
public class Request {
	private final Object message;

	/**
	 * The message may be null; toString then shows "Request(null)".
	 */
	public Request(Object message) {
		this.message = message;
	}

	public Object getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "Request(" + message + ")";
	}
}
