package jeus.rmi.impl.server;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.Remote;

import jeus.rmi.spec.RemoteCall;

/**
 * Dispatches an incoming call to the exported object and writes the reply.
 */
public interface Dispatcher {

    /**
     * @param obj  the exported object
     * @param call the incoming call, positioned after its header
     * @param in   input already opened for the call, or null
     * @param num  operation number, or -1 when the method is chosen by op
     * @param op   hash of the called method
     * @throws IOException if the call cannot be served; no reply is then sent
     */
    void dispatch(Remote obj, RemoteCall call, ObjectInput in, int num, long op) throws IOException;
}
