/*
 * Turns an administered-object definition into an AdministeredObjectInfo and records it by name
 * with the inherited ResourceManager bookkeeping. The definition comes either from a
 * deployment-descriptor element or from an annotation. Descriptor processing rejects a name
 * already defined by a descriptor. When an annotation defined the same name, it reuses that info,
 * so descriptor values override it while unset descriptor elements keep the annotation's values.
 * Annotation processing rejects a name already defined by an annotation. Both paths build the id
 * as an optional environment-id prefix followed by the name or an explicit id.
 */
package jeus.container.namingenv;

import java.util.List;

import javax.resource.AdministeredObjectDefinition;

import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JndiENC;
import jeus.xml.binding.j2ee.AdministeredObjectType;
import jeus.xml.binding.j2ee.PropertyType;

public class AdministeredObjectManager extends ResourceManager {
	
	public AdministeredObjectManager(String environmentID) {
		super(environmentID);
	}

	public ResourceInfo processDescriptor(Object obj) throws EnvironmentException {
		AdministeredObjectType administeredObjectType = (AdministeredObjectType) obj;
		
		AdministeredObjectInfo administeredObjectInfo = null;
		boolean isDefinedInAnnotation = false;
		String name = administeredObjectType.getName().getValue();
		// A second descriptor definition with the same name fails here with an
		// EnvironmentException that names the entry and the environment.
		if(isResourceDefinedInDescriptor(name)) {
			throw new EnvironmentException(JeusMessageBundles.getMessage(JeusMessage_JndiENC._16, name, environmentID));
		}
		// Merging over annotation data sets isDefinedInAnnotation, which stops the description and
		// interface name below from being blanked out.
		if(isResourceDefinedInAnnotation(name)){ // overwrite the information defined in annotation 
			administeredObjectInfo = (AdministeredObjectInfo)getResourceInfoDefinedInAnnotation(name);
			isDefinedInAnnotation = true;
		}else{
			administeredObjectInfo = new AdministeredObjectInfo();
		}

		// An empty environmentID gives no prefix. For example, environmentID "app" and name
		// "java:app/env/q" with no explicit id give the id "app#java:app/env/q".
		String prefix = "".equals(environmentID) ? "" : environmentID + "#";
		String id = administeredObjectType.getId();
		if (id == null) {
			id = name;
			if (id.startsWith("java:")) {
				int index = name.indexOf("java:");
				if (index != -1)
					id = name.substring(index);
			}
		}
		administeredObjectInfo.setId(prefix + id);

		
		// Description and interface name fall back to an empty string only for a fresh info. When
		// annotation data is being merged, an absent element leaves the annotation's value in
		// place.
		if (administeredObjectType.isSetDescription()) {
			administeredObjectInfo.setDescription(administeredObjectType.getDescription().getValue());
		} else if(!isDefinedInAnnotation){
			administeredObjectInfo.setDescription("");
		}

		if (administeredObjectType.isSetName())
			administeredObjectInfo.setName(name);

		if (administeredObjectType.isSetInterfaceName()) {
			administeredObjectInfo.setInterfaceName(administeredObjectType.getInterfaceName().getValue());
		} else if(!isDefinedInAnnotation){
			administeredObjectInfo.setInterfaceName("");
		}

		if (administeredObjectType.isSetClassName())
			administeredObjectInfo.setClassName(administeredObjectType.getClassName().getValue());

		if (administeredObjectType.isSetResourceAdapter())
			administeredObjectInfo.setResourceAdapter(administeredObjectType.getResourceAdapter().getValue());

		// Properties are appended to the info's existing list, so annotation properties stay and
		// the descriptor's follow them. Every value is recorded with the type java.lang.String.
		List<ResourceConfigurationProperty> propertyList = administeredObjectInfo.getProperties();
		for (PropertyType entry : administeredObjectType.getProperty()) {
			String key = entry.getName().getValue();
			String value = entry.getValue().getValue();
			propertyList.add(new ResourceConfigurationProperty(key, "java.lang.String", value));
		}
		
		// Recording the info under its name is what makes a later duplicate descriptor definition
		// fail at the check above.
		addResourceInfoFromDescriptor(name, administeredObjectInfo);
		return administeredObjectInfo;
	}

	public ResourceInfo processAnnotation(Object obj) throws EnvironmentException {
		AdministeredObjectDefinition administeredObjectDefinition = (AdministeredObjectDefinition) obj;
		
		// Only a repeated annotation name is rejected here; a descriptor processed afterwards
		// merges over this info instead.
		if (isResourceDefinedInAnnotation(administeredObjectDefinition.name()))
			throw new EnvironmentException(JeusMessageBundles.getMessage(JeusMessage_JndiENC._16, administeredObjectDefinition.name(), environmentID));
		AdministeredObjectInfo administeredObjectInfo = new AdministeredObjectInfo();

		String prefix = "".equals(environmentID) ? "" : environmentID + "#";
		String name = administeredObjectDefinition.name();
		String id = name;
		if (id.startsWith("java:")) {
			int index = name.lastIndexOf("java:");
			if (index != -1)
				id = name.substring(index);
		}
		administeredObjectInfo.setId(prefix + id);
		
		administeredObjectInfo.setDescription(administeredObjectDefinition.description());
		administeredObjectInfo.setName(administeredObjectDefinition.name());
		administeredObjectInfo.setInterfaceName(administeredObjectDefinition.interfaceName());
		administeredObjectInfo.setClassName(administeredObjectDefinition.className());
		administeredObjectInfo.setResourceAdapter(administeredObjectDefinition.resourceAdapter());

		
		List<ResourceConfigurationProperty> propertyList = administeredObjectInfo.getProperties();

		// Each property string is split at its first '=': "port=8080=x" gives key "port" and value
		// "8080=x". A string with no '=' makes indexOf return -1, and substring(0, -1) then throws
		// StringIndexOutOfBoundsException.
		for (String property : administeredObjectDefinition.properties()) {
			int index = property.indexOf("=");
			String key = property.substring(0, index);
			String value = property.substring(index+1);
			propertyList.add(new ResourceConfigurationProperty(key, "java.lang.String", value));
		}
		
		// Registering under the annotation name lets processDescriptor find and reuse this info
		// later.
		addResourceInfoFromAnnotation(administeredObjectDefinition.name(), administeredObjectInfo);
		
		return administeredObjectInfo;
	}

	@Override
	public void destroyResource(String name){}
}
