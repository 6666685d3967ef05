/*
 * Builds the client socket used to reach WebtoB, choosing between a local pipe socket and a TCP
 * socket. The static block tries to load the native library, enables pipes on every OS except
 * Windows, and derives the default pipe directory from JEUS_WSDIR, falling back to WEBTOBDIR.
 * getWebtobSocket reads that state and returns either kind of socket inside a SocketWrapper.
 */
package jeus.util.net;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;
import java.text.DecimalFormat;

import jeus.util.OS;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_NetUtil;

public class JeusNetUtil {
	/**
	 * The quoted prefix is literal, so hthno 3 formats as "hthd003" and 1234 as "hthd1234".
	 */
	private static final DecimalFormat webtobPathFormat = new DecimalFormat("'hthd'000");

	public final static boolean pipeSupported;

	private static String webtobPipePath;
	static {
		try {
			// A load failure only prints a message, and pipeSupported is still set from the OS
			// check below.
			System.loadLibrary("JeusNet");
		} catch (UnsatisfiedLinkError e) {
			System.out.println(JeusMessageBundles.getMessage(JeusMessage_NetUtil._0009));
		}
		pipeSupported = !OS.isWindows();
		 
		if (pipeSupported) {
			String webtobHome = PipeSocketImpl.getenv("JEUS_WSDIR");
			if (webtobHome == null)
				webtobHome = PipeSocketImpl.getenv("WEBTOBDIR");

			if (webtobHome != null && webtobHome.length() > 0) {
				// This avoids a doubled separator, so "/opt/webtob/" and "/opt/webtob" both give
				// "/opt/webtob/path/".
				if (webtobHome.endsWith(File.separator))
					webtobPipePath = webtobHome + "path" + File.separator;
				else
					webtobPipePath = webtobHome + File.separator + "path" + File.separator;
			} else {
				webtobPipePath = null;
			}
		} else {
			webtobPipePath = null;
		}
	}

	/**
	 * Gets a client socket to communicate with WebtoB.
	 *
	 * If communicating with PipeSocket is necessary, the function may return
	 * another type of socket.
	 *
	 * @param addr
	 *            IP address of socket
	 * @param port
	 *            port number of addr
	 * @param usePipe
	 *            whether using pipe or not
	 * @return a client socket to communicate with WebtoB
	 * @throws IOException
	 *             on error during socket establishment
	 */
	public static SocketWrapper getWebtobSocket(String addr, int port, boolean usePipe, String customWebtobPipePath,
			int hthno, int ipcbase, boolean useNio) throws IOException {
		if (pipeSupported && usePipe) {
			// A custom path is used exactly as given, so it must already end with a separator
			// before the "hthd" name is appended.
			String webtoBHome = (customWebtobPipePath != null) ? customWebtobPipePath : webtobPipePath;
			if (webtoBHome != null) {
				String path = webtobPathFormat.format(hthno);
				String domainPath = webtoBHome + path;
				WebtoBPipeSocket pipeSocket = new WebtoBPipeSocket(webtoBHome + path, port, hthno);
				return new SocketWrapper(pipeSocket, domainPath);
			} else {
				throw new IOException(JeusMessageBundles.getMessage(JeusMessage_NetUtil._0010));
			}
		} else {
			String targetHost = addr;
			int targetPort = port;
			boolean isWindowIpc = false;

			if (OS.isWindows() && usePipe && ipcbase > 0) {
				targetHost = NetworkConstants.LOCAL_LOOPBACK_ADDRESS;
				// Windows IPC goes over loopback TCP, so ipcbase 6000 with hthno 2 gives port
				// 6006.
				targetPort = ipcbase + 4 + hthno;
				isWindowIpc = true;
			}

			// A null host resolves to the loopback address and uses the caller's port unchanged.
			SocketAddress socketAddress = (targetHost != null) ? new InetSocketAddress(targetHost, targetPort)
					: new InetSocketAddress(InetAddress.getByName(null), port);
			Socket socket;
			if (useNio) {
				SocketChannel socketChannel = SocketChannel.open();
				socket = socketChannel.socket();
			} else {
				socket = new Socket();
			}
			return new SocketWrapper(socket, socketAddress, isWindowIpc);

		}
	}
}
