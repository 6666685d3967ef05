/*
 * Client side of a socket file-transfer protocol that uploads single files and downloads single
 * files or whole library directories from one remote host. Ordinary callers share one instance per
 * HostInfo through ftpClientMap. Boot-time deployment instead uses a small pool of instances
 * filled by bootTimeInit and handed out round-robin, each of which disconnects once its reference
 * count runs out. Every transfer takes operationLock and calls checkConnection, which pings a live
 * link or runs connect's handshake. It then writes an opcode, a header and a flushed request, and
 * reads the server's authorization code, flags and payload in a fixed order. Any failure calls
 * close, so the next call starts from a fresh connection rather than reusing a stream left
 * mid-frame.
 */
package jeus.server.filetransfer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import javax.net.ssl.SSLContext;

import jeus.net.SocketProxy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.server.filetransfer.operation.FileTransferOPcode;
import jeus.server.util.ServerUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.HostInfo;
import jeus.util.IOUtil;
import jeus.util.cnet.NetUtil;
import jeus.util.file.FileUtils;
import jeus.util.logging.FileRotator;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_File;
import jeus.util.message.JeusMessage_Server;
import jeus.util.net.NetworkConstants;
import jeus.util.properties.JeusServerProperties;
import jeus.util.protocol.ssl.SSLConfig;
import jeus.util.server.JeusEnvironment;

/**
 * @see FileTransferOPcode
 */
public class FileSynchronizer {
	/**
	 * Shared non-boot clients keyed by host; close removes the entry, so the next getInstance for
	 * that host builds a new instance.
	 */
	private static final ConcurrentHashMap<HostInfo, FileSynchronizer> ftpClientMap = new ConcurrentHashMap<HostInfo, FileSynchronizer>();

	public static JeusLogger logger = JeusLogger.getLogger("jeus.filetransfer");
	/**
	 * Read timeout in milliseconds, set only around waits for server replies and reset to 0 (no
	 * timeout) before streaming.
	 */
	private static final int ftpTO = 60 * 1000; // 60Sec
	/**
	 * Sent as the first int of every new connection, ahead of the serialized subject.
	 */
	private static final int MAGIC_NUMBER = 973630;
    /**
     * Reply codes compared in readHeaderConnected and checkAuthorization; any other int read there
     * is treated as failure.
     */
    private static final int AUTHENTICATION_SUCCESS = 0;
    private static final int AUTHORIZATION_SUCCESS = 0;

	/**
	 * Number of boot-time pool slots; bootTimeInit clamps it to between 1 and the number of
	 * applications to download.
	 */
	private static volatile int AVAILABLE_SOCKET_NUM_MS = JeusServerProperties.MS_CONCURRENT_SOCKET_NUM;
	/**
	 * Round-robin counter for boot-time slots; getAndIncrement followed by modulo spreads
	 * concurrent callers across the pool.
	 */
	private static final AtomicInteger currentNum = new AtomicInteger(0);
     //boot시간을 위한 map
    private static final ConcurrentMap<Integer, FileSynchronizer> bootTimeFtpMap = new ConcurrentHashMap<Integer, FileSynchronizer>();
    /**
     * For boot-time instances, the number of transfers this slot still has to serve; each
     * transfer's finally block decrements it and disconnects when it reaches 0.
     */
    private final AtomicInteger referenceCount = new AtomicInteger(0);

	/**
	 * Chunk size for file streaming, 256 KiB (262144 = 256 * 1024).
	 */
	private final int fileBufferSize = 262144;

	private HostInfo hostInfo;

	private Subject subject;

	private Socket socket;

	private DataInputStream input;

	private DataOutputStream output;

	/**
	 * Serializes whole operations on one instance so request and reply frames of different callers
	 * never interleave on the shared streams.
	 */
	private ReentrantLock operationLock = new ReentrantLock();

	/**
	 * True only after connect has finished the authentication handshake; close clears it.
	 */
	private final AtomicBoolean isConnected = new AtomicBoolean();

    /**
     * One monitor per boot-time slot; stays null until bootTimeInit runs, and getInstance with
     * isBootDeploy set needs it to be non-null.
     */
    private static volatile List<Object> objLocks = null;

	/**
	 * Set by connect when the host name resolves to the local address; it is sent in every header
	 * and adds an extra reply flag that the transfer methods read.
	 */
	private boolean isSameMachine;

	/**
	 * Marks a pool instance: enables reference-count disconnects, and keeps close from touching
	 * ftpClientMap.
	 */
	private boolean isBootDeploy;

	private FileSynchronizer(HostInfo hostInfo, Subject subject) {
        this(hostInfo,subject, false);
	}

	/**
	 * Nothing connects here; the socket is opened lazily by the first operation. A null subject is
	 * replaced with the calling thread's current subject at construction time.
	 */
	private FileSynchronizer(HostInfo hostInfo, Subject subject, boolean isBootDeploy) {
		this.hostInfo = hostInfo;
        this.isBootDeploy = isBootDeploy;
		this.subject = subject;
		if (subject == null) {
			this.subject = SecurityCommonService.getCurrentSubject();
		}
	}

	public static FileSynchronizer getInstance(HostInfo hostInfo) {
		return getInstance(hostInfo, null);
	}

	/**
	 * The subject only matters when a new instance is created; an instance already cached for the
	 * host keeps the subject it was built with.
	 */
	public static FileSynchronizer getInstance(HostInfo hostInfo, Subject subject) {
		FileSynchronizer fileTransferClient = ftpClientMap.get(hostInfo);
		if (fileTransferClient == null) {
			FileSynchronizer ftpClient = new FileSynchronizer(hostInfo, subject);
			// When another thread inserted first, putIfAbsent returns that winner, so both racers
			// end up using the same instance; on a successful insert it returns null and the map
			// is read again.
			fileTransferClient = ftpClientMap.putIfAbsent(hostInfo, ftpClient);
			if( fileTransferClient == null ) {
				fileTransferClient = ftpClientMap.get(hostInfo);
			}
		}
		return fileTransferClient;
	}

    /**
     * In the boot branch the hostInfo and subject arguments are ignored and the pooled instance's
     * own values are used. With 3 slots, calls numbered 0, 1, 2, 3 land on slots 0, 1, 2, 0. The
     * slot monitor makes connecting and any replacement of the slot atomic for callers that share
     * the slot.
     */
    public static FileSynchronizer getInstance(HostInfo hostInfo, Subject subject, boolean isBootDeploy) {
        if(isBootDeploy) {
            final int index = currentNum.getAndIncrement() % AVAILABLE_SOCKET_NUM_MS;
            synchronized(objLocks.get(index)) {
                FileSynchronizer fileTransferClient = bootTimeFtpMap.get(index);
                // ms가 재기동 되어 FTP Server가 다운되면 현재 instance는 err를 발생시키므로 새로 생성하여 put한다.
                fileTransferClient.bootTimeConnect(index);
                // The map is read again because bootTimeConnect may have swapped this slot for a
                // regular shared instance after a connect failure. That replacement is not
                // boot-deployed, so later bootTimeConnect calls on it do nothing and it connects
                // lazily in checkConnection.
                return bootTimeFtpMap.get(index);
            }
        } else {
            return getInstance(hostInfo, subject);
        }
    }

    /**
     * Only boot-deployed instances are closed; a regular instance that replaced a slot stays open
     * and stays in ftpClientMap. After the lock list is emptied, bootTimeInit must run again
     * before any boot-time getInstance call.
     */
    public static void bootTimeClear() {
        for(FileSynchronizer obj : bootTimeFtpMap.values()){
            obj.bootTimeClose();
        }
        bootTimeFtpMap.clear();
        objLocks.clear();
    }

    /**
     * Connection errors are logged and absorbed here instead of being thrown, so getInstance
     * always returns some instance for the slot.
     */
    private void bootTimeConnect(int index){
        try{
            if(isBootDeploy){
                connect();
            }
        }catch(final Exception ex){
            if(logger.isLoggable(JeusMessage_Server._817_LEVEL)){
                logger.log(JeusMessage_Server._817_LEVEL, JeusMessage_Server._817, hostInfo);
            }
            // Falls back to the shared per-host instance, which then carries the remaining
            // transfers for this slot.
            bootTimeFtpMap.put(index, getInstance(hostInfo, subject));
        }
    }

    private void bootTimeClose(){
        if( isBootDeploy){
            close();
        }
    }

    /**
     * Each slot gets its own lock object and its own unconnected instance aimed at dasHostInfo,
     * using the initializing thread's subject.
     */
    public static void bootTimeInit( int numOfDownloadApp, HostInfo dasHostInfo) {
        // Clamp example: a property of 5 with 3 applications gives 3 slots; a property of 0 gives
        // 1 slot.
        AVAILABLE_SOCKET_NUM_MS = (AVAILABLE_SOCKET_NUM_MS < 1)? 1 : AVAILABLE_SOCKET_NUM_MS;
        AVAILABLE_SOCKET_NUM_MS = (AVAILABLE_SOCKET_NUM_MS > numOfDownloadApp)? numOfDownloadApp : AVAILABLE_SOCKET_NUM_MS;

        List<Object> temp = new ArrayList<Object>();
        for(int i=0; i < AVAILABLE_SOCKET_NUM_MS; i++){
            temp.add(new Object());
            FileSynchronizer f = new FileSynchronizer(dasHostInfo, SecurityCommonService.getCurrentSubject(), true);
            f.setInitialReferenceCount(numOfDownloadApp, i);
            bootTimeFtpMap.put(i, f);
        }

        // The locks are published with a single volatile write after every slot instance is
        // already in bootTimeFtpMap.
        objLocks = new CopyOnWriteArrayList<Object>(temp);
    }

    /**
     * Splits the application count over the slots, giving the first slots one extra when the split
     * is uneven. With 7 applications and 3 slots: num = 2, slot 0 checks 6 + 0 < 7 and gets 3,
     * while slots 1 and 2 get 2, for a total of 7. This matches round-robin handing calls 0..6 to
     * slots 0,1,2,0,1,2,0 when the counter starts at 0.
     */
    private void setInitialReferenceCount(int numOfDownloadApp, int index){
        int num = numOfDownloadApp / AVAILABLE_SOCKET_NUM_MS;
        if (num * AVAILABLE_SOCKET_NUM_MS + index < numOfDownloadApp) {
            num++;
        }
        // compareAndSet from 0 means a count already assigned to this instance is never
        // overwritten.
        referenceCount.compareAndSet(0, num);
    }

	/**
	 * Read-only view backed by the live map, so entries added or removed later show through.
	 */
	public static Map<HostInfo, FileSynchronizer> getFTPClientMap() {
		return Collections.unmodifiableMap(ftpClientMap);
	}

	/**
	 * The local-address comparison decides isSameMachine before the socket is opened. SSL is used
	 * only when a client SSL configuration exists; otherwise sslContext is null.
	 */
	private void connect() throws Exception {
		// check if it has already been connected.
		if (isConnected.get()) {
			return;
		}

		InetAddress localServerInetAddress = NetworkConstants.LOCAL_INETADDRESS;
		InetAddress requestedServer = NetworkConstants.getByName(hostInfo.getHostname());

		if (localServerInetAddress.equals(requestedServer)) {
			isSameMachine = true;
			if (logger.isLoggable(JeusMessage_Server._200_LEVEL)) {
				logger.log(JeusMessage_Server._200_LEVEL, JeusMessage_Server._200, hostInfo);
			}
		}

		//Construct and connect socket
		SSLConfig sslConfig = IOUtil.getSSLConfigForClient();
		SSLContext sslContext = (sslConfig != null) ? sslConfig.getSSLContext() : null;
		socket = SocketProxy.getConnection(hostInfo.getHostname(), hostInfo.getPort(), "FileTransfer", 10000, false, sslContext);

		// Both streams are buffered, so every request must be flushed before its reply is read or
		// the server never sees it.
		input = new DataInputStream(new BufferedInputStream(socket.getInputStream(), 8192));
		output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(), 8192));

        writeHeaderConnected(subject);
        readHeaderConnected();

		if (logger.isLoggable(JeusMessage_Server._201_LEVEL)) {
			logger.log(JeusMessage_Server._201_LEVEL, JeusMessage_Server._201, hostInfo);
		}

		// Set only after readHeaderConnected succeeds; a failed handshake throws first and leaves
		// the instance marked disconnected.
		isConnected.set(true);
	}

	/**
	 * On a live link, sends PING and expects an authorization code back within ftpTO. An
	 * IOException there closes the link and falls through to a full reconnect. For a non-boot
	 * instance, that close also drops it from ftpClientMap even though it keeps serving the
	 * current call.
	 */
	private void checkConnection() throws Exception {
		if (isConnected.get()) {
			try {
				// Ping To Check Socket is Alive
				output.writeInt(FileTransferOPcode.PING.getOpCode());
				output.flush();
				socket.setSoTimeout(ftpTO);
				checkAuthorization();
				// The timeout is cleared again so later long transfers are not cut off by the
				// 60-second limit.
				socket.setSoTimeout(0);
				return;
			} catch (IOException ioe) {
				close();

				if (logger.isLoggable(Level.FINEST)) {
					logger.log(JeusMessage_Server._202_LEVEL, JeusMessage_Server._202, hostInfo, ioe);
				} else if (logger.isLoggable(JeusMessage_Server._202_LEVEL)) {
					logger.log(JeusMessage_Server._202_LEVEL, JeusMessage_Server._202, hostInfo);
				}
			}
		}

		connect();
	}

	/**
	 * Frame order: magic number, subject length as an int, then the subject bytes.
	 */
	private void writeHeaderConnected(Subject subject) throws Exception {
		// Magic Number
		output.writeInt(MAGIC_NUMBER);

		//set context of client user
		String serverAddress = hostInfo.composeServerAddress();
		// Sets the default security client for this server address as a side effect, before the
		// subject is serialized.
		SecurityCommonService.setDefaultSecurityClient(serverAddress);

		byte[] serializedSubject = subject.serialize();
		// When the subject cannot serialize itself, the current thread's serialized subject is
		// sent instead; any failure there becomes a SecurityException.
		if (null == serializedSubject) {
			try {
				serializedSubject = SecurityCommonService.getCurrentSubjectSerialized();
			} catch (Throwable th) {
				throw new jeus.security.base.SecurityException("Internal exception", th);
			}
		}

		output.writeInt(serializedSubject.length);
		output.write(serializedSubject);
		output.flush();
	}

	/**
	 * Blocks for at most ftpTO waiting for one int; only AUTHENTICATION_SUCCESS is accepted.
	 */
	private void readHeaderConnected() throws IOException {
        //read AuthenticationResultCode
		socket.setSoTimeout(ftpTO);
		int result = input.readInt();
		socket.setSoTimeout(0);
		if (result != AUTHENTICATION_SUCCESS) {
			throw new IOException("failed to authenticate.");
		}
	}

	/**
	 * Sets no timeout of its own; every caller sets ftpTO on the socket before calling it. It
	 * answers both a PING and each request header.
	 */
	private void checkAuthorization() throws IOException {
		int result = input.readInt();
        if (result != AUTHORIZATION_SUCCESS) {
			throw new IOException("failed to authorize.");
		}
	}

	public void sendFile(String sourceFileName, String destinationFileName) throws IOException {
		sendFile(sourceFileName, destinationFileName, "", false);
	}

	public void sendFile(String sourceFileName, String destinationFileName, String applicationId) throws IOException {
		sendFile(sourceFileName, destinationFileName, applicationId, false);
	}

	public void sendFile(String sourceFileName, String destinationFileName, String applicationId, boolean forcibly) throws IOException {
		sendFile(sourceFileName, destinationFileName, applicationId, forcibly, false);
	}

	/**
	 * Request order: FILE_UPLOAD opcode and header, then an authorization code and a
	 * need-to-upload flag, then an extra same-path flag when on the same machine. After that comes
	 * the raw file bytes and a final boolean acknowledgement. The server may decline the upload,
	 * and then nothing is streamed.
	 */
	public void sendFile(String sourceFileName, String destinationFileName, String applicationId, boolean forcibly, boolean upgrade) throws IOException {
		operationLock.lock();
		FileInputStream fin = null;
		try {
			checkConnection();

			if (logger.isLoggable(JeusMessage_Server._239_LEVEL)) {
				logger.log(JeusMessage_Server._239_LEVEL, JeusMessage_Server._239, sourceFileName, destinationFileName);
			}

			if (JeusEnvironment.isServerContext()) {
				sourceFileName = ServerUtil.getDasDependentPath(sourceFileName);
			}

			// Derives the application id from an apphome path:
			// "apphome:/myApp/lib/a.jar".split("/") gives ["apphome:", "myApp", "lib", "a.jar"],
			// so the id becomes "myApp".
			if ((applicationId == null || applicationId.isEmpty()) && destinationFileName.startsWith("apphome:/")) {
				String[] splitStrs = destinationFileName.split("/");
				applicationId = splitStrs[1];
			}

            //check source file.
			File sourceFile = new File(sourceFileName);
			// Checked before anything of this request is written, so a missing file fails without
			// leaving a partial frame on the stream.
			if (!sourceFile.exists()) {
				throw new FileNotFoundException(JeusMessageBundles.getMessage(JeusMessage_Server._212, sourceFileName));
			}

            //1. write opCode - FILE_UPLOAD
            //2. write header
            output.writeInt(FileTransferOPcode.FILE_UPLOAD.getOpCode());
			// The opcode written just above is still sitting in the buffer; the flush at the end
			// of writeFTPHeader sends it together with the header.
			writeFTPHeader(sourceFile, destinationFileName, applicationId, forcibly, upgrade);

            //3. check if need to send file?

			socket.setSoTimeout(ftpTO);
            checkAuthorization();

			// False means the server does not need the file, so the method returns without sending
			// any content.
			boolean needToDownload = input.readBoolean();
            if (needToDownload == false) {
                //File upload is not needed.
                //So, if file upload is not needed, just return to prevent file transfer. 
				if (logger.isLoggable(JeusMessage_Server._240_LEVEL)) {
					logger.log(JeusMessage_Server._240_LEVEL, JeusMessage_Server._240, destinationFileName);
                }
                return;
            }

			// On the same machine no bytes are streamed; the call only logs which path case the
			// server reported.
			if (isSameMachine) {
				boolean samePath = input.readBoolean();
                if (samePath == true) {
                    if (logger.isLoggable(JeusMessage_Server._278_LEVEL)) {
                        logger.log(JeusMessage_Server._278_LEVEL, JeusMessage_Server._278, sourceFileName);
                    }
                    return;
                } else {
                    if (logger.isLoggable(JeusMessage_Server._279_LEVEL)) {
                        logger.log(JeusMessage_Server._279_LEVEL, JeusMessage_Server._279, sourceFileName, destinationFileName);
                    }

                    return;
                }
            }

            //4. write file
			//File transfer is needed.
			//Write file to socket
			socket.setSoTimeout(0);

			// Streams exactly the file's current length in chunks of up to fileBufferSize; a read
			// that hits end of file early means the file shrank, which raises an IOException.
			byte buffer[] = new byte[fileBufferSize];
			fin = new FileInputStream(sourceFile);
			long leftBytes = sourceFile.length();

            while (leftBytes > 0) {
				int bytesRead = fin.read(buffer);
				if (bytesRead > 0) {
					leftBytes -= bytesRead;
					output.write(buffer, 0, bytesRead);
				} else {
					throw new IOException("unexpected EOF for the file [" + sourceFileName + "]");
                }
            }
			output.flush();

            //5. get upload result
			// Wait Receive ACK
			socket.setSoTimeout(ftpTO);
			// The acknowledgement read gets the 60-second timeout; false becomes an IOException.
			boolean result = input.readBoolean();
			socket.setSoTimeout(0);
            if (!result) {
                throw new IOException(JeusMessageBundles.getMessage(JeusMessage_Server._276));
            }

			if (logger.isLoggable(JeusMessage_Server._280_LEVEL)) {
				logger.log(JeusMessage_Server._280_LEVEL, JeusMessage_Server._280, sourceFileName, hostInfo);
			}
		} catch (Exception ex) {
			if (logger.isLoggable(JeusMessage_Server._282_LEVEL)) {
				logger.log(JeusMessage_Server._282_LEVEL, JeusMessage_Server._282, ex);
			}
			// Any failure drops the connection, so the next call reconnects instead of reading
			// leftovers from an aborted exchange. Non-IO exceptions are wrapped so callers only
			// ever see IOException.
			close();

			if (ex instanceof IOException) {
				throw (IOException) ex;
			} else {
				throw new IOException(ex);
            }
		} finally {
			try {
				if (fin != null) {
					fin.close();
                }
			} catch (IOException ignored) {
			}
			// Early returns and failures also use up one reference, so a boot slot disconnects
			// after exactly its assigned number of calls, whether they succeed or fail.
			if (isBootDeploy && referenceCount.decrementAndGet() == 0) {
				disconnect();
			}
			operationLock.unlock();
		}
	}

    /**
     * This method is for sending file list.
     * The lengths of sourceFileNames and destinationFileNames must be equal.
	 * @param sourceFileNames   list of file names to send.
	 * @param destinationFileNames  list of file names to receive.
	 * @throws IOException  If an I/O error has occurred.
	 */
	public void sendFile(List<String> sourceFileNames, List<String> destinationFileNames) throws IOException {
        // Stops at the first failure, with the earlier files already sent. If the destination list
        // is shorter, get throws IndexOutOfBoundsException at that index.
        for (int i = 0; i < sourceFileNames.size(); i++)
            sendFile(sourceFileNames.get(i), destinationFileNames.get(i), "", false);
    }

    /**
     * @param sourceFile - absolute full path
     * @param destrinationFileName - specified machine's destination file name. can be apphome:/ or absolut full path.
     */
	private void writeFTPHeader(File sourceFile, String destrinationFileName, String applicationId, boolean forcibly, boolean upgrade) throws IOException {
        // Header field order that the server must read back in the same sequence: destination,
        // absolute source path, source lastModified, application id (null sent as ""),
        // isSameMachine, forcibly, upgrade, size. writeUTF throws UTFDataFormatException for
        // strings longer than 65535 encoded bytes.
        output.writeUTF(destrinationFileName);
        output.writeUTF(sourceFile.getAbsolutePath());
        long lastModifiedTime = sourceFile.lastModified();
        output.writeLong(lastModifiedTime);

        if (applicationId == null)
            applicationId = "";
		output.writeUTF(applicationId);

		output.writeBoolean(isSameMachine);
		output.writeBoolean(forcibly);
		output.writeBoolean(upgrade);
		// The length is cast to int, so a file of 2^31 bytes or more sends a wrapped size.
		int fileSize = (int) (sourceFile.length());
		output.writeInt(fileSize);
		output.flush();
	}

	/**
	 * Convenience overloads default to no application id, backing up the old file, keeping the
	 * lock file, and logging failures.
	 */
	public boolean receiveFile(String sourceFileName, String destinationFileName) throws IOException {
		return receiveFile(sourceFileName, destinationFileName, "", true);
	}

	public boolean receiveFile(String sourceFileName, String destinationFileName, String applicationId) throws IOException {
		return receiveFile(sourceFileName, destinationFileName, applicationId, true);
	}

	public boolean receiveFile(String sourceFileName, String destinationFileName, String applicationId, boolean backupOldFile) throws IOException {
		return receiveFile(sourceFileName, destinationFileName, applicationId, backupOldFile, false);
	}

	public boolean receiveFile(String sourceFileName, String destinationFileName, String applicationId, boolean backupOldFile, boolean deleteLock) throws IOException {
		return receiveFile(sourceFileName, destinationFileName, applicationId, backupOldFile, deleteLock, true);
	}

    /**
     * @param sourceFileName  file name of source machine.
     * @param destinationFileName - must be full path of specified machine's file.
     */
    public boolean receiveFile(String sourceFileName, String destinationFileName, String applicationId, boolean backupOldFile, boolean deleteLock, boolean exceptionLog) throws IOException {
		// Returns true only when new bytes were downloaded and written. It returns false when a
		// local copy was made, the paths were identical, another holder of the lock finished
		// first, the server reports no download is needed, or the server is on the same machine.
		operationLock.lock();

		File destinationFile = null;
		File lockFile = null;

		FileLock fileLock = null;
		FileChannel lockFileChannel = null;

		FileOutputStream fout = null;

		try {
			if (logger.isLoggable(JeusMessage_Server._283_LEVEL)) {
				logger.log(JeusMessage_Server._283_LEVEL, JeusMessage_Server._283, destinationFileName, sourceFileName);
			}

			if (JeusEnvironment.isServerContext()) {
				destinationFileName = ServerUtil.getDasDependentPath(destinationFileName);
			}

			// The local-copy shortcut does not touch the socket. isSameMachine is only known after
			// an earlier connect, so the first call on a fresh instance always goes through the
			// network.
			if (isSameMachine && JeusEnvironment.isServerContext()) {
				sourceFileName = ServerUtil.getDasDependentPath(sourceFileName);
				if (sourceFileName.equals(destinationFileName)) {
					if (logger.isLoggable(JeusMessage_Server._216_LEVEL)) {
						logger.log(JeusMessage_Server._216_LEVEL, JeusMessage_Server._216);
                    }
				} else {
					FileUtils.copyWithLastModified(sourceFileName, destinationFileName);
				}
				return false;
			}

			// Connects before the lock file is taken; receiveLibrary does these two steps in the
			// opposite order.
			checkConnection();

			// create destinationFile
			destinationFile = new File(destinationFileName);
			if (!destinationFile.exists()) {
				destinationFile.getParentFile().mkdirs();
			}

			// Lock 파일 확인
			lockFile = new File(destinationFile.getAbsolutePath() + ".lck");
			// A sibling "<destination>.lck" file guards the destination against concurrent
			// downloads from other processes.
			RandomAccessFile randomAccessFile = new RandomAccessFile(lockFile, "rw");
			lockFileChannel = randomAccessFile.getChannel();

			try {
				// A null result means another process holds the lock. The loop polls every 500 ms,
				// and once the lock frees it releases it and returns false, treating the other
				// holder's download as done.
				fileLock = lockFileChannel.tryLock();
				// Lock이 설정되어 있다면 첫 loop이후 재시도
				while ( fileLock == null ){
					fileLock = lockFileChannel.tryLock();
					if ( fileLock != null ) {
						if (logger.isLoggable(JeusMessage_Server._316_LEVEL)) {
							logger.log(JeusMessage_Server._316_LEVEL, JeusMessage_Server._316, destinationFileName);
						}
						fileLock.release();
						return false;
					}
					Thread.sleep(500);
				}
            } catch (OverlappingFileLockException e) {
				// the lock is already held within this JVM
				if (logger.isLoggable(JeusMessage_File._50_LEVEL)) {
					logger.log(JeusMessage_File._50_LEVEL, JeusMessage_File._50, lockFile, e);
                }
				// This JVM already holds the lock, so another thread is downloading the same
				// destination; this call returns without downloading.
				return false;
            } catch (IOException e) {
				// Lock attempts that fail with an errno:13 message are retried until one succeeds,
				// pausing 200 ms after each failed attempt. Any other IOException is rethrown.
				if (e.getMessage() != null && e.getMessage().contains("errno:13")) {
					while (fileLock == null) {
                        try {
							fileLock = lockFileChannel.tryLock();
							if (fileLock != null) {
								break;
                            }
                        } catch (IOException e1) {
							Thread.sleep(200);
                        } catch (OverlappingFileLockException e1) {
							return false;
                        }
                    }
				} else {
					throw e;
				}
			}

            //1. send protocol - FILE_DOWNLOAD
            //2. send header
			output.writeInt(FileTransferOPcode.FILE_DOWNLOAD.getOpCode());
			// The file variant passes no library version, so the header ends after the application
			// id.
			writeRFTPHeader(sourceFileName, destinationFile, applicationId);

            //3. get file not found exception.
			socket.setSoTimeout(ftpTO);
			checkAuthorization();
			// A false value raises FileNotFoundException, so true here means the source file
			// exists on the server.
			boolean fileNotFound = input.readBoolean();
			if (!fileNotFound) {
				throw new FileNotFoundException(ErrorMsgManager.getLocalizedString(JeusMessage_Server._284, sourceFileName));
			}

            //4. get needToDownlod
			boolean needToDownlod = input.readBoolean();
			// The server compared the lastModified value sent in the header; when no download is
			// needed the current file is left untouched.
			if (!needToDownlod) {
				if (logger.isLoggable(JeusMessage_Server._285_LEVEL)) {
					logger.log(JeusMessage_Server._285_LEVEL, JeusMessage_Server._285, destinationFileName);
				}
				return false;
			}

            //5. last modifiedTime of source file.
			long lastModifiedTimeOfSource = input.readLong();

			// On the same machine the server sends one more flag and no content, so the method
			// returns after logging.
			if (isSameMachine) {
				boolean isSamePath = input.readBoolean();
				if (isSamePath) {
					if (logger.isLoggable(JeusMessage_Server._286_LEVEL)) {
						logger.log(JeusMessage_Server._286_LEVEL, JeusMessage_Server._286, sourceFileName);
					}
				} else {
					if (logger.isLoggable(JeusMessage_Server._279_LEVEL)) {
						logger.log(JeusMessage_Server._279_LEVEL, JeusMessage_Server._279, sourceFileName, destinationFileName);
					}
                }
				return false;
			}

            //6. receive file
			//Read File
			if (backupOldFile) {
				// Backing up must happen before FileOutputStream opens the destination, because
				// opening it truncates the old content.
				backupOldFile(destinationFile);
			}

            // From here until fout is nulled, a failure leaves a partial file that the catch block
            // deletes.
            fout = new FileOutputStream(destinationFile);
			int fileSize = input.readInt();
			byte[] buffer;
            // For files smaller than one chunk, the first read length equals the file size.
            if (fileBufferSize < fileSize) {
				buffer = new byte[fileBufferSize];
            } else {
				buffer = new byte[fileSize];
            }

			// Example with fileSize 600000: reads of 262144, 262144, then left is clamped to
			// 75712. A size of 0 skips the loop and leaves an empty file.
			int left = buffer.length;
			int done = 0;
			int read = 0;

            while (done < fileSize) {
                buffer = new byte[fileBufferSize];
                if (left > fileSize - done) {
					left = fileSize - done;
                }

				// A short count from readn means the stream ended before the announced size
				// arrived.
				if ((read = NetUtil.readn(input, buffer, 0, left)) < left) {
					throw new IOException("unexpected EOF for the file [" + destinationFileName + "]");
                }

				done += read;
				fout.write(buffer, 0, read);
            }

			socket.setSoTimeout(0);

			// Closing and nulling fout here keeps the catch block from deleting a finished file
			// and the finally block from closing it twice.
			fout.close();
			fout = null;
			// Copies the source's timestamp so the lastModified in the next request's header
			// matches the server's copy.
			destinationFile.setLastModified(lastModifiedTimeOfSource);

			if (logger.isLoggable(JeusMessage_Server._287_LEVEL)) {
				logger.log(JeusMessage_Server._287_LEVEL, JeusMessage_Server._287, destinationFileName);
			}

			return true;
		} catch (Exception ex) {
			if (exceptionLog && logger.isLoggable(JeusMessage_Server._288_LEVEL)) {
				logger.log(JeusMessage_Server._288_LEVEL, JeusMessage_Server._288, ex);
			}
			close();

			// Deletes only when fout is still open, i.e. the failure happened after the
			// destination was truncated and before it was fully written.
			if (destinationFile != null && fout != null) {
				destinationFile.delete();
			}

			if (ex instanceof IOException) {
				throw (IOException) ex;
			} else {
				throw new IOException(ex);
			}

		} finally {

			try {
				if (fout != null) {
					fout.close();
                }
			} catch (IOException ignored) {
			}

			try {
				if (fileLock != null && fileLock.isValid()) {
					fileLock.release();
                }
			} catch (IOException ignored) {
			}

			try {
				if (lockFileChannel != null && lockFileChannel.isOpen()) {
					lockFileChannel.close();
                }
			} catch (IOException ignored) {
			}

			// The lock file is kept by default; only callers passing deleteLock remove it.
			if (deleteLock && lockFile != null) {
				lockFile.delete();
			}

			// Every exit path, including the early false returns above, uses up one boot-time
			// reference.
			if (isBootDeploy && referenceCount.decrementAndGet() == 0) {
				disconnect();
			}

			operationLock.unlock();
		}
	}

	/**
	 * Same lock and handshake flow as receiveFile, but the destination is a directory. After the
	 * shared flags it reads a file count, then for each entry a size int, a name and the content
	 * bytes. The old directory is always backed up, and the header also carries libraryVersion.
	 */
	public boolean receiveLibrary(String sourceFileName, String destinationFileName, String libraryId, String libraryVersion) throws IOException {
		operationLock.lock();

		File destinationFile = null;
		File lockFile = null;

		FileLock fileLock = null;
		FileChannel lockFileChannel = null;

		FileOutputStream fout = null;

		try {
			if (logger.isLoggable(JeusMessage_Server._283_LEVEL)) {
				logger.log(JeusMessage_Server._283_LEVEL, JeusMessage_Server._283, destinationFileName, sourceFileName);
            }

			if (JeusEnvironment.isServerContext()) {
				destinationFileName = ServerUtil.getDasDependentPath(destinationFileName);
            }

			if (isSameMachine && JeusEnvironment.isServerContext()) {
				sourceFileName = ServerUtil.getDasDependentPath(sourceFileName);
                if (sourceFileName.equals(destinationFileName)) {
					if (logger.isLoggable(JeusMessage_Server._216_LEVEL)) {
						logger.log(JeusMessage_Server._216_LEVEL, JeusMessage_Server._216);
                    }
				} else {
					FileUtils.copyWithLastModified(sourceFileName, destinationFileName);
				}
				return false;
			}

			// Unlike receiveFile, parent directories are created before connecting.
			destinationFile = new File(destinationFileName);
			if (!destinationFile.exists()) {
				destinationFile.getParentFile().mkdirs();
			}

			checkConnection();

			lockFile = new File(destinationFile.getAbsolutePath() + ".lck");
			RandomAccessFile randomAccessFile = new RandomAccessFile(lockFile, "rw");
			lockFileChannel = randomAccessFile.getChannel();

			try {
				fileLock = lockFileChannel.tryLock();
				// Lock이 설정되어 있다면 첫 loop이후 재시도
				while (fileLock == null) {
					fileLock = lockFileChannel.tryLock();
					if (fileLock != null) {
						if (logger.isLoggable(JeusMessage_Server._316_LEVEL)) {
							logger.log(JeusMessage_Server._316_LEVEL, JeusMessage_Server._316, destinationFileName);
						}
						fileLock.release();
						return false;
					}
					Thread.sleep(500);
				}
            } catch (OverlappingFileLockException e){
                // the lock is already held within this JVM
                if (logger.isLoggable(JeusMessage_File._50_LEVEL)) {
                    logger.log(JeusMessage_File._50_LEVEL, JeusMessage_File._50, lockFile, e);
                }
                return false;
            } catch (IOException e) {
				if (e.getMessage() != null && e.getMessage().contains("errno:13")) {
					while (fileLock == null) {
						try {
							fileLock = lockFileChannel.tryLock();
							if (fileLock != null) {
								break;
							}
						} catch (IOException e1) {
							Thread.sleep(200);
                        } catch (OverlappingFileLockException e1) {
							return false;
                        }
                    }
                } else {
                    throw e;
				}
			}

			// The library opcode makes the header end with libraryVersion after libraryId.
			output.writeInt(FileTransferOPcode.LIBRARY_DOWNLOAD.getOpCode());
			writeRFTPHeader(sourceFileName, destinationFile, libraryId, libraryVersion);

			socket.setSoTimeout(ftpTO);
			checkAuthorization();
			boolean fileNotFound = input.readBoolean();
			if (!fileNotFound) {
				throw new FileNotFoundException(ErrorMsgManager.getLocalizedString(JeusMessage_Server._284, sourceFileName));
            }
			boolean needToDownload = input.readBoolean();
            if (!needToDownload) {
				if (logger.isLoggable(JeusMessage_Server._285_LEVEL)) {
					logger.log(JeusMessage_Server._285_LEVEL, JeusMessage_Server._285, destinationFileName);
                }
				return false;
			}

			long lastModifiedTimeOfSource = input.readLong();

			if (isSameMachine) {
				boolean samePath = input.readBoolean();
				if (samePath) {
					if (logger.isLoggable(JeusMessage_Server._286_LEVEL)) {
						logger.log(JeusMessage_Server._286_LEVEL, JeusMessage_Server._286, sourceFileName);
                    }
				} else {
					if (logger.isLoggable(JeusMessage_Server._279_LEVEL)) {
						logger.log(JeusMessage_Server._279_LEVEL, JeusMessage_Server._279, sourceFileName, destinationFileName);
					}
				}
				return false;
			}

			backupOldFile(destinationFile);

			// The entry count arrives only after the backup, so the backup runs even when the
			// library turns out to be empty.
			int fileCount = input.readInt();

			if (!destinationFile.exists()) {
				destinationFile.mkdirs();
			}

			// Entries arrive back to back on the stream, so each one must be fully read before the
			// next size int can be parsed.
			for (int i = 0; i < fileCount; i++) {
				// Per-entry frame order: size first, then name, then exactly size bytes.
				int fileSize = input.readInt();
				String fileName = input.readUTF();

				byte[] buffer;
                if (fileBufferSize < fileSize) {
					buffer = new byte[fileBufferSize];
                } else {
					buffer = new byte[fileSize];
                }

                // close the stream of the previous file before opening the next one
                if (fout != null) {
                    fout.close();
                }
                // Names from the server are resolved under the destination directory; a name that
                // escapes it aborts the whole library download.
                fout = new FileOutputStream(resolveInDirectory(destinationFile, fileName));
				int left = buffer.length;
				int done = 0;
				int read = 0;

                while (done < fileSize) {
                    buffer = new byte[fileBufferSize];
                    if (left > fileSize - done) {
						left = fileSize - done;
                    }

					if ((read = NetUtil.readn(input, buffer, 0, left)) < left) {
						throw new IOException("unexpected EOF for the file [" + destinationFileName + "]");
                    }

					done += read;
					fout.write(buffer, 0, read);
                }
			}

			socket.setSoTimeout(0);

			fout.close();
			fout = null;
			// Stamps the directory with the source's time for the next needToDownload comparison.
			destinationFile.setLastModified(lastModifiedTimeOfSource);

			if (logger.isLoggable(JeusMessage_Server._287_LEVEL)) {
				logger.log(JeusMessage_Server._287_LEVEL, JeusMessage_Server._287, destinationFileName);
            }

			return true;
		} catch (Exception ex) {
			if (logger.isLoggable(JeusMessage_Server._288_LEVEL)) {
				logger.log(JeusMessage_Server._288_LEVEL, JeusMessage_Server._288, ex);
            }
			close();

			if (destinationFile != null) {
				destinationFile.delete();
            }

			if (ex instanceof IOException) {
				throw (IOException) ex;
            } else {
				throw new IOException(ex);
            }

        } finally {
			try {
				if (fout != null) {
					fout.close();
                }
			} catch (IOException ignored) {
			}

			try {
				if (fileLock != null && fileLock.isValid()) {
					fileLock.release();
                }
			} catch (IOException ignored) {
			}

			try {
				if (lockFileChannel != null && lockFileChannel.isOpen()) {
					lockFileChannel.close();
                }
			} catch (IOException ignored) {
			}

			if (isBootDeploy && referenceCount.decrementAndGet() == 0) {
				disconnect();
			}

			operationLock.unlock();
		}
	}

	/**
	 * Download the files from a remote machine. This method takes a list of strings as parameters.
	 * The lengths of 'sourceFileNames' and 'destinationFileNames' should be equal.
	 *
	 * @param sourceFileNames     list of file names to send
	 * @param destinationFileNames    list of file names to receive
	 * @throws IOException  If an I/O error has occurred.
	 */
	public void receiveFile(List<String> sourceFileNames, List<String> destinationFileNames) throws IOException {
        // Each failure, including an index past the end of a shorter destination list, is
        // swallowed and the loop moves on. The caller cannot tell which files arrived, and each
        // failed call has already closed the link, so the next one reconnects.
        for (int i = 0; i < sourceFileNames.size(); ++i) {
            try {
                receiveFile(sourceFileNames.get(i), destinationFileNames.get(i));
            } catch (Exception ignored) {
            }
        }
    }

	private void writeRFTPHeader(String sourceFileName, File destinationFile, String applicationId) throws IOException {
		writeRFTPHeader(sourceFileName, destinationFile, applicationId, null);
	}

	/**
	 * Field order: source name, absolute destination path, destination lastModified,
	 * isSameMachine, application id, then the version only when one is given. The server therefore
	 * tells the variants apart by opcode, not by any flag in this header.
	 */
	private void writeRFTPHeader(String sourceFileName, File destinationFile, String applicationId, String libraryVersion) throws IOException {
		output.writeUTF(sourceFileName);
		output.writeUTF(destinationFile.getAbsolutePath());

        // 0 stands for "no local copy", which is sent when the destination does not exist yet.
        long lastModifiedTime = 0;
        if (destinationFile.exists()) {
            lastModifiedTime = destinationFile.lastModified();
        }
		output.writeLong(lastModifiedTime);
		output.writeBoolean(isSameMachine);
        output.writeUTF(applicationId);

		if (libraryVersion != null)
			output.writeUTF(libraryVersion);

        output.flush();
	}

	/**
	 * Keeps a server-supplied name inside the target directory by comparing canonical paths.
	 */
	private static File resolveInDirectory(File directory, String fileName) throws IOException {
		File target = new File(directory, fileName);
		String directoryPath = directory.getCanonicalPath();
		if (!directoryPath.endsWith(File.separator)) {
			directoryPath = directoryPath + File.separator;
		}
		// With directory /data/lib, the name "../x.jar" becomes /data/x.jar and is rejected. The
		// appended separator stops /data/lib2/x.jar from matching. An empty name resolves to the
		// directory itself, lacks the trailing separator, and is also rejected.
		if (!target.getCanonicalPath().startsWith(directoryPath)) {
			throw new IOException("invalid file name [" + fileName + "] for the directory [" + directory + "]");
		}
		return target;
	}

	private void backupOldFile(File destinationFile) throws IOException {
		try {
			// backup file
			FileRotator.FileRotatorBuilder builder = new FileRotator.FileRotatorBuilder();
			// The rotator is built for the destination's own path, rotates into the same parent
			// directory, and runs once with the current time.
			FileRotator fileRotator = builder.fileName(destinationFile.getAbsolutePath())
					.rotationDir(destinationFile.getParent())
					.rotationType(FileRotator.FileRotationType.HOUR)
					.isLogFile(true).build();
            fileRotator.generate(Calendar.getInstance());
		} catch (Throwable ex) {
			// Any Throwable becomes an IOException naming the file; the original cause is not
			// chained.
			throw new IOException(JeusMessageBundles.getMessage(JeusMessage_Server._289, destinationFile.getName()));
		}
	}

	/**
	 * Sends the DISCONNECT opcode, and close runs even if that write throws.
	 */
	public void disconnect() throws IOException {
		try {
			output.writeInt(FileTransferOPcode.DISCONNECT.getOpCode());
		} finally {
			close();
		}
	}

	/**
	 * Synchronized on the instance rather than on operationLock, so it can run from catch blocks
	 * that already hold operationLock. Input and output are shut down separately, and errors from
	 * either are ignored.
	 */
	private synchronized void close() {
		if (socket != null) {
			try {
				socket.shutdownInput();
			} catch (Exception ignored) {
			}
			try {
				socket.shutdownOutput();
			} catch (Exception ignored) {
			}
			IOUtil.closeSilently(socket);
		}
		isConnected.set(false);
        // Pool instances are never stored in ftpClientMap, so only regular instances remove their
        // host entry.
        if(!isBootDeploy){
		ftpClientMap.remove(hostInfo);
        }
	}
}
