/*
 * Turns two kinds of status code into readable text: this class's own byte codes, and the
 * javax.transaction.Status int codes. The argument's static type picks the overload.
 * TxStatus.COMMIT, a byte 0, gives "commit", while Status.STATUS_ACTIVE, an int 0, gives
 * "STATUS_ACTIVE".
 */
package jeus.transaction;

import javax.transaction.Status;

/**
 * Transaction status code constants and their display names.
 * 
 */
public final class TxStatus {
	/**
	 * Has no case in `getState(byte)`, so it prints as "unspecified code value : -2".
	 */
	public static final byte NOT_SPECIFIED = -2;

	public static final byte UNKNOWN = -1;

	public static final byte COMMIT = 0;

	public static final byte ROLLBACK = 1;

	public static final byte READONLY = 2;

	public static final byte DONE = 3;

	public static final byte HEURISTIC = 4;

	public static final byte LOCALXA = 5;

	public static final byte COMMITWITHLOCALXA = 6;

	public static final byte READONLYWITHLOCALXA = 7;

	public static final byte TIMEOUTROLLBACK = 8;

	public static final byte COMMITTEDWITHLOCALXA = 9;

	public static final byte ROLLBACK_IN_BEFORE_COMPLETION = 10;

	/**
	 * Only called with a byte argument; an int-typed variable holding the same value selects the
	 * Status overload instead.
	 */
	public static String getState(byte code) {
		switch (code) {
		case UNKNOWN:
			return "unknown";

		case COMMIT:
			return "commit";

		case ROLLBACK:
			return "rollback";

		case READONLY:
			return "read only";

		case DONE:
			return "done";

		case HEURISTIC:
			return "heuristic";

		case LOCALXA:
			return "local xa";

		case COMMITWITHLOCALXA:
			return "commit with local xa";

		case READONLYWITHLOCALXA:
			return "read only with local xa";

		case TIMEOUTROLLBACK:
			return "timeout rollback";

		case COMMITTEDWITHLOCALXA:
			return "committed with local xa";

		case ROLLBACK_IN_BEFORE_COMPLETION:
			return "rollback in before completion";
		}

		// Reached for NOT_SPECIFIED and any byte outside -1..10, with the raw value appended.
		return "unspecified code value : " + code;
	}

	/**
	 * Covers the ten javax.transaction.Status constants; any other int, such as -1, returns
	 * "invalid status code : -1".
	 */
	public static String getState(int code) {
		switch (code) {
		case Status.STATUS_ACTIVE:
			return "STATUS_ACTIVE";
		case Status.STATUS_MARKED_ROLLBACK:
			return "STATUS_MARKED_ROLLBACK";
		case Status.STATUS_PREPARED:
			return "STATUS_PREPARED";
		case Status.STATUS_COMMITTED:
			return "STATUS_COMMITTED";
		case Status.STATUS_ROLLEDBACK:
			return "STATUS_ROLLEDBACK";
		case Status.STATUS_UNKNOWN:
			return "STATUS_UNKNOWN";
		case Status.STATUS_NO_TRANSACTION:
			return "STATUS_NO_TRANSACTION";
		case Status.STATUS_PREPARING:
			return "STATUS_PREPARING";
		case Status.STATUS_COMMITTING:
			return "STATUS_COMMITTING";
		case Status.STATUS_ROLLING_BACK:
			return "STATUS_ROLLING_BACK";
		}
		return "invalid status code : " + code;
	}
}
