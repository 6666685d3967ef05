/*
 * Generates the remote-view part of an object implementation class: writeOtherMethods writes
 * security resource fields and accessors for four EJBObject methods, then a __jeus_getType method.
 */
package jeus.ejb.generator;

import jeus.deploy.archivist.FileArchive;
import jeus.ejb.metadata.BeanInfo;
import jeus.util.codegen.ClassWriter;
import jeus.util.codegen.MethodWriter;

public abstract class EJBObjectImplGenerator extends ObjectImplGenerator {
    public EJBObjectImplGenerator(FileArchive targetDir, ClassLoader loader, BeanInfo beanInfo) throws CodeGenerationException {
        super(targetDir, loader, beanInfo);
    }

    // methods
    protected void writeOtherMethods(ClassWriter writer) {
        writeSecurityResources(writer);
        writeGetJeusTypeMethod(writer);
    }

    /**
     * The names shared with the local view end in RRsc rather than LRsc, so each view has its own
     * fields.
     */
    private String[] resourceFields = { "getEJBHomeRsc", // EJBHome ejbHome
                                        "getHandleRsc", // Handle handle
                                        "isIdenticalRRsc", // boolean isIdentical in EJBObject
                                        "getPrimaryKeyRRsc" // getPrimaryKey in EJBObject
    };

    private String[] resourceMethodNames = { "getEJBHome", // EJBHome ejbHome
                                             "getHandle", // Handle handle
                                             "isIdentical", // boolean isIdentical in EJBObject
                                             "getPrimaryKey" // getPrimaryKey in EJBObject
    };

    /**
     * Only isIdentical takes a parameter; the other three entries are empty, matching the
     * positions in the two arrays above.
     */
    private String[] resourceMethodParams = { "", "", "javax.ejb.EJBObject.class", "" };

    protected void writeSecurityResources(ClassWriter writer) {
        // Passes "Remote" where the local generator passes "Local"; the field list is reused for
        // the accessors.
        writeResourceInitialization(writer, ejbObjectClassName, "Remote", resourceFields, resourceMethodNames,
                resourceMethodParams);
        writeResourceAccessor(writer, resourceFields);
    }

    protected void writeGetJeusTypeMethod(ClassWriter writer) {
        // The value written is always 1, so the generated body is "return 1;".
        int type = 0;
        type = 1;

        MethodWriter mw = writer.addMethod("public int __jeus_getType()");
        mw.wln("return " + type + ";");
    }
}
