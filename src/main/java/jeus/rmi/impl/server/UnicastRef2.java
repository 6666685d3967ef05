package jeus.rmi.impl.server;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import jeus.rmi.impl.transport.Endpoint;
import jeus.rmi.impl.transport.EndpointCreator;
import jeus.rmi.spec.server.ObjID;

/**
 * Client reference of a unicast remote object exported with a client socket factory; the factory
 * is written with the endpoint.
 */
public class UnicastRef2 extends UnicastRef {

    private static final long serialVersionUID = 1829537514995881838L;

    public UnicastRef2() {
    }

    public UnicastRef2(Endpoint ep, ObjID id) {
        super(ep, id);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        // The full endpoint form carries the client socket factory. It is read back by
        // EndpointCreator.read, not by the host and port reader of UnicastRef.
        ep.write(out);
        id.write(out);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        ep = EndpointCreator.read(in);
        id = ObjID.read(in);
    }
}
