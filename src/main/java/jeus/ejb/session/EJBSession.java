/*
 * Holds a session bean context, kept in the inherited object field, as a distributable session,
 * and adds a per-session passivation timeout that overrides the caller's timeout when it is
 * nonzero. Writing emits the timeout through an ObjectOutputStream and then the serialized context
 * bytes. Reading takes them back in the same order, deserializes the context with the class loader
 * of the stateful container found in the current ExecutionContext, and marks it READY. So that
 * container must be registered under EC_SFSB_CONTAINER_KEY before content is read.
 */
package jeus.ejb.session;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import jeus.ejb.BeanState;
import jeus.ejb.baseimpl.SessionContextImpl;
import jeus.ejb.container3.StatefulSessionContainer;
import jeus.ejb.io.IOUtils;
import jeus.sessionmanager.session.DistributableObjectSession;
import jeus.util.ExecutionContext;
import jeus.util.stream.SessionByteArrayInputStream;

public class EJBSession extends DistributableObjectSession {
    /**
     * Only stored and returned by the accessors below.
     */
    private boolean exceptionalRemove = false;

    /**
     * Passivation Timeout of EJB.
     */
    private long passivateTO = 0;

    public EJBSession(EJBSessionConfig config) {
        super(config);
    }

    /**
     * Checks whether session need to be passivated.
     */
    public boolean checkPassivation(long loadTimeSecs,
                                    long passivationTO) {
        // Assumes object is a non-null SessionContextImpl; a context that refuses passivation is
        // never passivated, whatever the timeouts.
        if (!((SessionContextImpl) object).canBePassivated()) {
            return false;
        }

        // A nonzero per-session timeout, e.g. 600, replaces the argument; 0 means unset, so the
        // caller's passivationTO applies.
        if (passivateTO != 0)
            return super.checkPassivation(loadTimeSecs, passivateTO);

        return super.checkPassivation(loadTimeSecs, passivationTO);
    }

    public void setPassivateTO(long passivateTO) {
        this.passivateTO = passivateTO;
    }

    public boolean isExceptionalRemove() {
        return exceptionalRemove;
    }

    public void setExceptionalRemove(boolean remove) {
        exceptionalRemove = remove;
    }

    protected int internalReadContent(SessionByteArrayInputStream sbais)
            throws Exception {
        int length = sbais.available();

        if (length < 0)
            throw new Exception("There is no session content to read.");

        // The ObjectInputStream consumes the stream header and the long written by
        // internalWriteContent, in that order.
        ObjectInputStream ois = new ObjectInputStream(sbais);
        passivateTO = ois.readLong();

        // Whatever remains after the header and timeout is the serialized context.
        length = sbais.available();

        byte[] serializedObj = new byte[length];

        // All remaining bytes must arrive in this one read; a shorter read marks the session as
        // incomplete.
        int contextLength = sbais.read(serializedObj, 0, length);
        if (contextLength != length)
            throw new Exception("An exception occurred while reading an uncompleted session.");

        StatefulSessionContainer container = (StatefulSessionContainer)
                ExecutionContext.getExecutionContext().get(EJBSessionConfig.EC_SFSB_CONTAINER_KEY);

        // Deserialization runs under the container's execution context, and the finally block pops
        // it even when deserialization fails.
        ExecutionContext.push(container.getExecutionContext());
        try {
            // The container's class loader is used so the bean's classes resolve.
            object = IOUtils.deserialize(container.getClassLoader(), serializedObj);

            if (object != null && object instanceof SessionContextImpl) {
                ((SessionContextImpl) object).setStatus(BeanState.READY);
            }
        } finally {
            ExecutionContext.pop();
        }

        // The count covers only the context bytes, not the timeout header.
        return contextLength;
    }

    protected void internalWriteContent(OutputStream os)
            throws IOException {
        // A session with no object writes nothing at all, not even the timeout.
        if (object == null) {
            return;
        }

        // Write PassivateTO first.
        ObjectOutputStream oos = new ObjectOutputStream(os);
        oos.writeLong(passivateTO);
        // The flush pushes the header and timeout into os before the raw context bytes, which
        // bypass oos.
        oos.flush();

        byte[] serializedObj = IOUtils.serialize(object);
        // Written raw after the object stream, so the reader takes the remainder as the context.
        os.write(serializedObj);
    }
}
