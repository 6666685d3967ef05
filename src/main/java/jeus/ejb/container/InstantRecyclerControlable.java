package jeus.ejb.container;

import java.rmi.RemoteException;

/**
 * Callbacks through which InstantRecycler creates, disposes of and reports pool elements.
 */
public interface InstantRecyclerControlable {
	/**
	 * InstantRecycler를 위한 공장 함수이다.
	 *
	 * @return The pool element created.
	 */
	Object createPoolElement() throws ContainerException;

	/**
	 * InstantRecycler에 더 이상의 Object가 들어갈 수 없을 때 그 Object처리를 위해 쓰인다.
	 */
	void handleIncomingObjectAtCleared(Object serverSide) throws RemoteException;

	/**
	 * Its return value is passed unchanged to afterShrink, which is always called even when
	 * removal fails.
	 */
	Object beforeShrink();

	void afterShrink(Object shrinkState);

	void beforeRemove(Object ejbCon) throws RemoteException, Throwable;

	Exception throwException(Throwable throwable);
}
