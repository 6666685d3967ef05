package jeus.xml.util;

import java.io.Serializable;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML Comment with XPath information
 * 
 * @see javax.xml.transform.TransformerException
 * @see org.w3c.dom.Comment 
 */
public class XPathComment implements IXPathLocatable, Serializable {

	private String comment;
	private String xpath;
	private XPathPositionType position;
	
	public XPathComment(String xpath, XPathPositionType position, String comment) {
		this.comment = comment;
		this.position = position;
		this.xpath = xpath;
	}

	/**
	 * Get Comment String
	 *
	 * @return Comment String
	 */
	public String getComment() {
		return this.comment;
	}

	/**
	 * Get Relative Position of a Comment in a document (DOM)
	 *
	 * @return the relative position of a comment to the XPath point.
	 */
	public XPathPositionType getPosition() {
		return this.position;
	}

	/**
	 * Get XPath String
	 *
	 * @return XPath String
	 */
	public String getXPath() {
		return this.xpath;
	}

	/**
	 * Set XPath String
	 * @param xpath XPath String
	 */
	public void setXPath(String xpath) {
		this.xpath = xpath;
	}

	/**
     * Locate the comment in the document
	 * @param doc Document
	 * @param xpathAPI XPath API
	 */
	public void locate(Document doc, IXPathAPI xpathAPI)
	{
		try
		{
			// When the root element has a prefix, each path step gets it, e.g. "/a[1]/b[2]" with "p"
			// becomes "/p:a[1]/p:b[2]".
			Element root = doc.getDocumentElement();
			String prefix = root==null ? null : root.getPrefix();
			if(prefix==null) prefix = "";
			
			String prefixedXPath = prefix.length()==0 ? xpath : xpath.replaceAll("/", "/"+prefix+":");
				
			NodeList nodeList = xpathAPI.selectNodeList(doc, prefixedXPath);
			Comment c = doc.createComment(this.comment);
			
			if(nodeList.getLength()>0)
			{
				// Only the first match is used; the cast needs the path to select an element.
				Element found = (Element)nodeList.item(0);
				Node parent = found.getParentNode();
				// The root element has the document as parent, so sibling insertion around the
				// root stays possible.
				if(parent==null) parent = found.getOwnerDocument();
				switch(this.position.getValue())
				{
				case XPathPositionType.PARENT_VALUE: //append it as a child
					found.appendChild(c);
					break;
	
				case XPathPositionType.PREVIOUS_SIBLING_VALUE: //next sibling must be found				
					// Putting the comment before the next sibling places it directly after found;
					// appending covers found being last.
					Node next = found.getNextSibling();
					if(next==null)
					{
						parent.appendChild(c);
					}
					else
					{
						parent.insertBefore(c, next);
					}
					break;
					
				case XPathPositionType.NEXT_SIBLING_VALUE: //comment should be located before 'found' element
					parent.insertBefore(c, found);
					break;
				}
			}
			else	//node is not found here
			{
				
				switch(this.position.getValue())
				{
				case XPathPositionType.PARENT_VALUE:
					break;
				default:	//check sibling
					// The target element is absent: the comment goes after the last existing
					// element with the same name, or at the end of the parent if there is none.
					// The PARENT case adds nothing.
					int p = prefixedXPath.lastIndexOf('[');
					String siblingPath = prefixedXPath.substring(0,p);
					p = prefixedXPath.lastIndexOf('/');
					String parentPath  = prefixedXPath.substring(0,p);
					
					NodeList siblings = xpathAPI.selectNodeList(doc,siblingPath);
					if(siblings.getLength()>0)
					{
						Node sibling = siblings.item(siblings.getLength()-1);
						Node next = sibling.getNextSibling();
						if(next!=null)
						{
							sibling.getParentNode().insertBefore(c, next);
						}
						else
						{
							sibling.getParentNode().appendChild(c);
						}
					}
					else //parent must exist
					{
						NodeList parentList = xpathAPI.selectNodeList(doc,parentPath);
						if(parentList.getLength()>0)
						{
							Node parent = parentList.item(0);
							parent.appendChild(c);
						}
					}
					break;
				}
			}
		}
		catch (TransformerException e)
		{
			// XPath errors are printed and the comment is skipped; the caller gets no exception.
			e.printStackTrace();
		}	
			
	}
    
    /**
     * The comment and XPath strings are shared, and the position is the same shared constant.
     */
    public XPathComment copy(){
        return new XPathComment(this.xpath, this.position, this.comment);
    }
}
