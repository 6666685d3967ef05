package jeus.xml.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Puts the child elements of every element of a document in the order an element order table
 * gives. The sort is stable: children of the same name keep their order, and children the table
 * does not name go after the named ones. Text and comments before a child move with it.
 */
public class ElementSort
{
    private ElementSort()
    {
    }

    public static void sort(Document document, ElementOrderTable table) throws ElementException
    {
        // Without a document or a table, the document is left as it is.
        if (document == null || table == null)
        {
            return;
        }
        Element root = document.getDocumentElement();
        if (root != null)
        {
            sort(root, table);
        }
    }

    private static String nameOf(Element element)
    {
        return element.getLocalName() != null ? element.getLocalName() : element.getTagName();
    }

    private static void sort(Element element, ElementOrderTable table)
    {
        // An element the table does not order keeps its children's order, but those children are
        // still sorted below.
        List<String> order = table.getChildOrder(nameOf(element));
        List<Element> childElements = new ArrayList<Element>();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                childElements.add((Element) child);
            }
        }
        if (order != null && childElements.size() > 1)
        {
            // Each group is a child element with the text and comments just before it.
            List<List<Node>> groups = new ArrayList<List<Node>>();
            List<Integer> ranks = new ArrayList<Integer>();
            List<Node> current = new ArrayList<Node>();
            for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
            {
                current.add(child);
                if (child.getNodeType() == Node.ELEMENT_NODE)
                {
                    int rank = order.indexOf(nameOf((Element) child));
                    groups.add(current);
                    // A name the table does not list ranks after every listed one. A name listed
                    // twice takes its first position. For the order [a, b], the children b1, x, a,
                    // b2 get ranks 1, 2, 0, 1 and end up as a, b1, b2, x.
                    ranks.add(rank < 0 ? order.size() : rank);
                    current = new ArrayList<Node>();
                }
            }
            // Insertion sort keeps equal ranks in document order.
            for (int i = 1; i < groups.size(); i++)
            {
                List<Node> group = groups.get(i);
                int rank = ranks.get(i);
                int j = i - 1;
                // The strict comparison is what keeps equal ranks in document order.
                while (j >= 0 && ranks.get(j) > rank)
                {
                    groups.set(j + 1, groups.get(j));
                    ranks.set(j + 1, ranks.get(j));
                    j--;
                }
                groups.set(j + 1, group);
                ranks.set(j + 1, rank);
            }
            // Whatever follows the last child element stays at the end.
            for (List<Node> group : groups)
            {
                for (Node node : group)
                {
                    // All grouped nodes are removed first. Only the text after the last child
                    // element stays behind.
                    element.removeChild(node);
                }
            }
            // The tail is that trailing text, or null when there is none. Inserting before null
            // appends.
            Node tail = element.getFirstChild();
            for (List<Node> group : groups)
            {
                for (Node node : group)
                {
                    element.insertBefore(node, tail);
                }
            }
        }
        // Uses the list taken before reordering. It holds the same elements, so every child is
        // visited once. The recursion goes as deep as the document.
        for (Element child : childElements)
        {
            sort(child, table);
        }
    }
}
