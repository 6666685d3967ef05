package jeus.xml.util;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * DOM helpers.
 */
public class DomProcessor
{
    private static final DocumentBuilderFactory factory;

    static
    {
        factory = DocumentBuilderFactory.newInstance();
        // Builders from this factory parse with namespaces, so local names are available on the
        // parsed elements.
        factory.setNamespaceAware(true);
    }

    private DomProcessor()
    {
    }

    /**
     * Returns a new document with no nodes. A parser that cannot be configured is a broken
     * runtime, so it is reported as an IllegalStateException.
     */
    public static Document createEmptyDocument()
    {
        try
        {
            // DocumentBuilderFactory is not guaranteed to be thread safe, so builders are created
            // one at a time.
            synchronized (factory)
            {
                return factory.newDocumentBuilder().newDocument();
            }
        }
        catch (ParserConfigurationException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
