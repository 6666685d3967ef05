/*
 * Generates the local-view part of an object implementation class: writeOtherMethods emits
 * security resource fields for three EJBLocalObject methods, plus accessors for those fields.
 */
package jeus.ejb.generator;

import jeus.deploy.archivist.FileArchive;
import jeus.ejb.metadata.BeanInfo;
import jeus.util.codegen.ClassWriter;

public abstract class EJBLocalObjectImplGenerator extends ObjectImplGenerator {
    public EJBLocalObjectImplGenerator(FileArchive targetDir, ClassLoader loader, BeanInfo beanInfo) throws CodeGenerationException {
        super(targetDir, loader, beanInfo);
    }

    // abstract methods
    protected void writeOtherMethods(ClassWriter writer) {
        // Local objects get only the security resources; the remote generator also writes a type
        // method.
        writeSecurityResources(writer);
    }

    // variable initializations
    private String[] resourceFields = { "getEJBLocalHomeRsc", // EJBLocalHome ejbLocalHome
                                        "isIdenticalLRsc", // boolean isIdentical in EJBLocalObject
                                        "getPrimaryKeyLRsc" // getPrimaryKey in EJBLocalObject
    };

    /**
     * Kept in the same order as resourceFields, so entry i names the method for field i.
     */
    private String[] resourceMethodNames = { "getEJBLocalHome", // EJBLocalHome ejbLocalHome
                                             "isIdentical", // boolean isIdentical in EJBLocalObject
                                             "getPrimaryKey" // getPrimaryKey in EJBLocalObject
    };

    /**
     * An empty string marks a method with no parameters; only isIdentical takes one.
     */
    private String[] resourceMethodParams = { "", "javax.ejb.EJBLocalObject.class", "" };

    protected void writeSecurityResources(ClassWriter writer) {
        // Passes "Local" where the remote generator passes "Remote"; the same field list then
        // drives the accessors.
        writeResourceInitialization(writer, ejbObjectClassName, "Local", resourceFields, resourceMethodNames,
                resourceMethodParams);
        writeResourceAccessor(writer, resourceFields);
    }

}
