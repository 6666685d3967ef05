/*
 * Holds the shared constants of the class-transfer exchange: request and reply opcodes, header
 * size, buffer size and the identifiers used with them.
 */
package jeus.util.cnet.classftp;

public interface ClassFTPProtocol {
	// Class FTP protocol constants
	public final static int OP_REQ = 0x04230001;
	public final static int OP_RES_OK = 0x04230101;
	public final static int OP_RES_NOK = 0x04230201;
	/**
	 * Two ints, the opcode and the length that follows it.
	 */
	public final static int HEADER_LENGTH = 4 + 4;
	public final static int FTPBufferSize = 8 * 1024;

	public final static int ResetBufferOpcode = 0;
	public final static int FillBufferOpcode = 1;

	public final static int ResetBufferRequestLength = 2;
	public final static int FillBufferRequestLength = 3;

	public final static int ResetBufferRequest = 4;
	public final static int FillBufferRequest = 5;

	// virtual slot id for class loading through ClassFTP
	public static final String VIRTUAL_ID = "ClassFTP";
}
