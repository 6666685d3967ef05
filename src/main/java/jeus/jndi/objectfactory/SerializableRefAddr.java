package jeus.jndi.objectfactory;

import javax.naming.RefAddr;

/**
 * Address of a Reference whose content is any serializable object. The content travels with the
 * Reference when it is bound remotely, and object factories read it back with getContent.
 */
public class SerializableRefAddr extends RefAddr {

    private static final long serialVersionUID = -2913726356702745218L;

    /**
     * Not transient, unlike ObjectRefAddr's content, so it must itself be serializable or
     * serializing the Reference fails.
     */
    private final Object content;

    public SerializableRefAddr(String addrType, Object content) {
        super(addrType);
        this.content = content;
    }

    public Object getContent() {
        return content;
    }
}
