/*
 * Serializable Handle holding an EJBObject reference for IIOP clients. Serialization does not use
 * the default field format. The reference is written and read through the HandleDelegate bound at
 * java:comp/HandleDelegate, followed by pkey and sessionID, so both sides need that JNDI entry and
 * must keep the same order.
 */
package jeus.ejb.bean.objectbase;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.spi.HandleDelegate;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB13;

/**
 * IIOPHandleImpl is a Handle implementation class.
 */
public class IIOPHandleImpl implements Handle, Serializable {
	private static final long serialVersionUID = 20170814180000L;

    // for IIOP handle
    String ejbObjectStub,ejbObjectClassName;
    /**
     * Transient; it crosses the stream only through the HandleDelegate calls in writeObject and
     * readObject.
     */
    transient EJBObject ejbObject;
    public Serializable pkey;
    public String sessionID = null;

    /**
     * Constructs a Handle implementation object from an EJBObject.
     * @param obj EJBObject
     * @param objInterfaceName Remote Interface Name of object referenced by obj
     * @param sessionID Session Identifier
     */
    public IIOPHandleImpl(EJBObject obj, String objInterfaceName, String sessionID) {
        // This constructor records a session ID and the package-private one below records a
        // primary key; the other field stays null.
        this.sessionID = sessionID;
        ejbObject = obj;
	    ejbObjectClassName = objInterfaceName;
    }

    IIOPHandleImpl(EJBObject obj, String objInterfaceName, Serializable pkey) {
        this.pkey = pkey;
        ejbObject = obj;
	    ejbObjectClassName = objInterfaceName;
    }

    /**
     * Restores EJBObject from handle implementation object
     * @return EJBObject
     * @throws java.rmi.RemoteException if error occurs
     */
    public EJBObject getEJBObject() throws RemoteException {
        // Returns the held reference without any lookup; after deserialization it is the object
        // the HandleDelegate read.
        return ejbObject;
    }

    private void writeObject(ObjectOutputStream ostream) throws IOException{
        HandleDelegate del;

        try{
            InitialContext ctx = new InitialContext();
            del = (HandleDelegate)ctx.lookup("java:comp/HandleDelegate");
        }catch(NamingException ne){
            // A missing delegate is reported as EJBException, which is unchecked, rather than as
            // IOException.
            throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10005));
        }
        del.writeEJBObject(this.ejbObject,ostream);
        // pkey and sessionID follow the object reference, matching the reads in readObject.
        ostream.writeObject(pkey);
        ostream.writeObject(this.sessionID);
    }

    private void readObject(ObjectInputStream istream) throws IOException,ClassNotFoundException{
        HandleDelegate del;

        try{
            InitialContext ctx = new InitialContext();
            del = (HandleDelegate)ctx.lookup("java:comp/HandleDelegate");
        }catch(NamingException ne){
            throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10005));
        }
        this.ejbObject = del.readEJBObject(istream);
        this.pkey = (Serializable)istream.readObject();
        this.sessionID = (String)istream.readObject();
    }
}
