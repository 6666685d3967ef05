package jeus.ejb.container;

/**
 * thrown when there is no table exists in table schema while table schema existence is checked by table name
 */
public class SameNameTableNotExistException extends ContainerException {
    /**
     * Shares the same serialVersionUID as the schema-based variant.
     */
    private static final long serialVersionUID = 6007L;

    public SameNameTableNotExistException(int messageID, String uri, Throwable cause) {
        super(messageID, uri, cause);
    }

}
