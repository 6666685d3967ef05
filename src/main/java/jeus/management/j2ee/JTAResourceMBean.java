package jeus.management.j2ee;

import java.rmi.RemoteException;

import javax.management.Description;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import jeus.transaction.TMException;
import jeus.transaction.info.IncompletedTransactionInfo;
import jeus.transaction.info.TransactionInfo;
import jeus.transaction.info.XAResourceInfo;
import jeus.transaction.logging.IncompletedTx;
import jeus.transaction.logging.ReferenceInfo;

/**
 * The <code>JTAResourceMBean</code> is representative of the JTA resources and
 * has function for transaction manager that is offered by the server.
 *
 */
@Description("Java Transaction API 리소스를 나타내며, 서버에서 제공하는 트랜잭션 매니저에 해당한다.")
public interface JTAResourceMBean extends J2EEResourceMBean, StatisticsProvider
{
	/**
	 * Constants in an interface are implicitly public static final, so the TYPE_ values below are
	 * compile-time constants shared by every implementation and by remote callers.
	 */
	String J2EE_TYPE = "JTAResource";
	
	/** constants represent JDBC resource*/ 
	public int TYPE_SQL = 1;
	/** constants represent JMS resource */
	public int TYPE_JMS = 2;
	/** constants represent JEUS Connector */
	public int TYPE_CONNECTOR = 3;
	
	/**
	 * Returns the total timeout (milliseconds) of a global transaction.
	 * @return active timeout (milliseconds)
	 */
	@Description("글로벌 트랜잭션의 전체 타임아웃")
	long getactiveTimeout();
	
	/**
	 * Sets the total timeout (milliseconds) of a global transaction.
	 * @param activeTimeout active timeout value (milliseconds)
	 */
	@Description("글로벌 트랜잭션의 전체 타임아웃")
	void setactiveTimeout(@Description("active 타임아웃의 설정 값. 단위는 ms이다.")long activeTimeout);

	/**
	 * Returns the prepare timeout (milliseconds) of a global transaction.
	 * @return prepare timeout (milliseconds)
	 */
	@Description("글로벌 트랜잭션의 prepare 타임아웃")
	long getprepareTimeout();
	
	/**
	 * Sets the prepare timeout (milliseconds) of a global transaction.
	 * @param prepareTimeout prepare timeout value (milliseconds)
	 */
	@Description("글로벌 트랜잭션의 prepare 타임아웃")
	void setprepareTimeout(@Description("prepare 타임아웃의 설정 값. 단위는 ms이다.")long prepareTimeout);

	/**
	 * Returns the prepared timeout (milliseconds) of a global transaction.
	 * @return prepared timeout (milliseconds)
	 */
	@Description("글로벌 트랜잭션의 prepared 타임아웃")
	long getpreparedTimeout();

	/**
	 * Sets the prepared timeout (milliseconds) of a global transaction.
	 * @param preparedTimeout prepared timeout value (milliseconds)
	 */
	@Description("글로벌 트랜잭션의 prepared 타임아웃")
	void setpreparedTimeout(@Description("prepared 타임아웃의 설정 값. 단위는 ms이다.")long preparedTimeout);
	
	/**
	 * Returns the commit timeout (milliseconds) of a global transaction.
	 * @return commit timeout (milliseconds)
	 */
	@Description("글로벌 트랜잭션의 commit 타임아웃")
	long getcommitTimeout();
	
	/**
	 * Sets the commit timeout (milliseconds) of a global transaction.
	 * @param commitTimeout commit timeout value (milliseconds)
	 */
	@Description("글로벌 트랜잭션의 commit 타임아웃")
	void setcommitTimeout(@Description("commit 타임아웃의 설정 값. 단위는 ms이다.") long commitTimeout);

	/**
	 * Returns the recovery timeout (milliseconds) of a transaction.
	 * @return recovery timeout (milliseconds)
	 */
	@Description("트랜잭션의 recovery 타임아웃")
	long getrecoveryTimeout();
	
	/**
	 * Sets the recovery timeout (milliseconds) of a transaction.
	 * @param recoveryTimeout recovery timeout value (milliseconds)
	 */
	@Description("트랜잭션의 recovery 타임아웃")
	void setrecoveryTimeout(@Description("recovery 타임아웃의 설정 값. 단위는 ms이다.") long recoveryTimeout);
	
	/**
	 * The incomplete timeout is no longer used.
	 */
	@Description("더이상 incomplete 타임아웃은 사용되지 않는다.")
	long getincompleteTimeout();
	
	/**
	 * The incomplete timeout is no longer used.
	 */
	@Description("더이상 incomplete 타임아웃은 사용되지 않는다.")
	void setincompleteTimeout(long incompleteTimeout);
		
	/**
	 * The type argument selects the resource kind and is expected to be TYPE_SQL or TYPE_JMS here.
	 * Connectors take the three-argument overload, because a connector is identified by its module
	 * name as well as its export name.
	 */
	@Description("XADataSource나 JMS Resource 중 해당 export name으로 등록되어 있는 리소스에 대해 recover를 수행한다.")
	void resyncXAResource(@Description("recovery를 수행하고자 하는 리소스에 대한 타입")int type,
						  @Description("recovery를 수행하고자 하는 리소스에 대한 export name")String exportName) throws RemoteException;
	
	/**
	 * JEUS Connector를 recover할때 사용한다.
	 * @param type TYPE_CONNECTOR의 값
	 * @param exportName Connector의 export name
	 * @param moduleName Connector의 module name
	 * @throws RemoteException
	 */
	@Description("JEUS Connector를 recover할때 사용한다.")
	void resyncXAResource(@Description("TYPE_CONNECTOR의 값") int type,
						  @Description("Connector의 export name")  String exportName, 
						  @Description("Connector의 module name") String moduleName) throws RemoteException;

	/**
	 * 외부 트랜잭션 매니저에서 시작된 글로벌 트랜잭션에 대해 수동으로 부분 commit을 수행한다.<BR>
	 * 해당 글로벌 트랜잭션에 대한 xid를 기반으로 commit을 수행하며, 이 작업은 
	 * 글로벌 트랜잭션의 consistency를 깰 수 있으므로 신중히 결정되어야 한다.<BR>
	 * <BR>보통 in-doubt(의심스러운) 트랜잭션에 대해 후 처리를 수동으로 하기 위해 사용된다.
	 * @throws XAException
	 */
	@Description("외부 트랜잭션 매니저에서 시작된 글로벌 트랜잭션에 대해 수동으로 부분 commit을 수행한다."+
			"해당 글로벌 트랜잭션에 대한 xid를 기반으로 commit을 수행하며, 이 작업은 글로벌 트랜잭션의 "+
			"consistency를 깰 수 있으므로 신중히 결정되어야 한다."+
			"보통 in-doubt(의심스러운) 트랜잭션에 대해 후 처리를 수동으로 하기 위해 사용된다.")
	void commit(@Description("수동으로 commit을 하고자 하는 글로벌 트랜잭션의 xid")Xid xid)
		throws XAException;
	
	/**
	 * 외부 트랜잭션 매니저에서 시작된 글로벌 트랜잭션 중에서 in-doubt(의심스러운) 트랜잭션 상태의 xid들을 반환한다.<BR>
	 * 보통 commit, rollback, forget 등을 위해 xid 리스트를 얻기 위해 사용된다.
	 * @param flag XAResource의 TMSTARTRSCAN, TMENDRSCAN, TMNOFLAGS, TMNOFLAGS등이
	 * 사용될 수 있다.
	 * @throws XAException
	 */
	@Description("외부 트랜잭션 매니저에서 시작된 글로벌 트랜잭션 중에서 in-doubt(의심스러운) 트랜잭션 상태의 xid들을 반환한다."+
			"보통 commit, rollback, forget 등을 위해 xid 리스트를 얻기 위해 사용된다.")
	Xid [] recover(@Description("XAResource의 TMSTARTRSCAN, TMENDRSCAN, "+
			"TMNOFLAGS, TMNOFLAGS등이 사용될 수 있다.")int flag)
		throws XAException;

	/**
	 * 외부 트랜잭션 매니저에서 시작된 글로벌 트랜잭션에 대해 수동으로 부분 rollback을 수행하거나,현 JEUS 트랜잭션 매니저에서 시작된 특정 트랜잭션에 대해 xid를 기반으로 강제 rollback을 수행한다.<BR>
	 * 해당 글로벌 트랜잭션에 대한 xid를 기반으로 rollback을 수행하며, 이 작업은 글로벌 트랜잭션의 consistency를 깰 수 있으므로 신중히 결정되어야 한다.
	 * @param xid
	 */
	@Description("외부 트랜잭션 매니저에서 시작된 글로벌 트랜잭션에 대해 수동으로 부분 rollback을 수행하거나,"+
			"현 JEUS 트랜잭션 매니저에서 시작된 특정 트랜잭션에 대해 xid를 기반으로 강제 rollback을 수행한다."+
			"해당 글로벌 트랜잭션에 대한 xid를 기반으로 rollback을 수행하며, 이 작업은 글로벌 트랜잭션의 "+
			"consistency를 깰 수 있으므로 신중히 결정되어야 한다.")
	void rollback(@Description("수동으로 rollback을 하고자 하는 글로벌 트랜잭션의 xid")Xid xid)
		throws XAException;
	
	/**
	 * 더이상 사용되지 않는다. getIncompletedTransactionInfos()로 대체되었음.
	 */
	@Description("더이상 사용되지 않는다. getIncompletedTransactionInfos()로 대체되었음.")
	ReferenceInfo[] getRecoveredXAResourceInfo();
	/**
	 * 더이상 사용되지 않는다.
	 */
	@Description("더이상 사용되지 않는다.")
	ReferenceInfo[] getCurrentXAResourceInfo();
	/**
	 * The empty description leaves this parameter without a label in management tools. The method
	 * still declares TMException, so callers must handle it even though the operation is marked as
	 * no longer used.
	 */
	@Description("더이상 사용되지 않는다.")
	public void removeXAResourceInfo(@Description("") ReferenceInfo refInfo) throws TMException;
		
	/**
	 * 더이상 사용되지 않는다. getIncompletedTransactionInfos()로 대체되었음.
	 */
	@Description("더이상 사용되지 않는다. getIncompletedTransactionInfos()로 대체되었음.")
	IncompletedTx[] getAllIncompletedTx();

	/**
	 * 외부 트랜잭션 매니저에서 시작된 글로벌 트랜잭션에 대해 수동으로 부분 forget을 수행한다.
	 * 이 작업은 in-doubt 트랜잭션의 로깅된 정보를 제거하는 작업을 포함한다.
	 * 해당 글로벌 트랜잭션에 대한 xid를 기반으로 forget을 수행하며, 이 작업은 글로벌 트랜잭션의 consistency를 깰 수 있으므로 신중히 결정되어야 한다.
	 * <br>
	 * 
	 * 이 작업은 글로벌 트랜잭션의 consistency를 깰 수 있으므로 신중히 결정되어야 한다.
	 * @param xid
	 */
	@Description("외부 트랜잭션 매니저에서 시작된 글로벌 트랜잭션에 대해 수동으로 부분 forget을 수행한다."+
			"이 작업은 in-doubt 트랜잭션의 로깅된 정보를 제거하는 작업을 포함한다."+
			"해당 글로벌 트랜잭션에 대한 xid를 기반으로 forget을 수행하며, 이 작업은 글로벌 "+
			"트랜잭션의 consistency를 깰 수 있으므로 신중히 결정되어야 한다."+
			"이 작업은 글로벌 트랜잭션의 consistency를 깰 수 있으므로 신중히 결정되어야 한다.")
	void forget(@Description("수동으로 forget을 하고자 하는 글로벌 트랜잭션의 xid")Xid xid)
		throws XAException;
	
	/**
	 * 현재 JEUS 트랜잭션 매니저가 진행중인 트랜잭션들 정보
	 */
	@Description("현재 JEUS 트랜잭션 매니저가 진행중인 트랜잭션들 정보")
	TransactionInfo[] getTransactionInfos();

	/**
	 * 현재 JEUS 트랜잭션 매니저에서 시작된 트랜잭션이나 외부에서 전파된 트랜잭션 중 미완료
	 * 상태의 트랜잭션들 정보
	 */
	@Description("현재 JEUS 트랜잭션 매니저에서 시작된 트랜잭션이나 외부에서 전파된 트랜잭션 중 미완료 상태의 트랜잭션들 정보")
	IncompletedTransactionInfo[] getIncompletedTransactionInfos();

	/**
	 * JEUS 트랜잭션 매니저에서 백그라운드 쓰레드로 XA 작업을 완료 시도중인 XAResource들 정보  
	 */	
	@Description("JEUS 트랜잭션 매니저에서 백그라운드 쓰레드로 XA 작업을 완료 시도중인 XAResource들 정보")
	XAResourceInfo[] getRetryingXAResourceInfos();
}
