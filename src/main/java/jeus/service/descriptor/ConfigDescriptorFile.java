package jeus.service.descriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBException;

import jeus.util.file.ConfigFile;

/**
 * A configuration file of the domain, such as domain.xml. It is read again only when it changed
 * since it was last read through this object, and written through a temporary file so that a
 * failed write leaves the old file.
 */
public abstract class ConfigDescriptorFile extends DescriptorFile {
    private final ConfigFile configFile;
    private final String configFilePath;

    /**
     * -1 means never read; a missing file reports 0, so the first call always reads.
     */
    private long lastReadModified = -1;

    /**
     * The path names the file in the configuration directory; without one the ConfigFile does.
     */
    protected ConfigDescriptorFile(String contextPackageName, String descriptorPath, String configFilePath,
            ConfigFile configFile) {
        // The descriptor name is the given path or, without one, the ConfigFile's text.
        super(contextPackageName, descriptorPath, configFilePath != null ? configFilePath : configFile.toString());
        this.configFile = configFile;
        this.configFilePath = configFilePath;
    }

    public File getFile() {
        if (configFilePath == null) {
            return configFile.getFile();
        }
        File file = new File(configFilePath);
        if (file.isAbsolute()) {
            return file;
        }
        // A relative path is resolved through ConfigFile in the configuration directory.
        return new ConfigFile(configFilePath).getFile();
    }

    @Override
    public String getDeploymentDescriptorPath() {
        return getFile().getPath();
    }

    public boolean existsDescriptorFile() {
        return getFile().exists();
    }

    /**
     * As getConfigDescriptor(current, false).
     */
    public Object getConfigDescriptor(Object current) throws JAXBException, IOException {
        return getConfigDescriptor(current, false);
    }

    /**
     * The root object of the file. Unless forceRead is set, the given current object is returned
     * when the file did not change since it was last read here.
     */
    public synchronized Object getConfigDescriptor(Object current, boolean forceRead) throws JAXBException,
            IOException {
        File file = getFile();
        // The time is taken before reading. A change made during the read then differs from it and
        // causes a fresh read.
        long modified = file.lastModified();
        if (!forceRead && current != null && modified == lastReadModified) {
            return current;
        }
        InputStream in = new FileInputStream(file);
        try {
            Object root = unmarshal(in);
            // Recorded only after a successful unmarshal, so a failed read is tried again next
            // time.
            lastReadModified = modified;
            return root;
        } finally {
            in.close();
        }
    }

    public synchronized void marshalConfigDescriptor(Object root) throws JAXBException, IOException {
        File file = getFile();
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The temporary file sits in the same directory, so the rename stays on one file system.
        // If marshal fails, the old file is untouched.
        File temp = new File(parent, file.getName() + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            marshal(root, out);
        } finally {
            out.close();
        }
        // The old file is deleted first because renameTo may not replace an existing file on every
        // platform.
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot replace " + file);
        }
        if (!temp.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
        // Recording our own write lets the next getConfigDescriptor return the caller's object
        // instead of reading back what it wrote.
        lastReadModified = file.lastModified();
    }
}
