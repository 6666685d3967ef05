package jeus.ejb.metadata;

/**
 * The attributes of an application exception, from the descriptor or the ApplicationException
 * annotation: whether subclasses are application exceptions too, and whether it rolls the
 * transaction back.
 */
public class ApplicationExAttributes {

	private final boolean inherited;
	private final boolean rollback;

	/**
	 * Both flags are set here and never change.
	 */
	public ApplicationExAttributes(boolean inherited, boolean rollback) {
		this.inherited = inherited;
		this.rollback = rollback;
	}

	public boolean isInherited() {
		return inherited;
	}

	public boolean isRollback() {
		return rollback;
	}
}
