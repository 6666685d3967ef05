/*
 * Base deployment exception that carries an optional module name and component name. getMessage
 * adds these to the detail message when a module name is present.
 */
package jeus.deploy;

public class JeusDeploymentException extends Exception {
    private static final long serialVersionUID = 2993288932644498824L;

    protected String moduleName;
    protected String componentName;

    public JeusDeploymentException() {
    }

    public JeusDeploymentException(String s) {
        super(s);
    }

    public JeusDeploymentException(String message, String moduleName, String componentName) {
        super(message);
        this.moduleName = moduleName;
        this.componentName = componentName;
    }

    public JeusDeploymentException(String s, Throwable t) {
        super(s, t);
    }

    public JeusDeploymentException(String message, Throwable cause, String moduleName, String componentName) {
        super(message, cause);
        this.moduleName = moduleName;
        this.componentName = componentName;
    }

    /**
     * Passes a null message, so getMessage returns only the module suffix, or "", instead of the
     * cause's text.
     */
    public JeusDeploymentException(Throwable t) {
        super(null, t);
    }

    /**
     * Unlike the Throwable-only constructor, super(cause) sets the detail message to
     * cause.toString().
     */
    public JeusDeploymentException(Throwable cause, String moduleName, String componentName) {
        super(cause);
        this.moduleName = moduleName;
        this.componentName = componentName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    /**
     * A null detail message is treated as empty. The bracketed suffix is added only when
     * moduleName is non-empty, and the component is shown only inside it. For example, "failed"
     * with module "m" and component "c" gives "failed [component=c, module=m]", and a component
     * with no module gives just "failed".
     */
    @Override
    public String getMessage() {
        String msg = super.getMessage();
        if (msg == null) {
            msg = "";
        }

        if ((moduleName != null) && (!moduleName.equals(""))) {
            StringBuilder builder = new StringBuilder(msg);
            builder.append(" [");
            if (componentName != null && (!componentName.equals(""))) {
                builder.append("component=").append(componentName).append(", ");
            }
            builder.append("module=").append(moduleName).append("]");
            msg = builder.toString();
        }

        return msg;
    }
}
