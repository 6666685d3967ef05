/*
 * A Thread subclass created with a given group, task and name.
 */
package jeus.server.jbatch;

public class BatchThread extends Thread {

	public BatchThread(ThreadGroup group, Runnable target, String name) {
		super(group, target, name);
	}
}
