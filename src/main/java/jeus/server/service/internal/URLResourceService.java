package jeus.server.service.internal;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import jeus.descriptor.jeusserver.URLDescriptor;

/**
 * Binds the URLs of the domain (resources/url-source) as java.net.URL under their export names.
 */
public class URLResourceService extends ResourceBindingService {
	private static final URLResourceService instance = new URLResourceService();

	public static URLResourceService getInstance() {
		return instance;
	}

	@Override
	Map<String, Object> resources() throws Exception {
		// LinkedHashMap keeps the order of the descriptors. A repeated export name keeps its first
		// position but binds the later URL.
		Map<String, Object> resources = new LinkedHashMap<String, Object>();
		for (URLDescriptor url : domain().getUrls()) {
			// Each descriptor is validated before its URL is built. One bad URL throws and no map
			// is returned.
			url.validate();
			resources.put(url.getExportName(), new URL(url.getURL()));
		}
		return resources;
	}
}
