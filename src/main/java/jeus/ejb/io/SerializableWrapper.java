/*
 * Lets an object travel inside a Serializable wrapper even when its own class is not Serializable.
 * Default serialization writes only the target's class. writeObject then appends either the target
 * itself, when that class is Serializable, or the value of each non-static, non-transient field
 * the class declares, in field-name order. readObject does the reverse: it reads the class, then
 * either the target or a new instance made with the no-argument constructor and filled field by
 * field in the same order.
 */
package jeus.ejb.io;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public class SerializableWrapper implements Serializable {

	private Class cls;

	/**
	 * Transient so that default serialization skips it; writeObject and readObject carry it by
	 * hand.
	 */
	private transient Object target;

	public SerializableWrapper(Object target) {
		this.target = target;
		// A null target leaves cls null, so writeObject writes nothing after the defaults and
		// readObject leaves target null.
		if(target != null) cls = target.getClass();
	}
	
	public Object getObject() {
		return target;
	}
	
    private void writeObject(ObjectOutputStream stream) throws IOException {

        stream.defaultWriteObject();

        if (cls == null) return;
        
        if (Serializable.class.isAssignableFrom(cls)) {

            stream.writeObject(target);

        } else {

            // Only fields declared by cls itself are taken, so inherited fields are neither
            // written nor restored.
            Collection<Field> fields = getSerializationTargetFields(cls);

            for(final Field f : fields) {
                try {
                    // Each field is made accessible inside doPrivileged so that private fields can
                    // be read. Any failure, including writing a field value that is not
                    // serializable, becomes an IOException with the cause attached.
                    Object value = AccessController.doPrivileged(new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            if(!f.isAccessible()) {
                                f.setAccessible(true);
                            }
                            return f.get(target);
                        }
                    });
                    stream.writeObject(value);
                } catch(Throwable t) {
                    IOException ex = new IOException();
                    ex.initCause(t);
                    throw ex;
                }
            }

        }
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();

        if(cls == null) return;
        
        if (Serializable.class.isAssignableFrom(cls))
        {
            target = stream.readObject();
        }
        else {

            Collection<Field> fields = getSerializationTargetFields(cls);

            try {
                // newInstance needs an accessible no-argument constructor; without one the read
                // fails with IOException.
                target = cls.newInstance();
            } catch(Throwable t) {
                IOException ex = new IOException();
                ex.initCause(t);
                throw ex;
            }

            for(final Field f : fields)
            {

                // Values come back in the same name order writeObject used, so the declared fields
                // of cls must match on both sides.
                Object value = stream.readObject();

                try {
                    AccessController.doPrivileged(new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            if(!f.isAccessible()) {
                                f.setAccessible(true);
                            }
                            f.set(target, value);
                            return null;
                        }
                    });

                } catch(Throwable t) {
                    IOException ex = new IOException();
                    ex.initCause(t);
                    throw ex;
                }

            }
        }

    }

    private static Collection<Field> getSerializationTargetFields(Class cls) {

        // A TreeMap keyed by field name fixes the order regardless of reflection order; fields
        // declared as b then a are always handled as a, then b.
        SortedMap<String, Field> fieldsMap = new TreeMap<String, Field>();

        for(Field f : cls.getDeclaredFields()) {

            int mods = f.getModifiers();

            if(   Modifier.isTransient(mods)
               || Modifier.isStatic(mods) ) {
                continue;
            }
            fieldsMap.put(f.getName(), f);
        }
        return fieldsMap.values();
    }


}
