package jeus.workarea;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicReference;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UserWorkAreaTest {

	@AfterEach
	void clear() {
		// The work area is per thread. Clearing it after each test keeps one test's work areas out
		// of the next.
		WorkAreaServiceHelper.clearUserWorkArea();
	}

	/**
	 * The work area of java:comp/UserWorkArea: its context goes over the wire as the EJB invoker
	 * sends it, and the callee's thread reads it.
	 */
	@Test
	void workAreaPropagatesToAnotherThreadAndRefusesChangeThere() throws Throwable {
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		// The java:comp name resolves through this URL package prefix.
		env.put(Context.URL_PKG_PREFIXES, "jeus.jndi.jns.url");
		UserWorkArea area = (UserWorkArea) new InitialContext(env).lookup("java:comp/UserWorkArea");
		area.begin("outer");
		area.set("user", "scott");
		area.begin("inner");
		// Two nested work areas. The inner one also sees the outer one's user key.
		area.set("tx", 7, PropertyModeType.READ_ONLY);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			// Serialized and read back, so the callee gets a copy as it would over the wire, not
			// the caller's object.
			out.writeObject(WorkAreaServiceHelper.getPropagationContext());
		}
		Object wire = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		AtomicReference<Throwable> failure = new AtomicReference<>();
		Thread callee = new Thread(() -> {
			try {
				// The callee installs the context on its own thread, as the receiving side of a
				// call does.
				WorkAreaServiceHelper.setPropagatedContext(wire);
				UserWorkArea received = WorkAreaServiceHelper.getUserWorkArea();
				assertEquals("inner", received.getName());
				assertEquals("scott", received.get("user"));
				assertEquals(7, received.get("tx"));
				assertEquals(PropertyModeType.READ_ONLY, received.getMode("tx"));
				// Keys from the outer work area come first.
				assertArrayEquals(new String[] { "user", "tx" }, received.retrieveAllKeys());
				// A work area received from elsewhere can be read but not changed or completed.
				assertThrows(NotOriginatorException.class, () -> received.set("user", "other"));
				assertThrows(NotOriginatorException.class, received::complete);
			} catch (Throwable t) {
				failure.set(t);
			} finally {
				// Cleared on the callee thread as well, which the AfterEach does not reach.
				WorkAreaServiceHelper.clearUserWorkArea();
			}
		});
		callee.start();
		callee.join(5000);
		if (failure.get() != null)
			throw failure.get();
	}

	@Test
	void readOnlyValueRefusesChangeFromAnInnerWorkArea() throws Exception {
		UserWorkArea area = WorkAreaServiceHelper.getUserWorkArea();
		area.begin("outer");
		area.set("fixed", "a", PropertyModeType.READ_ONLY);
		// READ_ONLY refuses both set and remove in the work area that set it.
		assertThrows(PropertyReadOnlyException.class, () -> area.set("fixed", "b"));
		assertThrows(PropertyReadOnlyException.class, () -> area.remove("fixed"));

		area.begin("inner");
		// The read-only mode still holds in a nested work area.
		assertThrows(PropertyReadOnlyException.class, () -> area.set("fixed", "c"));
		area.set("free", "x");
		area.complete();
		// the inner values leave with the inner work area
		assertNull(area.get("free"));
		assertEquals("a", area.get("fixed"));
	}

	@Test
	void noWorkAreaBegunIsRefused() {
		UserWorkArea area = WorkAreaServiceHelper.getUserWorkArea();
		assertThrows(NoWorkAreaException.class, () -> area.set("k", "v"));
		assertThrows(NoWorkAreaException.class, area::complete);
		// With no work area begun there is nothing to propagate.
		assertNull(WorkAreaServiceHelper.getPropagationContext());
	}
}
