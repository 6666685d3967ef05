/*
 * Method attribute table whose default access timeout is Long.MAX_VALUE milliseconds.
 */
package jeus.ejb.metadata;

import java.util.concurrent.TimeUnit;

public class AccessTimeoutTable extends MethodAttrTable<AccessTimeoutHolder> {
    public AccessTimeoutTable() {
        super(new AccessTimeoutHolder(Long.MAX_VALUE, TimeUnit.MILLISECONDS));
    }
}
