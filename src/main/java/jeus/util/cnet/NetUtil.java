package jeus.util.cnet;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads and writes numbers in byte arrays in network (big-endian) order, as the packet headers of the
 * session and transaction protocols are laid out.
 */
public class NetUtil {
    public static short readShort(byte[] b, int off) {
        // Bytes are signed, so each is masked to 0..255 before shifting. For example, 0x12, 0x34
        // gives 0x1234.
        return (short) (((b[off] & 0xff) << 8) | (b[off + 1] & 0xff));
    }

    public static int readInt(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16)
                | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    public static long readLong(byte[] b, int off) {
        // The low half is masked to 32 bits, so a negative int does not sign-extend over the high
        // half.
        return ((long) readInt(b, off) << 32) | (readInt(b, off + 4) & 0xffffffffL);
    }

    public static void writeShort(byte[] b, int off, int v) {
        // Only the low 16 bits of v are written.
        b[off] = (byte) (v >>> 8);
        b[off + 1] = (byte) v;
    }

    public static void writeInt(byte[] b, int off, int v) {
        writeInt(b, off, v, true);
    }

    /**
     * @param bigEndian true for network order (most significant byte first), false for the reverse
     */
    public static void writeInt(byte[] b, int off, int v, boolean bigEndian) {
        for (int i = 0; i < 4; i++) {
            // For 0x01020304, big-endian writes 01 02 03 04 (shift 24, 16, 8, 0) and little-endian
            // writes 04 03 02 01.
            int shift = bigEndian ? 24 - 8 * i : 8 * i;
            b[off + i] = (byte) (v >>> shift);
        }
    }

    public static void writeLong(byte[] b, int off, long v) {
        writeInt(b, off, (int) (v >>> 32));
        writeInt(b, off + 4, (int) v);
    }

    /**
     * Reads until len bytes have come or the stream ends, and returns how many were read.
     */
    public static int readn(DataInputStream in, byte[] b, int off, int len) throws IOException {
        int total = 0;
        while (total < len) {
            // A read may return fewer bytes than asked. Less than len comes back only when the
            // stream ends; len 0 returns 0.
            int n = in.read(b, off + total, len - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    /**
     * Dotted text of a 4-byte IPv4 address, or the colon-separated text of a 16-byte IPv6 address.
     */
    public static String getIPAddrString(byte[] addr) {
        StringBuilder sb = new StringBuilder();
        if (addr.length == 4) {
            for (int i = 0; i < 4; i++) {
                if (i > 0) sb.append('.');
                sb.append(addr[i] & 0xff);
            }
        } else {
            // Any length other than 4 is read as 2-byte hex groups, without leading zeros and
            // without shortening zero runs to "::". 16 bytes give 8 groups.
            for (int i = 0; i < addr.length; i += 2) {
                if (i > 0) sb.append(':');
                sb.append(Integer.toHexString(((addr[i] & 0xff) << 8) | (addr[i + 1] & 0xff)));
            }
        }
        return sb.toString();
    }
}
