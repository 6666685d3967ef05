/*
 * Implements IXPathAPI by passing every call unchanged to the matching static method of Xalan's
 * XPathAPI. Expressions, context nodes and namespace sources reach the library as given, and
 * results or TransformerException come back as they are. No state is kept between calls.
 */
package jeus.xml.util;

import javax.xml.transform.TransformerException;

import org.apache.xml.utils.PrefixResolver;
import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

public class DefaultXPathAPI implements IXPathAPI
{
    public XObject eval(Node contextNode, String xpath)
            throws TransformerException
    {
        return XPathAPI.eval(contextNode, xpath);
    }

    /**
     * namespaceNode supplies the prefix bindings used to resolve prefixes in the expression.
     */
    public XObject eval(Node contextNode, String xpath, Node namespaceNode)
            throws TransformerException
    {
        return XPathAPI.eval(contextNode, xpath, namespaceNode);
    }

    /**
     * Same as above, but prefixes are resolved by the given PrefixResolver instead of a node.
     */
    public XObject eval(Node contextNode, String xpath,
                        PrefixResolver prefixResolver)
            throws TransformerException
    {
        return XPathAPI.eval(contextNode, xpath, prefixResolver);
    }

    /**
     * Returns the matches as an iterator; selectNodeList below returns them as a list.
     */
    public NodeIterator selectNodeIterator(Node contextNode, String xpath)
            throws TransformerException
    {
        return XPathAPI.selectNodeIterator(contextNode, xpath);
    }

    public NodeIterator selectNodeIterator(Node contextNode, String xpath,
                                           Node namespaceNode)
            throws TransformerException
    {
        return XPathAPI.selectNodeIterator(contextNode, xpath, namespaceNode);
    }

    public NodeList selectNodeList(Node contextNode, String xpath)
            throws TransformerException
    {
        return XPathAPI.selectNodeList(contextNode, xpath);
    }

    public NodeList selectNodeList(Node contextNode, String xpath,
                                   Node namespaceNode)
            throws TransformerException
    {
        return XPathAPI.selectNodeList(contextNode, xpath, namespaceNode);
    }

    /**
     * Returns the first match in document order, or null when nothing matches.
     */
    public Node selectSingleNode(Node contextNode, String xpath)
            throws TransformerException
    {
        return XPathAPI.selectSingleNode(contextNode, xpath);
    }

    public Node selectSingleNode(Node contextNode, String xpath,
                                 Node namespaceNode)
            throws TransformerException
    {
        return XPathAPI.selectSingleNode(contextNode, xpath, namespaceNode);
    }
}
