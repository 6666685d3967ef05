package jeus.ejb;

import jeus.deploy.JeusDeploymentException;
import jeus.ejb.ejbserver.FailedBeanInfo;

public class EJBDeploymentException extends JeusDeploymentException
{
	private FailedBeanInfo[] failedBeanInfos;
        
	/**
	 * Constructs an EJBDeploymentException object.
	 */
	public EJBDeploymentException()
	{
	}

	/**
	 * Constructs an EJBDeploymentException object with a message.
	 *
	 * @param message
	 *            the reason of this exception
	 */
	public EJBDeploymentException(String message)
	{
		super(message);
	}

	/**
	 * The module and component names are passed straight to JeusDeploymentException.
	 */
	public EJBDeploymentException(String message, String moduleName, String componentName)
	{
		super(message, moduleName, componentName);
	}

	/**
	 * Constructs an EJBDeploymentException object with a message and a cause.
	 *
	 * @param message
	 *            the reason of this exception
	 * @param cause
	 *            the cause of the reason
	 */
	public EJBDeploymentException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public EJBDeploymentException(String message, Throwable cause, String moduleName, String componentName)
	{
		super(message, cause, moduleName, componentName);
	}

	/**
	 * Constructs an EJBDeploymentException object with a cause.
	 *
	 * @param cause
	 *            the cause of the reason
	 */
	public EJBDeploymentException(Throwable cause)
	{
		super(cause);
	}

	public EJBDeploymentException(Throwable cause, String moduleName, String componentName)
	{
		super(cause, moduleName, componentName);
	}
        
	/**
	 * The array is stored as given, not copied. No getter exists on this class.
	 */
	public void setFailedBeanInfo(FailedBeanInfo[] infos) {
	    failedBeanInfos = infos;
	}
        
}
