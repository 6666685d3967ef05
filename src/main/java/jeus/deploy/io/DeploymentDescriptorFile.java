package jeus.deploy.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBException;

import org.xml.sax.SAXException;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.ArchiveHelper;
import jeus.deploy.archivist.FileArchive;
import jeus.service.descriptor.DescriptorFile;
import jeus.util.UnicodeInputStream;
import jeus.xml.binding.jeusDD.ObjectFactory;

/**
 * A deployment descriptor read from a module archive, such as META-INF/ejb-jar.xml. A standard
 * descriptor of an older version (one with a DOCTYPE, or without the current namespace) is
 * turned into the current schema's form before it is bound: the DOCTYPE is dropped, the
 * namespace and version are put on the root element, and old namespaces are replaced.
 */
public abstract class DeploymentDescriptorFile extends DescriptorFile {
    protected static final ObjectFactory jeusDDObjectFactory = new ObjectFactory();

    /**
     * These are namespaces of earlier schema versions. Only their double-quoted forms are
     * rewritten, and the one equal to the current namespace is skipped.
     */
    private static final String[] OLD_NAMESPACES = { "http://java.sun.com/xml/ns/j2ee", "http://java.sun.com/xml/ns/javaee" };

    private static final Pattern DOCTYPE = Pattern.compile("<!DOCTYPE[^>]*?(?:(\"(http[^\"]*\\.dtd)\")[^>]*)?>", Pattern.DOTALL);

    /**
     * The version the root element gets when it has none.
     */
    protected String version;

    /**
     * The location of the schema; its directory is the namespace of the descriptor.
     */
    protected String schemaLocation;

    /**
     * The start of the root element, such as "&lt;ejb-jar".
     */
    protected String rootPrefix;

    /**
     * The DTD the descriptor named in its DOCTYPE, when it had one.
     */
    protected String dtdUrl;

    protected DeploymentDescriptorFile(String contextPackageName, String descriptorPath, String descriptorName) {
        super(contextPackageName, descriptorPath, descriptorName);
    }

    /**
     * version, schemaLocation and rootPrefix drive the rewriting in getSchemaBasedStream. The
     * shorter constructor leaves them null, so the stream passes through unread.
     */
    protected DeploymentDescriptorFile(String contextPackageName, String descriptorPath, String descriptorName,
            String version, String schemaLocation, String rootPrefix) {
        super(contextPackageName, descriptorPath, descriptorName);
        this.version = version;
        this.schemaLocation = schemaLocation;
        this.rootPrefix = rootPrefix;
    }

    @Override
    protected abstract String getSchemaFileName();

    /**
     * A descriptor object for a module that has no descriptor file; null when the module needs
     * one.
     */
    public Object newDeploymentDescriptor() throws JAXBException {
        return null;
    }

    /**
     * The schema location up to its last '/', e.g. "a/b/x.xsd" gives "a/b". A location with no '/'
     * after its first character is used whole.
     */
    private String getNamespace() {
        if (schemaLocation == null) {
            return null;
        }
        int index = schemaLocation.lastIndexOf('/');
        return index > 0 ? schemaLocation.substring(0, index) : schemaLocation;
    }

    /**
     * Replaces the namespaces of older versions by that of the descriptor.
     */
    protected String correctifyContent(String content) {
        String namespace = getNamespace();
        if (namespace == null) {
            return content;
        }
        for (String old : OLD_NAMESPACES) {
            if (!old.equals(namespace)) {
                // Only the quoted form is matched, so an old namespace inside a longer URI or
                // plain text is left as it is.
                content = content.replace("\"" + old + "\"", "\"" + namespace + "\"");
            }
        }
        return content;
    }

    @Override
    public InputStream getSchemaBasedStream(InputStream isInitial) throws IOException {
        InputStream unicodeInputStream = getUnicodeInputStream(isInitial);
        // Without a root prefix the text is neither read nor rewritten.
        if (rootPrefix == null) {
            return unicodeInputStream;
        }
        // The cast relies on getUnicodeInputStream returning a UnicodeInputStream. The same
        // encoding decodes here and encodes at the end, so the bytes match the encoding they were
        // read with.
        String encoding = ((UnicodeInputStream) unicodeInputStream).getEncoding();
        String content = new String(readAll(unicodeInputStream), encoding);

        Matcher doctype = DOCTYPE.matcher(content);
        if (doctype.find()) {
            dtdUrl = doctype.group(2);
            // With the DOCTYPE gone, the document is bound by the schema alone.
            content = content.substring(0, doctype.start()) + content.substring(doctype.end());
        }

        // The first occurrence of the prefix is taken as the start tag of the root element.
        int index = content.indexOf(rootPrefix);
        if (index >= 0) {
            int end = content.indexOf('>', index);
            // An unclosed tag runs to the end of the text, so the attribute checks below still see
            // all of it.
            String rootTag = content.substring(index, end < 0 ? content.length() : end);
            StringBuilder added = new StringBuilder();
            String namespace = getNamespace();
            // A default namespace already present, in either quote style, is kept as it is.
            if (namespace != null && !rootTag.contains("xmlns=\"") && !rootTag.contains("xmlns='")) {
                added.append(" xmlns=\"").append(namespace).append('"');
            }
            // Any version= attribute counts. E.g. "<web-app>" with version 2.3 becomes "<web-app
            // xmlns=\"...\" version=\"2.3\">".
            if (version != null && !rootTag.contains("version=")) {
                added.append(" version=\"").append(version).append('"');
            }
            // Added attributes go right after the element name, before any attributes it already
            // has.
            int insertAt = index + rootPrefix.length();
            content = content.substring(0, insertAt) + added + content.substring(insertAt);
        }
        // This runs after the root is fixed, so old namespaces anywhere in the text, including an
        // xmlns already on the root, become the current one.
        content = correctifyContent(content);
        return new ByteArrayInputStream(content.getBytes(encoding));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns at least one byte or -1 at the end, so the loop stops only at the end of
        // the stream. The stream is not closed here; callers close it.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Whether the archive has the descriptor; an archive that cannot be read has none.
     */
    public boolean existsDescriptorFile(AbstractArchive archive) {
        try {
            return archive.contains(getDeploymentDescriptorPath());
        } catch (IOException e) {
            return false;
        }
    }

    public Object getDeploymentDescriptor(InputStream in) throws JAXBException, IOException {
        return unmarshal(in);
    }

    /**
     * The descriptor of the archive; FileNotFoundException when the archive has none.
     */
    public Object getDeploymentDescriptor(AbstractArchive archive) throws JAXBException, IOException {
        InputStream in = archive.getEntry(getDeploymentDescriptorPath());
        if (in == null) {
            throw new FileNotFoundException(getDeploymentDescriptorPath() + " in " + archive.getArchiveUri());
        }
        // The entry stream is closed even when binding fails.
        try {
            return unmarshal(in);
        } finally {
            in.close();
        }
    }

    /**
     * The text of the descriptor read from the stream.
     */
    public String getDescriptorString(InputStream in) throws IOException {
        InputStream unicodeInputStream = getUnicodeInputStream(in);
        String encoding = ((UnicodeInputStream) unicodeInputStream).getEncoding();
        return new String(readAll(unicodeInputStream), encoding);
    }

    /**
     * The text of the descriptor of the archive, or null when it has none.
     */
    public String getDescriptorString(AbstractArchive archive) throws IOException {
        InputStream in = archive.getEntry(getDeploymentDescriptorPath());
        if (in == null) {
            return null;
        }
        try {
            return getDescriptorString(in);
        } finally {
            in.close();
        }
    }

    /**
     * The text of the descriptor of the module at the path, or null when it has none.
     */
    public String getDescriptorString(String modulePath) throws IOException {
        AbstractArchive archive = ArchiveHelper.openArchive(modulePath);
        // The archive is closed even when reading fails or the descriptor is missing.
        try {
            return getDescriptorString(archive);
        } finally {
            archive.close();
        }
    }

    /**
     * As getDeploymentDescriptor.
     */
    public Object deserializeDescriptor(AbstractArchive archive) throws JAXBException, IOException {
        return getDeploymentDescriptor(archive);
    }

    /**
     * As marshalDescriptor.
     */
    public void serializeDescriptor(Object root, AbstractArchive archive) throws JAXBException, IOException, SAXException {
        marshalDescriptor(root, archive);
    }

    /**
     * Writes the descriptor into the archive.
     */
    public void marshalDescriptor(Object root, AbstractArchive archive) throws JAXBException, IOException, SAXException {
        OutputStream out = archive.addEntry(getDeploymentDescriptorPath());
        // The entry stream is closed even when marshalling fails.
        try {
            marshal(root, out);
        } finally {
            out.close();
        }
    }
}
