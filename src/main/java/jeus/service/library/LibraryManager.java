/*
 * Base for library managers: keeps a map from library name to every version registered under it,
 * and the shared library directory under the server home that subclasses scan.
 */
package jeus.service.library;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusBootstrapProperties;

public abstract class LibraryManager {
    protected static final JeusLogger logger = JeusLogger.getLogger("jeus.deploy");
    protected HashMap<String, List<LibraryInfo>> librariesMap = new HashMap<String, List<LibraryInfo>>();

    protected static String fs = File.separator;
    protected static final String SHARED_LIB_DIR = JeusBootstrapProperties.JEUS_HOME + fs + "lib" + fs + "shared";

    /**
     * The extension implementation returns null, rather than throwing, when nothing matches.
     */
    public abstract List<ClassPathEntry> getClassPathEntries(LibraryRef ref) throws LibraryNotFoundException;
}
