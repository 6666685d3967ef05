/*
 * An SQLException that carries a message number and its arguments, and builds its text through
 * ErrorMsgManager. Every constructor ends in the String-plus-Throwable one, which stores the cause
 * in its own field for getCause. The number and arguments are transient, so they are lost on
 * serialization and readObject puts back the "no number" marker.
 */
package jeus.jdbc.connectionpool;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;

import jeus.util.ErrorMsgManager;
import jeus.util.JeusLocalizedException;

public class JeusSQLException extends SQLException implements JeusLocalizedException {
	private static final long serialVersionUID = 4484398905435268242L;
	/**
	 * -1 means no message number; the String and Throwable constructors leave it at -1.
	 */
	private transient int msgID = -1;
	private transient Object[] args;
	private Throwable t;

	public JeusSQLException(String s) {
		this(s, null);
	}

	public JeusSQLException(Throwable t) {
		this(null, t);
	}

	public JeusSQLException(int msgID) {
		this(msgID, null, null);
	}

	public JeusSQLException(int msgID, Throwable t) {
		this(msgID, null, t);
	}

	public JeusSQLException(int msgID, Object arg) {
		this(msgID, arg, null);
	}

	public JeusSQLException(int msgID, Object[] args) {
		this(msgID, args, null);
	}

	public JeusSQLException(int msgID, Object arg, Throwable t) {
		this(ErrorMsgManager.getErrorStringMessage(msgID, arg), t);
		this.msgID = msgID;
		// A single non-null argument is kept as a one-element array so getParameter can return it;
		// a null argument leaves args null.
		if (arg != null) {
			this.args = new Object[] { arg };
		}
	}

	public JeusSQLException(int msgID, Object[] args, Throwable t) {
		this(ErrorMsgManager.getErrorStringMessage(msgID, args), t);
		this.msgID = msgID;
		this.args = args;
	}

	public JeusSQLException(String s, Throwable t) {
		super(s);
		this.t = t;
	}

	@Override
	public int getMessageNumber() {
		return msgID;
	}

	@Override
	public Object getParameter() {
		// Returns the text of the argument only when there is exactly one; null or several
		// arguments give null.
		if (args != null && args.length == 1) {
			return args[0].toString();
		}
		return null;
	}

	@Override
	public Object[] getParameters() {
		return this.args;
	}

	public Throwable getCause() {
		return t;
	}

	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();
		// A transient int reads back as 0, so it is reset to the -1 marker; args reads back as
		// null.
		if (msgID == 0) {
			msgID = -1;
		}
	}
}
