package jeus.service.descriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;

import jeus.deploy.archivist.FileArchive;
import jeus.util.UnicodeInputStream;

/**
 * An XML descriptor bound to the classes of one binding package: it reads the descriptor into
 * its root binding object and writes a root object back. Subclasses name the file and fix up
 * what they read (postUnmarshal) or write (preMarshal).
 */
public abstract class DescriptorFile {
    /**
     * One context per binding package for all instances; the first class loader to ask for a
     * package fixes its context.
     */
    private static final Map<String, JAXBContext> contexts = new ConcurrentHashMap<String, JAXBContext>();

    protected final String contextPackageName;
    protected final String descriptorPath;
    protected final String descriptorName;

    protected DescriptorFile(String contextPackageName, String descriptorPath, String descriptorName) {
        this.contextPackageName = contextPackageName;
        this.descriptorPath = descriptorPath;
        this.descriptorName = descriptorName;
    }

    /**
     * The schema file of the descriptor, or null when it has none.
     */
    protected String getSchemaFileName() {
        return null;
    }

    /**
     * The path of the descriptor: its directory and name joined with '/'.
     */
    public String getDeploymentDescriptorPath() {
        // "META-INF" and "application.xml" give "META-INF/application.xml". A null or empty
        // directory gives the name alone.
        if (descriptorPath == null || descriptorPath.length() == 0) {
            return descriptorName;
        }
        return descriptorPath + "/" + descriptorName;
    }

    /**
     * The file of the descriptor in an exploded archive, whether it exists or not.
     */
    public File getDeploymentDescriptorFile(FileArchive archive) {
        return archive.getFile(getDeploymentDescriptorPath());
    }

    protected JAXBContext getJAXBContext() throws JAXBException {
        JAXBContext context = contexts.get(contextPackageName);
        if (context == null) {
            // The loader of the concrete subclass, so it can see that subclass's binding package.
            ClassLoader loader = getClass().getClassLoader();
            context = JAXBContext.newInstance(contextPackageName, loader);
            // Two threads may both build a context. The later put wins and both contexts work.
            contexts.put(contextPackageName, context);
        }
        return context;
    }

    /**
     * Wraps the stream so that its byte order mark is skipped and its encoding known.
     */
    protected InputStream getUnicodeInputStream(InputStream in) throws IOException {
        // A stream already wrapped is returned as it is, so it is never wrapped twice.
        if (in instanceof UnicodeInputStream) {
            return in;
        }
        return new UnicodeInputStream(in, "UTF-8");
    }

    /**
     * Turns the stream into the form the binding reads; by default only the encoding is taken
     * care of.
     */
    public InputStream getSchemaBasedStream(InputStream in) throws IOException {
        return getUnicodeInputStream(in);
    }

    /**
     * Called with the root object read, before it is returned.
     */
    public void postUnmarshal(Object root) throws JAXBException {
    }

    /**
     * Called with the root object to write; the object returned is written.
     */
    public Object preMarshal(Object root) throws JAXBException {
        return root;
    }

    /**
     * Reads the root binding object of the descriptor from the stream.
     */
    protected Object unmarshal(InputStream in) throws JAXBException, IOException {
        Unmarshaller unmarshaller = getJAXBContext().createUnmarshaller();
        Object root = unmarshaller.unmarshal(getSchemaBasedStream(in));
        // A type without @XmlRootElement comes back as a JAXBElement. Unwrapping means
        // postUnmarshal and callers always get the bound object.
        if (root instanceof JAXBElement) {
            root = ((JAXBElement<?>) root).getValue();
        }
        postUnmarshal(root);
        return root;
    }

    /**
     * Writes the root object, wrapped in its element when it is a bare type, to the stream.
     */
    protected void marshal(Object root, OutputStream out) throws JAXBException {
        // preMarshal may return either a bare object or a JAXBElement; both are handled below.
        Object toWrite = preMarshal(root);
        if (toWrite instanceof JAXBElement) {
            toWrite = toElement(((JAXBElement<?>) toWrite).getValue(), (JAXBElement<?>) toWrite);
        } else {
            toWrite = toElement(toWrite, null);
        }
        Marshaller marshaller = getJAXBContext().createMarshaller();
        // UTF-8, the same encoding the read side assumes.
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        marshaller.marshal(toWrite, out);
    }

    /**
     * The element to write for a value: the given element, the value itself when it is a root
     * element, else the element that the package's ObjectFactory makes for the value's type.
     */
    private Object toElement(Object value, JAXBElement<?> element) throws JAXBException {
        // Set only when preMarshal returned a JAXBElement, which is then written unchanged.
        if (element != null) {
            return element;
        }
        if (value.getClass().isAnnotationPresent(XmlRootElement.class)) {
            return value;
        }
        try {
            // The binding package's ObjectFactory is searched for a method taking exactly the
            // value's class. A subclass value matches no method, and the first match in getMethods
            // order wins.
            Class<?> factoryClass = Class.forName(contextPackageName + ".ObjectFactory", true, getClass().getClassLoader());
            Object factory = factoryClass.getDeclaredConstructor().newInstance();
            for (Method method : factoryClass.getMethods()) {
                if (method.getReturnType() == JAXBElement.class && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0] == value.getClass()) {
                    return method.invoke(factory, value);
                }
            }
        } catch (Exception e) {
            // Reflection failures, such as a missing ObjectFactory, surface as JAXBException.
            throw new JAXBException(e);
        }
        throw new JAXBException("no element for " + value.getClass().getName());
    }
}
