package jeus.util.logging;

import java.util.logging.ErrorManager;

/**
 * Makes the error managers of the handlers: a handler's failure (to write its file, for one) is
 * reported on the standard error with the handler's name, once for each kind of failure.
 */
public class ErrorHandlerFactory {
	public static final ErrorHandlerFactory handlerFactory = new ErrorHandlerFactory();

	public ErrorManager createErrorManager(final String handlerName) {
		return new ErrorManager() {
			// One slot for each ErrorManager code from GENERIC_FAILURE (0) through FORMAT_FAILURE
			// (5).
			private final boolean[] reported = new boolean[6];

			// Synchronized so that two threads never both print the first failure of one kind.
			@Override
			public synchronized void error(String msg, Exception ex, int code) {
				// Codes outside 0 to 5 share slot 0 with GENERIC_FAILURE, so only the first of
				// them is printed.
				int index = code >= 0 && code < reported.length ? code : 0;
				if (reported[index])
					return;
				reported[index] = true;
				System.err.println("[" + handlerName + "] log handler failure (" + code + ")" + (msg == null ? "" : ": " + msg));
				if (ex != null)
					ex.printStackTrace();
			}
		};
	}
}
