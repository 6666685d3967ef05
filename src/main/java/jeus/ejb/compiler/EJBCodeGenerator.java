/*
 * Shared base for generators that write Java sources into a temporary file archive and pass them
 * to a compiler. A subclass opens a source entry with makeFileOf, writes it and closes it, then
 * gives the file path to compileGeneratedSources. That call either compiles at once or adds the
 * path to the compiler's source list. Only the five-argument constructor sets the archives, module
 * name and loader, so makeFileOf needs an instance built that way.
 */
package jeus.ejb.compiler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import jeus.deploy.archivist.FileArchive;
import jeus.service.archive.ArchiveClassLoader;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB11;

/**
 * Abstract class for Generator
 */
public abstract class EJBCodeGenerator {
    protected static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.compiler.generator");

    /**
     * Buffer size in bytes for generated source output: 4 * 1024 = 4096.
     */
    protected static final int CW_BUFFER = 4 * 1024;

    /**
     * file separator
     */
    protected static final String fs = System.getProperty("file.separator");
    /**
     * First character of the separator, used to turn dotted class names into relative paths.
     */
    protected static final char fsc = fs.charAt(0);
    
    /**
     * class path
     */
    protected static String clsp = File.pathSeparator;

    /**
     * module(EJB JAR file) name
     */
    protected String moduleName;

    /**
     * temporary file system
     */
    FileArchive tempArchive;

    /**
     * class file loader
     */
    ArchiveClassLoader loader;
    
    FileArchive jarArchive;

    /**
     * compiler
     */
    protected JavaCompilerInvoker compiler;

    public EJBCodeGenerator(JavaCompilerInvoker compiler) {
        this.compiler = compiler;
    }

    public EJBCodeGenerator(FileArchive jarArchive, FileArchive tempArchive, String moduleName, ArchiveClassLoader loader, JavaCompilerInvoker compiler) {
    	this.jarArchive = jarArchive;
        this.tempArchive = tempArchive;
        this.moduleName = moduleName;
        this.loader = loader;
        this.compiler = compiler;                
    }

    /**
     * Compile the files. When the force parameter is true, they are compiled immediately, otherwise, they are added to the compiler's source list.
     */
    protected void compileGeneratedSources(String[] sourceFileNames, boolean force) throws EJBSourceGeneratorException {

        try {
            if (force) {
                compiler.compile(sourceFileNames);
            } else {
                compiler.addSourceList(sourceFileNames);
            }
        } catch (Throwable t) {
            // Any failure, errors included, is wrapped in this one exception type, so callers
            // handle a single type.
            throw new EJBSourceGeneratorException(JeusMessage_EJB11._7016, t);
        }
    }

    OutputStream makeFileOf(String className) throws IOException {
        // Maps a class name to its source entry: a.b.C becomes a/b/C.java where the separator is
        // '/'. The caller must flush and close the returned stream.
        return new BufferedOutputStream(tempArchive.addEntry(className.replace('.', fsc) + ".java"), CW_BUFFER);
    }
}
