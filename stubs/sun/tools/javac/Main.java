/*
 * Stand-in for sun.tools.javac.Main, the old JDK compiler that left the JDK. It hands on to the
 * compiler of javax.tools and writes the compiler's messages to the given stream.
 */
package sun.tools.javac;

import java.io.OutputStream;
import java.io.PrintWriter;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

public class Main {
    private final OutputStream out;
    private final String program;

    public Main(OutputStream out, String program) {
        this.out = out;
        this.program = program;
    }

    public synchronized boolean compile(String[] args) {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        PrintWriter writer = new PrintWriter(out, true);
        // Without a system compiler (a bare JRE) this gives false, unlike the JDK class.
        if (compiler == null) {
            writer.println(program + ": no Java compiler in this runtime");
            return false;
        }
        return compiler.run(null, out, out, args) == 0;
    }
}
