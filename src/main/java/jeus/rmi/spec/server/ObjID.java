package jeus.rmi.spec.server;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.server.UID;
import java.security.SecureRandom;

/**
 * Identifies an exported remote object: an object number and the UID of the address space that
 * exported it. Written to and read from the call header as raw data.
 */
public final class ObjID implements Serializable {

    private static final long serialVersionUID = -6386392263968365220L;

    /**
     * Object numbers are random 64-bit draws; two ids of this space collide only if two draws
     * repeat.
     */
    private static final SecureRandom numberSource = new SecureRandom();

    /**
     * One UID per loaded class, shared by every id made here.
     */
    private static final UID thisSpace = new UID();

    private final long objNum;

    private final UID space;

    /**
     * Makes a new, unique object id of this address space.
     */
    public ObjID() {
        this(numberSource.nextLong(), thisSpace);
    }

    private ObjID(long objNum, UID space) {
        this.objNum = objNum;
        this.space = space;
    }

    public void write(DataOutput out) throws IOException {
        // Wire form: eight-byte number, then the UID; read takes them in the same order.
        out.writeLong(objNum);
        space.write(out);
    }

    public static ObjID read(DataInput in) throws IOException {
        long num = in.readLong();
        UID space = UID.read(in);
        return new ObjID(num, space);
    }

    public int hashCode() {
        // Only the low 32 bits count: objNum 0x100000005 hashes to 5. Ids differing only in space
        // share a hash; equals separates them.
        return (int) objNum;
    }

    public boolean equals(Object obj) {
        if (obj instanceof ObjID) {
            ObjID id = (ObjID) obj;
            return objNum == id.objNum && space.equals(id.space);
        }
        return false;
    }

    public String toString() {
        // Ids of this space print without their UID, for example "[42]".
        return "[" + (space.equals(thisSpace) ? "" : space + ", ") + objNum + "]";
    }
}
