/*
 * Declares the JMX operations of the internal engine MBean on top of EJBEngineMoMBean: RMI thread
 * info, stack traces and interruption, plus querying and cancelling EJB timers per module. The
 * @Description annotations supply the descriptions shown to management clients. EJBEngineInternal
 * implements these operations, checking a separate resource permission in each one.
 */
package jeus.ejb.management;

import java.util.Collection;
import java.util.List;

import javax.management.Description;

import jeus.ejb.ejbserver.EJBThreadInfo;
import jeus.ejb.timer.EJBModuleInformation;
import jeus.ejb.timer.TimerMonitoringInformation;
import jeus.management.JeusManagementException;
import jeus.management.j2ee.ejb.EJBEngineMoMBean;

/**
 * EJB 모니터링에서 조회할 수 없는 thread 정보를 제공하고 interrupt 를 걸 수 있는 MBean 이다.
 */
@Description("EJB RMI Thread에 대한 정보와 interrupt을 걸 수 있는 MBean이다." + "공개하지 않고 jeus tool에 의해서만 사용할 수 있도록 하기 위해 EJBEngineMoMBean에 "
		+ "추가하지 않고 내부 MBean으로 분리하였다.")
public interface EJBEngineInternalMBean extends EJBEngineMoMBean
{
	@Description("EJBThreadInfo(tid,thead name, thread state, active time 등 thread의 정보를 담은 객체)를 가져온다.")
	public EJBThreadInfo getRMIThreadInfo(
			@Description("hreadId 정보를 얻기 원하는 thread의 id") long threadId);

	@Description("현재 실행되고 있는 모든 EJB RMI thread의 정보")
	public List<EJBThreadInfo> getAllRMIThreadInfos();

	/**
	 * Returns the result of the ActiveManager's interruptThread for the given id.
	 */
	@Description("hreadId에 해당하는 thread에 interrupt 건다. interrupt을 건 후에는 ejb call을 수행하면 EJBException이 발생한다.")
	public boolean interruptRMIThread(
			@Description("interrup을 걸고 싶은 thread의 id") long threadId);

	@Description("threadId에 해당하는 thread의 stack trace를 가지고 온다.")
	public String getRMIThreadStackTrace(
			@Description("stack trace를 가지고 오고 싶은 thread id") long threadId);

	/**
	 * Each entry counts that module's timers per bean name, covering both persistent and
	 * non-persistent timers.
	 */
	@Description("타이머를 지니고 있는 EJB 모듈에 대한 정보 리스트를 리턴한다.")
	public Collection<EJBModuleInformation> queryTimerContainedEJBModules() throws JeusManagementException;

	/**
	 * A null moduleId returns the timers of every module.
	 */
	@Description("수행중인 타이머의 정보 리스트를 리턴한다.")
	public Collection<TimerMonitoringInformation> queryTimerList(String moduleId) throws JeusManagementException;

	/**
	 * Failures and unknown ids are reported in the returned message instead of by throwing; only a
	 * missing timer service throws.
	 */
	@Description("수행중인 타이머를 취소한다.")
	public String cancelTimer(long id, boolean isPersistent) throws JeusManagementException;

	/**
	 * Requires a non-null moduleId. Every timer is attempted even if some cancels fail.
	 */
	@Description("특정 모듈에 속한 모든 타이머들을 취소한다.")
	public String cancelTimersOf(String moduleId) throws JeusManagementException;
}
