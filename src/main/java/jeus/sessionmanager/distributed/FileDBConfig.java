package jeus.sessionmanager.distributed;

public interface FileDBConfig {
    String getFilePath();

    float getFilePackingRate();

    int getFileMinHole();

    /**
     * for passivation check interval
     *
     * @return passivation timeout
     */
    long getPassivationTimeout();

    void setPassivationTimeout(long passivationTimeout);

    /**
     * return if FileDB file is used
     * @return true if the file used.
     */
    boolean useFile();
}
