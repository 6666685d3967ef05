/*
 * Has an XPath and a position, and can place itself into a document.
 */
package jeus.xml.util;

import org.w3c.dom.Document;

/**
 * XPath Locatable Object
 * 
 */
public interface IXPathLocatable
{
    String getXPath();

    XPathPositionType getPosition();

    void locate(Document doc, IXPathAPI xpathAPI);
}
