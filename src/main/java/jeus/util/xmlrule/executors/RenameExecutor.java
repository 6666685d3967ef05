/*
 * Implements the "rename" rule command: every node matched by the first operand's XPath inside a
 * DOM document variable gets the qualified name given by the second operand. Context nodes come
 * from the variable's current cursor, or from the document itself when the cursor is missing or
 * empty, and the expression is evaluated once per context node. The prefix of the target name is
 * resolved through the variable's namespace map. When the prefix maps to the default namespace it
 * is dropped, and when it resolves to nothing each node keeps its own namespace URI. Matches are
 * renamed through Document.renameNode.
 */
package jeus.util.xmlrule.executors;

import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import jeus.util.xmlrule.InvalidRuleException;
import jeus.util.xmlrule.NamespaceMap;
import jeus.util.xmlrule.OpExecutor;
import jeus.util.xmlrule.OpLine;
import jeus.util.xmlrule.Operand;
import jeus.util.xmlrule.RuleContext;
import jeus.util.xmlrule.XMLRuleUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RenameExecutor implements OpExecutor {
    private static final String COMMAND_NAME = "rename";

    @Override
    public String getCommandName() {
        return COMMAND_NAME;
    }

    @Override
    public void execute(RuleContext ctx, OpLine opLine)
            throws InvalidRuleException {
        //========================================================================
        // rename operation first argument
        //  - implicit operation
        //    the variable for operation must be iterable and definitely DOM
        //========================================================================
        String varName = opLine.getOperation().getVarName();
        Object varValue = ctx.getVariable(varName);
        if (!(varValue instanceof Document)) {
            throw new InvalidRuleException("[line:" + opLine.getLineNumber()
                    + "] " + COMMAND_NAME + " operations needs DOM type variable");
        }
        Document doc = (Document) varValue;
        NodeList currentNodeList = (NodeList) ctx.peekCursor(varName);
        // A missing or empty cursor falls back to the document node, so the XPath runs exactly
        // once from the root.
        if (currentNodeList == null || currentNodeList.getLength() == 0) {
            currentNodeList = new XMLRuleUtil.SingleNodeList(doc);
        }


        //========================================================================
        // rename operation second argument
        //  - must have two operands
        //========================================================================
        List<Operand> operandList = opLine.getOperands();
        // Exactly two operands are required: the XPath that selects the nodes, then the new
        // qualified name.
        if (operandList == null || operandList.size() != 2) {
            throw new InvalidRuleException("[line:" + opLine.getLineNumber() +
                    "] " + COMMAND_NAME + " operations needs two operands");
        }
        Operand arg1 = operandList.get(0);
        Operand arg2 = operandList.get(1);
        // Both operands must be literals, so a variable name on either one rejects the line.
        if (arg1.getVarName() != null || arg2.getVarName() != null) {
            throw new InvalidRuleException("[line:" + opLine.getLineNumber() +
                    "] Operand of " + COMMAND_NAME + " operations cannot have variable names");
        }
        //========================================================================
        // rename target node(s) from input variable
        // xpath is evaluated against the node list pointed by current cursor
        // for this variable.
        //========================================================================
        for(int cursorLoopIndex = 0; cursorLoopIndex < currentNodeList.getLength(); cursorLoopIndex++) {
            Node currentNode = currentNodeList.item(cursorLoopIndex);
            try {
                XPathExpression expr = ctx.getXPath(varName).compile(arg1.getValue());
                Object result = expr.evaluate(currentNode, XPathConstants.NODESET);
                NodeList nodes = (NodeList) result;
                //rename function will not work when there is no match for the target XPath.
                if (nodes.getLength() == 0) {
                    continue;
                }
                String qname = arg2.getValue();
                // Only colonPos > 0 counts as a prefix; a name with no colon, or one starting with
                // a colon, keeps nsURI null.
                int colonPos = qname.indexOf(':');
                String nsURI = null;
                if (colonPos > 0) {
                    // Without a namespace map the prefix stays unresolved, so nsURI remains null
                    // and each node's own URI is used below.
                    NamespaceMap nsMap = ctx.getNamespaceMap(varName);
                    if (nsMap != null) {
                        nsURI = nsMap.getUriByPrefix(qname.substring(0, colonPos));
                        // check if prefix is same as the default namespace URI. if so,
                        // qname can not have the leading prefix.
                        String defaultNSURI = nsMap.getUriByPrefix("");
                        // Example: with prefix p and the empty prefix both mapped to URI U,
                        // "p:item" becomes "item" in U; if the empty prefix mapped elsewhere, the
                        // name would stay "p:item" in U.
                        if (nsURI != null && nsURI.equals(defaultNSURI)) {
                            qname = qname.substring(colonPos + 1);
                        }
                    }
                }
                // The name and URI are worked out once per context node and shared by all of its
                // matches; only the fallback URI differs per node.
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    // no namespace resolved from the prefix: fall back to the matched node's namespace URI
                    String nodeNsURI = nsURI;
                    if (nodeNsURI == null) {
                        nodeNsURI = node.getNamespaceURI();
                    }
                    System.err.println("rename node : " + node + ", uri - " + nodeNsURI + ", qname - " + qname);
                    // renameNode changes the node inside this document, so later operations on the
                    // variable see the new name.
                    doc.renameNode(node, nodeNsURI, qname);
                }
            } catch (XPathExpressionException e) {
                throw new InvalidRuleException("[line:" + opLine.getLineNumber() +
                        "] error occurred while evaluating xpath expression : " + e.getMessage(), e);
            }
        }
    }
}
