/*
 * Caches entity contexts in hash buckets inherited from SessionManager, reached by key hash modulo
 * degree, with each bucket guarded by a shared lock slot. remove and exists walk one bucket's
 * chain under its lock and match contexts by isSame. rearrangeCache trims the cache once size
 * exceeds degree by emptying whole buckets from a cursor kept between calls, passivating each
 * context through the container with the shared EJB object before pooling it.
 */
package jeus.ejb.container;

import jeus.ejb.bean.context.EntityContextImpl;
import jeus.ejb.bean.objectbase.EJBEntityObjectImpl;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB4;

public class EntityCache extends SessionManager {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.container.cache");
	private EJBEntityObjectImpl ejbObj;
	private InstantRecycler beanPool;
	private EntityContainer con;

	public EntityCache(int degree, EJBEntityObjectImpl obj, InstantRecycler pool,
	EntityContainer con) {
		super(degree);
		this.ejbObj = obj;
		this.beanPool = pool;
		this.con = con;
	}

	public void setEJBObject(EJBEntityObjectImpl ejbObj) {
		this.ejbObj = ejbObj;
	}

	/**
	 * Unlinks the first matching context, lowers size by one and returns it; returns null when
	 * nothing matches.
	 */
	public EntityContextImpl remove(Object key) {
		if (logger.isLoggable(JeusMessage_EJB4._3152_LEVEL)) {
			logger.logp(JeusMessage_EJB4._3152_LEVEL, "EntityCache", "remove", JeusMessage_EJB4._3152, key);
		}
		
		// For example, a hash of 300 with a degree of 128 selects bucket 44.
		int hashval = EntityContextImpl.getHashCode(key) % degree;
		// This uses % 128 like exists, rearrangeCache and SessionManager, so each bucket is guarded
		// by one lock.
		synchronized(syncs[hashval % NUM_SYNC]) {
			Element eq = lists[hashval];
			Element before = null;

			while (eq != null) {
				if (eq.object.isSame(key)) {
					if (before != null) {
						before.next = eq.next;
					} else {
						lists[hashval] = eq.next;
					}

					size.decrementAndGet();
					if (logger.isLoggable(JeusMessage_EJB4._3153_LEVEL)) {
						logger.logp(JeusMessage_EJB4._3153_LEVEL, "EntityCache", "remove", JeusMessage_EJB4._3153);
					}
					
					return (EntityContextImpl)eq.object;
				}

				before = eq;
				eq = eq.next;
			}
		}

		if (logger.isLoggable(JeusMessage_EJB4._3154_LEVEL)) {
			logger.logp(JeusMessage_EJB4._3154_LEVEL, "EntityCache", "remove", JeusMessage_EJB4._3154);
		}
		
		return null;
	}

	public boolean exists(Object key) {
		int hashval = EntityContextImpl.getHashCode(key) % degree;
		synchronized(syncs[hashval % NUM_SYNC]) {
			Element eq = lists[hashval];
			while (eq != null) {
				if (eq.object.isSame(key))
					return true;

				eq = eq.next;
			}
		}

		return false;
	}

	public void rearrangeCache() {
		if (logger.isLoggable(JeusMessage_EJB4._3155_LEVEL)) {
			logger.logp(JeusMessage_EJB4._3155_LEVEL, "EntityCache", "rearrangeCache", JeusMessage_EJB4._3155);
		}
		
		// Eviction works by whole buckets, so it can remove more than the excess: with size 140
		// and degree 128, buckets are emptied until at least 12 contexts are gone or the cursor
		// has gone all the way round.
		int count = 0;
		int revIdx = idx; // for iteration of cache idx;
		int diff = size.get() - degree;
		if (diff <= 0) return;
		Element eq = null;
		do {
			synchronized (syncs[idx % NUM_SYNC]) {
				if(lists[idx] != null) {
					eq = lists[idx];
					do {
						// The successor is read before the link is cut, since clearing eq.next
						// would otherwise lose the rest of the chain.
						Element next = eq.next;
						eq.next = null;
						clearEJBBean((EntityContextImpl)eq.object);
						size.decrementAndGet();
						eq = next;
						count++;
					} while(eq != null);
					lists[idx] = null;
				}
			}

			// idx is a field, so the next call resumes after the last bucket visited instead of
			// emptying the same buckets first.
			idx = (idx + 1) % degree;
		} while(diff > count && revIdx != idx);
		
		if (logger.isLoggable(JeusMessage_EJB4._3156_LEVEL)) {
			logger.logp(JeusMessage_EJB4._3156_LEVEL, "EntityCache", "rearrangeCache", JeusMessage_EJB4._3156);
		}
	}

	/**
	 * Points the shared EJB object at the context and its identity so ejbPassivate sees that
	 * entity, then detaches the context and pools it. Failures are only logged; the context is
	 * already out of its bucket, so it leaves the cache either way.
	 */
	private void clearEJBBean(EntityContextImpl ctx) {
		try {
			if (logger.isLoggable(JeusMessage_EJB4._3157_LEVEL)) {
				logger.logp(JeusMessage_EJB4._3157_LEVEL, "EntityCache", "clearEJBBean", JeusMessage_EJB4._3157, ctx);
			}
			
			ctx.setEJBObject(ejbObj);
			ejbObj.setContext(ctx);
			ejbObj.setPrimaryKey(ctx.getIdentity());
			con.callEjbPassivate(ctx);
			ctx.setEJBObject(null);
			beanPool.putObject(ctx);
			
			if (logger.isLoggable(JeusMessage_EJB4._3158_LEVEL)) {
				logger.logp(JeusMessage_EJB4._3158_LEVEL, "EntityCache", "clearEJBBean", JeusMessage_EJB4._3158);
			}
		} catch(Throwable t) {
			if (logger.isLoggable(JeusMessage_EJB4._3159_LEVEL)) {
				logger.logp(JeusMessage_EJB4._3159_LEVEL, "EntityCache", "clearEJBBean", JeusMessage_EJB4._3159, ctx, t);
			}
		}
	}
}
