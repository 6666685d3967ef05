package jeus.xml.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Finds the element order table of a document at a location: the table of a document whose root
 * element is "web-app" is the entry "web-app.order" there. Tables are read once and kept.
 */
public class ElementOrderTableSource
{
    private final ILocation location;
    private final Map<String, ElementOrderTable> tables = new HashMap<String, ElementOrderTable>();

    public ElementOrderTableSource(ILocation location)
    {
        this.location = location;
    }

    /**
     * Returns the table for the document's root element, or null when there is none for it.
     */
    public synchronized ElementOrderTable getElementOrderTable(Document document) throws ElementException
    {
        // A null document or root gives null, and nothing is cached for it.
        Element root = document == null ? null : document.getDocumentElement();
        if (root == null)
        {
            return null;
        }
        String rootName = root.getLocalName() != null ? root.getLocalName() : root.getTagName();
        // containsKey is used so that a table found missing, stored as null, is not looked up
        // again.
        if (this.tables.containsKey(rootName))
        {
            return this.tables.get(rootName);
        }
        ElementOrderTable table = null;
        // The lookup uses the local name, so the root element's prefix does not matter.
        URL url = this.location.getRelativeLocation(rootName + ".order").getURL();
        if (url != null)
        {
            try (InputStream in = url.openStream())
            {
                table = ElementOrderTable.read(in);
            }
            catch (IOException e)
            {
                // A read failure caches nothing, so a later call tries again.
                throw new ElementException("cannot read the element order table " + url, e);
            }
        }
        this.tables.put(rootName, table);
        return table;
    }
}
