package jeus.ejb.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SimpleInstancePoolTest {

	/** Records what the pool asks of its owner, as a container's handler would act on it. */
	static class Handler implements InstancePoolHandler<StringBuilder> {
		final List<StringBuilder> created = new ArrayList<StringBuilder>();
		final List<StringBuilder> removed = new ArrayList<StringBuilder>();
		int batches;
		boolean createNull;

		public StringBuilder createInstance() {
			// Each instance is named by the count the handler has recorded, so no two share a
			// name.
			return createNull ? null : new StringBuilder("bean" + created.size());
		}

		public void afterCreateInstance(StringBuilder obj) {
			created.add(obj);
		}

		public void beforeRemoveInstance(StringBuilder obj) {
			removed.add(obj);
		}

		/**
		 * afterRemoveInstances must get back what this returns for the same batch, and it checks
		 * the value.
		 */
		public Object beforeRemoveInstances() {
			return "tx";
		}

		public void afterRemoveInstances(Object userData) {
			assertEquals("tx", userData);
			batches++;
		}
	}

	@Test
	void handsOutAndTakesBackInstancesWithinItsLimits() {
		Handler handler = new Handler();
		SimpleInstancePool<StringBuilder> pool = new SimpleInstancePool<StringBuilder>();
		// After the class, the arguments as these tests use them are: initial size, the idle count
		// shrink keeps, maxSpare, maxSize, resizing period in milliseconds, and handler.
		pool.initialize(StringBuilder.class, 1, 1, 2, 3, 0L, handler);
		assertEquals(1, pool.size());
		assertEquals(1, pool.available());

		StringBuilder a = pool.fetch();
		assertSame(handler.created.get(0), a);
		StringBuilder b = pool.fetch();
		StringBuilder c = pool.fetch();
		assertNull(pool.fetch(), "no instance beyond maxSize");
		assertEquals(3, pool.size());
		assertEquals(3, pool.actives());

		pool.putback(a);
		pool.putback(b);
		assertEquals(2, pool.available());
		assertTrue(handler.removed.isEmpty());
		// idle instances are kept up to maxSpare; one more is removed
		pool.putback(c);
		assertEquals(List.of(c), handler.removed);
		assertEquals(1, handler.batches);
		assertEquals(2, pool.size());
		assertEquals(0, pool.actives());

		// an instance the pool didn't hand out, or one given back twice, is ignored
		pool.putback(new StringBuilder());
		pool.putback(c);
		assertEquals(2, pool.size());
		assertEquals(2, pool.available());

		// an instance to be removed leaves the count without coming back
		StringBuilder d = pool.fetch();
		// Of the idle a and b, a was put back first and is handed out first.
		assertSame(a, d);
		pool.putback(d, true);
		assertEquals(1, pool.size());
		assertEquals(1, pool.available());
		// Removing on putback doesn't call beforeRemoveInstance.
		assertEquals(List.of(c), handler.removed);
	}

	@Test
	void shrinkKeepsSpareIdleInstances() {
		Handler handler = new Handler();
		SimpleInstancePool<StringBuilder> pool = new SimpleInstancePool<StringBuilder>();
		pool.initialize(StringBuilder.class, 3, 1, 3, 5, 0L, handler);
		// Shrinking from 3 idle instances to the 1 kept removes the two created first, in one
		// batch.
		pool.shrink();
		assertEquals(1, pool.available());
		assertEquals(1, pool.size());
		assertEquals(List.of(handler.created.get(0), handler.created.get(1)), handler.removed);
		assertEquals(1, handler.batches);

		StringBuilder active = pool.fetch();
		// With its only idle instance handed out, the pool creates a fourth so one is spare again.
		pool.shrink();
		assertEquals(1, pool.available());
		assertEquals(2, pool.size());
		assertEquals(4, handler.created.size());
		assertSame(handler.created.get(2), active);

		// refilling to spare stops at maxSize
		SimpleInstancePool<StringBuilder> full = new SimpleInstancePool<StringBuilder>();
		// A null handler leaves creation to the default constructor.
		full.initialize(StringBuilder.class, 1, 1, 1, 1, 0L, null);
		full.fetch();
		full.shrink();
		assertEquals(1, full.size());

		// within the resizing period nothing changes
		SimpleInstancePool<StringBuilder> slow = new SimpleInstancePool<StringBuilder>();
		slow.initialize(StringBuilder.class, 2, 0, 2, 2, 60000L, null);
		// The first shrink trims both idle instances down to the spare count of 0. The second,
		// within 60000 ms, leaves the instance put back.
		slow.shrink();
		assertEquals(0, slow.size());
		slow.putback(slow.fetch());
		slow.shrink();
		assertEquals(1, slow.available());
	}

	@Test
	void unpooledAndClearedPools() {
		Handler handler = new Handler();
		SimpleInstancePool<StringBuilder> unpooled = new SimpleInstancePool<StringBuilder>();
		// Unlike the limit of 3 above, a maxSize of 0 refuses nothing: each fetch creates an
		// instance and each putback removes it.
		unpooled.initialize(StringBuilder.class, 0, 0, 0, 0, 0L, handler);
		StringBuilder one = unpooled.fetch();
		assertNotSame(one, unpooled.fetch());
		unpooled.putback(one);
		assertEquals(List.of(one), handler.removed);
		assertEquals(0, unpooled.size());

		handler = new Handler();
		SimpleInstancePool<StringBuilder> pool = new SimpleInstancePool<StringBuilder>();
		pool.initialize(StringBuilder.class, 2, 0, 2, 4, 0L, handler);
		StringBuilder active = pool.fetch();
		// Clearing with true removes the active instance as well as the idle one.
		pool.clear(true);
		assertEquals(2, handler.removed.size());
		assertTrue(handler.removed.contains(active));
		assertEquals(0, pool.size());
		assertEquals(0, pool.actives());
		assertNull(pool.fetch(), "a cleared pool hands out nothing");
		// The cleared pool no longer knows this instance, so giving it back removes nothing.
		pool.putback(active);
		assertEquals(2, handler.removed.size());
	}

	@Test
	void creationAndSetupErrors() {
		SimpleInstancePool<StringBuilder> pool = new SimpleInstancePool<StringBuilder>();
		// Fetching before initialize is refused.
		assertThrows(IllegalStateException.class, pool::fetch);
		assertThrows(IllegalArgumentException.class,
				() -> pool.initialize(StringBuilder.class, 1, 2, 3, 4, 0L, null));
		assertThrows(IllegalArgumentException.class,
				() -> pool.initialize(StringBuilder.class, 1, 1, 5, 4, 0L, null));
		assertThrows(IllegalArgumentException.class,
				() -> pool.initialize(StringBuilder.class, 0, 0, 0, -1, 0L, null));

		// a handler that creates nothing leaves it to the default constructor
		Handler handler = new Handler();
		handler.createNull = true;
		pool.initialize(StringBuilder.class, 1, 0, 1, 1, 0L, handler);
		// afterCreateInstance still sees the instance the default constructor made.
		assertEquals(1, handler.created.size());
		// A pool initializes only once.
		assertThrows(IllegalStateException.class, () -> pool.initialize(StringBuilder.class, 1, 0, 1, 1, 0L, null));

		// no default constructor and no handler instance: creation fails
		SimpleInstancePool<Integer> noConstructor = new SimpleInstancePool<Integer>();
		// Integer has no no-argument constructor, and an initial size of 1 makes initialize create
		// an instance at once.
		assertThrows(InstanceCreateException.class,
				() -> noConstructor.initialize(Integer.class, 1, 0, 1, 1, 0L, null));
	}
}
