/*
 * Generates and compiles a subclass of a CMP entity bean class that adds an int key named jwcpkey,
 * then rewrites the bean descriptor to use that key as its primary key. generate stores the
 * package and class names in fields, writes the subclass through generateBeanClass, compiles it
 * immediately and registers it with the loader. Fast deploy skips writing and compiling but still
 * updates the descriptor. generateBeanClass reads those fields, so generate must set them before
 * it runs.
 */
package jeus.ejb.compiler;

import java.io.IOException;
import java.io.OutputStream;

import jeus.deploy.archivist.FileArchive;
import jeus.ejb.util.CodeWriter;
import jeus.service.archive.ArchiveClassLoader;
import jeus.util.message.JeusMessage_EJB11;
import jeus.xml.binding.ejbHelper.CMEntityBeanPair;

/**
 * source file generation Generator for primary key classes
 */
public class EJBPkeyGenerator extends EJBCodeGenerator {

    private String beanClassName;
    private String beanWithPkeyClassName;
    private String beanPackageName;

    public EJBPkeyGenerator(String moduleName, FileArchive jarArchive, FileArchive tempArchive, ArchiveClassLoader loader, JavaCompilerInvoker compiler) throws EJBSourceGeneratorException {
        super(jarArchive, tempArchive, moduleName, loader, compiler);
    }

    /**
     * Make a source code of the bean class with a primary key field.
     */
    public void generateBeanClass(OutputStream out, CMEntityBeanPair desc) throws EJBSourceGeneratorException, IOException {
        if (logger.isLoggable(JeusMessage_EJB11._7066_LEVEL)) {
            logger.log(JeusMessage_EJB11._7066_LEVEL, JeusMessage_EJB11._7066, beanPackageName + "." + beanWithPkeyClassName);
        }

        CodeWriter codewriter = new CodeWriter(out);
        codewriter.write("package " + beanPackageName + ";");
        codewriter.write("");

        // A CMP 2.x bean gets an abstract subclass with abstract key accessors; any other version
        // gets a plain public key field instead.
        boolean isCMP20 = desc.getCMPVersion() == 2;

        codewriter.write("public" + (isCMP20 ? " abstract class " : " class ") + beanWithPkeyClassName + " extends "+beanClassName);
        codewriter.write("{");
        codewriter.TabIn();
        codewriter.write("public " + beanWithPkeyClassName + "(){");
        codewriter.write("\tsuper();");
        codewriter.write("}");

        if(isCMP20) {
            codewriter.write("public abstract int getJwcpkey();");
            codewriter.write("public abstract void setJwcpkey(int jwcpkey);");
        } else {
            codewriter.write("public int jwcpkey;");
        }

        codewriter.TabOut();
        codewriter.write("}");
        codewriter.close();
    }

    public void generate(CMEntityBeanPair desc, boolean fastDeploy) throws EJBSourceGeneratorException {

        try {
            beanPackageName = desc.getBeanPackageName();
            beanClassName = desc.getBeanClassName();
            // For a bean class named Account, the subclass is Account_Pkey in the same package.
            beanWithPkeyClassName = beanClassName + "_Pkey";

            if (!fastDeploy) {
                OutputStream beanClassWithPkey = null;
                try {
                    beanClassWithPkey = makeFileOf(beanPackageName + "." + beanWithPkeyClassName);
                    generateBeanClass(beanClassWithPkey, desc);
                    beanClassWithPkey.flush();

                } finally {
                    if (beanClassWithPkey != null) {
                        beanClassWithPkey.close();
                    }
                }

                String beanWithPkeyFileName = tempArchive.getArchiveUri() + fs + beanPackageName.replace('.', fsc) + fs + beanWithPkeyClassName + ".java";

                // The file is compiled now rather than queued, so the class exists before the
                // loader is told to add it.
                compileGeneratedSources(new String[] {beanWithPkeyFileName}, true);
                loader.addToClassList(beanPackageName + "." + beanWithPkeyClassName);
            }

            // These updates run on both paths, so after fast deploy the descriptor still names the
            // subclass and uses jwcpkey as its CMP and primary key field.
            desc.setBeanImplClassName(beanPackageName + "." + beanWithPkeyClassName);
            desc.addCMPField("jwcpkey");
            desc.setPrimaryKeyField("jwcpkey");
            desc.addCMPkeyField("jwcpkey");

        } catch (Throwable ex) {
            // Any failure here, including IO and compilation errors, surfaces as this one
            // exception type.
            throw new EJBSourceGeneratorException(JeusMessage_EJB11._7017, ex);
        }
    }
}
