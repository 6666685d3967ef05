/*
 * Holds the shared state and lifecycle for JNDIClient implementations: the DirService handle, a
 * running flag and in-memory credential records. close acts at most once per running period,
 * destroying the DirService and clearing the credential records even if destroy fails. addSubject
 * records a subject's password under its principal name. isAuthenticatedToken later accepts a
 * subject only if its password was recorded under that name.
 */
package jeus.jndi.jns.local;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.naming.NamingException;

import jeus.security.base.AnonymousSubject;
import jeus.security.base.Subject;
import jeus.util.CopyOnWriteMap;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JNDILocalClient;

/**
 * An abstract class, which implements some methods to support the {@link JNDIClient}
 * interface.
 *
 * @see {@link JNDIClient}
 * @see {@link LocalJNDIClient}
 */
public abstract class AbstractJNDIClient implements JNDIClient {

	protected DirService dirService;
	
	protected AtomicBoolean running = new AtomicBoolean();
	
	protected String hasKey;
	
	/**
	 * Maps each principal name to the passwords recorded for it; each value set is a
	 * CopyOnWriteArraySet, so concurrent adds and reads need no lock.
	 */
	protected CopyOnWriteMap<String, Set<String>>  authenticatedTokenMap = new CopyOnWriteMap<String, Set<String>>();
	
	protected static JeusLogger logger = JeusLogger.getLogger("jeus.jndi");
	
	/**
	 * {@inheritdoc }
	 */
	public DirService getDirService() {
		return dirService;
	}

	/**
	 * {@inheritdoc }
	 */
	public boolean isRunning() {
		return running.get();
	}

	/**
	 * {@inheritdoc }
	 */
	public void close() {
		// Only the caller that flips running from true to false destroys the DirService, so
		// repeated or concurrent calls, or a call while never running, do nothing.
		if (running.compareAndSet(true, false)) {
			if (logger.isLoggable(JeusMessage_JNDILocalClient._2_LEVEL)) {
				logger.log(JeusMessage_JNDILocalClient._2_LEVEL, JeusMessage_JNDILocalClient._2);
			}
			try {
				dirService.destroy();
				if (logger.isLoggable(JeusMessage_JNDILocalClient._3_LEVEL)) {
					logger.log(JeusMessage_JNDILocalClient._3_LEVEL, JeusMessage_JNDILocalClient._3);
				}
			} finally {
				authenticatedTokenMap.clear();
			}
		}
	}

	/**
	 * It does nothing.
	 *
	 * @throws NamingException  if an exception occurs
	 */
	public void requestGetSecuritySeed() throws NamingException {
		// do nothing
	}
	
	/**
	 * {@inheritdoc }
	 * Checks the subject's password against the passwords recorded for its
	 * user name by {@link #addSubject(Subject)}.
	 */
	public boolean isAuthenticatedToken(Subject subject) {
		String userName = subject.getPrincipal().getName();
		String password = subject.getPlainPassword();
		
		// The plain password is used unless it is null or "no_pass". In that case a non-anonymous
		// subject falls back to getPassword and is rejected if that is missing too. An anonymous
		// subject keeps its plain value even when it is null.
		if (!(subject instanceof AnonymousSubject) && (password == null || password.equals("no_pass"))) {
			password = subject.getPassword();
			if (password == null || password.equals("no_pass")) {
				return false;
			}
		}
		
		Set<String> passwords = authenticatedTokenMap.get(userName);
		if (passwords == null || passwords.isEmpty()) {
			return false;
		}
		
		return passwords.contains(password);
	}
	
	public void addSubject(Subject subject) {
		String userName = subject.getPrincipal().getName();
		String password = subject.getPlainPassword();

		if (!(subject instanceof AnonymousSubject) && (password == null || password.equals("no_pass"))) {
			password = subject.getPassword();
			if (password == null || password.equals("no_pass")) {
				return;
			}
		}

		Set<String> passwords = authenticatedTokenMap.get(userName);
		if (passwords == null) {
			passwords = new CopyOnWriteArraySet<String>();
		}

		// An empty set is published with putIfAbsent; if another thread stored a set for this name
		// first, that set is used instead, so neither thread's password is lost.
		if (passwords.isEmpty()) {
			Set<String> oldPasswords = authenticatedTokenMap.putIfAbsent(userName, passwords);
			if (oldPasswords != null) {
				passwords = oldPasswords;
			}
		}
		
		passwords.add(password);
	}
}
