/*
 * Reads and writes configuration XML as XMLTree objects by delegating to a ConfgParserWrapper
 * implementation chosen by a system property at construction. Input streams and URLs are wrapped
 * in a SAX InputSource and sent down one of two private parse routes. One route is keyed by a WIO
 * type and turns SAXParseException into a JeusException naming the main file and line. The other
 * is keyed by explicit public and system IDs. Output takes two steps on the same parser object:
 * generate builds the document from a tree and IDs, then write, save or saveString sends it to a
 * stream, file or string. Static helpers read and build direct children of a tree.
 */
package jeus.tool.common.xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Vector;

import jeus.server.classloader.RootClassLoaderHelper;
import jeus.tool.common.WIOParameters;
import jeus.util.JeusException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class XMLUtil {
    private static final String DefaultContentType = "text/html;charset=8859_1";
    private static final String DefaultScheme = "file";
    private static final int PCDataType = 3;

    /**
     * Class loaded when the system property under CONFG_PARSER_NAME_KEY is unset; whichever class
     * is named must implement ConfgParserWrapper and have an accessible no-argument constructor,
     * because it is created through Class.newInstance.
     */
    private static final String DEFAULT_CONFG_PARSER_NAME =
            "jeus.tool.common.xml.wrappers.ConfgParserJeus";
    /**
     * The single wrapper that every instance method here delegates to, so a generate and a later
     * write or save reach the same object.
     */
    private ConfgParserWrapper confgParser;
    public static final String CONFG_PARSER_NAME_KEY =
            "jeus.tool.common.xml.config-parser";

    /**
     * Create XMLUtil by creating confgParser based on the value of the system property,
     * CONFG_PARSER_NAME_KEY
     */
    public XMLUtil() {
        try {
            /**
             * get parser name from System property, if there is no specified parser, use default value,
             * DEFAULT_CONFG_PARSER_NAME
             */
            String parser =
                    System.getProperty(CONFG_PARSER_NAME_KEY, DEFAULT_CONFG_PARSER_NAME);
            // Any failure here (class not found, wrong type, no usable constructor) is only
            // printed below, leaving confgParser null, so methods that delegate to it then throw
            // NullPointerException.
            confgParser =
                    (ConfgParserWrapper) RootClassLoaderHelper.loader.loadClass(parser).newInstance();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public void clear() {
        confgParser.clear();
    }

    /**
     * The type-based overloads fill in WIOParameters.XML_VALIDATION and the default content type
     * and scheme, and all end in the private parse that takes a WIO type, so SAX errors come back
     * as JeusException.
     */
    public XMLTree process(InputStream is, int type) throws Exception {
        return process(is, WIOParameters.XML_VALIDATION, DefaultContentType, DefaultScheme, type);
    }

    public XMLTree process(InputStream is, boolean checkType, int type) throws Exception {
        return process(is, checkType, DefaultContentType, DefaultScheme, type);
    }

    public XMLTree process(InputStream is, boolean checkType, String contentType, int type) throws Exception {
        return process(is, checkType, contentType, DefaultScheme, type);
    }

    public XMLTree process(InputStream is, boolean checkType, String contentType, String scheme, int type)
            throws Exception {
        return parse(new InputSource(is), checkType, type);
    }

    public XMLTree process(URL uri, int type) throws Exception {
        return process(uri, WIOParameters.XML_VALIDATION, type);
    }

    public XMLTree process(URL uri, boolean checkType, int type) throws Exception {
        // The URL string becomes the InputSource system ID, so the SAX parser opens the resource
        // itself and can resolve relative references against it.
        return parse(new InputSource(uri.toString()), checkType, type);
    }

    /**
     * Passes a null stream to the wrapper's write; how that is handled is decided by the
     * ConfgParserWrapper implementation.
     */
    public void write() throws IOException {
        write(null);
    }

    /**
     * An IOException from the wrapper is rethrown unchanged.
     */
    public void write(OutputStream os) throws IOException {
        try {
            confgParser.write(os);
        } catch (IOException ex) {
            throw ex;
        }
    }

    /**
     * The validation flag and WIO type go straight to the wrapper; the type also picks the file
     * name used in the error text below.
     */
    private XMLTree parse(InputSource is, boolean validate, int type) throws Exception {
        XMLTree tree;
        try {
            // delegates to the configured parser according to the WIO type
            tree = confgParser.parse(is, validate, type);

        } catch (SAXParseException sae) {
            // catch detailed error message
            String systemId = "";
            int lineNumber = -1;
            String message = "";
            String publicId = "";
            int columnNumber = -1;

            systemId = sae.getSystemId();
            lineNumber = sae.getLineNumber();
            message = sae.getMessage();
            publicId = sae.getPublicId();
            columnNumber = sae.getColumnNumber();

            // modify the error message
            String msg = "(" + WIOParameters.getMainFileName(type) + " : " + lineNumber + ")\n" + message;

            // parsing error occurred
            throw new JeusException(msg);

        } catch (Exception e) {
            // Any other failure, including a JeusException raised by the wrapper, is rethrown as
            // is.
            throw e;
        }
        return tree;
    }

    /**
     * This will generate <xml> tag structure of <xmltree> 
     */
    public void generate(XMLTree xmlTree, String publicID, String systemID) throws Exception {
        // Both values are reassigned in each branch below before they are used.
        String pID = publicID;
        String sID = systemID;

        // With FORCED_DTD the caller's IDs always win. Otherwise the tree's own IDs are kept, and
        // an argument only fills in a null or blank one. Example: a blank tree public ID with
        // argument P gives P, while a tree system ID S beats any argument.
        if (WIOParameters.FORCED_DTD) {
            pID = publicID;
            sID = systemID;
        } else {
            pID = xmlTree.getPublicID();
            sID = xmlTree.getSystemID();

            if (pID == null || pID.trim().equals(""))
                pID = publicID;

            if (sID == null || sID.trim().equals(""))
                sID = systemID;
        }

        try {
            // delegates to the configured parser
            confgParser.generate(xmlTree, pID, sID);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Passes no IDs, so any ID handling is left to the wrapper.
     */
    public void generate(XMLTree xmlTree) throws Exception {
        confgParser.generate(xmlTree);
    }

    /**
     * Parent directories are created first so the stream can open. createNewFile simply returns
     * false when the file exists, and FileOutputStream then truncates it. This writes the parser's
     * output, so generate has to run first, as saveWIO does.
     */
    public void save(File xmlFile) throws Exception {
        File parentFile = xmlFile.getParentFile();
        if (parentFile != null)
            parentFile.mkdirs();

        xmlFile.createNewFile();

        OutputStream os = new FileOutputStream(xmlFile);
        write(os);
        os.flush();
        os.close();
    }

    /**
     * ByteArrayOutputStream.toString decodes with the platform default charset, so non-ASCII
     * output depends on the JVM's default encoding.
     */
    public String saveString() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        write(bos);
        bos.flush();
        bos.close();
        return bos.toString();
    }

    /**
     * A null or blank ID on the tree falls back to the WIO default for type before generate, which
     * then applies its own FORCED_DTD rule to the chosen pair.
     */
    public String saveToString(XMLTree xmlTree, int type) throws Exception {
        String publicID = xmlTree.getPublicID();
        String systemID = xmlTree.getSystemID();
        String defaultPublicID = WIOParameters.getPublicID(type);
        String defaultSystemID = WIOParameters.getSystemID(type);

        if (publicID == null || publicID.trim().equals(""))
            publicID = defaultPublicID;

        if (systemID == null || systemID.trim().equals(""))
            systemID = defaultSystemID;

        generate(xmlTree, publicID, systemID);
        return saveString();
    }

    /**
     * Same as the type-based variant, but the fallback IDs come from the caller instead of
     * WIOParameters lookups.
     */
    public String saveToString(XMLTree xmlTree, String defaultPublicID, String defaultSystemID) throws Exception {
        String publicID = xmlTree.getPublicID();
        String systemID = xmlTree.getSystemID();

        if (publicID == null || publicID.trim().equals(""))
            publicID = defaultPublicID;

        if (systemID == null || systemID.trim().equals(""))
            systemID = defaultSystemID;

        generate(xmlTree, publicID, systemID);
        return saveString();
    }

    /**
     * This will save the XMLTree to the configuration file of the given type.
     * XMLTree may not always have the systemID/publicID 
     * therefore, default systemID/publicID will be assigned and generate XML structure to save
     *   
     * @param xmlTree - XMLTree containing updated elements
     * @param type - configuration file type
     * @param xmlFile - configuration file to be saved
     * @throws Exception
     */
    public void saveWIO(XMLTree xmlTree, int type, File xmlFile) throws Exception {
        // ID resolution matches saveToString; the difference is that output goes to xmlFile
        // through save, which also creates missing parent directories.
        String publicID = xmlTree.getPublicID();
        String systemID = xmlTree.getSystemID();

        String defaultPublicID = WIOParameters.getPublicID(type);
        String defaultSystemID = WIOParameters.getSystemID(type);

        if (publicID == null || publicID.trim().equals("")) {
            publicID = defaultPublicID;
        }

        if (systemID == null || systemID.trim().equals("")) {
            systemID = defaultSystemID;
        }

        generate(xmlTree, publicID, systemID);
        save(xmlFile);
    }



    /**
     * Both are captured once at class initialization from WIOParameters.XML_VALIDATION and serve
     * as the flag for the ID-based process and parse overloads.
     */
    private static final boolean DefaultXMLValidate = WIOParameters.XML_VALIDATION;
    private static final boolean DefaultCheckType = WIOParameters.XML_VALIDATION;


    /**
     * will generate xmlTree based on is using publicID & systemID
     */
    public XMLTree process(InputStream is, String publicID, String systemID) throws Exception {
        return process(is, DefaultCheckType, DefaultContentType, DefaultScheme, publicID, systemID);
    }

    public XMLTree process(InputStream is, boolean checkType, String publicID, String systemID) throws Exception {
        return process(is, checkType, DefaultContentType, DefaultScheme, publicID, systemID);
    }

    public XMLTree process(InputStream is, boolean checkType, String contentType, String publicID, String systemID)
            throws Exception {
        return process(is, checkType, contentType, DefaultScheme, publicID, systemID);
    }

    /**
     * ID-based input takes the second parse route, which does not rewrite SAXParseException, so
     * callers see the wrapper's exception as thrown.
     */
    public XMLTree process(InputStream is, boolean checkType, String contentType, String scheme, String publicID,
                           String systemID) throws Exception {
        return parse(new InputSource(is), checkType, publicID, systemID);
    }

    public XMLTree process(URL uri, String publicID, String systemID) throws Exception {
        return process(uri, DefaultCheckType, publicID, systemID);
    }

    public XMLTree process(URL uri, boolean checkType, String publicID, String systemID) throws Exception {
        return parse(new InputSource(uri.toString()), checkType, publicID, systemID);
    }

    /**
     * Uses DefaultXMLValidate in place of an explicit validation flag.
     */
    private XMLTree parse(InputSource is, String publicID, String systemID) throws Exception {
        return parse(is, DefaultXMLValidate, publicID, systemID);
    }

    private XMLTree parse(InputSource is, boolean validate, String publicID, String systemID) throws Exception {
        XMLTree tree;
        try {
            tree = confgParser.parse(is, validate, publicID, systemID);
        } catch (Exception e) {
            throw e;
        }
        return tree;
    }


    /** utilities for common usage */
    public static String getSubtreeValue(XMLTree xmlTree, String subTreeName) {
        // Looks only at direct children. Returns the value of the first child named subTreeName,
        // or null when none matches or that child's value is null.
        String subTreeValue = null;
        XMLTree subTree = xmlTree.getFirstElement(subTreeName);
        if (subTree != null) {
            subTreeValue = subTree.getValue();
        }
        return subTreeValue;
    }

    /** utilities for common usage */
    public static String getSubtreeValueDefault(XMLTree xmlTree, String subTreeName, String defaultVal) {
        // Returns defaultVal when no direct child matches or the first match has a null value;
        // otherwise it returns the child's value, so an empty value comes back as the empty string
        // rather than the default.
        String subTreeValue = null;
        XMLTree subTree = xmlTree.getFirstElement(subTreeName);
        if (subTree != null) {
            if (subTree.getValue() == null || subTree.getValue().trim().equals("")) {
                subTreeValue = defaultVal;
            }
            subTreeValue = subTree.getValue();

            if (subTreeValue == null) {
                return defaultVal;
            }
        } else {
            subTreeValue = defaultVal;
        }
        return subTreeValue;
    }

    /** utilities for common usage */
    public static String[] getSubtreeValues(XMLTree xmlTree, String subTreeName) {
        // Returns null rather than an empty array when no direct child matches; otherwise one
        // entry per match in child order, and an entry may be null.
        String[] subTreeValues = null;
        Vector subTrees = xmlTree.getElements(subTreeName);
        int subTreeCount = subTrees.size();

        if (subTreeCount != 0) {
            subTreeValues = new String[subTreeCount];
            for (int i = 0; i < subTreeCount; i++) {
                subTreeValues[i] = ((XMLTree) subTrees.get(i)).getValue();
            }
        }
        return subTreeValues;
    }

    /** utilities for common usage */
    public static void constructSubtree(XMLTree xmlTree, String name, String value) {

        // Only null is skipped; an empty or blank value still adds a child, whose value XMLTree
        // trims.
        if (value == null) {
            return;
        }

        XMLTree subTree = new XMLTree(name, value);
        xmlTree.addElement(subTree);
    }

    /** utilities for common usage */
    public static void constructSubtreeDefault(XMLTree xmlTree, String name, String value, String defaultVal) {

        // Skips null, a blank value, and a value equal to defaultVal. The comparison happens
        // before trimming, so " x " with default "x" is still added, stored as "x".
        if (value == null) {
            return;
        }

        if (value.trim().equals("")) {
            return;
        }

        if (value.equals(defaultVal))
            return;

        XMLTree subTree = new XMLTree(name, value);
        xmlTree.addElement(subTree);
    }

    /** utilities for common usage */
    public static void constructStrictSubtree(XMLTree xmlTree, String name, String value) {
        // Like constructSubtree, but blank values are dropped too, so every child added here has a
        // non-empty trimmed value.
        if (value == null)
            return;

        if (value.trim().equals(""))
            return;

        XMLTree subTree = new XMLTree(name, value);
        xmlTree.addElement(subTree);
    }

    /** utilities for common usage */
    public static void constructSubtrees(XMLTree xmlTree, String name, Object[] values) {
        // Each entry is cast to String, so a non-String entry throws ClassCastException partway
        // through, after earlier children were already added. A null entry adds a child with a
        // null value.
        if (values == null)
            return;

        for (int i = 0; i < values.length; i++) {
            XMLTree subTree = new XMLTree(name, (String) values[i]);
            xmlTree.addElement(subTree);
        }
    }

    /** utilities for common usage */
    public static void constructSubtrees(XMLTree xmlTree, String name, String[] values) {
        // A null array adds nothing; otherwise one child is added per entry in array order, and a
        // null entry gives a child with a null value.
        if (values == null)
            return;
        for (int i = 0; i < values.length; i++) {
            XMLTree subTree = new XMLTree(name, values[i]);
            xmlTree.addElement(subTree);
        }
    }
}
