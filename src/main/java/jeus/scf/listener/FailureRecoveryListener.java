package jeus.scf.listener;

/**
 * A listener that recovers the work of failed members; the component names the locks it takes
 * so that one member alone recovers a failed one.
 */
public interface FailureRecoveryListener extends Listener {
	/**
	 * Names the locks that let one member alone recover a failed one, so it must match on every
	 * member.
	 */
	String getComponentName();
}
