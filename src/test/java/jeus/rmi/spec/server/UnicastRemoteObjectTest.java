package jeus.rmi.spec.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.ServerError;
import java.rmi.ServerException;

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
			System.setProperty("jeus.rmi.server.hostname", NetworkConstants.LOCAL_LOOPBACK_ADDRESS);
		}
	}

	public interface Account extends Remote {
		long deposit(long amount) throws RemoteException;

		String owner(String prefix) throws RemoteException, AccountClosed;

		void audit() throws RemoteException;
	}

	public static class AccountClosed extends Exception {
		public AccountClosed(String message) {
			super(message);
		}
	}

	static class AccountImpl implements Account {
		private long balance;
		private boolean closed;

		public long deposit(long amount) {
			if (amount <= 0) {
				throw new IllegalArgumentException("amount " + amount);
			}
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
	}

	private AccountImpl impl;
	private Account stub;

	@BeforeEach
	void export() throws Exception {
		impl = new AccountImpl();
		UnicastRemoteObject.exportObject(impl, 0);
		stub = (Account) transfer(impl);
	}

	@AfterEach
	void unexport() {
		try {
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
		assertEquals(5L, stub.deposit(5));
		assertEquals(12L, stub.deposit(7));
		assertEquals("ms alice", stub.owner("ms "));
	}

	@Test
	void serverExceptionsReachTheClient() throws Exception {
		IllegalArgumentException iae = assertThrows(IllegalArgumentException.class, () -> stub.deposit(-1));
		assertEquals("amount -1", iae.getMessage());
		ServerException se = assertThrows(ServerException.class, () -> stub.audit());
		assertEquals("audit refused", se.detail.getMessage());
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
		assertThrows(NoSuchObjectException.class, () -> UnicastRemoteObject.unexportObject(impl, true));

		// another object on the same endpoint still answers
		AccountImpl other = new AccountImpl();
		UnicastRemoteObject.exportObject(other, 0);
		try {
			assertEquals(2L, ((Account) transfer(other)).deposit(2));
		} finally {
			UnicastRemoteObject.unexportObject(other, true);
		}
	}
}
