package jeus.ejb.container;

/**
 * thrown when there is no table exists in table schema while table schema existence is checked by table schema
 */
public class SameSchemaTableNotExistException extends ContainerException {
    /**
     * Same serialVersionUID as the name-based variant; the two classes are distinguished only by
     * type.
     */
    private static final long serialVersionUID = 6007L;

    public SameSchemaTableNotExistException(int messageID, String uri, Throwable cause) {
        super(messageID, uri, cause);
    }

}
