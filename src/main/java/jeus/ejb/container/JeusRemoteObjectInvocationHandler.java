/*
 * Extends the standard RMI invocation handler so a proxy also carries the domain id, cluster name
 * and EJB id where it was created. Serialization writes these three values and then the
 * reference's external form; deserialization reads them in the same order, then replaces the
 * reference with a clusterable one found by a domainId#clusterName key and the EJB id.
 */
package jeus.ejb.container;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.server.RemoteObjectInvocationHandler;
import java.rmi.server.RemoteRef;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.util.server.JeusEnvironment;

/**
 * RemoteObjectInvocationHandler of JEUS based on Clustering Information
 * description.
 *
 */

public class JeusRemoteObjectInvocationHandler extends RemoteObjectInvocationHandler {
    private int domainId;
    private String clusterName;
    private String ejbId;

    private static final long serialVersionUID = -4099243607209808723L;

    public JeusRemoteObjectInvocationHandler(RemoteRef ref, String ejbId) {
        super(ref);
        this.ejbId = ejbId;
        // Both values come from the server where the handler is built, so they describe the
        // exporting side.
        this.domainId = JEUSConfigurationRoot.getInstance().getDomainDescriptor().getDomainId();
        this.clusterName = JeusEnvironment.currentServerContext().getClusterName();
    }

    private void writeObject(ObjectOutputStream out) throws IOException, ClassNotFoundException {
        out.writeInt(domainId);
        out.writeUTF(clusterName);
        out.writeUTF(ejbId);
        ref.writeExternal(out);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        domainId = in.readInt();
        clusterName = in.readUTF();
        ejbId = in.readUTF();
        ClusterableUnicastRef clusterableRef = new ClusterableUnicastRef();
        // This read only moves the stream past the bytes writeExternal wrote; the reference kept
        // is the one looked up next.
        clusterableRef.readExternal(in);
        // The key joins the two values with '#', e.g. domain 3 and cluster c1 give 3#c1.
        ref = ClusterableUnicastRef.getClusterableUnicastRef(domainId + "#" + clusterName, ejbId);
    }
}
