package jeus.management.j2ee.monitor;

/**
 *  관찰대상이 되는 오브젝트가 가져야 하는 인터페이스이다.
 *  이 인터페이스를 구현하는 클래스는 
 *  관찰대상인 속성값을 제공하는 메소드를 제공해야 한다.
 */
public interface DataProvider {
	
	/**
	 *  관찰대상이 되는 객체가 자기 자신의 어떤 속성값을 관찰시킬 것인지 결정하는
	 *  메소드를 제공한다.
	 *  @return 관찰대상 속성값의 리턴 타입은 다양하므로 Object값으로 리턴할 수 밖에 없다.
	 */
	public Object getMonitorValue();
	
	/**
	 *  Fatal Alarm이 발생했을 경우 Notification의 UserData로 
	 *  적절한 문자열을 생성하여 전송한다.
	 *  @param handler getMonitorValue로 넘겨진 값을 저장하고 있는
	 *         MonitorHandler객체
	 *  @return Notification의 UserData로 사용할 문자열
	 */
	public String getFatalCause(MonitorHandler handler);

	/**
	 *  Warning Alarm이 발생했을 경우 Notification의 UserData로 
	 *  적절한 문자열을 생성하여 전송한다.
	 *  @param handler getMonitorValue로 넘겨진 값을 저장하고 있는
	 *         MonitorHandler객체
	 *  @return Notification의 UserData로 사용할 문자열
	 */
	public String getWarningCause(MonitorHandler handler);
}
