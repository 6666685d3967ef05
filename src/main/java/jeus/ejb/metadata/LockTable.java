/*
 * A per-method lock attribute table whose fallback is a write lock with a Long.MAX_VALUE
 * millisecond timeout.
 */
package jeus.ejb.metadata;

import java.util.concurrent.TimeUnit;

import javax.ejb.LockType;

public class LockTable extends MethodAttrTable<LockAttr> {
	public LockTable() {
		super(new LockAttr(LockType.WRITE, Long.MAX_VALUE, TimeUnit.MILLISECONDS));
	}
}
