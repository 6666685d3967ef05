package jeus.rmi.spec.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jeus.rmi.impl.server.MarshalInputStream;
import jeus.rmi.impl.server.MarshalOutputStream;
import jeus.util.net.NetworkConstants;

/**
 * A remote object exported on an ephemeral port and called through the stub a client receives.
 */
class UnicastRemoteObjectTest {
	static {
		// stubs name the loopback, so every call stays on this machine
		if (System.getProperty("jeus.rmi.server.hostname") == null) {
			// Set only when absent, so a run can still name another host for the stubs through the
			// property.
			System.setProperty("jeus.rmi.server.hostname", NetworkConstants.LOCAL_LOOPBACK_ADDRESS);
		}
	}

	public interface Account extends Remote {
		long deposit(long amount) throws RemoteException;

		/**
		 * AccountClosed is a declared checked exception, so it reaches the client as itself and is
		 * not wrapped.
		 */
		String owner(String prefix) throws RemoteException, AccountClosed;

		void audit() throws RemoteException;

		int[] lastDeposits(int count) throws RemoteException;

		String nickname(boolean known) throws RemoteException;

		double rate(char grade) throws RemoteException;

		List<String> statement(List<String> header, byte copies) throws RemoteException;

		boolean hold() throws RemoteException;
	}

	public static class AccountClosed extends Exception {
		public AccountClosed(String message) {
			super(message);
		}
	}

	/**
	 * Not synchronized: the tests call it one call at a time, except hold, which touches only the
	 * latches. The latches let a test keep one call open inside the server.
	 */
	static class AccountImpl implements Account {
		private final List<Long> deposits = new ArrayList<>();
		final CountDownLatch holding = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		private long balance;
		private boolean closed;

		public long deposit(long amount) {
			if (amount <= 0) {
				throw new IllegalArgumentException("amount " + amount);
			}
			deposits.add(amount);
			return balance += amount;
		}

		public String owner(String prefix) throws AccountClosed {
			if (closed) {
				throw new AccountClosed("closed");
			}
			return prefix + "alice";
		}

		public void audit() throws RemoteException {
			closed = true;
			throw new RemoteException("audit refused");
		}

		public int[] lastDeposits(int count) {
			// Returns the last count deposits in order, for example deposits 4 and 6 with count 2
			// give [4, 6]. A count above the number of deposits throws. Each long is narrowed to
			// an int.
			return deposits.subList(deposits.size() - count, deposits.size()).stream().mapToInt(Long::intValue).toArray();
		}

		public String nickname(boolean known) {
			return known ? "al" : null;
		}

		public double rate(char grade) {
			return grade == 'A' ? 0.5 : 1.25;
		}

		public List<String> statement(List<String> header, byte copies) {
			List<String> lines = new ArrayList<>(header);
			for (int i = 0; i < copies; i++) {
				lines.add("balance " + balance);
			}
			return lines;
		}

		public boolean hold() {
			holding.countDown();
			try {
				// True only if the test releases the call within 5 s. An interrupt answers false.
				return release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	private AccountImpl impl;
	private Account stub;

	@BeforeEach
	void export() throws Exception {
		impl = new AccountImpl();
		// Port 0 lets the endpoint take any free port.
		UnicastRemoteObject.exportObject(impl, 0);
		// The stub is what a client gets when the exported object is passed through a marshal
		// stream.
		stub = (Account) transfer(impl);
	}

	@AfterEach
	void unexport() {
		try {
			// Force, so a call still held in the server does not keep the object exported. A test
			// that already unexported it gets NoSuchObjectException, which is ignored.
			UnicastRemoteObject.unexportObject(impl, true);
		} catch (NoSuchObjectException alreadyGone) {
		}
	}

	/** Writes the object as a remote call's argument is written and reads it on the other side. */
	private static Object transfer(Object obj) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (MarshalOutputStream out = new MarshalOutputStream(bytes)) {
			out.writeObject(obj);
		}
		try (MarshalInputStream in = new MarshalInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return in.readObject();
		}
	}

	@Test
	void callsReachTheExportedObject() throws Exception {
		assertEquals(4L, stub.deposit(4));
		assertEquals(10L, stub.deposit(6));
		assertEquals("ms alice", stub.owner("ms "));
		// each return kind and argument form of the wire
		assertArrayEquals(new int[] {4, 6}, stub.lastDeposits(2));
		assertEquals("al", stub.nickname(true));
		assertNull(stub.nickname(false));
		assertEquals(0.5, stub.rate('A'));
		assertEquals(List.of("alice", "balance 10", "balance 10"), stub.statement(List.of("alice"), (byte) 2));
	}

	@Test
	void serverExceptionsReachTheClient() throws Exception {
		IllegalArgumentException iae = assertThrows(IllegalArgumentException.class, () -> stub.deposit(-1));
		assertEquals("amount -1", iae.getMessage());
		// A RemoteException thrown by the server comes back as a ServerException, with the
		// original in detail.
		ServerException se = assertThrows(ServerException.class, () -> stub.audit());
		assertEquals("audit refused", se.detail.getMessage());
		// audit set closed before it threw, so this order makes owner fail.
		AccountClosed closed = assertThrows(AccountClosed.class, () -> stub.owner("x"));
		assertEquals("closed", closed.getMessage());
		// failures leave the stub usable
		assertEquals(3L, stub.deposit(3));
	}

	@Test
	void callAfterUnexportFails() throws Exception {
		assertEquals(1L, stub.deposit(1));
		UnicastRemoteObject.unexportObject(impl, true);
		assertThrows(NoSuchObjectException.class, () -> stub.deposit(1));
		// A second unexport of the same object is refused in the same way as a call.
		assertThrows(NoSuchObjectException.class, () -> UnicastRemoteObject.unexportObject(impl, true));

		// another object on the same endpoint still answers; unexport without force refuses while
		// it serves a call
		AccountImpl other = new AccountImpl();
		UnicastRemoteObject.exportObject(other, 0);
		Account otherStub = (Account) transfer(other);
		assertEquals(2L, otherStub.deposit(2));
		ExecutorService caller = Executors.newSingleThreadExecutor();
		try {
			Future<Boolean> held = caller.submit(otherStub::hold);
			assertTrue(other.holding.await(5, TimeUnit.SECONDS));
			// False while hold is still running in the server.
			assertFalse(UnicastRemoteObject.unexportObject(other, false));
			other.release.countDown();
			assertTrue(held.get(5, TimeUnit.SECONDS));
			// the server counts the call as ended just after its reply is sent
			long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
			boolean removed;
			// Retries every 10 ms for up to 5 s, until the non-forced unexport succeeds.
			while (!(removed = UnicastRemoteObject.unexportObject(other, false)) && System.nanoTime() < deadline) {
				Thread.sleep(10);
			}
			assertTrue(removed);
		} finally {
			// Released again, so a failed assertion does not leave the server thread waiting its
			// full 5 s.
			other.release.countDown();
			caller.shutdownNow();
			try {
				UnicastRemoteObject.unexportObject(other, true);
			} catch (NoSuchObjectException alreadyGone) {
			}
		}
	}
}
