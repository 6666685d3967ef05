package jeus.util.server.constants;

/**
 * The applications the server deploys itself, by their application ids.
 */
public enum SystemAppID {
	MEJB("mejb"), WEBADMIN("webadmin"), JSONCOMMAND("jsoncommand");

	/**
	 * The id is the lower-case form of the constant's name for every constant here.
	 */
	public final String id;

	SystemAppID(String id) {
		this.id = id;
	}
}
