package jeus.util.net;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes to a pipe socket through the native library. The descriptor number is fixed when the stream
 * is made.
 */
public class PipeOutputStream extends OutputStream {
    /**
     * Unlike PipeInputStream, this stream does not re-read the descriptor, so a close or reconnect
     * on the socket is not seen here.
     */
    private final int fileDescriptor;

    static {
        // Reading the flag initializes JeusNetUtil, which loads the native library.
        boolean supported = JeusNetUtil.pipeSupported;
    }

    /**
     * Returns the number of bytes written, or a negative value on error.
     */
    private native int pipeWrite(int fileDescriptor, byte[] b, int off, int len) throws IOException;

    public PipeOutputStream(int fileDescriptor) {
        this.fileDescriptor = fileDescriptor;
    }

    @Override
    public void write(int b) throws IOException {
        // The cast keeps only the low 8 bits of b, as OutputStream.write(int) specifies.
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // The native write may accept fewer bytes than asked, so the loop continues until all len
        // bytes are written.
        while (len > 0) {
            int n = pipeWrite(fileDescriptor, b, off, len);
            if (n < 0) {
                throw new IOException("write to pipe failed: fd=" + fileDescriptor);
            }
            off += n;
            len -= n;
        }
    }
}
