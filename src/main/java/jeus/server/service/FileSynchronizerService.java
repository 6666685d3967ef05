package jeus.server.service;

import java.io.IOException;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.management.ClientSideJMXUtility;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.server.filetransfer.FileSynchronizer;
import jeus.util.HostInfo;

/**
 * The domain admin server's sending side of file transfer, under the domain's MBean: a file goes
 * to the FileTransferService of a managed server, named by its address or by its server name.
 */
public class FileSynchronizerService extends JEUSService implements FileSynchronizerServiceMBean {
	private static final FileSynchronizerService instance = new FileSynchronizerService();

	public static FileSynchronizerService getInstance() {
		return instance;
	}

	/**
	 * Private, so the single instance is the one registered under the domain's MBean.
	 */
	private FileSynchronizerService() {
		setParentType(DOMAIN);
	}

	@Override
	public void createMBean(String serverName, ObjectName parent) throws InstanceAlreadyExistsException {
		instance.createMBean(serverName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
	}

	@Override
	protected String initPermissionName() {
		// The permission name extends the parent MBean's, as "<parent permission>." followed by
		// JEUS_TYPE.
		J2EEManagedObjectMBean parent = ClientSideJMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
		return parent.getPermissionName() + "." + JEUS_TYPE;
	}

	/**
	 * A new FileSynchronizer is obtained on each call, without a subject.
	 */
	public void sendFileToMS(String address, int port, String sourcePath, String targetPath) throws IOException {
		FileSynchronizer.getInstance(new HostInfo(address, port)).sendFile(sourcePath, targetPath);
	}

	/**
	 * Address and port come from the domain descriptor; an unknown name fails as an IOException
	 * before any connection is made.
	 */
	public void sendFileToMS(String serverName, String sourcePath, String targetPath) throws IOException {
		JEUSServerDescriptor server = JEUSConfigurationRoot.getInstance().getServerDescriptor(serverName);
		if (server == null)
			throw new IOException("no server named " + serverName + " in the domain");
		sendFileToMS(server.getListenAddress(), server.getListenPort(), sourcePath, targetPath);
	}
}
