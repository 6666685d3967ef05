/*
 * Shared base for source generators. It keeps the deployment archive and class loader, and opens
 * buffered .java entries in that archive for generated classes. It also builds bounded class names
 * with a hash suffix, and reduces a method's declared exceptions to a minimal set of types for
 * generated catch clauses.
 */
package jeus.ejb.generator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import jeus.deploy.archivist.AbstractArchive;
import jeus.ejb.util.MethodConvertor;

public abstract class ClassGenerator {
    protected static final int CW_BUFFER = 4096;

    protected static final String fs = System.getProperty("file.separator");

    /**
     * Package dots are replaced with this single character to form archive entry paths.
     */
    protected static final char fsc = fs.charAt(0);

    protected static String clsp = File.pathSeparator;

    protected AbstractArchive archive;

    protected ClassLoader loader;

    protected ClassGenerator(AbstractArchive archive, ClassLoader loader) {
        this.archive = archive;
        this.loader = loader;
    }

    private static int classNameLimit = 40;

    /**
     * Keeps only the last classNameLimit characters, so a hash suffix at the end survives
     * truncation. It then prefixes "a" when the kept text starts with a character a Java
     * identifier cannot start with, such as a digit, so the result can be one character over the
     * limit. An empty name throws.
     */
    public static String checkGenClassName(String name) {
        if (name.length() > classNameLimit) {
            name = name.substring(name.length() - classNameLimit);
        }
        char head = name.charAt(0);
        if (!Character.isJavaIdentifierStart(head)) {
            name = "a" + name;
        }
        return name;
    }

    public OutputStream makeFileOf(String className) throws IOException {
        return new BufferedOutputStream(archive.addEntry(className.replace('.', fsc) + ".java"), CW_BUFFER);
    }

    /**
     * Starts from RuntimeException and keeps only the most general declared Exception types:
     * {IOException, FileNotFoundException} gives [RuntimeException, IOException]. A declared
     * Exception or Throwable replaces everything and ends the scan, and types outside Exception,
     * such as Errors, are ignored.
     */
    public Vector<Class> computeUniqueCatchList(Class[] exceptions) {
        Vector<Class> uniqueList = new Vector<Class>();
        uniqueList.addElement(RuntimeException.class);

        for (int i = 0; i < exceptions.length; i++) {
            Class decl = exceptions[i];
            if (decl.isAssignableFrom(Exception.class)) {
                uniqueList.clear();
                uniqueList.addElement(decl);
                break;
            }
            if (Exception.class.isAssignableFrom(decl)) {
                int j = 0;
                for (; j < uniqueList.size(); j++) {
                    Class def = uniqueList.elementAt(j);
                    // Breaking here leaves j below the size, so a type already covered by a
                    // broader listed type is not added.
                    if (def.isAssignableFrom(decl)) {
                        break;
                    }
                    if (decl.isAssignableFrom(def)) {
                        uniqueList.removeElementAt(j);
                        // Steps back so the loop's increment revisits the element that slid into
                        // the removed slot.
                        j--;
                    }
                }
                if (j == uniqueList.size()) {
                    uniqueList.addElement(decl);
                }
            }
        }
        return uniqueList;
    }

    public static String constructClassName(String packageName, String beanName, String prefix, String postfix) {
        beanName = beanName.replace("-", "_");
        String genClassName = (MethodConvertor.removeSlash(beanName + "_" + prefix)).replace('.', '_') + postfix;

        int hashCode = (packageName + "." + genClassName).hashCode();

        genClassName = (MethodConvertor.removeSlash(beanName + "_" + prefix)).replace('.', '_') + postfix;
        // Masking the sign bit keeps the suffix non-negative, e.g. a hash of -5 becomes
        // 2147483643.
        genClassName = genClassName + (hashCode & 0x7fffffff);
        genClassName = ClassGenerator.checkGenClassName(genClassName);

        return genClassName;
    }
}
