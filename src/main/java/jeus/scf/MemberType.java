package jeus.scf;

/**
 * The role of a member in its group: an ordinary server, or the domain admin server (SPR).
 */
public enum MemberType {
	NORMAL,
	/**
	 * Serialized by name inside MemberInfo; renaming breaks exchange with other members.
	 */
	SPR
}
