package jeus.xml.util;

import javax.xml.transform.TransformerException;

import org.apache.xml.utils.PrefixResolver;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Interface for XPath
 * 
 */
public interface IXPathAPI
{
	/**
	 * @see CachedXPathAPI#selectSingleNode(Node, String)
	 * @param contextNode context node
	 * @param str xpath string
	 * @return the node found
	 * @throws TransformerException if error occurs
	 */
    Node selectSingleNode(Node contextNode, String str)
            throws TransformerException;

    
	/**
     * @see CachedXPathAPI#selectSingleNode(Node, String, Node)
	 * @param contextNode context node
	 * @param str xpath string
	 * @param namespaceNode namespace node
	 * @return the node found
	 * @throws TransformerException if error occurs
	 */
    Node selectSingleNode(Node contextNode, String str, Node namespaceNode)
            throws TransformerException;

    
    /**
     * @see CachedXPathAPI#selectNodeIterator(Node, String)
     * @param contextNode context node
     * @param xpath xpath string
     * @return iterator for nodes selected
     * @throws TransformerException if error occurs
     */
    NodeIterator selectNodeIterator(Node contextNode, String xpath)
            throws TransformerException;

    
    /**
     * @see CachedXPathAPI#selectNodeIterator(Node, String, Node)
     * @param contextNode context node
     * @param xpath  xpath string
     * @param namespaceNode namespace node
     * @return iterator for nodes selected
     * @throws TransformerException if error occurs
     */
    NodeIterator selectNodeIterator(Node contextNode, String xpath, Node namespaceNode)
            throws TransformerException;

    
    /**
     * @see CachedXPathAPI#selectNodeList(Node, String)
     * @param contextNode context node
     * @param xpath xpath string
     * @return node list
     * @throws TransformerException if error occurs
     */
    NodeList selectNodeList(Node contextNode, String xpath)
            throws TransformerException;

    
    /**
     * @see CachedXPathAPI#selectNodeList(Node, String, Node)
     * @param contextNode context node
     * @param xpath xpath string
     * @param namespaceNode namespace node
     * @return node list
     * @throws TransformerException if error occurs
     */
    NodeList selectNodeList(Node contextNode, String xpath, Node namespaceNode)
            throws TransformerException;

    
    /**
     * @see CachedXPathAPI#eval(Node, String)
     * @param contextNode context node
     * @param str xpath string
     * @return xobject
     * @throws TransformerException if error occurs
     */
    XObject eval(Node contextNode, String str)
            throws TransformerException;

    
    /**
     * @see CachedXPathAPI#eval(Node, String, Node)
     * @param contextNode context node
     * @param str xpath string
     * @param namespaceNode namespace node
     * @return xobject
     * @throws TransformerException if error occurs
     */
    XObject eval(Node contextNode, String str, Node namespaceNode)
            throws TransformerException;

    
    /**
     * @see CachedXPathAPI#eval(Node, String, PrefixResolver)
     * @param contextNode context node
     * @param str xpath string
     * @param prefixResolver prefix resolver
     * @return xobject
     * @throws TransformerException if error occurs
     */
    XObject eval(Node contextNode, String str, PrefixResolver prefixResolver)
            throws TransformerException;
}
