/*
 * Acts as a JNDI ObjectFactory that turns a bound Reference into a managed bean object. It reads
 * the bean info and three class or interface names from the reference's address entries, builds a
 * ManagedBeanObject from them and returns that object's binding object.
 */
package jeus.container.managedbean;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class ManagedBeanFactory implements ObjectFactory {
    public ManagedBeanFactory() {
    }

    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception {
        if (obj instanceof Reference) {
            Reference ref = (Reference) obj;
            // A missing entry leaves its value null and is passed on as null; contents are cast to
            // ManagedBeanInfo and String, so any other type fails with ClassCastException.
            RefAddr infoRefAddr = ref.get("managed-bean-info");
            RefAddr clsRefAddr = ref.get("managed-bean-class");
            RefAddr genIntfAddr = ref.get("managed-bean-genInterface");
            RefAddr subClsRefAddr = ref.get("managed-bean-subClass");

            ManagedBeanInfo managedBeanInfo = null;
            if (infoRefAddr != null) {
                managedBeanInfo = (ManagedBeanInfo) infoRefAddr.getContent();
            }

            String managedBeanClassName = null;
            String genInterfaceName = null;
            String subClassName = null;

            if (clsRefAddr != null) {
                managedBeanClassName = (String) clsRefAddr.getContent();
            }
            if (genIntfAddr != null) {
                genInterfaceName = (String) genIntfAddr.getContent();
            }
            if (subClsRefAddr != null) {
                subClassName = (String) subClsRefAddr.getContent();
            }

            ManagedBeanObject managedBeanObject = new ManagedBeanObject(managedBeanInfo, managedBeanClassName, genInterfaceName, subClassName);
            return managedBeanObject.getBindingObject();
        }

        // Anything other than a Reference yields null, which JNDI treats as this factory not
        // creating an object.
        return null;
    }
}
