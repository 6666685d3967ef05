package jeus.util.net;

/**
 * Mutable holder of a native descriptor number, shared between a pipe socket and its streams so that
 * a close seen by one is seen by the others. -1 marks a descriptor that is not open.
 */
public class JeusFileDescriptor {
    /**
     * Volatile, so a descriptor set to -1 by one thread is seen by reads on other threads without
     * locking.
     */
    private volatile int fd;

    public JeusFileDescriptor(int fd) {
        this.fd = fd;
    }

    public int getFileDescriptor() {
        return fd;
    }

    public void setFileDescriptor(int fd) {
        this.fd = fd;
    }

    @Override
    public String toString() {
        return "fd=" + fd;
    }
}
