package jeus.scf;

/**
 * The role of a member in its group: an ordinary server, or the domain admin server (SPR), which
 * the others keep track of.
 */
public enum MemberType {
	NORMAL,
	SPR
}
