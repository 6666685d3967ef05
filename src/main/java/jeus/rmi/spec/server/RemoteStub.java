package jeus.rmi.spec.server;

import java.io.IOException;
import java.io.ObjectInputStream;

import jeus.rmi.spec.ClientInterceptor;

/**
 * Base of stub classes, as java.rmi.server.RemoteStub.
 */
public abstract class RemoteStub extends RemoteObject {

    private static final long serialVersionUID = -1585587260594494182L;

    /** Travels with the stub, so a copy of it calls through the same interceptor. */
    private ClientInterceptor clientInterceptor;

    protected RemoteStub() {
        super();
    }

    protected RemoteStub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Sets the interceptor for the calls of this stub; the stub's reference runs it.
     */
    public void setClientInterceptor(ClientInterceptor clientInterceptor) {
        this.clientInterceptor = clientInterceptor;
        // With no reference yet, the interceptor is only kept in the field.
        if (ref != null) {
            ref.setClientInterceptor(clientInterceptor);
        }
    }

    /**
     * After the default read, the interceptor is handed to the reference again so that a received
     * copy calls through it; if either one is null, the reference is left as read.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (ref != null && clientInterceptor != null) {
            ref.setClientInterceptor(clientInterceptor);
        }
    }
}
