package jeus.xml.binding;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import jeus.deploy.io.DeploymentDescriptorFile;

/**
 * Small helpers over bound descriptors.
 */
public class BindingHelper {

    private BindingHelper() {
    }

    /**
     * Reads a descriptor from the stream through the given descriptor file, which knows its
     * binding package and the fixing it needs after reading. When a class loader is given, it is
     * the thread's context class loader while the descriptor is read, so binding classes that
     * only it can see are found; otherwise the current context class loader is used.
     */
    public static Object getDescriptor(InputStream in, DeploymentDescriptorFile ddFile, ClassLoader loader)
            throws JAXBException, IOException {
        // With no loader given, the descriptor is read with whatever context loader the thread
        // already has.
        if (loader == null) {
            return ddFile.getDeploymentDescriptor(in);
        }
        Thread thread = Thread.currentThread();
        ClassLoader old = thread.getContextClassLoader();
        // The loader is set before reading, since the binding looks up classes through the context
        // class loader.
        thread.setContextClassLoader(loader);
        try {
            return ddFile.getDeploymentDescriptor(in);
        } finally {
            // This is restored in finally, so a failed read does not leave the given loader on the
            // thread.
            thread.setContextClassLoader(old);
        }
    }

    /**
     * Picks the items of the given class out of a mixed list, such as a choice list of a
     * descriptor, in their order. An item wrapped in a JAXBElement counts by its value.
     */
    public static <T> List<T> getSubList(List<?> list, Class<T> type) {
        List<T> result = new ArrayList<T>();
        // A null list gives an empty, modifiable list, never null.
        if (list == null) {
            return result;
        }
        for (Object item : list) {
            // The element is unwrapped before the type test, so a JAXBElement holding a T counts
            // as a T. A null value matches no type and is skipped.
            if (item instanceof JAXBElement) {
                item = ((JAXBElement<?>) item).getValue();
            }
            if (type.isInstance(item)) {
                result.add(type.cast(item));
            }
        }
        return result;
    }
}
