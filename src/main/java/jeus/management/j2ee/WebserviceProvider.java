/*
 * Declares one flag method reporting whether an object provides web services.
 */
package jeus.management.j2ee;

import javax.management.Description;

@Description(value="")
public interface WebserviceProvider {
	@Description(value="")
	public boolean isWebserviceProvider();
}
