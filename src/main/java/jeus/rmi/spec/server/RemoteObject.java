/*
 * Gives a remote object hashing, equality, a string form and a serialized form, all taken from its
 * RemoteRef, falling back to the object's own identity when the reference is null. Serialization
 * writes only the reference, led by a one-byte tag chosen in writeRemoteRef, and readObject
 * rebuilds it through readRemoteRef, so the tags in those two static methods must stay in step.
 */
package jeus.rmi.spec.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.MarshalException;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;

import jeus.rmi.impl.server.UnicastRef;
import jeus.rmi.impl.server.UnicastRef2;
import jeus.rmi.impl.transport.ObjectTable;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_RMI;

public abstract class RemoteObject implements java.rmi.Remote, java.io.Serializable {
	/**
	 * RemoteRef object.
	 */
    protected transient RemoteRef ref;

	private static final long serialVersionUID = -2621222103658317017L;

	protected RemoteObject() {
		ref = null;
	}

	protected RemoteObject(RemoteRef newref) {
		ref = newref;
	}

	public RemoteRef getRef() {
	    return this.ref; 
    }

	public static Remote toStub(Remote m) throws java.rmi.NoSuchObjectException {
	    if (m instanceof RemoteStub) {
		    return (RemoteStub)m;
        }
		return ObjectTable.getStub(m);
	}

	public int hashCode() {
		return (ref == null) ? super.hashCode() : ref.remoteHashCode();
	}

	public boolean equals(Object obj) {
		if (obj instanceof RemoteObject) {
            // With no reference only the same instance is equal, which matches the identity hash
            // code hashCode returns in that case.
            if(ref==null) return (obj==this);
            return ref.remoteEquals(((RemoteObject)obj).ref);
        } else
		if (obj != null) {
            // When the argument is not a RemoteObject, it decides equality itself.
            return obj.equals(this);
        } else {
            return false;
        } 
	}

	public String toString() {
	    String classname = this.getClass().getName();
	    return (ref == null) ? classname : classname + "[" + ref.remoteToString() + "]";
    }

	private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
		if (ref == null) {
			// An object with no reference cannot be marshalled, so serialization fails instead of
			// writing an empty form.
			throw new MarshalException(JeusMessageBundles.getMessage(JeusMessage_RMI._3800));
		} else {
            writeRemoteRef(out,ref);
        }
	}
	
    public static void writeRemoteRef(java.io.ObjectOutputStream out,RemoteRef ref) throws java.io.IOException {
        // Tested before UnicastRef so that any reference passing both tests is tagged 1 and
        // rebuilt as a UnicastRef2.
        if (ref instanceof UnicastRef2) {
            out.writeByte(1);
            ref.writeExternal(out);
        } else if (ref instanceof UnicastRef) {
            out.writeByte(2);
            ref.writeExternal(out);
        } else {
            out.writeByte(0);
            out.writeObject(ref);
        }
    }

    public static RemoteRef readRemoteRef(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        byte type = in.readByte();
        RemoteRef ref;
        switch (type) {
        case 1:
            ref = new UnicastRef2();
            ref.readExternal(in);
            break;
        case 2:
            ref = new UnicastRef();
            ref.readExternal(in);
            break;
        default:
            // Any tag other than 1 or 2, not only 0, is read back as an ordinary serialized
            // object.
            ref = (RemoteRef)in.readObject();
        }
        return ref;
    }
    
	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        ref = readRemoteRef(in);
    }
}
