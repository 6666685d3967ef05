/*
 * Works out what to bind for a resource reference in a component's naming environment.
 * `getBindingObject` picks a case by the declared type. Some types map to fixed `java:comp` names.
 * `TransactionSynchronizationRegistry` is returned directly. A `URL` becomes a `URL` or a
 * `Reference`. Message destinations, concurrency utilities and all other types consult the
 * deployment mappings, and other types try the managed beans first. Unless a value was built
 * directly, the chosen name is wrapped by `ResourceRefHelper` together with the `shareable` and
 * `authType` settings. If `setSimpleEnvEntry` was called, resolution is handed to that entry.
 */
package jeus.container.namingenv;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.annotation.Resource;
import javax.ejb.EJBContext;
import javax.ejb.TimerService;
import javax.enterprise.concurrent.ContextService;
import javax.enterprise.concurrent.ManagedExecutorService;
import javax.enterprise.concurrent.ManagedScheduledExecutorService;
import javax.enterprise.concurrent.ManagedThreadFactory;
import javax.enterprise.inject.spi.BeanManager;
import javax.jms.Destination;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.transaction.TransactionSynchronizationRegistry;
import javax.transaction.UserTransaction;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import jeus.container.ExecutionModule;
import jeus.container.managedbean.ManagedBeanManager;
import jeus.container.resource.ResourceRefHelper;
import jeus.transaction.TxHelper;
import jeus.util.StringUtil;
import jeus.util.message.JeusMessage_JndiENC;
import jeus.xml.binding.jeusDD.JndiInfoType;
import jeus.xml.binding.jeusDD.JndiRefType;

import org.omg.CORBA.ORB;

public class ResourceRef extends EnvRef {
	/**
	 * Declared resource type; `getBindingObject` throws while it is still null, and `setType` only
	 * lets it narrow.
	 */
	protected Class type;
	protected Resource.AuthenticationType authType = ResourceRefHelper.DEFAULT_AUTH_TYPE;
	protected boolean shareable = true;
	protected String msgDestinationLink;
	/**
	 * When set, `getBindingObject` returns this entry's binding object instead of resolving a
	 * link.
	 */
	private SimpleEnvEntry simpleEnvEntry; 


	
	public ResourceRef(String name) {
		super(name);
	}

	public ResourceRef(String name, Class type) {
		// Defaults to container authentication and a shareable resource.
		this(name, type, Resource.AuthenticationType.CONTAINER, true);
	}

	public ResourceRef(String name, Class type, Resource.AuthenticationType authType, boolean shareable) {
		super(name);
		this.type = type;
		this.authType = authType;
		this.shareable = shareable;
	}
	
	public Class getType() {
		return type;
	}
	
	public Resource.AuthenticationType getAuthType() {
		return authType;
	}
	
	public boolean isShareable() {
		return shareable;
	}
	
	public String getMsgDestinationLink() {
		return msgDestinationLink;
	}

	@Override
	public void setType(Class type) {
		// The first type given is taken as is; a later one replaces it only if it is a subclass.
		// For example, a current `Object` is replaced by `String`, while a current `String` stays
		// when `Object` is given.
		if(this.type == null) {
			this.type = type;
		}
		else {
			// only narrow the type; incompatible types are ignored
			try {
				// `asSubclass` throws `ClassCastException` for a type that is not a subclass, and
				// the empty catch keeps the old type; a null argument is likewise ignored once a
				// type exists.
				type.asSubclass(this.type);
				this.type = type;
			}
			catch(Exception e) {
			}
		}
	}
	
	public void overrideAuthType(Resource.AuthenticationType type) {
		authType = type;
	}
	
	public void overrideShareable(boolean shareable) {
		this.shareable = shareable;
	}
	
	public void setMsgDestinationLink(String msgDestinationLink) {
		this.msgDestinationLink = msgDestinationLink;
	}

	public boolean isMessageDestinationRef() {
		// True for `Destination` and any of its subinterfaces, such as `Queue` or `Topic`.
		return Destination.class.isAssignableFrom(type);
	}
	
	/**
	 * Matches the four types exactly; their subtypes do not count.
	 */
	private boolean isConcurrentUtilitiesRef() {
		if (type == ManagedExecutorService.class || 
				type == ManagedScheduledExecutorService.class ||
				type == ContextService.class ||
				type == ManagedThreadFactory.class) {
			return true;
		}
		return false;
	}
	
	public void setSimpleEnvEntry(SimpleEnvEntry simpleEnvEntry) {
		this.simpleEnvEntry = simpleEnvEntry;
	}

	@Override
	public Object getBindingObject(EnvironmentContext context) throws EnvironmentException {

		Object value = null;
		String jndiName = null;

		// Checked before delegating, so even a reference backed by a simple entry needs a type.
		if(type == null) {
			throw new EnvironmentException("type is not defined for environment entry '" + name + "'");
		}
		
		if(simpleEnvEntry != null) {
			return simpleEnvEntry.getBindingObject(context);
		}

		ExecutionModule module = context.getModule();
		// Branches are tried in order and the first match wins; only the `ORB`, `EJBContext` and
		// `Destination` checks also accept subtypes.
		if(type == UserTransaction.class) {
			jndiName = "java:comp/UserTransaction";
		}
		else if (type == TransactionSynchronizationRegistry.class) {
			// Returned as the object itself rather than as a link, because `value` is non-null
			// below.
			value = TxHelper.getTransactionSynchronizationRegistry(); 
		}
		else if(ORB.class.isAssignableFrom(type)) {
			jndiName = "java:comp/ORB";
		}
		else if(type == TimerService.class) {
			jndiName = "java:comp/TimerService";
		}
		else if(EJBContext.class.isAssignableFrom(type)) {
			jndiName = "java:comp/EJBContext";
		}
		else if(type == URL.class) {
			String urlString = getResourceMappingJndiName(context.getEnvironmentMapping());
			if(urlString != null) {
				try {
					value = new URL(urlString);
					// A non-shareable URL is bound as a `Reference` naming `URLObjectFactory`, so
					// the object comes from that factory on lookup instead of this `URL` instance
					// being bound.
					if(! shareable) {
						RefAddr addr = new StringRefAddr("url", urlString);
						String factory = URLObjectFactory.class.getName();
						value = new Reference(URL.class.getName(), addr, factory, null);
					}
				}
				catch(MalformedURLException ex) {
					// A string that is not a valid URL is used as a JNDI name to link to.
					jndiName = urlString;
				}
			}
        }
		else if(type == BeanManager.class) {
			jndiName = "java:comp/BeanManager";
		}
		else if(type == Validator.class) {
			jndiName = "java:comp/Validator";
		}
		else if(type == ValidatorFactory.class) {
			jndiName = "java:comp/ValidatorFactory";
		}
		else if(isMessageDestinationRef()) {
			jndiName = getMsgDestMappingJndiName(context.getEnvironmentMapping());			
			// The message-destination link is consulted only when no mapping gave a name and a
			// module is available.
			if(StringUtil.isNullOrEmpty(jndiName) && msgDestinationLink != null && module != null) {
				jndiName = module.getMessageDestinationJndiNameWithLink(msgDestinationLink);
			}
		}
		else if(isConcurrentUtilitiesRef()) {
			jndiName = getResourceMappingJndiName(context.getEnvironmentMapping());
			// Without a mapping, each concurrency type falls back to its `java:comp/Default...`
			// name.
			if(StringUtil.isNullOrEmpty(jndiName)) {
				if(type == ManagedExecutorService.class) {
					jndiName = "java:comp/DefaultManagedExecutorService";
				}
				else if(type == ManagedScheduledExecutorService.class) {
					jndiName = "java:comp/DefaultManagedScheduledExecutorService";
				}
				else if(type == ManagedThreadFactory.class) {
					jndiName = "java:comp/DefaultManagedThreadFactory";
				}
				else if(type == ContextService.class) {
					jndiName = "java:comp/DefaultContextService";
				}
			}
		}
		else {
			// A managed bean registered under the type's class name takes precedence over the
			// resource mappings. In server mode the module answers; otherwise the context's
			// `ManagedBeanManager` does.
			if (context.isServerMode()) {
				jndiName = module.getManagedBeanJndiName(type.getName());
			} else {
				ManagedBeanManager managedBeanManager = context.getManagedBeanManager();
				jndiName = managedBeanManager.getManagedBeanJndiName(type.getName());
			}
			if(StringUtil.isNullOrEmpty(jndiName)) {
				jndiName = getResourceMappingJndiName(context.getEnvironmentMapping());				
			}
		}
		
		// A directly built value (the registry, or a `URL` or `Reference`) skips linking.
		if(value != null) {
			return value;
		}
		
		if(StringUtil.isNullOrEmpty(jndiName)) {
			
			// Names in the `java:` namespace must be mapped; other names link to themselves. For
			// example, an unmapped `jdbc/ds` links to `jdbc/ds`, while an unmapped `java:app/ds`
			// throws.
			if(name.startsWith("java:")) {
				if(logger.isLoggable(JeusMessage_JndiENC._13_LEVEL)) {
					logger.log(JeusMessage_JndiENC._13_LEVEL, JeusMessage_JndiENC._13, name);
				}
				throw new EnvironmentException("There is no mapping for environment entry '" + name + "'");
			}
			else {
				jndiName = name;
			}
		}
		
		return ResourceRefHelper.createPropertyLinkRef(jndiName, shareable, authType);
	}
	
	private String getResourceMappingJndiName(JndiEnvironmentMappingGroup mapping) {
		// Precedence: `lookupName`, then the resource-ref mapping, then the resource-env mapping,
		// then `mappedName`. The first non-empty value wins.
		String jndiName = lookupName;
		
		if(StringUtil.isNullOrEmpty(jndiName)) {
			jndiName = getMatchingJndiName(mapping.getResRefMapping());
		}
		
		if(StringUtil.isNullOrEmpty(jndiName)) {
			jndiName = getMatchingJndiName(mapping.getResEnvMapping());
		}
		
		if(StringUtil.isNullOrEmpty(jndiName)) {
			jndiName = mappedName;
		}

		return jndiName;
	}
	
	private String getMsgDestMappingJndiName(JndiEnvironmentMappingGroup mapping) {
		// Precedence: the message-destination-ref mapping, the resource-env mapping, and the
		// message-destination mapping by name and then by link. Then `mappedName`.
		String jndiName = getMatchingJndiName(mapping.getMessageDistinationRefMapping());
		
		if(StringUtil.isNullOrEmpty(jndiName)) {
			jndiName = getMatchingJndiName(mapping.getResEnvMapping());
		}
		
		if( StringUtil.isNullOrEmpty(jndiName)) {
			jndiName = getMatchingJndiName(mapping.getMessageDistinationMapping());
		}
		
		if(StringUtil.isNullOrEmpty(jndiName)) {
			jndiName = getMatchingJndiLinkName(mapping.getMessageDistinationMapping());
		}
		
		if(StringUtil.isNullOrEmpty(jndiName)) {
			jndiName = mappedName;
		}

		return jndiName;
	}
	
	/**
	 * Finds the entry whose trimmed ref name equals `msgDestinationLink` and returns its trimmed
	 * export name. Blank export names are skipped and the search continues; the result is null
	 * when there is no mapping or no link.
	 */
	private String getMatchingJndiLinkName(JndiRefType jndiRef) {
		if(jndiRef != null && msgDestinationLink != null) {
			List<JndiInfoType> jndiInfoList = jndiRef.getJndiInfo();
			for(JndiInfoType jndiInfo : jndiInfoList) {
				if(msgDestinationLink.equals(jndiInfo.getRefName().trim())) {
					String exportName = jndiInfo.getExportName();
					if(exportName != null && !exportName.trim().equals("")) {
						return exportName.trim();
					}
				}
			}
		}
		return null;
	}
}
