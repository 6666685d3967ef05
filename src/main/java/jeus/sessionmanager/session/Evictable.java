/*
 * Contract for objects that carry creation, access and inactivity times, can be cleared, and move
 * those times through a binary stream.
 */
package jeus.sessionmanager.session;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public interface Evictable {
    void initialize(long creationTime, long lastAccessedTime,
                    long thisAccessedTime, int secondsInterval);

    void destroy();

    long getCreationTime();

    long getLastAccessedTime();

    void setLastAccessedTime(long lastAccessedTime);

    long getThisAccessedTime();

    void setThisAccessedTime(long thisAccessedTime);

    int getMaxInactiveInterval();

    void setMaxInactiveInterval(int secondsInterval);

    /**
     * Returns the bytes consumed, reading fields in the order writeSessionTimes writes them.
     */
    int readSessionTimes(DataInputStream dataInputStream) throws Exception;

    void writeSessionTimes(DataOutputStream dataOutputStream) throws Exception;
}
