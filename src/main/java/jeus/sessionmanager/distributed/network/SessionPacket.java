/*
 * Holds the message sent between session servers: a header with magic, opcode, version, flag and
 * contents length, plus the session manager name, an error code and a byte array. Packets are
 * built through makeSessionPacket, travel as serialized objects, and are checked on arrival by
 * recv, which throws IOException for a wrong magic or a version other than 1. The header is a
 * private inner class, so its five fields are reached only through the packet's own accessors.
 */
package jeus.sessionmanager.distributed.network;

import java.io.IOException;
import java.io.Serializable;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Session3;
import jeus.sessionmanager.util.SessionByteArrayOutputStream;

public class SessionPacket implements Serializable, SCConstants {
    String sessionManagerName;
    /**
     * The header constructor presets MAGIC and version 1, so a fresh packet passes checkMagic and
     * checkVersion with no further setup.
     */
    private SessionPacketHeader header = new SessionPacketHeader();
    private int errorCode;
    /**
     * Its used length is kept separately in the header; the backup factory sets the two from
     * different sources, the stream's byte array and its count, so readers should go by
     * getContentsLength.
     */
    private byte[] contents;

    @SuppressWarnings("unused")
    private String sessionID;

    public SessionPacket() {
        super();
    }

    public static SessionPacket makeSessionPacket(int opcode, String sessionManagerName) {
        SessionPacket sessionPacket = new SessionPacket();
        sessionPacket.setOpcode(opcode);
        sessionPacket.setSessionManagerName(sessionManagerName);
        return sessionPacket;
    }

    /**
     * Builds a BACKUP_SESSION packet. resetContents runs first and zeroes flag and length, and
     * then the size argument is stored in the flag field and the stream's count in the length.
     */
    public static SessionPacket makeSessionPacket(String sessionManagerName, int size,
            SessionByteArrayOutputStream backupSbaos) {
        SessionPacket sessionPacket = new SessionPacket();
        sessionPacket.setSessionManagerName(sessionManagerName);
        sessionPacket.setOpcode(BACKUP_SESSION);
        sessionPacket.resetContents();
        sessionPacket.setFlag(size);
        sessionPacket.setContents(backupSbaos.getByteArray());
        sessionPacket.setContentsLength(backupSbaos.getCount());
        return sessionPacket;
    }

    public String getSessionManagerName() {
        return sessionManagerName;
    }

    public void setSessionManagerName(String sessionManagerName) {
        this.sessionManagerName = sessionManagerName;
    }

    public int getContentsLength() {
        return header.getContentsLength();
    }

    public void setContentsLength(int contentsLength) {
        header.setContentsLength(contentsLength);
    }

    /**
     * Clears only the payload fields; opcode, magic, version and name stay as they were.
     */
    public void resetContents() {
        contents = null;
        this.setContentsLength(0);
        this.setFlag(0);
    }

    public int getMagic() {
        return header.getMagic();
    }

    public void setMagic() {
        header.setMagic(MAGIC);
    }

    /**
     * The rejected magic appears in the message in hexadecimal.
     */
    public void checkMagic() throws IOException {
        int magic = getMagic();
        if (magic != MAGIC) {
            throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37037, Integer.toHexString(magic)));
        }
    }

    /**
     * Only version 1 is accepted, which is the value the header constructor sets.
     */
    public void checkVersion() throws IOException {
        int version = this.getVersion();
        if (version != 1) {
            throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37038, new String[] { String.valueOf(version), String.valueOf(1) }));
        }
    }

    public String getName() {
        return this.sessionManagerName;
    }

    /**
     * Ignores null and keeps the current name, while setSessionManagerName accepts null.
     */
    public void setName(String name) {
        if (name == null)
            return;

        this.sessionManagerName = name;
    }

    /**
     * Codes outside 0 to EMAX-1 get a generic text. Example: 2 gives "EBADDEST", while 7 or -1
     * give "unknown : 7" or "unknown : -1".
     */
    static String getErrorMessage(int no) {
        if (no < 0 || no >= EMAX)
            return "unknown : " + no;
        return ERRCODE[no];
    }

    public int getOpcode() {
        return header.getOpcode();
    }

    public void setOpcode(int opcode) {
        header.setOpcode(opcode);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int error) {
        this.errorCode = error;
    }

    public int getVersion() {
        return header.getVersion();
    }

    public void setVersion(int version) {
        header.setVersion(version);
    }

    public int getFlag() {
        return header.getFlag();
    }

    public void setFlag(int flag) {
        header.setFlag(flag);
    }

    public byte[] getContents() {
        return contents;
    }

    public void setContents(byte[] contents) {
        this.contents = contents;
    }

    /**
     * The cast throws ClassCastException for any other object type; the magic is checked before
     * the version.
     */
    public static SessionPacket recv(Object message) throws Exception {
        SessionPacket sessionPacket = (SessionPacket)message;
        sessionPacket.checkMagic();
        sessionPacket.checkVersion();
        return sessionPacket;
    }

    /**
     * As a non-static inner class it holds a reference to its packet, which is written along with
     * it when serialized.
     */
    private class SessionPacketHeader implements SCConstants, Serializable {
		private int magic;
        private int opcode;
        private int version;
        private int flag;
        private int contentsLength;

        private SessionPacketHeader () {
            setMagic(MAGIC);
            setVersion(1);
        }

        public int getMagic() {
            return magic;
        }

        public void setMagic(int magic) {
            this.magic = magic;
        }

        public int getOpcode() {
            return opcode;
        }

        public void setOpcode(int opcode) {
            this.opcode = opcode;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public int getContentsLength() {
            return contentsLength;
        }

        public void setContentsLength(int contentsLength) {
            this.contentsLength = contentsLength;
        }
    }
}
