/*
 * Implements the "remove" rule command, which deletes from a DOM document variable every node
 * matched by the XPath in its operand. The operation's variable must hold a Document. The
 * variable's current cursor node list supplies the context nodes, and the document itself is used
 * when the cursor is missing or empty. For each context node, the expression is compiled with the
 * variable's XPath object and evaluated as a node set. Each match is then detached from its
 * parent, or from its owner element when it is an attribute.
 */
package jeus.util.xmlrule.executors;

import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import jeus.util.xmlrule.InvalidRuleException;
import jeus.util.xmlrule.OpExecutor;
import jeus.util.xmlrule.OpLine;
import jeus.util.xmlrule.Operand;
import jeus.util.xmlrule.RuleContext;
import jeus.util.xmlrule.XMLRuleUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RemoveExecutor implements OpExecutor {
    private static final String COMMAND_NAME = "remove";

    @Override public String getCommandName() {
        return COMMAND_NAME;
    }

    @Override public void execute(RuleContext ctx, OpLine opLine)
            throws InvalidRuleException {
        //========================================================================
        // remove operation first argument
        //  - implicit operation
        //    the variable for operation must be iterable and definitely DOM
        //========================================================================
        String varName = opLine.getOperation().getVarName();
        Object varValue = ctx.getVariable(varName);
        // Any non-Document value, including null for an unknown variable, is rejected before the
        // cursor or operands are read.
        if (!(varValue instanceof Document)) {
            throw new InvalidRuleException("[line:" + opLine.getLineNumber()
                    + "] " + COMMAND_NAME + " operations needs DOM type variable");
        }
        Document doc = (Document) varValue;
        NodeList currentNodeList = (NodeList)ctx.peekCursor(varName);
        // A missing or empty cursor makes the whole document the single context node, so the
        // expression runs once from the root.
        if(currentNodeList == null || currentNodeList.getLength() == 0) {
            currentNodeList = new XMLRuleUtil.SingleNodeList(doc);
        }


        //========================================================================
        // remove operation second argument
        //  - must have only one operand
        //========================================================================
        List<Operand> operandList = opLine.getOperands();
        // Exactly one operand, the XPath, is allowed; zero or several operands are rejected before
        // any node is touched.
        if (operandList == null || operandList.size() != 1) {
            throw new InvalidRuleException("[line:" + opLine.getLineNumber() +
                    "] " + COMMAND_NAME + " operations needs one operand");
        }
        Operand arg1 = operandList.get(0);
        // The operand must be a literal expression, so an operand that carries a variable name is
        // rejected.
        if (arg1.getVarName() != null) {
            throw new InvalidRuleException("[line:" + opLine.getLineNumber() +
                    "] Operand of " + COMMAND_NAME + " operations cannot have a variable name");
        }
        //========================================================================
        // remove target node(s) from input variable
        // xpath is evaluated against the node list pointed by current cursor
        // for this variable.
        //========================================================================
        for(int cursorLoopIndex = 0; cursorLoopIndex < currentNodeList.getLength(); cursorLoopIndex++) {
            Node currentNode = currentNodeList.item(cursorLoopIndex);
            try {
                XPathExpression expr = ctx.getXPath(varName).compile(arg1.getValue());
                // The expression is evaluated once per context node: a cursor of three nodes runs
                // it three times, each relative to that node.
                Object result = expr.evaluate(currentNode, XPathConstants.NODESET);
                NodeList nodes = (NodeList) result;
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    System.err.println("remove node : " + node + ", uri - " + node.getNamespaceURI() + ", qname - " + node.getNodeName());
                    // In DOM an attribute has no parent node, so it is removed through its owner
                    // element and the loop moves on.
                    if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
                        ((Attr) node).getOwnerElement().removeAttributeNode((Attr) node);
                        continue;
                    }
                    node.getParentNode().removeChild(node);
                }
            } catch (XPathExpressionException e) {
                // XPath errors are rethrown as rule errors tagged with the rule line, so the whole
                // operation stops at the first bad expression.
                throw new InvalidRuleException("[line:" + opLine.getLineNumber() +
                        "] error occurred while evaluating xpath expression : " + e.getMessage(), e);
            }
        }
    }
}
