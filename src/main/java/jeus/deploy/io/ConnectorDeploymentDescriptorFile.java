/*
 * Supplies the ra.xml stream for binding. When the first chunk read contains a bare <connector>
 * tag, the whole document is rewritten into the 1.7 connector form first. The rewrite parses the
 * document into an XMLTree and drops spec-version. It moves the version value into
 * resourceadapter-version, adds the namespace and schema attributes, and then uses getSubtree and
 * moveElements to regroup elements under new outbound-resourceadapter and connection-definition
 * nodes. Any other document is handed back unchanged through the pushback stream.
 */
package jeus.deploy.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;

/**
 * This class serves as a DeploymentDescriptorFile object for ra.xml.
 * 
 */
public class ConnectorDeploymentDescriptorFile extends DeploymentDescriptorFile {
	
    public static final String xsdFileName="connector_1_7.xsd";
    
    protected String getSchemaFileName() {
        return xsdFileName;
    }

	public ConnectorDeploymentDescriptorFile() {
		super("jeus.xml.binding.j2ee", "META-INF", "ra.xml");
	}

	/**
	 * Read a ra.xml stream, converting the old connector format to the 1.7 schema
	 */
    public InputStream getSchemaBasedStream(InputStream  isInitial) throws IOException {
    	// The pushback capacity equals the buffer size, so whatever the single read returns can
    	// always be unread.
    	PushbackInputStream is = new PushbackInputStream(getUnicodeInputStream(isInitial), 4096);
		byte[] buffer = new byte[4096];
		int num;
		// Detection looks only at what this one read returns, which is at most 4096 bytes.
		num = is.read(buffer);
		String content = new String(buffer, 0, num);
  
		int index = content.indexOf("<connector>");
		
		if ( index >= 0) { 
			// old format without namespace; the content has to be converted
			is.unread(buffer, 0, num);
			
			XMLUtil util = new XMLUtil();
			XMLTree tree;
			try {
				tree = util.process(is, false, 2382);
			} catch(Exception ex) {
				ex.printStackTrace();
				throw new IOException(ex.getMessage());
			}
					
			XMLTree spec = tree.getFirstElement ("spec-version");
			tree.removeElement(spec);
			
			// The old version value is carried into a new resourceadapter-version element. That
			// element is inserted just before resourceadapter, or at the end when there is no
			// resourceadapter element.
			XMLTree version = tree.getFirstElement ("version");
			
			
			if(version != null) {
				tree.removeElement(version);
				XMLTree subtree = new XMLTree ("resourceadapter-version","");
				subtree.setValue(version.getValue());
				
				Vector v = tree.getElements();
				int idx = v.indexOf(tree.getFirstElement ("resourceadapter"));
				
				if(idx < 0)
					idx = v.size();
					
				v.add(idx, subtree);
			}
			
			//add default values;
			tree.addAttribute("xmlns", "http://xmlns.jcp.org/xml/ns/javaee");
			tree.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
			tree.addAttribute("xsi:schemaLocation", "http://xmlns.jcp.org/xml/ns/javaee http://xmlns.jcp.org/xml/ns/javaee/connector_1_7.xsd");
			tree.addAttribute("version", "1.7");

			ArrayList conDefs = new ArrayList();
			conDefs.add("managedconnectionfactory-class");
			conDefs.add("connectionfactory-interface");
			conDefs.add("connectionfactory-impl-class");
			conDefs.add("connection-interface");
			conDefs.add("connection-impl-class");
			conDefs.add("config-property");
			
			ArrayList etcs = new ArrayList();
			etcs.add("authentication-mechanism");
			etcs.add("transaction-support");
			etcs.add("reauthentication-support");
			
			// For each child of resourceadapter, a fresh outbound-resourceadapter holding a
			// connection-definition is appended to that child. Then the child's elements named in
			// etcs move into outbound-resourceadapter, and those named in conDefs move into
			// connection-definition.
			Enumeration elements = tree.getElement("resourceadapter").elements ();
			while ( elements.hasMoreElements ())  {
				XMLTree ra = (XMLTree) elements.nextElement ();
				XMLTree outBound = getSubtree(ra, "outbound-resourceadapter", "");
				XMLTree conDef = getSubtree(outBound, "connection-definition", "");
			
				moveElements(ra, outBound, etcs);
				moveElements(ra, conDef, conDefs);
			}
			
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			try {
				util.generate(tree);
				util.write (bao);
			} catch(Exception ex) {
				ex.printStackTrace();
				throw new IOException(ex.getMessage());
			}
			// The source stream is closed because the converted bytes are returned as a new
			// in-memory stream.
			is.close();
			return new ByteArrayInputStream(bao.toByteArray());
		} else {
			// For a document that is not in the old format, the bytes go back so the caller reads
			// it untouched from the start.
			is.unread(buffer, 0, num);
		}
    	return is;
    }   
    
    /**
     * Move elements from one place to another
     */
    private void moveElements(XMLTree from, XMLTree to, ArrayList keys) {
		Vector v;
		ArrayList list = new ArrayList();
		
		v = from.getElements();
		Enumeration enumer = v.elements ();
		XMLTree child;
		
		while(enumer.hasMoreElements()) {
			child = (XMLTree)enumer.nextElement();
			if(keys.contains(child.getName())) {
				to.addElement (child);
				list.add(child);
			}
		}
		int size = list.size();
		for(int i = 0; i < size; i++) {
			from.removeElement ((XMLTree)list.get(i));
		}
		list = null;
	}
    
  
    /**
     * Create a sub node with the given name and value under the given tree
     */
    private XMLTree getSubtree (XMLTree xmlTree, String name, String value) {
		XMLTree subTree = new XMLTree (name, value);
		xmlTree.addElement (subTree);
		return subTree;
	}

}
