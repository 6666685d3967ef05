package jeus.xml.binding;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Moves standard deployment descriptors written in the older J2EE or Java EE namespaces into the
 * current Java EE namespace, so that they can be checked against the current schemas.
 */
public class NamespaceConverter {

    static final String J2EE_NAMESPACE = "http://java.sun.com/xml/ns/j2ee";
    static final String OLD_JAVAEE_NAMESPACE = "http://java.sun.com/xml/ns/javaee";
    static final String JAVAEE_NAMESPACE = "http://xmlns.jcp.org/xml/ns/javaee";

    private NamespaceConverter() {
    }

    /**
     * Reads the document from in and writes it to out with every element of an older namespace
     * renamed into the current one, prefixes and local names kept. Namespace declarations of the
     * older namespaces are pointed at the current one; everything else is copied as it is.
     */
    public static void convertJaveEe4Document(InputStream in, OutputStream out) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required. Without it getNamespaceURI returns null, and nothing
        // would be renamed.
        factory.setNamespaceAware(true);
        // External entities are not fetched, so parsing reads only the given stream.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(in);
        Element root = document.getDocumentElement();
        if (root != null) {
            convert(document, root);
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // Output is UTF-8 whatever the input's encoding was.
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.transform(new DOMSource(document), new StreamResult(out));
        // out is flushed but not closed, because the caller owns it.
        out.flush();
    }

    private static boolean isOld(String namespace) {
        return J2EE_NAMESPACE.equals(namespace) || OLD_JAVAEE_NAMESPACE.equals(namespace);
    }

    private static void convert(Document document, Element element) {
        Element target = element;
        if (isOld(element.getNamespaceURI())) {
            // getNodeName keeps the prefix, so j2ee:ejb-jar stays j2ee:ejb-jar in the new
            // namespace. renameNode may return a new node, so the rest works on target.
            target = (Element) document.renameNode(element, JAVAEE_NAMESPACE, element.getNodeName());
        }
        NamedNodeMap attributes = target.getAttributes();
        // Only attribute values change, never their number, so indexing by i stays valid.
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attr = (Attr) attributes.item(i);
            // Only xmlns and xmlns:p declarations are changed. An xsi:schemaLocation value holds
            // more than a bare URI, never equals an old namespace, and is copied unchanged.
            if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attr.getNamespaceURI()) && isOld(attr.getValue())) {
                attr.setValue(JAVAEE_NAMESPACE);
            }
        }
        // The children are collected first, since renameNode may put a new node in place of
        // the old one.
        List<Element> children = new ArrayList<Element>();
        // Only element children are converted. Text, comments and other nodes are left as they
        // are.
        for (Node child = target.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                children.add((Element) child);
            }
        }
        for (Element child : children) {
            convert(document, child);
        }
    }
}
