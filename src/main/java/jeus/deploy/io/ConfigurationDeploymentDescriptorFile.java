package jeus.deploy.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Abstract base for configuration deployment descriptor files, which are read without a schema conversion.
 */
public abstract class ConfigurationDeploymentDescriptorFile extends DeploymentDescriptorFile {
	/**
	 * Uses the three-argument super, so no version, schema location or root prefix is passed.
	 */
	public ConfigurationDeploymentDescriptorFile(String contextPackageName, String descriptorPath, String descriptorName) {
		super(contextPackageName, descriptorPath, descriptorName);
	}
	
	/**
	 * Only the Unicode wrapping is applied, and the content passes through unchanged.
	 */
	public InputStream getSchemaBasedStream(InputStream is) throws IOException {
    	return getUnicodeInputStream(is);
    }
}
