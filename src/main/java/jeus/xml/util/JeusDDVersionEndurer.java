package jeus.xml.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import jeus.util.xmlrule.InvalidRuleException;
import jeus.util.xmlrule.NamespaceMap;
import jeus.util.xmlrule.OpExecutor;
import jeus.util.xmlrule.OpLine;
import jeus.util.xmlrule.Operand;
import jeus.util.xmlrule.RuleContext;
import jeus.util.xmlrule.executors.RemoveExecutor;
import jeus.util.xmlrule.executors.RenameExecutor;

/**
 * Brings a jeus deployment descriptor written for an older version up to the current one. The
 * changes are the lines of the descriptor's rule set, the class path resource
 * <code>jeus/xml/util/rules/&lt;descriptor file name&gt;.rule</code>, carried out by the executors of
 * jeus.util.xmlrule on the descriptor's DOM, the variable <code>dd</code>. A rule line reads
 * <code>command variable operand...</code>, an operand starting with <code>$</code> naming a
 * variable. A descriptor with no rule set is left as it is.
 */
public class JeusDDVersionEndurer {
	private static final String DD_VARIABLE = "dd";

	/**
	 * Keyed by command name, the first word of a rule line. Registering a second executor under
	 * the same name replaces the first.
	 */
	private static final Map<String, OpExecutor> executors = new HashMap<String, OpExecutor>();

	static {
		register(new RenameExecutor());
		register(new RemoveExecutor());
	}

	private static void register(OpExecutor executor) {
		executors.put(executor.getCommandName(), executor);
	}

	/**
	 * Reads the descriptor at source, applies its rule set and writes it to target (the same path
	 * rewrites it in place). The path of deploy.properties names the application whose descriptor
	 * this is; an empty one is given for a module's descriptor.
	 */
	public static void updateJeusDD(String source, String target, String deployPropertiesPath)
			throws InvalidRuleException {
		File sourceFile = new File(source);
		// A source that is missing or is a directory is skipped without error, and target is not
		// written.
		if (!sourceFile.isFile())
			return;
		List<OpLine> rules = readRules(sourceFile.getName());
		// With no rule set, or one holding only blank and comment lines, target is not written.
		// When target differs from source, no copy is made.
		if (rules.isEmpty())
			return;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Needed so that namespacesOf gets the prefix and local name of the xmlns attributes.
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(sourceFile);
			RuleContext ctx = new RuleContext();
			ctx.setVariable(DD_VARIABLE, doc);
			ctx.setNamespaceMap(DD_VARIABLE, namespacesOf(doc));
			// Lines run in file order, each on the DOM the earlier ones left. A failing line stops
			// the run before the transform, so target is left untouched.
			for (OpLine line : rules) {
				OpExecutor executor = executors.get(line.getCommand());
				if (executor == null)
					throw new InvalidRuleException("[line:" + line.getLineNumber() + "] unknown command " + line.getCommand());
				executor.execute(ctx, line);
			}
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc),
					new StreamResult(new File(target)));
		} catch (InvalidRuleException e) {
			// Rethrown as it is so the line-numbered message is not wrapped a second time.
			throw e;
		} catch (Exception e) {
			throw new InvalidRuleException("failed to update " + source + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Reads only the declarations on the root element, with the default namespace under the empty
	 * prefix. For example, xmlns="A" xmlns:j="B" gives "" -> A and "j" -> B.
	 */
	private static NamespaceMap namespacesOf(Document doc) {
		NamespaceMap map = new NamespaceMap();
		NamedNodeMap attributes = doc.getDocumentElement().getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attr = attributes.item(i);
			if ("xmlns".equals(attr.getNodeName()))
				map.put("", attr.getNodeValue());
			else if ("xmlns".equals(attr.getPrefix()))
				map.put(attr.getLocalName(), attr.getNodeValue());
		}
		return map;
	}

	private static List<OpLine> readRules(String descriptorName) throws InvalidRuleException {
		List<OpLine> lines = new ArrayList<OpLine>();
		// Resolved against this class's package, so the path is jeus/xml/util/rules/<name>.rule.
		InputStream in = JeusDDVersionEndurer.class.getResourceAsStream("rules/" + descriptorName + ".rule");
		if (in == null)
			return lines;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String text;
			int lineNumber = 0;
			while ((text = reader.readLine()) != null) {
				lineNumber++;
				text = text.trim();
				if (text.isEmpty() || text.startsWith("#"))
					continue;
				// For example, "rename dd $x y" gives command rename, variable dd, and operands
				// variable x and literal y.
				String[] words = text.split("\\s+");
				// Line numbers are 1-based and count blank and comment lines, so they match the
				// file.
				if (words.length < 2)
					throw new InvalidRuleException("[line:" + lineNumber + "] a rule needs a command and a variable");
				List<Operand> operands = new ArrayList<Operand>();
				for (int i = 2; i < words.length; i++)
					operands.add(words[i].startsWith("$") ? new Operand(words[i].substring(1), null) : new Operand(null, words[i]));
				lines.add(new OpLine(lineNumber, words[0], new Operand(words[1], null), operands));
			}
		} catch (IOException e) {
			throw new InvalidRuleException("failed to read the rules of " + descriptorName, e);
		}
		return lines;
	}
}
