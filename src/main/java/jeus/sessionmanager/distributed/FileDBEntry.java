package jeus.sessionmanager.distributed;

/**
 * Index record for one session stored in a FileDB file. key and length are fixed; startAdd changes
 * when it is stored or packed.
 */
public final class FileDBEntry {
    public final String key;
    public long startAdd;  // file pointer
    public final long length;  // the size of a session
    private long maxInactiveInterval = -1;    // for expire check
    private long lastAccessedTime = -1; //for recovery and expire check

    /**
     * @param key  session key
     * @param add  file pointer
     * @param len  the size of a session
     */
    public FileDBEntry(String key, long add, long len) {
        this.key = key;
        startAdd = add;
        length = len;
    }

    /**
     * set timeout for expire check
     *
     * @param timeout timeout
     */
    public void setTimeout(long timeout) {
        maxInactiveInterval = timeout;
    }

    /**
     * get the timeout (in seconds)for informing session expired
     *
     * @return session interval
     */
    public long getTimeout() {
        return maxInactiveInterval;
    }

    public void setLastAccessedTime(long time) {
        lastAccessedTime = time;
    }

    public long getLastAccessedTime() {
        return lastAccessedTime;
    }

    /**
     * check if it is a valid session or not
     *
     * @return valid or not
     */
    public boolean isValid() {
        if (lastAccessedTime > 0 && maxInactiveInterval > 0) {
            long currentTime = System.currentTimeMillis();
            //this interval is millisec
            long thisInterval = currentTime - lastAccessedTime;
            if (thisInterval > maxInactiveInterval * 1000) {
                return false;
            }
        }
        return true;
    }
}
