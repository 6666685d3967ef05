package jeus.rmi.spec.server;

import jeus.rmi.spec.ClientInterceptor;

/**
 * Base of stub classes, as java.rmi.server.RemoteStub.
 */
public abstract class RemoteStub extends RemoteObject {

    private static final long serialVersionUID = -1585587260594494182L;

    protected RemoteStub() {
        super();
    }

    protected RemoteStub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Sets the interceptor for the calls of this stub; it is kept on the stub's reference.
     */
    public void setClientInterceptor(ClientInterceptor clientInterceptor) {
        if (ref != null) {
            ref.setClientInterceptor(clientInterceptor);
        }
    }
}
