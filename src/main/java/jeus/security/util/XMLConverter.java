package jeus.security.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import jeus.xml.binding.util.JAXBContextFactory;

/**
 * XML To Java or
 * Java To XML Converting Class
 */
public abstract class XMLConverter {
    private JAXBContext context;
    private Unmarshaller unmarshaller;
    private Marshaller marshaller;

    /**
     * Builds one context, unmarshaller and marshaller per instance; they are reused by every call,
     * and the public methods that touch them are synchronized.
     */
    public XMLConverter(String contextPath) throws Exception {
        context = JAXBContextFactory.getContext(contextPath);

        unmarshaller = context.createUnmarshaller();

        marshaller = context.createMarshaller();

        // -----------------------------------------
        // format (carriage return / indent) the
        //  marshalled XML
        // -----------------------------------------
        marshaller.setProperty("jaxb.formatted.output", new Boolean(true));
    }

    // *********************************************************************
    // XML To Java Methods
    // *********************************************************************

    public synchronized boolean isValidating() throws Exception {
        // Always reports true, whatever setValidation was given.
        return true;
    }

    /**
     * Switch for validating XML against schema. Currently has no effect.
     * <p>
     *
     * @param validate true/false
     * @throws Exception if error has occured
     */
    public synchronized void setValidation(final boolean validate) throws Exception {
    }

    /**
     * Unmarshal a Java object from an XML tree.
     * <br><br>
     *
     * @param contentTree XML tree
     * @return Java object unmarshalled from the given XML tree
     * @throws Exception if unmarshalling of XML is failed
     */
    public synchronized Object unmarshal(final Object contentTree) throws Exception {
        // Conversion from the bound tree to the result object is left entirely to the subclass.
        return fromXMLTree(contentTree);
    }

    /**
     * Unmarshals a Java object from a file.
     * <br><br>
     *
     * @param file XML file
     * @return Java object
     * @throws Exception if unmarshalling of XML is failed
     * @see #unmarshal(Object)
     */
    public synchronized Object unmarshal(final File file) throws Exception {
        // The file stream is opened here and closed after unmarshalling, so the file is read once
        // per call.
        FileInputStream fis = new FileInputStream(file);
        Object result = unmarshal(fis);
        fis.close();

        return result;
    }

    /**
     * Unmarshal a Java object from a input stream.
     * <br><br>
     *
     * @param is input stream for XML file
     * @return Java object
     * @throws Exception if unmarshalling of XML is failed
     * @see #unmarshal(Object)
     */
    public synchronized Object unmarshal(final InputStream is) throws Exception {
        // The document's root must unmarshal to a JAXBElement; any other root makes this cast
        // throw ClassCastException. Only its value reaches fromXMLTree.
        return unmarshal(((JAXBElement) unmarshaller.unmarshal(is)).getValue());
    }

    // *********************************************************************
    // Java To XML Methods
    // *********************************************************************

    /**
     * Marshals Java object graph to XML and write to <code>File</code>.
     * If error has occurred when serializing to XML, it will thrown <code>Exception</code>.
     *
     * @param object Java object to marshal
     * @param file   file to be used for XML
     * @throws Exception when occurred in marshalling java object
     * @see #marshal(Object, OutputStream)
     */
    public synchronized void marshal(Object object, final File file) throws Exception {
        // Unlike setJAXBTypeToFile, the object is first passed through toXMLTree with a null tree,
        // and that result is what gets written.
        FileOutputStream fos = new FileOutputStream(file);
        marshaller.marshal(marshal(object), fos);
        fos.close();
    }

    /**
     * Marshals Java object graph to XML and write to <code>OutputStream</code>.
     * If error has occurred when serializing to XML, it will thrown <code>Exception</code>.
     * <br><br>
     *
     * @param object Java object for marshal XML
     * @param os     output stream where XML document wrote to
     * @throws Exception when occurred in marshalling java object
     * @see #marshal(Object, File)
     */
    public synchronized void marshal(Object object, final OutputStream os) throws Exception {
        // The caller owns the stream; it is written to but not closed here.
        marshaller.marshal(marshal(object), os);
    }

    /**
     * Marshals Java object graph to an XML tree, using the given parent object in the binding hierarchy.
     * If error has occurred when serializing to XML, it will thrown <code>Exception</code>.
     * <br><br>
     *
     * @param object for marshal XML
     * @param tree   parent object in the object hierarchy who is related to with the binding object
     * @throws Exception when occurred in marshalling java object
     * @see #marshal(Object)
     */
    public synchronized Object marshal(Object object, final Object tree) throws Exception {
        return toXMLTree(object, tree);
    }

    /**
     * Serializes a Java object to XML and return the object graph
     * with the XML document. This method used when you want to only marshal binding objects.
     * <br><br>
     *
     * @return XML document tree
     * @throws Exception when occurred in marshalling java object
     * @see #marshal(Object, Object)
     */
    public final Object marshal(Object object) throws Exception {
        // Not synchronized, since it only delegates to toXMLTree with a null tree and never uses
        // the shared marshaller.
        return toXMLTree(object, null);
    }

    /**
     * Returns the raw bound value with no fromXMLTree conversion, unlike unmarshal(File).
     */
    @SuppressWarnings("unchecked")
    public synchronized Object getJAXBTypeFromFile(final File file) throws JAXBException, IOException {
        final FileInputStream fis = new FileInputStream(file);
        Object result = ((JAXBElement) unmarshaller.unmarshal(fis)).getValue();
        fis.close();

        return result;
    }

    /**
     * Writes the object as given, with no toXMLTree step, so it must already be a type the context
     * can marshal.
     */
    public synchronized void setJAXBTypeToFile(final Object jaxbType, final File file) throws JAXBException, IOException {
        final FileOutputStream fos = new FileOutputStream(file);
        marshaller.marshal(jaxbType, fos);
        fos.close();
    }

    // *********************************************************************
    // For overridden methods
    // *********************************************************************

    /**
     * Converts XML Tree to Java Object.
     * <br><br>
     *
     * @param xmlTree XML Tree
     * @throws Exception fromXMLTree
     */
    protected abstract Object fromXMLTree(Object xmlTree) throws Exception;

    /**
     * Converts Java Object to XML Tree
     * <br><br>
     *
     * @param jaxbObject Java Object
     * @param params     Parameters
     * @throws Exception toXMLTree
     */
    protected abstract Object toXMLTree(Object jaxbObject, Object params) throws Exception;
}
