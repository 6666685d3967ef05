/*
 * Encodes and decodes session manager messages: a 16-byte header holding a fixed magic value, an
 * opcode, a sequence number and the lengths of three optional sections, followed by the name, key
 * and value bytes in that order. The makePacket factories and setters fill the sections and keep
 * the header lengths in step. getByteBufferSessionMsg copies header and sections into a buffer
 * from the SocketStream for one of three send styles, and receive does the reverse, checking the
 * magic value and each length against the bytes present. The value section can also hold a record
 * count followed by packed entry records, appended by dumpEntry and read back by getEntryList.
 */
package jeus.sessionmanager.central.network;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Vector;

import jeus.net.ReplyListener;
import jeus.net.SocketStream;
import jeus.sessionmanager.central.Entry;
import jeus.util.ErrorMsgManager;
import jeus.util.cnet.NetUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session0;
import jeus.util.message.JeusMessage_Session2;

public final class Packet implements SMCode {

    private static final JeusLogger logger = JeusLogger.getLogger("jeus.session");

	/**
	 * 2 magic + 2 opcode + 4 sequence number + 2 name length + 2 key length + 4 value length = 16
	 * bytes, matching the offsets below.
	 */
	private static final int HEADER_SIZE  = 2+2+4 + 2+2+4;
	private static final int MAGIC_NUMBER  = 0x04B4;


	//------------------------------------------
	// SessionManagerMessage 	
	//------------------------------------------
	private static final int MAGIC_OFFSET    = 0;
	private static final int OPCODE_OFFSET 	 = 2;
	private static final int SEQNO_OFFSET    = 4; 
	private static final int NAMELEN_OFFSET  = 8;
	private static final int KEYLEN_OFFSET   = 10;
	private static final int VALUELEN_OFFSET = 12;
	//------------------------------------------

	private byte[] header = new byte[HEADER_SIZE]; //buffer 
	private byte[] smName = null;
	private byte[] key   = null;
	private byte[] value = null;
	/**
	 * Number of value bytes actually in use; it can be smaller than value.length when dumpEntry
	 * fills a preallocated buffer.
	 */
	private int valueLength = 0;

	/**
	 * Every packet starts with the magic value already written, which receive checks.
	 */
	public Packet() {
		NetUtil.writeShort(header, MAGIC_OFFSET, MAGIC_NUMBER);
	}

	public Packet(int opcode) {
		this();
		setOpcode(opcode);
	}

	public static Packet makePacket(int opcode, int seqno, String name, Object key, byte[] value) {
		Packet packet = new Packet(opcode);
		packet.setSequenceNumber(seqno);
		packet.setName(name);
		packet.setKey(key);
		packet.setValue(value);
		return packet;
	}

	public static Packet makePacket(int opcode, int seqno, String name, Object key, byte[] value, int length) {
		Packet packet = new Packet(opcode);
		packet.setSequenceNumber(seqno);
		packet.setName(name);
		packet.setKey(key);
		packet.setValue(value, length);
		return packet;
	}

	/**
	 * Carries a single int as a 4-byte value.
	 */
	public static Packet makePacket(int opcode, int seqno, String name, int value) {
		Packet packet = new Packet(opcode);
		packet.setSequenceNumber(seqno);
		packet.setName(name);
		byte[] bvalue = new byte[4];
		NetUtil.writeInt(bvalue, 0, value);
		packet.setValue(bvalue);
		return packet;
	}

	public void setOpcode(int opcode) {
		NetUtil.writeShort(header, OPCODE_OFFSET, opcode);
	}

	private void setSequenceNumber(int seqno) {
		NetUtil.writeInt(header, SEQNO_OFFSET, seqno);
	}

	/**
	 * The name is turned into bytes with the platform default charset, and the byte count, not the
	 * character count, goes in the header.
	 */
	private void setName(String name) {
		if (name != null) { 
			smName = name.getBytes(); 
			NetUtil.writeShort(header, NAMELEN_OFFSET, smName.length); 
		}
		else { 
			smName = null; 
			NetUtil.writeShort(header, NAMELEN_OFFSET, 0); 
		}
	}

	/**
	 * The key must be a String; an empty string yields a zero-length array and a key length of 0.
	 */
	public void setKey(Object k) {
		if (k != null) { 
			key = ((String)k).getBytes(); 
			NetUtil.writeShort(header, KEYLEN_OFFSET, key.length); 
		}
		else { 
			key = null; 
			NetUtil.writeShort(header, KEYLEN_OFFSET, 0); 
		}
	}

	/**
	 * A null or empty buffer clears the value so no value bytes are sent.
	 */
	public void setValue(byte[] buf) {
		if (buf == null || buf.length == 0) { 
			NetUtil.writeInt(header, VALUELEN_OFFSET, 0); 
			value = null; 
			valueLength = 0;
		} else { 
			NetUtil.writeInt(header, VALUELEN_OFFSET, buf.length); 
			value = buf; 
			valueLength = buf.length;
		}
	}

	/**
	 * Only the first len bytes count as used, so a larger buffer can be filled later or sent in
	 * part.
	 */
	public void setValue(byte[] buf, int len) {
		NetUtil.writeInt(header, VALUELEN_OFFSET, len);
		valueLength = len;
		value = buf; 
	}

	public void setValue(int val) {
		value = new byte[4];
		NetUtil.writeInt(value, 0, val);
		valueLength = 4;
		NetUtil.writeInt(header, VALUELEN_OFFSET, 4);
	}

	private void setValueLength(int size) {
		NetUtil.writeInt(header, VALUELEN_OFFSET, size); 
		valueLength = size;
	}

	public boolean isShutdownMessage() {
		int c = getOpcode();
		return (c == SMCode.SHUTDOWN_REQUEST || c == SMCode.SHUTDOWN_REPLY);
	}

	public boolean hasMoreBackupData() {
		return (getOpcode() == SMCode.BACKUP_DATA_MORE);
	}

	public boolean hasMoreBackupDataDB() {
		return (getOpcode() == SMCode.BACKUP_DATA_DB_MORE);
	}

	private short getMagic() {
		return NetUtil.readShort(header, MAGIC_OFFSET);
	}

	public short getOpcode() {
		return NetUtil.readShort(header, OPCODE_OFFSET);
	}

	public int getSequenceNumber() {
		return NetUtil.readInt(header, SEQNO_OFFSET);
	}

	private short getNameLength() {
		return NetUtil.readShort(header, NAMELEN_OFFSET);
	}

	private short getKeyLength() {
		return NetUtil.readShort(header, KEYLEN_OFFSET);
	}

	private int getValueLength() {
		return NetUtil.readInt(header, VALUELEN_OFFSET);
	}

	public String getName() {
		if (smName == null) return null;
		else return new String(smName);
	}

	public Object getKey() {
		if (key == null) return null;
		else return new String(key);
	}

	public byte[] getValue() {
		return value;
	}

	/**
	 * Appends one record at valueLength: 8-byte access time, 4-byte key length, key bytes, 4-byte
	 * contents length, then contents. Example: a 3-byte key and 10 bytes of contents need 29
	 * bytes; with 100 bytes used in a 128-byte buffer, 129 exceeds 128, so false is returned and
	 * nothing is written, telling the caller the packet is full. The value buffer must already
	 * exist.
	 */
	public boolean dumpEntry(Entry entry) {
		long   atime = entry.lastAccessTime;
		byte[] tkey = ((String)entry.key).getBytes();
		byte[] cont = entry.contents;
		int contlen;

		if(cont == null) contlen = 0;
		else             contlen = cont.length;

		if(tkey == null) return true;

		int total = tkey.length + contlen;
		// add 16 byte:
		// 8:accessTime
		// 4:keyLength
		// 4:contentsLength
		total += 16;

		if(total+valueLength > value.length) return false;

		NetUtil.writeLong(value, valueLength, atime); valueLength += 8;
		NetUtil.writeInt(value, valueLength, tkey.length);     valueLength += 4;
		System.arraycopy(tkey, 0, value, valueLength, tkey.length); valueLength += tkey.length;

		if(cont != null) {
			NetUtil.writeInt(value, valueLength, contlen);           valueLength += 4;
			System.arraycopy(cont, 0, value, valueLength, contlen);  valueLength += contlen;
		} else {
			NetUtil.writeInt(value, valueLength, 0);           valueLength += 4;
		}

		// The header value length tracks the used bytes so that a send includes the new record.
		NetUtil.writeInt(header, VALUELEN_OFFSET, valueLength);
		return true;
	}

	/**
	 * Reads the count in the first 4 bytes, then that many records in dumpEntry's layout. Parsing
	 * stops at the first record whose time, key length, key or contents would run past the buffer,
	 * returning the entries already read. A contents length of 0 or less gives an entry with null
	 * contents.
	 */
	public Vector getEntryList() {

		if(value == null || value.length < 4) return new Vector();

		int size = NetUtil.readInt(value, 0);
		int bufcnt = 4;
		if(size <= 0) return new Vector();

		// Each record takes at least 16 bytes, so capacity is bounded by what the buffer could
		// hold rather than by a possibly large count.
		Vector list = new Vector(Math.min(size, (value.length - 4) / 16));
		for(int i=0;i<size;i++) {
			if(value.length - bufcnt < 12) break;
			long accessTime = NetUtil.readLong(value, bufcnt); bufcnt+=8;
			int keylen = NetUtil.readInt(value, bufcnt);       bufcnt+=4; 
			// The key must leave room for the 4-byte contents length after it.
			if(keylen < 0 || keylen > value.length - bufcnt - 4) break;
			byte[] keyByte = new byte[keylen];        
			System.arraycopy(value, bufcnt, keyByte, 0, keylen); bufcnt+=keylen;
			int contlen = NetUtil.readInt(value, bufcnt);      bufcnt+=4; 
			byte[] cont = null;

			if(contlen > value.length - bufcnt) break;

			if(contlen > 0) { 
				cont = new byte[contlen];
				System.arraycopy(value, bufcnt, cont, 0, contlen); bufcnt+=contlen;
			}

			Entry entry = new Entry(new String(keyByte), cont, accessTime);
			list.add(entry);
		}
		return list;
	}

	/**
	 * Both int helpers throw IOException when there is no value or fewer than 4 bytes remain at
	 * off.
	 */
	private void writeValueInt(int off, int val) throws IOException{
		if(value == null) {
			throw new IOException("<packet> The value is null.");
		}
		if(value.length < off + 4) {
			throw new IOException("There are not enough bytes for the value of <packet>.");
		}
		NetUtil.writeInt(value,off,val);
	}

	private int readValueInt(int off) throws IOException {
		if(value == null) {
			throw new IOException("<packet> The value is null.");
		}
		if(value.length < off + 4) {
			throw new IOException("There are not enough bytes for the value of <packet>.");
		}
		return NetUtil.readInt(value,off);
	}

	//== socket methods ==//
	public void send(SocketStream out) throws IOException {
		out.write(getByteBufferSessionMsg(out, SEND_REQUEST));
	}

	public void send(SocketStream out, ReplyListener reply) throws IOException {
		out.write(getByteBufferSessionMsg(out, SEND_REPLY_REQUEST), reply);
	}

	public void sendReply(SocketStream out) throws IOException {
		out.writeReply(getByteBufferSessionMsg(out, SEND_REPLY_RESPONSE), null);
	}

	/**
	 * These constants choose the SocketStream buffer getter and write call: a plain write, a write
	 * that waits for a reply, or a reply to a received request.
	 */
	private static final int SEND_REQUEST = 1;
	private static final int SEND_REPLY_REQUEST = 2;
	private static final int SEND_REPLY_RESPONSE = 3;

	/**
	 * Section sizes come from the header length fields, except the value, which uses valueLength;
	 * each is capped at its array length so no put reads past an array. Example: a 4-byte name,
	 * 10-byte key and 20-byte value give 16+4+10+20 = 50 bytes. The returned buffer is left
	 * positioned after the last byte put.
	 */
	private ByteBuffer getByteBufferSessionMsg(SocketStream out, int sendType) {
		int smNameSize = 0;
		int keySize = 0;
		int valueSize = 0;

		if (smName != null) {
			smNameSize = getNameLength();
			if (smNameSize > smName.length) {
				smNameSize = smName.length;
			}
		}

		if (key != null) {
			keySize = getKeyLength();

			// A key set from an empty string is non-null but has length 0; for outgoing requests
			// this is logged, and the packet is still sent.
			if ((sendType == SEND_REPLY_REQUEST || sendType == SEND_REQUEST) && keySize == 0) {
				if (logger.isLoggable(JeusMessage_Session0._1343_LEVEL)) {
					logger.log(JeusMessage_Session0._1343_LEVEL, "The requested session key is an empty string.");
				}
			}

			if (keySize > key.length) {
				keySize = key.length;
			}
		}

		if (value != null) {
			valueSize = valueLength;

			if (valueSize > value.length) {
				valueSize = value.length;
			}
		}

		int totalSize = HEADER_SIZE + smNameSize + keySize + valueSize;
		ByteBuffer buffer = null;
		switch (sendType) {
			case SEND_REQUEST:
				buffer = out.getByteBuffer(totalSize);
				break;
			case SEND_REPLY_REQUEST:
				buffer = out.getRequestByteBuffer(totalSize);
				break;
			case SEND_REPLY_RESPONSE:
				buffer = out.getReplyByteBuffer(totalSize);
				break;
			default:
				buffer = out.getByteBuffer(totalSize); 
		}

		buffer.put(header, 0, HEADER_SIZE);

		if (smNameSize > 0) {
			buffer.put(smName, 0, smNameSize);
		}

		if (keySize > 0) {
			buffer.put(key, 0, keySize);
		}

		if (valueSize > 0) {
			buffer.put(value, 0, valueSize);
		}

		return buffer;
	}

	/**
	 * Copies the header, rejects a wrong magic value, then takes name, key and value in order,
	 * each length checked against the bytes that remain. A section whose header length is zero or
	 * negative becomes null.
	 */
	public void receive(byte[] message) throws IOException {
		int offset = 0;
		if (message == null || message.length < HEADER_SIZE) {
			throw new IOException("There are not enough bytes for the header of <packet>.");
		}
		System.arraycopy(message, offset, header, 0, HEADER_SIZE);
		offset += HEADER_SIZE;

		short magic = getMagic();
		if (magic != MAGIC_NUMBER) {
			throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_Session2._22002, String.valueOf(magic)));
		}

		//--name
		short namelen = getNameLength();
		if (namelen > 0) {
			checkRemaining(message, offset, namelen);
			smName = new byte[namelen];
			System.arraycopy(message, offset, smName, 0, namelen);
			offset += namelen;
		} else {
			smName = null;
		}

		//--key
		short keylen = getKeyLength();
		if (keylen > 0) {
			checkRemaining(message, offset, keylen);
			key = new byte[keylen];
			System.arraycopy(message, offset, key, 0, keylen);
			offset += keylen;
		} else {
			key = null;
		}

		//--value
		int valuelen = getValueLength();
		if (valuelen > 0) {
			checkRemaining(message, offset, valuelen);
			value = new byte[valuelen];
			System.arraycopy(message, offset, value, 0, valuelen);
			offset += valuelen;
		} else {
			value = null;
		}
	}

	/**
	 * Throws when fewer than length bytes are left after offset.
	 */
	private static void checkRemaining(byte[] message, int offset, int length) throws IOException {
		if (length > message.length - offset) {
			throw new IOException("There are not enough bytes for the contents of <packet>.");
		}
	}

	/**
	 * Installs the buffer, writes a record count of 0 in its first 4 bytes and marks 4 bytes used,
	 * so dumpEntry appends records right after the count. A null or too short buffer skips the
	 * write, but the length is still set to 4.
	 */
	public void setEmptyValue(byte[] buffer) {
		setValue(buffer);
		try{
			writeValueInt(0,0);
		}
		catch(IOException ex){}
		setValueLength(4);
	}

	public void setEmptyValue() {
		try{
			writeValueInt(0,0);
		}catch(IOException ex){}
		setValueLength(4);
	}

	/**
	 * The first 4 bytes of the value, which getEntryList reads as the record count.
	 */
	public int getValueIndex() throws IOException {
		return readValueInt(0);
	}

	public void setValueIndex(int index) throws IOException {
		writeValueInt(0,index);
	}


}
