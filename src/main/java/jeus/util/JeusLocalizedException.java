package jeus.util;

/**
 * An exception whose message is a catalog message, by number, with its parameters.
 */
public interface JeusLocalizedException {
	int getMessageNumber();

	Object getParameter();

	Object[] getParameters();

	/**
	 * Matches Throwable.getCause, so an implementing exception already has this method.
	 */
	Throwable getCause();
}
