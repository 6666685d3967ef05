/*
 * Holds a console log handler's settings (name, level, encoding, filter class, with accessors in
 * CommonHandlerType) and adds default filling, indented XML dumping and deep cloning. fillDefault
 * sets the level to FINEST when it is unset and records that in _defaultFillMap, so cleanDefault
 * can undo only that fill. strip writes each set property as an indented XML element to
 * System.err, a given stream, or a returned string via strip2. Cloning builds a fresh instance
 * through an ObjectFactory create method chosen from the runtime class name, then copies the set
 * properties, the default-fill record and the JeusBinding state.
 */
package jeus.xml.binding.jeusDD;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JavaNamer;
import jeus.xml.binding.util.JeusBinding;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "console-handlerType")
public  class ConsoleHandlerType extends CommonHandlerType implements Serializable {
    /**
     * Static and shared by every instance; getLevelEnumeration returns this same list object.
     */
    private static final List levelEnumeration = new ArrayList();
    static {
        levelEnumeration.add(new String("FATAL"));
        levelEnumeration.add(new String("NOTICE"));
        levelEnumeration.add(new String("INFORMATION"));
        levelEnumeration.add(new String("DEBUG"));
        levelEnumeration.add(new String("OFF"));
        levelEnumeration.add(new String("SEVERE"));
        levelEnumeration.add(new String("WARNING"));
        levelEnumeration.add(new String("INFO"));
        levelEnumeration.add(new String("CONFIG"));
        levelEnumeration.add(new String("FINE"));
        levelEnumeration.add(new String("FINER"));
        levelEnumeration.add(new String("FINEST"));
        levelEnumeration.add(new String("ALL"));
    }
	private static HashMap _elementIdMap = new HashMap();

    /**
     * Keys of properties set by fillDefault; excluded from XML binding and copied into clones.
     */
    @XmlTransient
	HashMap _defaultFillMap = new HashMap();

	@XmlTransient
	private JeusBinding __jeusBinding  = new JeusBinding();

	
	static {
		// Looked up by _getElementId with the converted property name, e.g. "Level" gives "35";
		// any other key gives null.
		_elementIdMap.put("Name", "34");
		_elementIdMap.put("Level", "35");
		_elementIdMap.put("Encoding", "36");
		_elementIdMap.put("FilterClass", "37");
	}
	
    public ConsoleHandlerType() {
    }
    
   public LoggingLevelType getDefaultLevel() {
     return LoggingLevelType.fromValue("FINEST");
   }

    public List getLevelEnumeration() {
        return levelEnumeration;
    }
    public void fillDefault() throws javax.xml.bind.JAXBException { 
        // Fills only an unset level, so an explicit level is never overwritten.
        if (!isSetLevel()) {
           setLevel(getDefaultLevel());
           _defaultFillMap.put("level", java.lang.Boolean.TRUE);
        }
    }
    public void cleanDefault() {
        // Clears the level only if fillDefault recorded filling it and it is still set, then drops
        // the record so a second call does nothing.
        if (_defaultFillMap.get("level") != null && isSetLevel()) {
           setLevel(null);
           _defaultFillMap.remove("level");
        }
    }
	private void writeElement(int tabs, String name, String value,
			PrintStream out) {
		// One tab per nesting level; a null value produces a self-closing tag.
		for (int i = 0; i < tabs; i++) {
			out.print("	");
		}
		if (value == null) {
			out.println("<" + name + "/>");
		} else {
			out.println("<" + name + ">" + value + "</" + name + ">");
		}
	}

	private void beginElement(int tabs, String name, String value,
			PrintStream out) {
		for (int i = 0; i < tabs; i++) {
			out.print("	");
		}
		out.println("<" + name + ">");
	}
	
	private void endElement(int tabs, String name, String value,
			PrintStream out) {
		for (int i = 0; i < tabs; i++) {
			out.print("	");
		}
		out.println("</" + name + ">");
	}
    public void strip() {
        strip(System.err);
    }

	public void strip(String name, int tabs) {
		strip(name, tabs, System.err);
	}

    public void strip(PrintStream out) {
        strip("console-handlerType",0, out);
    }

	public String strip2() {
		// The PrintStream flushes automatically into the buffer, whose bytes become the returned
		// text in the platform default charset.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bout, true);
		strip("console-handlerType",0, out);
		out.flush();
		return bout.toString();
	}

	public void strip(String name, int tabs, PrintStream out) {
		// The post-increment opens the tag at the current depth and indents children one deeper;
		// endElement uses tabs - 1 to line up the closing tag, e.g. depth 0 open, children at one
		// tab, close at 0.
		beginElement(tabs++, name, null, out);
		// Unset properties write nothing at all, not even an empty element.
		if (isSetName())
			writeElement(tabs, "name", "" + getName(), out);
		if (isSetLevel())
			writeElement(tabs, "level", "" + getLevel(), out);
		if (isSetEncoding())
			writeElement(tabs, "encoding", "" + getEncoding(), out);
		if (isSetFilterClass())
			writeElement(tabs, "filter-class", "" + getFilterClass(), out);
		endElement(tabs - 1, name, null, out);
	}

	public ConsoleHandlerType cloneConsoleHandlerType() throws JAXBException {
		ObjectFactory objFact = new ObjectFactory();
		ConsoleHandlerType instance = null;
		// The exact class uses the factory directly; a subclass needs its create method found by
		// name.
		if (getClass().getName().equals(
				"jeus.xml.binding.jeusDD.ConsoleHandlerType")) {
			instance = objFact.createConsoleHandlerType();
		} else {
			String methodName = "create"
					+ getClass().getName().substring(
							"jeus.xml.binding.jeusDD.".length());

			// Each '$'-separated token loses its last four characters; e.g.
			// "createAbcType$DefType" becomes "createAbc" + "Def" = "createAbcDef".
			StringTokenizer stk = new StringTokenizer(methodName, "$");

			methodName = "";
			while (stk.hasMoreTokens()) {
				String token = stk.nextToken();
				methodName += token.substring(0, token.length() - 4);
			}

			// Any lookup or invocation failure is rethrown unchecked.
			try {
				Method createMethod = objFact.getClass().getMethod(methodName);

				instance = (ConsoleHandlerType) createMethod.invoke(objFact);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		return cloneType(instance);
	}

    public Object cloneType() throws JAXBException { 
		return cloneConsoleHandlerType();
    }

	public ConsoleHandlerType cloneType(ConsoleHandlerType instance)
			throws JAXBException {
		ObjectFactory objFact = new ObjectFactory();
		// Copying the record lets cleanDefault on the clone remove the same defaulted level.
		instance._defaultFillMap.putAll(_defaultFillMap);

		if (isSetName())
                                instance.setName(getName());
                if (isSetLevel())
                                instance.setLevel(getLevel());
                if (isSetEncoding())
                                instance.setEncoding(getEncoding());
                if (isSetFilterClass())
                                instance.setFilterClass(getFilterClass());
        
                // The new instance's JeusBinding is passed to this one's cloneType to receive its
                // state.
                __jeusBinding.cloneType(instance.getJeusBinding());
                return instance;
        }
    protected String _getElementId(String name) {
    	return (String) _elementIdMap.get(name);
    }
	/**
	 * Fixed root name; the namespace argument does not change it.
	 */
	public String getRootName(String namespace) {
		return "jeus-system";
	}

    public HashMap getInfoMap() { 
		return __jeusBinding.getInfoMap();
    }
    
    public ArrayList getComments() {
		return __jeusBinding.getComments();
	}
    
    public JeusBinding getJeusBinding() { 
        return __jeusBinding;
    }
	
    /**
     * The name is converted by JavaNamer before the lookup, so it must map to one of the four keys
     * or the result is null.
     */
    public String getElementId(String name) {
        return _getElementId(JavaNamer.convert(name, true));
    }

    /**
     * Element building is delegated to the binding, which receives this object as the source.
     */
    public Element createElement(Document doc, String defaultTagName, HashMap infoMap) {
        return __jeusBinding.createElement(doc, defaultTagName, infoMap, this);
    }

}
