package jeus.management.j2ee.monitor;

/**
 *  관찰대상이 되는 MBean들에게 음, 양의 이벤트 데이터를 만들어주기 위한 유틸리티 클래스이다.
 *  관찰대상이 되는 각각의 MBean은 이 클래스를 사용해서 자신의 알람 발생기준을 
 *  추상화 시킬 수 있다.
 */
public abstract class MonitorHandler {
	/**
	 * Shared zero-length array, so callers can return "no handlers" without allocating a new one.
	 */
	public final static MonitorHandler[] EMPTY_HANDLERS = new MonitorHandler[0];
	/**
	 * Thresholds are typed as Object so each subclass can choose its own representation.
	 */
	public abstract void setWarningValue(Object warningValue);
	public abstract void setFatalValue(Object fatalValue);
	public abstract Object getWarningValue();
	public abstract Object getFatalValue();

	/**
	 *  관찰 중인 현재 값을 리턴한다.
	 *  @return 구현한 Handler에 따라 달라지는 관찰 값
	 */
	public abstract Object getObservedValue();
}
