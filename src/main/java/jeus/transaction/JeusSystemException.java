package jeus.transaction;

import javax.transaction.SystemException;

import jeus.util.ErrorMsgManager;

/**
 * SystemException whose text is built from a message id of the transaction catalogs.
 */
public class JeusSystemException extends SystemException {
	public JeusSystemException(int msgId, Object arg) {
		// No cause is kept; callers that have one must call initCause.
		super(ErrorMsgManager.getLocalizedString(msgId, arg));
	}
}
