package jeus.server.filetransfer.operation;

/**
 * The operations of the file transfer protocol, each sent as an int before its header.
 */
public enum FileTransferOPcode {
	/**
	 * These ints are the wire values that FileTransferService compares against; renumbering breaks
	 * existing clients.
	 */
	PING(0),
	FILE_UPLOAD(1),
	FILE_DOWNLOAD(2),
	LIBRARY_DOWNLOAD(3),
	DISCONNECT(4);

	private final int opCode;

	FileTransferOPcode(int opCode) {
		this.opCode = opCode;
	}

	public int getOpCode() {
		return opCode;
	}
}
