package jeus.ejb.embeddable;

import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.embeddable.EJBContainer;
import javax.ejb.spi.EJBContainerProvider;

/**
 * The provider that EJBContainer.createEJBContainer finds through META-INF/services. It creates and
 * initializes a StandaloneEJBContainer, unless the PROVIDER property names another provider.
 */
public class StandaloneEJBContainerProvider implements EJBContainerProvider {
	public EJBContainer createEJBContainer(Map<?, ?> properties) throws EJBException {
		Object provider = properties == null ? null : properties.get(EJBContainer.PROVIDER);
		// Null lets EJBContainer try the next provider. A PROVIDER value is compared as a String
		// with this class's name.
		if (provider != null && !getClass().getName().equals(provider)) {
			return null;
		}

		StandaloneEJBContainer container = new StandaloneEJBContainer(properties);
		// The container is initialized before it is returned, so callers get it ready to use.
		container.initialize();
		return container;
	}
}
