package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the EJB module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_EJB7 extends JeusMessage {

    /** module name */
    public static final String moduleName = "EJB";

    /**
     * The id fields stay non-final and have no initializer so that ErrorMsgManager.init can assign
     * them. Making them final would require assigning each one in this class. A new message needs
     * all three fields under the same _NNNN prefix, or its parts will not pair up.
     */
    public static int _4500;
    /**
     * Level constants are not compile-time constants, so they are set during class initialization,
     * in declaration order, before the static block at the bottom runs.
     */
    public static final Level _4500_LEVEL = Level.FINE;
    /**
     * Placeholders are zero-based, so the number of arguments a caller passes is the highest index
     * plus one. Here {0} and {1} mean two arguments: module ID, then bean name.
     */
    public static final String _4500_MSG = "Singleton session container: before statistic: module ID {0}, bean name {1}";

    public static int _4501;
    public static final Level _4501_LEVEL = Level.SEVERE;
    public static final String _4501_MSG = "Failed to remove object (remove): module ID {0}, bean name {1}";

    public static int _4503;
    public static final Level _4503_LEVEL = Level.FINE;
    /**
     * This text has no placeholders, so any arguments passed with it are not shown in the text.
     */
    public static final String _4503_MSG = "Stateful session container: pre transaction filter bean managed";

    public static int _4504;
    public static final Level _4504_LEVEL = Level.SEVERE;
    public static final String _4504_MSG = "Failed to get session context: module ID {0}, bean name {1}";

    public static int _4505;
    public static final Level _4505_LEVEL = Level.FINE;
    public static final String _4505_MSG = "Stateful session container: pre transaction filter bean managed: current transaction";

    public static int _4506;
    public static final Level _4506_LEVEL = Level.FINE;
    public static final String _4506_MSG = "Stateful session container: pre transaction filter bean managed: suspend transaction manager";

    public static int _4507;
    public static final Level _4507_LEVEL = Level.SEVERE;
    public static final String _4507_MSG = "Stateful transaction interceptor: pre transaction filter bean managed failed: {0}";

    public static int _4508;
    public static final Level _4508_LEVEL = Level.SEVERE;
    public static final String _4508_MSG = "Stateful session container: associates extended EMs with transaction failed: module ID {0}, bean name {1}";

    public static int _4509;
    public static final Level _4509_LEVEL = Level.FINE;
    public static final String _4509_MSG = "Stateful session container: pre transaction filter bean managed: container exception";

    public static int _4510;
    public static final Level _4510_LEVEL = Level.FINE;
    /**
     * Same text and level as _4509, but the two are separate ids. Merging them would change which
     * id a given call site logs under.
     */
    public static final String _4510_MSG = "Stateful session container: pre transaction filter bean managed: container exception";

    public static int _4511;
    public static final Level _4511_LEVEL = Level.SEVERE;
    public static final String _4511_MSG = "Failed to initialize context for weld (no such EJB): module ID {0}, bean name {1}";

    public static int _4512;
    public static final Level _4512_LEVEL = Level.SEVERE;
    public static final String _4512_MSG = "Stateful transaction interceptor: pre transaction filter never failed";

    public static int _4515;
    public static final Level _4515_LEVEL = Level.SEVERE;
    public static final String _4515_MSG = "Stateful transaction interceptor: pre transaction filter mandatory failed";

    public static int _4518;
    public static final Level _4518_LEVEL = Level.SEVERE;
    public static final String _4518_MSG = "Stateful transaction interceptor: pre transaction filter requires new failed";

    public static int _4521;
    public static final Level _4521_LEVEL = Level.SEVERE;
    public static final String _4521_MSG = "Stateful transaction interceptor: pre transaction filter suports failed";

    public static int _4524;
    public static final Level _4524_LEVEL = Level.SEVERE;
    public static final String _4524_MSG = "Stateful transaction interceptor: pre transaction filter required failed";

    public static int _4527;
    public static final Level _4527_LEVEL = Level.SEVERE;
    public static final String _4527_MSG = "Stateful transaction interceptor: pre transaction filter not supported failed";

    public static int _4529;
    public static final Level _4529_LEVEL = Level.FINE;
    public static final String _4529_MSG = "Stateful session container: pre invoke transaction: EJB 3 synchronization";

    public static int _4531;
    public static final Level _4531_LEVEL = Level.FINE;
    public static final String _4531_MSG = "Stateful transaction interceptor: pre invoke transaction";

    public static int _4532;
    public static final Level _4532_LEVEL = Level.SEVERE;
    public static final String _4532_MSG = "Stateful transaction interceptor: pre invoke transaction failed: {0}";

    public static int _4533;
    public static final Level _4533_LEVEL = Level.WARNING;
    /**
     * The trailing parenthesis is literal text, not a placeholder. Only {0} and {1} are filled.
     */
    public static final String _4533_MSG = "Stateful session container: after completion failed: module ID {0}, bean name {1} (pop execution context)";

    public static int _4534;
    public static final Level _4534_LEVEL = Level.WARNING;
    public static final String _4534_MSG = "Stateful session container: after begin failed: module ID {0}, bean name {1}";

    /**
     * Logged at INFO, while the other container trace messages in this range are FINE. It stays
     * visible at the default logging threshold.
     */
    public static int _4535;
    public static final Level _4535_LEVEL = Level.INFO;
    public static final String _4535_MSG = "Stateful session container: after begin: module ID {0}, bean name {1}";

    public static int _4536;
    public static final Level _4536_LEVEL = Level.WARNING;
    /**
     * Two arguments, both unlabelled. {0} precedes the exception, which goes in {1}.
     */
    public static final String _4536_MSG = "Stateful session container: pre invoke transaction: {0}, exception {1}";

    public static int _4537;
    public static final Level _4537_LEVEL = Level.FINE;
    public static final String _4537_MSG = "Business object handler: invoke: module ID {0}, bean name {1}, session ID {2} (set deactive request)";

    public static int _4538;
    public static final Level _4538_LEVEL = Level.FINE;
    /**
     * Identical to _4537 apart from the id. Both take three arguments: module ID, bean name,
     * session ID.
     */
    public static final String _4538_MSG = "Business object handler: invoke: module ID {0}, bean name {1}, session ID {2} (set deactive request)";

    public static int _4539;
    public static final Level _4539_LEVEL = Level.FINE;
    public static final String _4539_MSG = "Stateful session container: pre invoke transaction: post handle transaction";

    public static int _4540;
    public static final Level _4540_LEVEL = Level.FINE;
    public static final String _4540_MSG = "Stateful session container: post handle transaction";

    public static int _4541;
    public static final Level _4541_LEVEL = Level.FINE;
    public static final String _4541_MSG = "Stateful session container: before completion: module ID {0}, bean name {1}";

    public static int _4544;
    public static final Level _4544_LEVEL = Level.WARNING;
    public static final String _4544_MSG = "Stateful session container: before completion failed: module ID {0}, bean name {1}";

    public static int _4545;
    public static final Level _4545_LEVEL = Level.WARNING;
    public static final String _4545_MSG = "Stateful session container: before completion failed: module ID {0}, bean name {1} (set rollback only transaction)";

    public static int _4547;
    public static final Level _4547_LEVEL = Level.WARNING;
    /**
     * Unlike its neighbours, the error comes first here. Module ID and bean name shift to {1} and
     * {2}, so a caller reusing the argument order of _4544 would put them in the wrong slots.
     */
    public static final String _4547_MSG = "Stateful session container: before completion failed: error {0}, module ID {1}, bean name {2}";

    public static int _4548;
    public static final Level _4548_LEVEL = Level.FINE;
    public static final String _4548_MSG = "Stateful session container: after completion: module ID {0}, bean name {1}, context {2}";

    public static int _4549;
    public static final Level _4549_LEVEL = Level.FINE;
    public static final String _4549_MSG = "Stateful session container: after completion: module ID {0}, bean name {1} (get bean context)";

    public static int _4554;
    public static final Level _4554_LEVEL = Level.FINE;
    public static final String _4554_MSG = "Stateful session container: after completion: module ID {0}, bean name {1}";

    public static int _4555;
    public static final Level _4555_LEVEL = Level.WARNING;
    public static final String _4555_MSG = "Stateful session container: after completion failed: module ID {0}, bean name {1} (EJB exception)";

    public static int _4559;
    public static final Level _4559_LEVEL = Level.FINE;
    public static final String _4559_MSG = "Stateful session container: initialize: module ID {0}, bean name {1}, {2}";

    public static int _4654;
    public static final Level _4654_LEVEL = Level.SEVERE;
    public static final String _4654_MSG = "Failed to start service: module ID {0}, bean name {1}";

    public static int _4655;
    public static final Level _4655_LEVEL = Level.SEVERE;
    /**
     * Same text as _4654. Log lines from the two call sites can only be told apart by id.
     */
    public static final String _4655_MSG = "Failed to start service: module ID {0}, bean name {1}";

    public static int _4667;
    public static final Level _4667_LEVEL = Level.SEVERE;
    public static final String _4667_MSG = "Failed to initialize pool: module ID {0}, bean name {1}";

    public static int _4681;
    public static final Level _4681_LEVEL = Level.FINE;
    public static final String _4681_MSG = "Stateless session container: undeploy: module ID {0}, bean name {1}";

    public static int _4693;
    public static final Level _4693_LEVEL = Level.FINE;
    public static final String _4693_MSG = "Stateless session container: finish processing request: module ID {0}, bean name {1}";

    public static int _4750;
    public static final Level _4750_LEVEL = Level.FINE;
    public static final String _4750_MSG = "EJB timer database manager: initialize: data source ID {0}";

    public static int _4751;
    public static final Level _4751_LEVEL = Level.WARNING;
    public static final String _4751_MSG = "Failed to initialize EJB timer database manager";

    public static int _4752;
    public static final Level _4752_LEVEL = Level.SEVERE;
    public static final String _4752_MSG = "Failed to initialize EJB timer database manager (EJB server)";

    public static int _4753;
    public static final Level _4753_LEVEL = Level.SEVERE;
    public static final String _4753_MSG = "Failed to get timer service entity manager";

    public static int _4755;
    public static final Level _4755_LEVEL = Level.FINE;
    /**
     * Three arguments in this order: next time, previous time, then the debug string of the
     * schedule expression.
     */
    public static final String _4755_MSG = "Schedule expression interpretor: get next expiration time: next time {0}, previous time {1}, schedule expression as debug string {2}";

    public static int _4792;
    public static final Level _4792_LEVEL = Level.WARNING;
    /**
     * Shares its three-argument layout (module ID, bean name, full method name) with _4795, _4797
     * and _4845. _4798 carries no arguments at all.
     */
    public static final String _4792_MSG = "Failed to update timer handle on database: module ID {0}, bean name {1}, full method name {2}";

    public static int _4794;
    public static final Level _4794_LEVEL = Level.SEVERE;
    public static final String _4794_MSG = "Failed to check if timed object";

    public static int _4795;
    public static final Level _4795_LEVEL = Level.WARNING;
    public static final String _4795_MSG = "Failed to remove timer handle from database: module ID {0}, bean name {1}, full method name {2}";

    public static int _4797;
    public static final Level _4797_LEVEL = Level.WARNING;
    public static final String _4797_MSG = "Failed to persist timer handle to database: module ID {0}, bean name {1}, full method name {2}";

    public static int _4798;
    public static final Level _4798_LEVEL = Level.WARNING;
    public static final String _4798_MSG = "Failed to persist timer handle to database";

    public static int _4804;
    public static final Level _4804_LEVEL = Level.FINE;
    /**
     * A single argument, and the whole log-argument value is substituted into {0}.
     */
    public static final String _4804_MSG = "EJB timer database manager: remove timer handle from database: log arguments {0}";

    public static int _4844;
    public static final Level _4844_LEVEL = Level.SEVERE;
    public static final String _4844_MSG = "Failed to initialize singleton session container (EJB deployment)";

    public static int _4845;
    public static final Level _4845_LEVEL = Level.WARNING;
    public static final String _4845_MSG = "Failed to update timer handle: module ID {0}, bean name {1}, full method name {2}";

    public static int _4850;
    public static final Level _4850_LEVEL = Level.SEVERE;
    public static final String _4850_MSG = "Failed to initialize stateless session container (EJB deployment)";

    public static int _4852;
    public static final Level _4852_LEVEL = Level.FINE;
    public static final String _4852_MSG = "Timer information: get initial expiration time: start {0}";

    public static int _4853;
    public static final Level _4853_LEVEL = Level.FINE;
    public static final String _4853_MSG = "Timer information: get initial expiration time: initial expiration time {0}, end {1}";

    public static int _4854;
    public static final Level _4854_LEVEL = Level.FINE;
    public static final String _4854_MSG = "Timer information: get initial expiration time: current {0}";

    public static int _4856;
    public static final Level _4856_LEVEL = Level.FINE;
    /**
     * Four arguments. The timer goes last in {3}, after module ID, bean name and full method name.
     * _4857 below has the same wording with none.
     */
    public static final String _4856_MSG = "EJB timer executor: retry timer when transaction rolled back: module ID {0}, bean name {1}, full method name {2}, timer {3}";

    public static int _4857;
    public static final Level _4857_LEVEL = Level.FINE;
    public static final String _4857_MSG = "EJB timer executor: retry timer when transaction rolled back";

    public static int _4859;
    public static final Level _4859_LEVEL = Level.FINE;
    public static final String _4859_MSG = "Internal work: run: module ID {0}, bean name {1}, full method name {2}, timer {3}";

    public static int _4901;
    public static final Level _4901_LEVEL = Level.WARNING;
    public static final String _4901_MSG = "Failed to run active manager";

    public static int _4902;
    public static final Level _4902_LEVEL = Level.FINE;
    /**
     * {0} is the blocked-thread count and {1} the server name. The count is the first argument
     * even though the server name reads as the subject.
     */
    public static final String _4902_MSG = "Active manager: restart: number blocked thread {0}, server name {1}";

    public static int _4903;
    public static final Level _4903_LEVEL = Level.WARNING;
    public static final String _4903_MSG = "Active manager: restart failed";

    public static int _4952;
    public static final Level _4952_LEVEL = Level.FINE;
    public static final String _4952_MSG = "EJB 3 module: start: module ID {0}";

    public static int _4953;
    public static final Level _4953_LEVEL = Level.FINE;
    public static final String _4953_MSG = "EJB 3 module: stop: module ID {0}";

    public static int _4954;
    public static final Level _4954_LEVEL = Level.WARNING;
    public static final String _4954_MSG = "Failed to passivate EJB 3 module: module ID {0}, bean name {1}";

    public static int _4955;
    public static final Level _4955_LEVEL = Level.FINE;
    /**
     * Four arguments: module ID, bean name, unique method name, schedule debug string. It is laid
     * out like _4956, and only the parenthesised suffix differs.
     */
    public static final String _4955_MSG = "EJB metadata processor: add calendar timer information: module ID {0}, bean name {1}, make unique method name {2}, schedule expression as debug string {3} (get module ID bean info)";

    public static int _4956;
    public static final Level _4956_LEVEL = Level.FINE;
    public static final String _4956_MSG = "EJB metadata processor: add calendar timer information: module ID {0}, bean name {1}, make unique method name {2}, schedule expression as debug string {3} (get deprecated stateful timeout)";

    public static int _4958;
    public static final Level _4958_LEVEL = Level.FINE;
    /**
     * The time zone is {0} and comes before the expression text in {1}.
     */
    public static final String _4958_MSG = "Schedule expression interpretor: parse: time zone {0}, schedule expression as debug string {1}";

    static {
        // Runs last on purpose. Static initializers run in source order, so by this point every
        // _LEVEL and _MSG field above already holds its value. Placed higher, init would see null
        // for any Level field declared below it. Until init returns, every id field keeps its
        // default of 0.
        ErrorMsgManager.init(JeusMessage_EJB7.class);
    }
}
