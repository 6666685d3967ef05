package jeus.server.service.internal;

import java.util.LinkedHashMap;
import java.util.Map;

import jeus.descriptor.jeusserver.MailSessionDescriptor;
import jeus.jndi.objectfactory.MailSessionResource;

/**
 * Binds the mail sessions of the domain (resources/mail-source) under their export names; a lookup
 * gives a javax.mail.Session made from the entry's mail properties.
 */
public class JavaMailResourceService extends ResourceBindingService {
	private static final JavaMailResourceService instance = new JavaMailResourceService();

	public static JavaMailResourceService getInstance() {
		return instance;
	}

	@Override
	Map<String, Object> resources() throws Exception {
		Map<String, Object> resources = new LinkedHashMap<String, Object>();
		for (MailSessionDescriptor mailSession : domain().getMailSession()) {
			// resources() validates every session before any is bound, so one invalid session
			// leaves all of them unbound.
			mailSession.validate();
			// A repeated export name replaces the earlier session.
			resources.put(mailSession.getExportName(), new MailSessionResource(mailSession.properties));
		}
		return resources;
	}
}
