package jeus.xml.util;

import javax.xml.transform.TransformerException;

import org.apache.xml.utils.PrefixResolver;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

/**
 * XPath evaluation that keeps the XPath context between calls, so repeated queries over the same
 * document do not build the document's DTM again. Not safe for use by several threads at once.
 */
public class CachedXPathAPI implements IXPathAPI
{
    /**
     * One cached context per instance. It holds on to the documents it has queried until the
     * instance is dropped. Queries on a document changed after its first query may see the cached
     * tree, so use a new instance once a document has been modified.
     */
    private final org.apache.xpath.CachedXPathAPI api = new org.apache.xpath.CachedXPathAPI();

    /**
     * Returns the first matching node in document order, or null when nothing matches.
     */
    public Node selectSingleNode(Node contextNode, String str)
            throws TransformerException
    {
        return api.selectSingleNode(contextNode, str);
    }

    /**
     * Prefixes in the expression are resolved against the namespace declarations in scope at
     * namespaceNode.
     */
    public Node selectSingleNode(Node contextNode, String str, Node namespaceNode)
            throws TransformerException
    {
        return api.selectSingleNode(contextNode, str, namespaceNode);
    }

    /**
     * The iterator yields matches one at a time. selectNodeList gathers them all up front.
     */
    public NodeIterator selectNodeIterator(Node contextNode, String xpath)
            throws TransformerException
    {
        return api.selectNodeIterator(contextNode, xpath);
    }

    public NodeIterator selectNodeIterator(Node contextNode, String xpath, Node namespaceNode)
            throws TransformerException
    {
        return api.selectNodeIterator(contextNode, xpath, namespaceNode);
    }

    public NodeList selectNodeList(Node contextNode, String xpath)
            throws TransformerException
    {
        return api.selectNodeList(contextNode, xpath);
    }

    public NodeList selectNodeList(Node contextNode, String xpath, Node namespaceNode)
            throws TransformerException
    {
        return api.selectNodeList(contextNode, xpath, namespaceNode);
    }

    /**
     * Use eval for results that are not node sets, such as a string, number or boolean.
     */
    public XObject eval(Node contextNode, String str)
            throws TransformerException
    {
        return api.eval(contextNode, str);
    }

    public XObject eval(Node contextNode, String str, Node namespaceNode)
            throws TransformerException
    {
        return api.eval(contextNode, str, namespaceNode);
    }

    /**
     * Takes a resolver for when no node in the document declares the prefixes the expression uses.
     */
    public XObject eval(Node contextNode, String str, PrefixResolver prefixResolver)
            throws TransformerException
    {
        return api.eval(contextNode, str, prefixResolver);
    }
}
