/*
 * Supplies Weld with the current caller's principal from the server's security service; any
 * failure of that lookup yields null.
 */
package jeus.cdi.weld.services;

import java.security.Principal;

import jeus.security.base.SecurityCommonService;

import org.jboss.weld.security.spi.SecurityServices;

public class SecurityServicesImpl implements SecurityServices {

	@Override
	public Principal getPrincipal() {
		try {
			return SecurityCommonService.getCurrentPrincipal();
		} catch (Exception e) {
		}

		return null;
	}

	@Override
	public void cleanup() {
	}
}
