/*
 * Redeployment failure that passes its message and cause straight to JeusDeploymentException, with
 * no module or component names.
 */
package jeus.deploy;

public class JeusRedeploymentException extends JeusDeploymentException {
    static final long serialVersionUID = -4793314958330542467L;

    public JeusRedeploymentException() {
    }

    public JeusRedeploymentException(String message) {
        super(message);
    }

    public JeusRedeploymentException(Throwable t) {
        super(t);
    }

    public JeusRedeploymentException(String message, Throwable t) {
        super(message, t);
    }
}
