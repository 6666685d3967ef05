package jeus.ejb.util;

import com.sun.tools.javac.Main;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;

import jeus.ejb.compiler.CompileFailedException;
import jeus.util.logging.JeusLogger;

import static jeus.util.message.JeusMessage_EJB10.*;

/**
 * Javac Handler adjusted to specific version of JAVA.
 */

public final class JavacProcessHandler {
    /*************************************************************
     * Constant
     ************************************************************/

    /**
     * property name indicates compiler mode
     */
    private static final String PROP_COMPILER_MODE = "jeus.compiler.mode";

    /**
     * property name indicates java home directory
     */
    private static final String PROP_JAVA_HOME = "java.home";

    /**
     * file separator of the system.
     */
    private static final String fs = System.getProperty("file.separator");

    /**
     * Logger of the Class
     */
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.compiler");

    /**
     * The javac compile methods are looked up through the Reflection API, so that the handler works with
     * the javac version that is available at runtime. The variant taking a PrintWriter is preferred.
     */

    /**
     * compile(String[], PrintWriter) of com.sun.tools.javac.Main, if available
     */
    public static Method method141;

    /**
     * compile(String[]) of com.sun.tools.javac.Main, if available
     */
    public static Method method13;

    static {
        // Only one compile method is resolved: method13 is looked up only when method141 cannot be
        // found, so at most one of the two fields is non-null.
        Class clazz = Main.class;
        try {
            method141 = clazz.getMethod("compile", new Class[] {String[].class, PrintWriter.class});
            if (logger.isLoggable(_6204_LEVEL))
                logger.log(_6204_LEVEL, _6204, "com.sun.tools.javac.Main - 1.4.1");
        } catch (Throwable e) {
            try {
                method13 = clazz.getMethod("compile", new Class[] {String[].class});
                if (logger.isLoggable(_6204_LEVEL))
                    logger.log(_6204_LEVEL, _6204, "com.sun.tools.javac.Main - 1.3");
            } catch (Throwable t) {
                // Falls back to the deprecated sun.tools.javac compiler
                if (logger.isLoggable(_6204_LEVEL))
                    logger.log(_6204_LEVEL, _6204, "sun.tools.javac.Main - deprecated");
            }
        }
    }

    /**
     * Processes the compilation referring to Java version and usage of multi-JVM.
     *
     * @param compile_args to implement the actual compilation
     * @exception CompileFailedException        incase of compilation fail
     */
    public static void compile(String[] compile_args) throws CompileFailedException {
        Process javacProc = null;
        try {
            String isJavacFork = System.getProperty(PROP_COMPILER_MODE);
            if (isJavacFork != null && isJavacFork.equalsIgnoreCase("fork")) {

                // In case of MULTI JVM
                String jrePath = System.getProperty(PROP_JAVA_HOME);
                // The javac path is derived from the parent of java.home. For example,
                // "/opt/jdk/jre" becomes "/opt/jdk/bin/javac". A java.home without any separator
                // makes lastIndexOf return -1, and substring then throws.
                String[] command = new String[compile_args.length + 1];
                command[0] = jrePath.substring(0, jrePath.lastIndexOf(fs)) + fs + "bin" + fs + "javac";

                // it has the same format with the arguments given by Javac methods
                // Each argument is passed to exec as its own element, so spaces are kept.
                System.arraycopy(compile_args, 0, command, 1, compile_args.length);

                Runtime runtime = Runtime.getRuntime();
                javacProc = runtime.exec(command);
                // This blocks until the forked javac has gone quiet and exited, or has been
                // destroyed. A non-zero exit surfaces as an exception and is wrapped as
                // CompileFailedException below.
                String message = StringUtil.getStringFromInputStream(javacProc);
                if (logger.isLoggable(_6205_LEVEL))
                    logger.log(_6205_LEVEL, _6205, message);
            } else {
                if (logger.isLoggable(_6203_LEVEL)) {
                    StringBuffer buffer = new StringBuffer("javac");
                    for (int i = 0; i < compile_args.length; i++) {
                        String compile_arg = compile_args[i];
                        buffer.append(' ').append(compile_arg);
                    }
                    logger.log(_6203_LEVEL, _6203, buffer.toString());
                }

                if (method141 != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    PrintWriter pw = new PrintWriter(bos);
                    // The method is static, so the receiver is null. The writer collects the
                    // diagnostics so that they can travel with the failure.
                    Object result = method141.invoke(null, new Object[] {compile_args, pw});
                    // The writer is flushed before bos is read; without this, buffered diagnostics
                    // would be missing from the exception message.
                    pw.flush();
                    bos.flush();
                    int status = ((Integer) result).intValue();
                    if (status != 0)
                        throw new CompileFailedException(_6201, bos.toString());
                }

                else if (method13 != null) {
                    // Here the diagnostics go to the process's stdout, so the exception can only
                    // point there and cannot carry them.
                    Object result = method13.invoke(new Main(), new Object[] {compile_args});
                    int status = ((Integer) result).intValue();
                    if (status != 0)
                        throw new CompileFailedException(_6201, "Output messages to stdout");
                } else {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // This path is reached only when neither com.sun.tools.javac.Main method was
                    // found. Output is captured in baos and attached on failure.
                    sun.tools.javac.Main java_compiler = new sun.tools.javac.Main(baos, "javac");
                    if (!java_compiler.compile(compile_args))
                        throw new CompileFailedException(_6201, baos.toString());
                }
            }

        } catch (CompileFailedException ex) {
            // This is rethrown as is, so the catch-all below does not wrap a compile failure a
            // second time.
            throw ex;

        } catch (Throwable th) {
            if (logger.isLoggable(_6202_LEVEL))
                logger.log(_6202_LEVEL, _6202, th);
            throw new CompileFailedException(_6202, th);
        } finally {
            // The forked process is always cleaned up, even after a failure. Each close is guarded
            // on its own so that one IOException does not skip the rest or destroy().
            if (javacProc != null) {
                try { javacProc.getInputStream().close(); } catch (IOException ignored) {}
                try { javacProc.getOutputStream().close(); } catch (IOException ignored) {}
                try { javacProc.getErrorStream().close(); } catch (IOException ignored) {}
                try { javacProc.destroy(); } catch (Throwable ignored) {}
            }
        }
    }
}
