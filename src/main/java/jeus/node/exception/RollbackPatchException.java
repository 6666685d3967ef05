/*
 * NodeManagerCommandException subclass that offers only the message constructor of its parent.
 */
package jeus.node.exception;

public class RollbackPatchException extends NodeManagerCommandException {

	public RollbackPatchException(String message) {
		super(message);
	}

}
