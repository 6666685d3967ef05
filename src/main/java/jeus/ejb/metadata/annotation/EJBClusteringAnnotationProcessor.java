/*
 * Collects clustering metadata for a clustered bean: which home create and remote methods are
 * idempotent, and the replication mode per method and for the class. EJBAnnotationProcessor
 * registers it with the reader only when clustering resolves to on, then copies the tables out
 * through the getters. The fallback at the end of processMethod uses replicationModeOfClass, which
 * holds the class's @Replication value only after processClass has run; before that it is SYNC.
 */
package jeus.ejb.metadata.annotation;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import jeus.container.annotation.AnnotationProcessor;
import jeus.deploy.InvalidAnnotationException;
import jeus.ejb.CreateIdempotent;
import jeus.ejb.Idempotent;
import jeus.ejb.Replication;
import jeus.ejb.ReplicationMode;
import jeus.ejb.util.MethodTable;

/**
 * Annotation Processor for Clustered beans.
 * Collects @CreateIdempotent, @Idempotent and @Replication on the class and its methods.
 * <p/>
 * Note) If an annotation is present both on the class and on a method,
 * the method level takes priority.
 */
public class EJBClusteringAnnotationProcessor implements AnnotationProcessor {

    protected MethodTable remoteIdempotentMethods = new MethodTable();
    protected MethodTable homeIdempotentMethods = new MethodTable();
    private boolean isStateful;

    protected MethodTable replicationModeOfMethods;
    protected ReplicationMode replicationModeOfClass;    

    public EJBClusteringAnnotationProcessor(boolean isStateful) {
        this.isStateful = isStateful;
        replicationModeOfMethods = new MethodTable();
        // SYNC is the class-wide mode when the class has no @Replication.
        replicationModeOfClass = ReplicationMode.SYNC;
    }

    @Override
    public void initialize(Class cls) {
    }

    @Override
    public void processClass(Class cls) throws InvalidAnnotationException {
        // With the annotation, create is marked idempotent only when its value is true. Without
        // it, create is idempotent unless the bean is stateful. A stateless bean with no
        // annotation therefore gets an entry, and a stateful one gets none.
        if (cls.isAnnotationPresent(CreateIdempotent.class)) {
            Boolean bool = ((CreateIdempotent) cls.getAnnotation(CreateIdempotent.class)).value();
            if (bool)
                homeIdempotentMethods.add("create", null, Boolean.TRUE);
        } else {
            if (!this.isStateful)
                homeIdempotentMethods.add("create", null, Boolean.TRUE);
        }

        if (cls.isAnnotationPresent(Replication.class)) {
            replicationModeOfClass = ((Replication) cls.getAnnotation(Replication.class)).value();            
        }
        // An entry with null name and parameter types records the class-wide mode alongside the
        // per-method entries.
        replicationModeOfMethods.add(null, null, replicationModeOfClass);
    }

    @Override
    public void processMethod(Method method) throws InvalidAnnotationException {
        // An explicit false, whether from the method or the class, is recorded as FALSE rather
        // than left out. Only a true value later switches replication to NONE.
        boolean idempotent = false;
        if (method.isAnnotationPresent(Idempotent.class)) {
            idempotent = method.getAnnotation(Idempotent.class).value();
            if (idempotent)
                remoteIdempotentMethods.add(method.getName(), method.getParameterTypes(), Boolean.TRUE);
            else
                remoteIdempotentMethods.add(method.getName(), method.getParameterTypes(), Boolean.FALSE);
        } else {
        	Class declClass = method.getDeclaringClass();
            if (declClass.isAnnotationPresent(Idempotent.class)) {
                idempotent = ((Idempotent) declClass.getAnnotation(Idempotent.class)).value();
                if (idempotent)
                    remoteIdempotentMethods.add(method.getName(), method.getParameterTypes(), Boolean.TRUE);
                else
                    remoteIdempotentMethods.add(method.getName(), method.getParameterTypes(), Boolean.FALSE);
            }
        }
        
        // Precedence for the replication mode: the method's @Replication, then NONE for an
        // idempotent method, then the declaring class's @Replication, then the class-wide mode. A
        // method marked @Idempotent with no @Replication thus gets NONE.
        if (method.isAnnotationPresent(Replication.class)) {
        	replicationModeOfMethods.add(method.getName(), method.getParameterTypes(), method.getAnnotation(Replication.class).value());
        } else if (idempotent) {
        	replicationModeOfMethods.add(method.getName(), method.getParameterTypes(), ReplicationMode.NONE);
        } else {
        	Class declClass = method.getDeclaringClass();
        	if (declClass != null && declClass.isAnnotationPresent(Replication.class)) {
        		replicationModeOfMethods.add(method.getName(), method.getParameterTypes(), ((Replication) declClass.getAnnotation(Replication.class)).value());
        	} else {
        		replicationModeOfMethods.add(method.getName(), method.getParameterTypes(), replicationModeOfClass);
        	}
        }
    }

    @Override
    public void processField(Field field)
                throws InvalidAnnotationException {
    }

    @Override
    public void processConstructor(Constructor constructor)
                throws InvalidAnnotationException {
    }

    @Override
    public void processFinished() {
        //do nothing
    }

    /**
     * Interfaces for determining the kind of method list.
     */
    public MethodTable getRemoteIdempotentMethods() {
        return remoteIdempotentMethods;
    }

    public MethodTable getHomeIdempotentMethods() {
        return homeIdempotentMethods;
    }

    /**
     * Interface for combining descriptor information.
     */
    public MethodTable getReplicationModeOfMethods() { return replicationModeOfMethods; }
    /**
     * Replaces the whole table, so entries gathered from annotations are lost unless the new table
     * already contains them.
     */
    public void setReplicationModeOfMethods(MethodTable replicationModeOfMethods) { this.replicationModeOfMethods = replicationModeOfMethods; }

    public ReplicationMode getReplicationModeOfClass() { return replicationModeOfClass; }
}
