/*
 * Collects XML comments together with the XPath of the element each one belongs to, either from a
 * DOM Document or from binding objects first turned into a DOM. Each extract call clears the
 * shared state and then walks the element tree depth first. The ancestors stack holds one Ancestor
 * per nesting level. A level is pushed at the first element of a sibling group and popped after
 * the last, so getCurrentPath names the element last entered at each level. Comments read from a
 * Document become new XPathComment objects placed relative to a neighbouring element or the
 * parent; comments held by bindings instead get their paths rewritten with the indices counted
 * during the walk.
 */
package jeus.xml.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Comment Extractor
 *
 */
class CommentExtractor
{


    /**
     * One Ancestor per open nesting level, with the document element's level at the bottom, so the
     * stack depth follows the depth of the element being visited.
     */
    private Stack ancestors;


    /**
     * Results of the last extract call; the same list object is reused and cleared by every
     * extract call.
     */
    private List comments;


    public CommentExtractor()
    {
        this.ancestors = new Stack();
        this.comments = new ArrayList();
    }
    
    public List extract(JeusBinding binding)
    {
        // The list returned by an earlier call is this same object, so clearing it here empties
        // that earlier result too.
        this.ancestors.clear();
        this.comments.clear();
        
        HashMap bindingMap = new HashMap();
        // createDocument fills bindingMap with element-to-binding entries, which jtraverse uses to
        // find each element's comments.
        Document doc = JeusBinding.createDocument(
                binding, bindingMap);
        
        this.jtraverse(doc.getDocumentElement(),bindingMap);
        return comments;
    }
    
    public List extract(JeusBindingInterface binding)
    {
        this.ancestors.clear();
        this.comments.clear();
        
        HashMap bindingMap = new HashMap();
        String name = JeusBinding.getElementNameFromClass(binding.getClass());
        Document doc = DomProcessor.createEmptyDocument();
        Element root = new JeusBinding().createElement(
                doc, name, bindingMap, binding);
        // The root is mapped here so that jtraverse can find the binding for the root element.
        bindingMap.put(root, binding);
        doc.appendChild(root);
        
        this.jtraverse(doc.getDocumentElement(),bindingMap);
        return this.comments;
    }
    
    private void jtraverse(Node node, HashMap bindingMap)
    {
        if (node.getNodeType() != Node.ELEMENT_NODE)
        {
            return;
        }
        
        // With no earlier element sibling, this is the first of its group, so a new counter level
        // starts; later siblings reuse the top level and raise the count for their name.
        // getNodeName is the qualified name, so any prefix appears in the path.
        if (CommentExtractor.getPreviousElement(node) == null)
        {
            CommentExtractor.Ancestor ancestor =
                    new CommentExtractor.Ancestor();
            ancestor.setCurrent(node.getNodeName());
            this.ancestors.push(ancestor);
        }
        else
        {
            CommentExtractor.Ancestor ancestor =
                    (CommentExtractor.Ancestor) this.ancestors.peek();
            ancestor.setCurrent(node.getNodeName());
        }
        
        Object object = bindingMap.get(node);
        // Comments held by a binding carry their own path; addComment replaces its indices with
        // the ones counted here.
        if (object instanceof JeusBinding)
        {
            JeusBinding binding = (JeusBinding)bindingMap.get(node);
            if (binding != null)
            {
                List ecomments = binding.getComments();
                for(int i=0;i<ecomments.size();i++)
                {
                    XPathComment comment = (XPathComment)ecomments.get(i);
                    this.addComment(comment);
                }
            }
        }
        else if (object instanceof JeusBindingInterface)
        {
            JeusBindingInterface binding = (JeusBindingInterface)bindingMap.get(node);
        }
        
        for (Node child = node.getFirstChild(); child != null;
             child = child.getNextSibling())
        {
            this.jtraverse(child,bindingMap);
        }
        
        // The last element of a group closes its level; text or comment siblings after it don't
        // count.
        if (CommentExtractor.getNextElement(node) == null)
        {
            this.ancestors.pop();
        }
    }

    /**
     * Takes step names from xpath and indices from jaxbPath. For example, "/a[1]/b[1]/c[1]" with
     * "/a[1]/b[3]" gives "/a[1]/b[3]/c[1]": the leading empty step is skipped, and c[1] is copied
     * as is.
     */
    private static String mergePath(String xpath,String jaxbPath)
    {
        String []xitems = xpath.trim().split("/");
        String []jitems = jaxbPath.trim().split("/");
        
        int count = Math.min(xitems.length, jitems.length);
        
        StringBuffer buf = new StringBuffer();
        for(int i=0;i<count;i++)
        {
            if (jitems[i].equals("")) continue;
            int l = jitems[i].indexOf('[');
            int r = jitems[i].indexOf(']');
            // Each non-empty jaxbPath step in the shared range must hold an integer in brackets,
            // and the matching xpath step must contain a '['; otherwise substring or parseInt
            // throws.
            int index = Integer.parseInt(jitems[i].substring(l+1,r));
            l = xitems[i].indexOf('[');
            String name = xitems[i].substring(0,l);
            buf.append("/").append(name).append("[").append(index).append("]");
        }
        // Steps of xpath that go deeper than the current path are kept unchanged.
        if (count<xitems.length)
        {
            for(int i=count;i<xitems.length;i++)
            {
                buf.append("/").append(xitems[i]);
            }
        }
        return buf.toString();
    }
    
    private void addComment(XPathComment comment)
    {
        String xpath = this.getCurrentPath();
        xpath = mergePath(comment.getXPath(),xpath);
        // The given XPathComment object itself is updated and stored, not a copy.
        comment.setXPath(xpath);
        this.comments.add(comment);
    }
    
    public List extract(Document doc)
    {
        this.ancestors.clear();
        this.comments.clear();
        
        // Comments beside the document element are addressed by its path. Because this loop runs
        // before traverse, all of them come before any comment found inside the root.
        String xpath = "/" + doc.getDocumentElement().getLocalName() + "[1]";
        NodeList children = doc.getChildNodes();
        for(int i=0; i<children.getLength(); i++)
        {
            
            Node node = children.item(i);
            if(node.getNodeType() != Node.COMMENT_NODE) continue;
            
            Node prev = getPreviousElement(node);
            Node next = getNextElement(node);
            
            // A comment after the root is marked PREVIOUS_SIBLING of it; a comment before the root
            // is marked NEXT_SIBLING.
            if(prev != null )
            {
                comments.add(new XPathComment(xpath, XPathPositionType.PREVIOUS_SIBLING,((Comment)node).getData()));
            }
            else if( next != null )
            {
                comments.add(new XPathComment(xpath, XPathPositionType.NEXT_SIBLING,((Comment)node).getData()));
            }
        }
        
        this.traverse(doc.getDocumentElement());
        
        // Unlike the binding variants, this returns a read-only view, but that view still changes
        // on the next extract call.
        return Collections.unmodifiableList(this.comments);
    }
    
    private void traverse(Node node)
    {
        if (node.getNodeType() == Node.COMMENT_NODE)
        {
            this.addComment((Comment) node); 
        }
        if (node.getNodeType() != Node.ELEMENT_NODE)
        {
            return;
        }
        
        // Same level bookkeeping as jtraverse, but using local names.
        if (CommentExtractor.getPreviousElement(node) == null)
        {
            CommentExtractor.Ancestor ancestor =
                    new CommentExtractor.Ancestor();
            ancestor.setCurrent(node.getLocalName());
            this.ancestors.push(ancestor);
        }
        else
        {
            CommentExtractor.Ancestor ancestor =
                    (CommentExtractor.Ancestor) this.ancestors.peek();
            ancestor.setCurrent(node.getLocalName());
        }
        
        for (Node child = node.getFirstChild(); child != null;
             child = child.getNextSibling())
        {
            this.traverse(child);
        }
        
        if (CommentExtractor.getNextElement(node) == null)
        {
            this.ancestors.pop();
        }
    }
    
    private static Node getPreviousElement(Node node)
    {
        while ((node = node.getPreviousSibling()) != null)
        {
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                return (node);
            }
        }
        
        return (null);
    }
    
    private static Node getNextElement(Node node)
    {
        while ((node = node.getNextSibling()) != null)
        {
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                return (node);
            }
        }
        
        return (null);
    }
    
    private void addComment(Comment comment)
    {   
        // Here the path ends at the previous element sibling when one exists, and at the parent
        // otherwise. This holds because the child level is pushed at the first element child and
        // popped after the last one.
        String xpath = this.getCurrentPath();
        XPathPositionType position;
        
        Node prev = getPreviousElement(comment);
        Node next = getNextElement(comment);
        // Between two elements, the comment is a PREVIOUS_SIBLING of the element before it. After
        // the last element, that level was already popped, so the path is the parent's and the
        // comment becomes its last child (PARENT). With no element siblings at all, the position
        // is PARENT too.
        if( prev != null )
        {
            if(next != null)
            {
                position = XPathPositionType.PREVIOUS_SIBLING;
            }
            else
            {
                position = XPathPositionType.PARENT;
            }
        }
        else
        {
            if(next != null)
            {
                // Before the first element child the path is still the parent's, so the next
                // element is appended as step [1], since it opens its group.
                xpath = xpath + "/" + next.getLocalName() + "[1]";
                position = XPathPositionType.NEXT_SIBLING;
            }
            else
            {
                position = XPathPositionType.PARENT;
            }
        }
        
        this.comments.add(new XPathComment(xpath, position, comment.getData()));
    }
    
    private String getCurrentPath()
    {
        StringBuffer xpath = new StringBuffer();
        
        // Reads the stack from bottom to top; for example, levels config (count 1) and server
        // (count 2) give /config[1]/server[2].
        for (int i = 0; i < this.ancestors.size(); i++)
        {
            CommentExtractor.Ancestor ancestor =
                    (CommentExtractor.Ancestor) this.ancestors.get(i);
            
            xpath.append("/")
                    .append(ancestor.getCurrent())
                    .append("[")
                    .append(ancestor.getCurrentCount())
                    .append("]");
        }
        
        return (xpath.toString());
    }
    
    /**
     * Tracks one sibling level: the name of the element last entered there, and how many elements
     * of each name have been seen, which is the 1-based XPath index. For example, siblings a, b, a
     * get a[1], b[1], a[2].
     */
    private static class Ancestor
    {
        
        private String current;
        
        
        private HashMap countMap;
        
        
        public Ancestor()
        {
            this.countMap = new HashMap();
        }
        
        
        public void setCurrent(String current)
        {
            this.current = current;
            
            if (this.countMap.containsKey(current) == false)
            {
                this.countMap.put(current, new Integer(1));
            }
            else
            {
                Integer count = (Integer) this.countMap.get(current);
                
                this.countMap.put(current, new Integer(count.intValue() + 1));
            }
        }
        
        
        public String getCurrent()
        {
            return (this.current);
        }
        
        
        public int getCurrentCount()
        {
            // Valid only after setCurrent; before that, the lookup returns null and the unboxing
            // throws.
            return (((Integer) this.countMap.get(this.current)).intValue());
        }
        
    }
}
