package jeus.xml.util;

/**
 * Thrown when the elements of a document cannot be put in order, for example because the order
 * table for it cannot be read.
 */
public class ElementException extends Exception
{
    public ElementException(String message)
    {
        super(message);
    }

    /**
     * Keeps the underlying failure, such as an IOException, as the cause.
     */
    public ElementException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
