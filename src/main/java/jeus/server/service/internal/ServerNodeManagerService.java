package jeus.server.service.internal;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jeus.nodemanager.NodeManagerContextImpl;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.CUtility;
import jeus.util.JeusException;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;

/**
 * The server's side of the node manager: while the server runs, its process id and its address
 * stand in the server's nodemanager directory (servers/<server>/nodemanager/<server>.pid and
 * .address), where the node manager of its node finds the server it started or must stop.
 */
public class ServerNodeManagerService implements JeusLifeCycleService {
	/**
	 * The one instance that every caller gets; the service keeps no other per-server state.
	 */
	private static final ServerNodeManagerService instance = new ServerNodeManagerService();

	private final NodeManagerContextImpl nmContext = new NodeManagerContextImpl();

	private boolean startOnBoot = true;

	public static ServerNodeManagerService getInstance() {
		return instance;
	}

	@Override
	public void startService() throws JeusException {
		ServerContext context = JeusEnvironment.currentServerContext();
		File pidFile = nmContext.getPidFile(context.getDomainName(), context.getServerName());
		File addressFile = nmContext.getAddressFile(context.getDomainName(), context.getServerName());
		try {
			// The parent directory may not exist on a first start; createDirectories does nothing
			// when it already exists.
			Files.createDirectories(pidFile.getParentFile().toPath());
			// Files.write truncates a file left by an earlier run, so the file holds only this
			// process id.
			Files.write(pidFile.toPath(), String.valueOf(CUtility.thisProcessPID).getBytes(StandardCharsets.UTF_8));
			Files.write(addressFile.toPath(),
					context.getLocalServerHostInfo().composeServerAddress().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// Any write failure fails the start of the service, and the cause is kept.
			throw new JeusException(e.getMessage(), e);
		}
	}

	@Override
	public void stopService() throws JeusException {
		ServerContext context = JeusEnvironment.currentServerContext();
		// File.delete returns false for a missing file and the result is not checked, so stopping
		// succeeds even when the files were never written.
		nmContext.getPidFile(context.getDomainName(), context.getServerName()).delete();
		nmContext.getAddressFile(context.getDomainName(), context.getServerName()).delete();
	}

	@Override
	public boolean isStartOnBoot() {
		return startOnBoot;
	}

	@Override
	public void setStartOnBoot(boolean startOnBoot) {
		this.startOnBoot = startOnBoot;
	}

	@Override
	public String getServiceName() {
		return ServerNodeManagerService.class.getName();
	}
}
