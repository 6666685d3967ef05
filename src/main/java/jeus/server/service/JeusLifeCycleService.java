package jeus.server.service;

import jeus.util.JeusException;

/**
 * Lifecycle contract used to start and stop server services and decide which start on boot.
 */
public interface JeusLifeCycleService {
	/**
	 * Starts this service.
	 */
	public void startService() throws JeusException;

	/**
	 * Stops this service.
	 */
	public void stopService() throws JeusException;

	/**
	 * 부트할 때 실행시킬 것인지
	 * @return if true, start on boot.
	 */
	public boolean isStartOnBoot();

	/**
	 * 부팅할 때에 시작하게 할지 말지 정한다.
	 */
	public void setStartOnBoot(boolean startOnBoot);

	/**
	 * service name
	 * 보통 fully qualified name 을 return 한다.
	 */
	public String getServiceName();
}
