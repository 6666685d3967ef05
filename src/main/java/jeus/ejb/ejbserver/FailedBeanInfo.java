/*
 * Holds the name of a bean together with the Throwable it failed with, and turns them into
 * readable text.
 */
package jeus.ejb.ejbserver;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * this class is used for a failed bean information
 */
public class FailedBeanInfo {
	private String beanName;
	private Throwable exception;

	public FailedBeanInfo(String name, Throwable ex) {
		setBeanName(name);
		setException(ex);
	}

	public String getBeanName() {
		return beanName;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}

	public String toString() {
		StringWriter s = new StringWriter();

		// The stack trace follows the name directly, with no line break in between; with a null
		// exception only the name line is produced.
		s.write("Bean Name : " + beanName);

		if (exception != null) {
			PrintWriter writer = new PrintWriter(s);

			exception.printStackTrace(writer);
			writer.close();
		}

		return s.toString();
	}
}
