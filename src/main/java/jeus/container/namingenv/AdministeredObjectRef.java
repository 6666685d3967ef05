/*
 * Holds one administered-object definition as an environment entry, taken either from a descriptor
 * element or from an annotation. On request it hands that definition to the shared
 * AdministeredObjectManager and wraps the resulting info in a binding object. Each constructor
 * fills exactly one of the two source fields and takes the binding name from that source.
 */
package jeus.container.namingenv;

import javax.resource.AdministeredObjectDefinition;

import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JndiENC;
import jeus.xml.binding.j2ee.AdministeredObjectType;

public class AdministeredObjectRef extends DefinitionEnvRef {
	private AdministeredObjectType administeredObjectType;
	private AdministeredObjectDefinition administeredObjectDefinition;
	private final AdministeredObjectManager administeredObjectManager;
	private final String environmentID;
	
	public AdministeredObjectRef(AdministeredObjectType administeredObjectType, AdministeredObjectManager administeredObjectManager, String environmentID) {
		super(administeredObjectType.getName().getValue());
		this.administeredObjectType = administeredObjectType;
		this.administeredObjectManager = administeredObjectManager;
		this.environmentID = environmentID;
	}

	public AdministeredObjectRef(AdministeredObjectDefinition administeredObjectDefinition, AdministeredObjectManager administeredObjectManager, String environmentID) {
		super(administeredObjectDefinition.name());
		this.administeredObjectDefinition = administeredObjectDefinition;
		this.administeredObjectManager = administeredObjectManager;
		this.environmentID = environmentID;
	}

	public Object getBindingObject(EnvironmentContext envContext) throws EnvironmentException {

		// The descriptor source is tried first. The manager both records the info and returns it,
		// so the binding object carries the merged result.
		if (administeredObjectType!=null) {
			return new AdministeredObjectBindingObject((AdministeredObjectInfo) administeredObjectManager.processDescriptor(administeredObjectType));
		} 

		if (administeredObjectDefinition!=null) {
			return new AdministeredObjectBindingObject((AdministeredObjectInfo) administeredObjectManager.processAnnotation(administeredObjectDefinition));
		}

		// This is reached only when neither source field is set. The EnvironmentException names
		// the entry and its environment.
		throw new EnvironmentException(JeusMessageBundles.getMessage(JeusMessage_JndiENC._19, name, environmentID));
	}

	/**
	 * Removes the info recorded under this entry's name from the manager.
	 */
	public void clearResource() {
		administeredObjectManager.clearResource(getName());
	}
}
