package jeus.ejb.compiler;

import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import jeus.ejb.util.IIOPCompiler;
import jeus.ejb.util.JavacProcessHandler;
import jeus.util.ArrayUtil;
import jeus.util.JeusException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB10;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.properties.JeusAppProperties;
import jeus.util.properties.JeusAppPropertyValues;
import jeus.util.properties.JeusEJBProperties;

/**
 * This class provides an interface to Java Compiler Api.
 *
 */
public class JavaCompilerInvoker {
	/**
	 * Read once when the class loads, so switching the compiler mode later has no effect on
	 * instances. Any value other than "batch" (case ignored) makes every add call compile at once.
	 */
	private static final boolean isBatch = JeusAppProperties.APP_COMPILER_MODE.equalsIgnoreCase("batch"); 
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.compiler");
	private String[] compileOptions;
	private Set<String> sourcesToBeCompiled = new HashSet<String>();
	private boolean isKeepGenerated;
	private final String moduleName;
	private boolean rmicVerbose = JeusEJBProperties.RMIC_VERBOSE;
	
	private ArrayList<String[]> iiopPoaList = new ArrayList<String[]>();
	private String[] rmiCommonArgs;
	/**
	 * Static, so compile tasks are serialized across all invokers in the JVM and not just this
	 * one.
	 */
	private static Object compileLock = new Object();

	/**
	 * <p>
	 * This is ctor of <code>JavaCompilerInvoker</code>
	 * </p>
	 * 
	 * @param moduleName <code>String</code> indicating name of the module
	 *                  being deployed
	 */
	public JavaCompilerInvoker(String moduleName) {
	    this.moduleName = moduleName;
    }
	
	/**
	 * <p>
	 * This method is to initialize compiler options
	 * </p>
	 */
	public void init(String classpath, String outputDir, boolean isKeepGenerated) {
		// The extra classpath is appended after the caller's, so the caller's entries are searched
		// first.
		if(JeusAppProperties.APP_COMPILER_CLASSPATH != null) {
			classpath = classpath + File.pathSeparator + JeusAppProperties.APP_COMPILER_CLASSPATH; 
		}
		
		String releaseVer = JeusEJBProperties.COMPILER_CLASS_VERSION;
		compileOptions = new String[] {
			  "-classpath",
			  classpath,
			  "-g",
			  "-d",
			  outputDir,
			  "-nowarn"
			, "-source"
			, releaseVer
			, "-target"
			, releaseVer
		};
		
		// RMI args carry no -source/-target and no user compile options, so those settings never
		// reach the IIOP compiler.
		rmiCommonArgs = new String[] {
			  "-classpath",
			  classpath,
			  "-g",
			  "-d",
			  outputDir,
			  "-nowarn"
		};
		
	    // Gated on APP_COMPILER_OPTION but appends APP_COMPILE_ARGS. User options come last, after
	    // -source/-target.
	    if(JeusAppProperties.APP_COMPILER_OPTION != null) {
	    	compileOptions = ArrayUtil.concatArrays(compileOptions, JeusAppPropertyValues.APP_COMPILE_ARGS);
	    }
	    
		this.isKeepGenerated = isKeepGenerated;
	}
	
	/**
	 * <p>
	 * This method is to compile list of source files
	 * </p>
	 * 
	 * @throws JeusException if fails to compile the source list
	 */
	public void batchCompile() throws JeusException {
		// Does nothing outside batch mode, because non-batch adds were already compiled as they
		// arrived. Java sources compile before IIOP generation runs.
		if(isBatch) {
			if(!sourcesToBeCompiled.isEmpty()) {
				// The set drops duplicate paths, so a file added twice compiles once. Its
				// iteration order is not the order of adding.
				compile(sourcesToBeCompiled.toArray(new String[sourcesToBeCompiled.size()]));
			}
			
			if(iiopPoaList.size() > 0) {
				String[] classes = getStringArray(iiopPoaList);
				try {
					IIOPCompiler.compile(makeIIOPArgs(classes, true));
				} catch(Throwable t) {
					throw new EJBSourceGeneratorException(JeusMessage_EJB11._7022, t);
				}
			}
		} 
	}
	
	/**
	 * Flattens the per-call class arrays into one argument list, e.g. [[A,B],[C]] gives [A,B,C].
	 */
	private String[] getStringArray(ArrayList<String[]> list) {
		String[][] strings = list.toArray(new String[list.size()][]);
		return ArrayUtil.concatArrays(strings);
	}
	
	/**
	 * <p>
	 * This method is to compile list of source file name.
	 * </p>
	 * 
	 * @param sourceFileNames <code>String[]</code> indicating
	 *                  source file name
	 * @throws CompileFailedException if fails to compile the source
	 */
	public void compile(final String[] sourceFileNames) throws CompileFailedException {
		// Null or empty input is a no-op and deletes nothing.
		if(sourceFileNames != null && sourceFileNames.length > 0) {
			try {
				AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
					public Void run() throws CompileFailedException {
						invokeJavaCompiler(sourceFileNames);
						return null;
					}
				});
			}catch(PrivilegedActionException e) {
				// Unwraps the checked exception thrown inside the privileged block, so callers get
				// a CompileFailedException rather than the wrapper.
				Exception real = e.getException();
				if(real instanceof CompileFailedException) {
					throw (CompileFailedException)real;
				}else if(real instanceof RuntimeException) {
					throw(RuntimeException)real;
				}else {
					throw new CompileFailedException("", real);
				}
			}finally {
				// Sources are deleted even when compilation fails, unless generated files are
				// kept.
				if(!isKeepGenerated) {
					cleanup(sourceFileNames);
				}
			}
		}
	}
	
	/**
	 * <p>
	 * This method is to add the array of source file names to list
	 * </p>
	 * 
	 * @param sourceFileNames <code>String[]</code> indicating
	 *                  array of source file names
	 * @throws CompileFailedException if not in batch mode and fails to
	 *    compile the sources
	 */
	public void addSourceList(String[] sourceFileNames) throws CompileFailedException {
		// In batch mode the sources are only queued, and batchCompile must be called later to
		// compile them.
		if(isBatch) {
			Collections.addAll(sourcesToBeCompiled, sourceFileNames);
		}else {
			compile(sourceFileNames);
		}
	}
	
	/**
	 * <p>
	 * This method is to add stub files to list and to be compiled 
	 * </p>
	 * 
	 * @param classes <code>String[]</code> indicating 
	 *                  the classes to be compiled for generating IIOP
	 * @throws EJBSourceGeneratorException if fails to compile stub 
	 *    and generate IIOP
	 */
	public void addCompileIIOP(String[] classes) throws EJBSourceGeneratorException {
		// Queued in batch mode; otherwise run at once with the POA option.
		if(isBatch) {
			iiopPoaList.add(classes);
		}else {
			try {
				IIOPCompiler.compile(makeIIOPArgs(classes, true));
			}catch(Throwable t) {
				throw new EJBSourceGeneratorException(JeusMessage_EJB11._7022, t);
			}
		}
	}
	
	private void invokeJavaCompiler(String[] sourceFileNames) throws CompileFailedException {
		if(JeusEJBProperties.EJB_USE_JAVA_COMPILER_API) {
			logger.log(JeusMessage_EJB10._6204_LEVEL , JeusMessage_EJB10._6204, "default javax.tools.JavaCompiler");
			logger.log(JeusMessage_EJB10._6203_LEVEL , JeusMessage_EJB10._6203, Arrays.asList(compileOptions));
			JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
			DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
			// The file manager reports into the same collector, so its diagnostics are logged
			// along with the compiler's.
			StandardJavaFileManager stdFileManager = compiler.getStandardFileManager(diagnostics, null, null);
			
			try {
				Iterable<? extends JavaFileObject> fileObjects = stdFileManager.getJavaFileObjectsFromStrings(Arrays.asList(sourceFileNames));
				Boolean success;
				synchronized (compileLock) {
					// The result of call() is kept, so a failed compile throws once the
					// diagnostics are logged.
					success = compiler.getTask(null, stdFileManager, diagnostics, Arrays.asList(compileOptions), null, fileObjects).call();
				}

				// A single header line per module comes before the per-diagnostic lines. Anything
				// that is not an ERROR is labelled a warning.
				if(!diagnostics.getDiagnostics().isEmpty()) {
					logger.log(JeusMessage_EJB10._6206_LEVEL, JeusMessage_EJB10._6206, moduleName);
				}
				
				for(Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
					if(logger.isLoggable(JeusMessage_EJB10._6207_LEVEL)) {
						logger.log(JeusMessage_EJB10._6207_LEVEL, JeusMessage_EJB10._6207, diagnostic.getKind() == Diagnostic.Kind.ERROR ? "Compile error" : "Warning", diagnostic.getMessage(null));
					}
				}
				
				if(!Boolean.TRUE.equals(success)) {
					throw new CompileFailedException(moduleName, (Exception) null);
				}
				
			}finally {
				// A failure to close is ignored so it cannot hide an exception from the compile.
				try {
					stdFileManager.close();
				} catch (IOException e) {
				}
			}
		}else {
			// The external javac gets the options followed by the source paths as one argument
			// array.
			JavacProcessHandler.compile(ArrayUtil.concatArrays(compileOptions, sourceFileNames));
		}
	}
	
	private void cleanup(String[] file) {
		for(int i = 0; i < file.length; i++) {
			// The result of delete is ignored, so a missing or locked file is skipped silently.
			new File(file[i]).delete();
		}
	}

	/**
	 * Argument order is common args, then rmic flags, then class names, so the class names always
	 * come last.
	 */
	private String[] makeIIOPArgs(String[] classes, boolean isPoa) {
		ArrayList<String> argList = new ArrayList<String>();
		argList.add("-iiop");
		argList.add("-always");

		if (JeusEJBProperties.RMIC_VCOMPAT) argList.add("-vcompat");

		if(isPoa) argList.add("-poa");
		if (isKeepGenerated) argList.add("-keep");
		if(rmicVerbose) argList.add("-verbose");
		return ArrayUtil.concatArrays(new String[][] {rmiCommonArgs, argList.toArray(new String[argList.size()]), classes});
	}
}
