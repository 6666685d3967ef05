package jeus.jndi.objectfactory;

import javax.naming.RefAddr;

/**
 * Address of a Reference that holds a live object for bindings that stay in this VM. The content
 * is transient: it does not travel when the Reference is serialized.
 */
public class ObjectRefAddr extends RefAddr {

    private static final long serialVersionUID = 5172264374853716093L;

    /**
     * Transient, so it is null in a Reference that has been deserialized; only a Reference used in
     * this VM keeps the object.
     */
    private final transient Object content;

    public ObjectRefAddr(String addrType, Object content) {
        super(addrType);
        this.content = content;
    }

    public Object getContent() {
        return content;
    }
}
