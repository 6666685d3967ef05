/*
 * Descriptor-validation exception whose constructors pass the message and/or cause to the
 * superclass and then record the module name, the component name or both through inherited
 * setters.
 */
package jeus.deploy;

public class InvalidDescriptorException extends ValidationException {


    public InvalidDescriptorException(String message) {
        super(message);
    }

    public InvalidDescriptorException(String message, String componentName) {
        super(message);
        setComponentName(componentName);
    }

    public InvalidDescriptorException(String message, String moduleName, String componentName) {
        super(message);
        setModuleName(moduleName);
        setComponentName(componentName);
    }

    public InvalidDescriptorException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidDescriptorException(String message, Throwable cause, String moduleName) {
        super(message, cause);
        setModuleName(moduleName);
    }

    public InvalidDescriptorException(Throwable cause) {
        super(cause);
    }

    public InvalidDescriptorException(Throwable cause, String moduleName) {
        super(cause);
        setModuleName(moduleName);
    }

    public InvalidDescriptorException(Throwable cause, String moduleName, String componentName) {
        super(cause);
        setModuleName(moduleName);
        setComponentName(componentName);
    }
}
