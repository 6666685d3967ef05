package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the EJB module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_EJB12 extends JeusMessage {

    /** module name */
    public static final String moduleName = "EJB";

    /**
     * Non-final so ErrorMsgManager can assign it; a static final field could only be set by this
     * class's own initializer. Until then the field holds 0.
     */
    public static int _9001;
    /**
     * FINE: the default java.util.logging configuration publishes INFO and above only. This record
     * needs both the logger and its handler lowered to FINE or below.
     */
    public static final Level _9001_LEVEL = Level.FINE;
    /**
     * A compile-time constant, copied into every class that reads it. Edited text reaches a caller
     * only once that caller is recompiled.
     */
    public static final String _9001_MSG = "EJB engine: start passivation task";

    public static int _9002;
    public static final Level _9002_LEVEL = Level.FINE;
    /**
     * One argument, unlabeled in the text, fills {0}; _9003 takes the same for unexport.
     */
    public static final String _9002_MSG = "Business home: export: {0}";

    public static int _9003;
    public static final Level _9003_LEVEL = Level.FINE;
    public static final String _9003_MSG = "Business home: unexport: {0}";

    public static int _9004;
    public static final Level _9004_LEVEL = Level.WARNING;
    public static final String _9004_MSG = "EJB server interceptor: intercept failed";

    public static int _9005;
    public static final Level _9005_LEVEL = Level.FINE;
    /**
     * Three arguments in order: the failover exception, the error, the detail.
     */
    public static final String _9005_MSG = "Stub cluster support: is failover exception: failover exception {0}, error {1}, detail {2}";

    public static int _9006;
    public static final Level _9006_LEVEL = Level.WARNING;
    public static final String _9006_MSG = "Failed to change stub: valid server URL {0}";

    public static int _9007;
    public static final Level _9007_LEVEL = Level.WARNING;
    public static final String _9007_MSG = "Failed to change stub";

    public static int _9008;
    public static final Level _9008_LEVEL = Level.FINE;
    public static final String _9008_MSG = "Interface info: check mapped interface method: method {0}";

    public static int _9009;
    public static final Level _9009_LEVEL = Level.FINE;
    public static final String _9009_MSG = "Interface info: check mapped interface method: bean method {0}";

    public static int _9010;
    public static final Level _9010_LEVEL = Level.FINE;
    /**
     * Four arguments in pairs, each return type followed by its class loader: bean side first
     * ({0}, {1}), then interface side ({2}, {3}). Swapping the pairs puts each loader under the
     * wrong type.
     */
    public static final String _9010_MSG = "Interface info: check mapped interface method: bean return type {0}, class loader {1}, interface return type {2}, class loader {3}";

    public static int _9011;
    public static final Level _9011_LEVEL = Level.FINE;
    /**
     * Two lengths: interface parameter count first as {0}, bean parameter count second as {1}.
     */
    public static final String _9011_MSG = "Interface info: check mapped interface method: parameter types length {0}, bean parameter types length {1}";

    public static int _9012;
    public static final Level _9012_LEVEL = Level.FINE;
    public static final String _9012_MSG = "Interface info: check mapped interface method: {0}, parameter types {1}, bean parameter types {2}";

    public static int _9013;
    public static final Level _9013_LEVEL = Level.FINE;
    public static final String _9013_MSG = "EJB message endpoint factory: create endpoint: hash code {0}, current thread {1}";

    public static int _9014;
    public static final Level _9014_LEVEL = Level.FINE;
    public static final String _9014_MSG = "Message endpoint handler: invoke: hash code {0}, method name {1}, current thread {2}";

    public static int _9015;
    public static final Level _9015_LEVEL = Level.WARNING;
    public static final String _9015_MSG = "Failed to invoke message endpoint handler";

    public static int _9016;
    public static final Level _9016_LEVEL = Level.FINE;
    public static final String _9016_MSG = "Entity container: pre start service: passivation timeout {0}";

    public static int _9017;
    public static final Level _9017_LEVEL = Level.FINE;
    /**
     * Same text as _9016_MSG; only the id separates the two call sites.
     */
    public static final String _9017_MSG = "Entity container: pre start service: passivation timeout {0}";

    public static int _9018;
    public static final Level _9018_LEVEL = Level.FINE;
    public static final String _9018_MSG = "Entity container: pre start service: passivation timeout {0} (get disconnect timeout deploy d)";

    public static int _9019;
    public static final Level _9019_LEVEL = Level.FINE;
    /**
     * Same text as _9018_MSG, which differs from _9016_MSG only by the fixed text in parentheses.
     */
    public static final String _9019_MSG = "Entity container: pre start service: passivation timeout {0} (get disconnect timeout deploy d)";

    public static int _9020;
    public static final Level _9020_LEVEL = Level.FINE;
    public static final String _9020_MSG = "Entity container: pre start service: disconnect timeout {0}";

    public static int _9021;
    public static final Level _9021_LEVEL = Level.FINE;
    public static final String _9021_MSG = "Entity container: pre start service: disconnect timeout {0} (is reentrant)";

    public static int _9023;
    public static final Level _9023_LEVEL = Level.FINE;
    public static final String _9023_MSG = "EJB environment: resolve bean injections: bean class name {0}";

    public static int _9024;
    public static final Level _9024_LEVEL = Level.FINE;
    public static final String _9024_MSG = "Message driven container: init interceptors: bean name {0}";

    public static int _9025;
    public static final Level _9025_LEVEL = Level.FINE;
    public static final String _9025_MSG = "Message listener wrapper: on message: bean name {0}, message {1}";

    public static int _9026;
    public static final Level _9026_LEVEL = Level.FINE;
    public static final String _9026_MSG = "EJB deployment descriptor file: validate entity bean type: EJB name value {0}";

    public static int _9027;
    public static final Level _9027_LEVEL = Level.WARNING;
    public static final String _9027_MSG = "Failed to invoke security interceptor";

    public static int _9028;
    public static final Level _9028_LEVEL = Level.FINE;
    public static final String _9028_MSG = "Session container: initialize business home: module ID {0}, bean name {1} (get local business interfaces bean info)";

    public static int _9029;
    public static final Level _9029_LEVEL = Level.FINE;
    public static final String _9029_MSG = "Session container: local home bind: module ID {0}, bean name {1}, home JNDI name {2}";

    public static int _9030;
    public static final Level _9030_LEVEL = Level.FINE;
    public static final String _9030_MSG = "Session container: remote bind: interface name {0}, module ID {1}, bean name {2}, export name {3}";

    public static int _9031;
    public static final Level _9031_LEVEL = Level.FINE;
    public static final String _9031_MSG = "Business object handler: get client proxy: class name {0}";

    public static int _9032;
    public static final Level _9032_LEVEL = Level.FINE;
    public static final String _9032_MSG = "Session container: initialize business home: module ID {0}, bean name {1} (remote home bind)";

    public static int _9033;
    public static final Level _9033_LEVEL = Level.FINE;
    public static final String _9033_MSG = "Session container: initialize business home: module ID {0}, bean name {1}, remote home JNDI name {2}";

    public static int _9035;
    public static final Level _9035_LEVEL = Level.FINE;
    public static final String _9035_MSG = "Session container: new bean context: module ID {0}, bean name {1}, bean context {2}";

    public static int _9036;
    public static final Level _9036_LEVEL = Level.FINE;
    public static final String _9036_MSG = "Session container: remove bean: module ID {0}, bean name {1}, bean {2}";

    public static int _9037;
    public static final Level _9037_LEVEL = Level.FINE;
    public static final String _9037_MSG = "Session container: discard bean: module ID {0}, bean name {1}, bean {2}";

    public static int _9039;
    public static final Level _9039_LEVEL = Level.FINE;
    public static final String _9039_MSG = "Session container: stop service: module ID {0}, bean name {1}";

    public static int _9041;
    public static final Level _9041_LEVEL = Level.FINE;
    public static final String _9041_MSG = "EJB metadata processor: get deprecated stateful timeout: module ID {0}, bean name {1}, disconnect timeout {2}";

    public static int _9042;
    public static final Level _9042_LEVEL = Level.FINE;
    /**
     * The texts of _9041, _9042 and _9043 are identical, with the same three arguments: module ID,
     * bean name, disconnect timeout.
     */
    public static final String _9042_MSG = "EJB metadata processor: get deprecated stateful timeout: module ID {0}, bean name {1}, disconnect timeout {2}";

    public static int _9043;
    public static final Level _9043_LEVEL = Level.FINE;
    public static final String _9043_MSG = "EJB metadata processor: get deprecated stateful timeout: module ID {0}, bean name {1}, disconnect timeout {2}";

    public static int _9045;
    public static final Level _9045_LEVEL = Level.FINE;
    public static final String _9045_MSG = "Stateful session container: read pooling info: module ID {0}, bean name {1}, passivation timeout {2}";

    public static int _9046;
    public static final Level _9046_LEVEL = Level.FINE;
    /**
     * _9045, _9046 and _9047 share one text with three arguments; _9048 drops the timeout and
     * takes two.
     */
    public static final String _9046_MSG = "Stateful session container: read pooling info: module ID {0}, bean name {1}, passivation timeout {2}";

    public static int _9047;
    public static final Level _9047_LEVEL = Level.FINE;
    public static final String _9047_MSG = "Stateful session container: read pooling info: module ID {0}, bean name {1}, passivation timeout {2}";

    public static int _9048;
    public static final Level _9048_LEVEL = Level.FINE;
    public static final String _9048_MSG = "Stateful session container: read pooling info: module ID {0}, bean name {1}";

    public static int _9049;
    public static final Level _9049_LEVEL = Level.FINE;
    public static final String _9049_MSG = "Stateful session container: initialize context for EJB 2: module ID {0}, bean name {1}, init method {2}";

    public static int _9050;
    public static final Level _9050_LEVEL = Level.WARNING;
    /**
     * Three arguments with the error first: {0} error, {1} module ID, {2} bean name. Most messages
     * here start with the module ID instead.
     */
    public static final String _9050_MSG = "Failed to create object: error {0}, module ID {1}, bean name {2}";

    public static int _9051;
    public static final Level _9051_LEVEL = Level.WARNING;
    public static final String _9051_MSG = "Failed to create bean: module ID {0}, bean name {1}, internal ID {2}";

    public static int _9052;
    public static final Level _9052_LEVEL = Level.FINE;
    public static final String _9052_MSG = "Stateful session container: destroy extended EMs: module ID {0}, bean name {1}, pc {2}";

    public static int _9053;
    public static final Level _9053_LEVEL = Level.WARNING;
    /**
     * Same argument order as _9050: error, module ID, bean name. _9056 follows it too.
     */
    public static final String _9053_MSG = "Failed to destroy extended EMs: error {0}, module ID {1}, bean name {2}";

    public static int _9054;
    public static final Level _9054_LEVEL = Level.WARNING;
    public static final String _9054_MSG = "Failed to execute session replication stateful session container: module ID {0}, bean name {1}, this method name {2}";

    public static int _9055;
    public static final Level _9055_LEVEL = Level.WARNING;
    public static final String _9055_MSG = "Failed to find by instance key: module ID {0}, bean name {1}";

    public static int _9056;
    public static final Level _9056_LEVEL = Level.WARNING;
    public static final String _9056_MSG = "Stateful session container: after completion failed: error {0}, module ID {1}, bean name {2}";

    public static int _9057;
    public static final Level _9057_LEVEL = Level.FINE;
    public static final String _9057_MSG = "Session container: initialize context: module name {0}, bean name {1}";

    public static int _9058;
    public static final Level _9058_LEVEL = Level.FINE;
    public static final String _9058_MSG = "Stateful session container: notify session destruction: module ID {0}, bean name {1}, internal ID {2} (get internal ID session)";

    public static int _9059;
    public static final Level _9059_LEVEL = Level.FINE;
    public static final String _9059_MSG = "EJB code builder: generate EJB object: bean name {0} (generate home generator)";

    public static int _9060;
    public static final Level _9060_LEVEL = Level.FINE;
    public static final String _9060_MSG = "EJB code builder: generate EJB object: bean name {0} (generate object generator)";

    public static int _9061;
    public static final Level _9061_LEVEL = Level.FINE;
    /**
     * Same text as _9059_MSG.
     */
    public static final String _9061_MSG = "EJB code builder: generate EJB object: bean name {0} (generate home generator)";

    public static int _9062;
    public static final Level _9062_LEVEL = Level.FINE;
    /**
     * Same text as _9060_MSG.
     */
    public static final String _9062_MSG = "EJB code builder: generate EJB object: bean name {0} (generate object generator)";

    public static int _9063;
    public static final Level _9063_LEVEL = Level.FINE;
    public static final String _9063_MSG = "Managed bean around construct callback invocation context: proceed: method {0}";

    public static int _9064;
    public static final Level _9064_LEVEL = Level.FINE;
    public static final String _9064_MSG = "Managed bean invocation context: proceed: method {0} (invoke method)";

    public static int _9065;
    public static final Level _9065_LEVEL = Level.FINE;
    /**
     * Same text as _9064_MSG.
     */
    public static final String _9065_MSG = "Managed bean invocation context: proceed: method {0} (invoke method)";

    public static int _9066;
    public static final Level _9066_LEVEL = Level.FINE;
    public static final String _9066_MSG = "User interceptor manager: invoke callback: type name {0}, EJB context {1}";

    public static int _9067;
    public static final Level _9067_LEVEL = Level.FINE;
    public static final String _9067_MSG = "User interceptor manager: create interceptor instances: interceptors {0}";

    public static int _9092;
    public static final Level _9092_LEVEL = Level.FINE;
    public static final String _9092_MSG = "Module info: process metadata: bean name {0}, md table {1}";

    public static int _9093;
    public static final Level _9093_LEVEL = Level.FINE;
    public static final String _9093_MSG = "Module info: process annotation on EJB class: class name {0}";

    public static int _9094;
    public static final Level _9094_LEVEL = Level.FINE;
    public static final String _9094_MSG = "Module info: read EJB JAR descriptor: module ID {0}";

    public static int _9095;
    public static final Level _9095_LEVEL = Level.WARNING;
    public static final String _9095_MSG = "Failed to execute blob clob select SQL EJB storer: cm primary key field RWs {0}";

    public static int _9096;
    public static final Level _9096_LEVEL = Level.WARNING;
    public static final String _9096_MSG = "Failed to execute blob clob select SQL EJB storer: blob clob select SQL {0}";

    public static int _9102;
    public static final Level _9102_LEVEL = Level.FINE;
    public static final String _9102_MSG = "EJB reference: get binding object: name {0}";

    public static int _9104;
    public static final Level _9104_LEVEL = Level.SEVERE;
    public static final String _9104_MSG = "EJB client interceptor: intercept failed";

    public static int _9108;
    public static final Level _9108_LEVEL = Level.FINE;
    /**
     * Both placeholders are labeled export name; the first argument fills {0}, the second {1}.
     */
    public static final String _9108_MSG = "Stub cluster support: set cluster: export name {0}, export name {1}";

    public static int _9109;
    public static final Level _9109_LEVEL = Level.FINE;
    public static final String _9109_MSG = "Managed bean around construct callback invocation context: proceed: declaring class {0}";

    public static int _9200;
    public static final Level _9200_LEVEL = Level.FINE;
    public static final String _9200_MSG = "Remote invoker server: throw remote exception if application not available: module ID {0}, module deployer state {1}";

    public static int _9201;
    public static final Level _9201_LEVEL = Level.FINE;
    public static final String _9201_MSG = "Remote invocation manager: before invoke: EJB ID {0}, current thread {1} (await ticket condition)";

    public static int _9202;
    public static final Level _9202_LEVEL = Level.FINE;
    public static final String _9202_MSG = "Remote invocation manager: before invoke: EJB ID {0}, current thread {1} (remote exception)";

    public static int _9203;
    public static final Level _9203_LEVEL = Level.FINE;
    public static final String _9203_MSG = "Stub cluster support: change stub: iterator fail links";

    public static int _9204;
    public static final Level _9204_LEVEL = Level.FINE;
    public static final String _9204_MSG = "Stub cluster support: change stub: lookup from server";

    public static int _9205;
    public static final Level _9205_LEVEL = Level.FINE;
    public static final String _9205_MSG = "Stub cluster support: change stub: valid link {0}, valid server URL {1}";

    public static int _9206;
    public static final Level _9206_LEVEL = Level.INFO;
    /**
     * INFO, though the text reports a failure; the level field, not the wording, decides which
     * handlers publish it. Takes two arguments: export name, then server URLs.
     */
    public static final String _9206_MSG = "Failed to change stub: representative export name {0}, server URLs {1}";

    public static int _9207;
    public static final Level _9207_LEVEL = Level.FINE;
    public static final String _9207_MSG = "Stub cluster support: change stub: representative export name {0}, failed server set {1}";

    public static int _9208;
    public static final Level _9208_LEVEL = Level.FINE;
    public static final String _9208_MSG = "Stub cluster support: change stub: a link {0}";

    public static int _9209;
    public static final Level _9209_LEVEL = Level.FINE;
    public static final String _9209_MSG = "Async work: call: method {0}, principal name {1}";

    public static int _9210;
    public static final Level _9210_LEVEL = Level.WARNING;
    public static final String _9210_MSG = "Failed to call async work: method {0}";

    public static int _9211;
    public static final Level _9211_LEVEL = Level.FINE;
    public static final String _9211_MSG = "Async work: call: method {0}";

    public static int _9212;
    public static final Level _9212_LEVEL = Level.FINE;
    public static final String _9212_MSG = "Async work: cancel: method {0}, status {1}";

    public static int _9213;
    public static final Level _9213_LEVEL = Level.FINE;
    /**
     * _9201, _9202 and _9213 share their two arguments and differ only in the fixed text in
     * parentheses. _9214 adds a count as {2}.
     */
    public static final String _9213_MSG = "Remote invocation manager: before invoke: EJB ID {0}, current thread {1} (lock interruptibly lock)";

    public static int _9214;
    public static final Level _9214_LEVEL = Level.FINE;
    public static final String _9214_MSG = "Remote invocation manager: before invoke: EJB ID {0}, current thread {1}, count {2}";

    public static int _9215;
    public static final Level _9215_LEVEL = Level.FINE;
    public static final String _9215_MSG = "Remote invocation manager: after invoke: EJB ID {0}, current thread {1} (lock lock)";

    public static int _9216;
    public static final Level _9216_LEVEL = Level.FINE;
    /**
     * Mirrors _9214 for after invoke, with three arguments: EJB ID, thread, count.
     */
    public static final String _9216_MSG = "Remote invocation manager: after invoke: EJB ID {0}, current thread {1}, count {2}";

    public static int _9217;
    public static final Level _9217_LEVEL = Level.FINE;
    public static final String _9217_MSG = "Remote invocation manager: after invoke: EJB ID {0}, current thread {1} (signal all empty condition)";

    public static int _9218;
    public static final Level _9218_LEVEL = Level.FINE;
    public static final String _9218_MSG = "Remote invocation manager: wait until empty: check left time";

    public static int _9219;
    public static final Level _9219_LEVEL = Level.FINE;
    public static final String _9219_MSG = "Remote invocation manager: wait until empty: await empty condition";

    public static int _9220;
    public static final Level _9220_LEVEL = Level.FINE;
    public static final String _9220_MSG = "Remote invocation manager: wait until empty: unlock lock";

    public static int _9221;
    public static final Level _9221_LEVEL = Level.FINE;
    public static final String _9221_MSG = "Remote invocation manager: wait until empty: ge ticket";

    public static int _9222;
    public static final Level _9222_LEVEL = Level.FINE;
    public static final String _9222_MSG = "Transaction association manager: associate transaction: transaction {0} (lock lock)";

    public static int _9223;
    public static final Level _9223_LEVEL = Level.FINE;
    public static final String _9223_MSG = "Transaction association manager: associate transaction: transaction {0} (register synchronization transaction)";

    public static int _9224;
    public static final Level _9224_LEVEL = Level.FINE;
    public static final String _9224_MSG = "Transaction association manager: associate transaction: transaction {0} (unlock lock)";

    public static int _9225;
    public static final Level _9225_LEVEL = Level.WARNING;
    public static final String _9225_MSG = "Transaction association manager: associate transaction failed: transaction {0}";

    public static int _9226;
    public static final Level _9226_LEVEL = Level.FINE;
    public static final String _9226_MSG = "Transaction association manager: dissociate transaction: transaction {0} (lock lock)";

    public static int _9227;
    public static final Level _9227_LEVEL = Level.FINE;
    public static final String _9227_MSG = "Transaction association manager: dissociate transaction: transaction {0} (signal all empty condition)";

    public static int _9228;
    public static final Level _9228_LEVEL = Level.FINE;
    public static final String _9228_MSG = "Transaction association manager: wait until empty: left time";

    public static int _9229;
    public static final Level _9229_LEVEL = Level.FINE;
    public static final String _9229_MSG = "Transaction association manager: wait until empty: dissociator";

    public static int _9230;
    public static final Level _9230_LEVEL = Level.FINE;
    public static final String _9230_MSG = "Transaction association manager: wait until empty: size transactions";

    public static int _9231;
    public static final Level _9231_LEVEL = Level.FINE;
    public static final String _9231_MSG = "Transaction association manager: wait until empty: check left time";

    public static int _9232;
    public static final Level _9232_LEVEL = Level.FINE;
    /**
     * Same text as _9231_MSG.
     */
    public static final String _9232_MSG = "Transaction association manager: wait until empty: check left time";

    public static int _9233;
    public static final Level _9233_LEVEL = Level.FINE;
    public static final String _9233_MSG = "Transaction association manager: wait until empty: unlock lock";

    public static int _9234;
    public static final Level _9234_LEVEL = Level.FINE;
    /**
     * Same text as _9233_MSG.
     */
    public static final String _9234_MSG = "Transaction association manager: wait until empty: unlock lock";

    public static int _9235;
    public static final Level _9235_LEVEL = Level.FINE;
    public static final String _9235_MSG = "Dissociator: after completion: transaction {0}";

    public static int _9236;
    public static final Level _9236_LEVEL = Level.FINE;
    public static final String _9236_MSG = "Stub cluster support: change stub: cluster members {0}, failed server {1}";

    public static int _9237;
    public static final Level _9237_LEVEL = Level.FINE;
    public static final String _9237_MSG = "Stub cluster support: change stub: cluster members {0}, failed link set {1}";

    public static int _9238;
    public static final Level _9238_LEVEL = Level.FINE;
    public static final String _9238_MSG = "Stub cluster support: change stub: updated DLR {0}";

    public static int _9239;
    public static final Level _9239_LEVEL = Level.FINE;
    public static final String _9239_MSG = "Stub cluster support: change stub: updated DLR {0}, curr server {1}";

    public static int _9240;
    public static final Level _9240_LEVEL = Level.FINE;
    public static final String _9240_MSG = "Stub cluster support: change stub: curr server {0}";

    public static int _9302;
    public static final Level _9302_LEVEL = Level.FINE;
    public static final String _9302_MSG = "Remote business home client handler: create: business object {0}, class loader {1} (execute local create method call)";

    public static int _9303;
    public static final Level _9303_LEVEL = Level.FINE;
    public static final String _9303_MSG = "Remote business home client handler: execute remote create method call: business object {0}, class loader {1}";

    public static int _9304;
    public static final Level _9304_LEVEL = Level.FINE;
    public static final String _9304_MSG = "Remote business home client handler: create: business object {0}, class loader {1} (is proxy class)";

    public static int _9305;
    public static final Level _9305_LEVEL = Level.FINE;
    public static final String _9305_MSG = "Business object factory: get object instance: business object {0}, class loader {1}";

    public static int _9306;
    public static final Level _9306_LEVEL = Level.FINE;
    public static final String _9306_MSG = "Business object factory: get object instance: export name {0}";

    public static int _9309;
    public static final Level _9309_LEVEL = Level.FINE;
    public static final String _9309_MSG = "Remote business object client handler: invoke: interface name {0}, method name {1}, {2}";

    public static int _9310;
    public static final Level _9310_LEVEL = Level.FINE;
    /**
     * Five arguments: interface name, method name, the callee's class loader, the caller's class
     * loader, and a further class loader as {4}.
     */
    public static final String _9310_MSG = "Remote business object client handler: invoke: interface name {0}, method name {1}, class loader of callee {2}, class loader of caller {3}, class loader {4}";

    public static int _9311;
    public static final Level _9311_LEVEL = Level.FINE;
    public static final String _9311_MSG = "Remote business object client handler: execute remote call: interface name {0}, method name {1}";

    public static int _9312;
    public static final Level _9312_LEVEL = Level.FINE;
    public static final String _9312_MSG = "Remote EJB home client handler: invoke: remote home interface name {0}, method name {1}, {2}";

    public static int _9313;
    public static final Level _9313_LEVEL = Level.FINE;
    public static final String _9313_MSG = "Remote EJB home client handler: invoke: remote home interface name {0}, method name {1}, class loader of callee {2}, class loader of caller {3}, class loader {4}";

    public static int _9314;
    public static final Level _9314_LEVEL = Level.FINE;
    public static final String _9314_MSG = "Remote EJB home client handler: execute remote call: remote home interface name {0}, method name {1}";

    public static int _9315;
    public static final Level _9315_LEVEL = Level.FINE;
    /**
     * Four arguments; the third, {2}, has no label in the text.
     */
    public static final String _9315_MSG = "Remote EJB object client handler: invoke: interface name {0}, method name {1}, {2}, class name {3}";

    public static int _9316;
    public static final Level _9316_LEVEL = Level.FINE;
    /**
     * Six arguments, {0} through {5}. The first five follow _9310's order, and a class name is
     * appended as {5}.
     */
    public static final String _9316_MSG = "Remote EJB object client handler: invoke: interface name {0}, method name {1}, class loader of callee {2}, classloader of caller {3}, class loader {4}, class name {5}";

    public static int _9317;
    public static final Level _9317_LEVEL = Level.FINE;
    public static final String _9317_MSG = "Remote EJB object client handler: execute remote call: interface name {0}, method name {1}";

    public static int _9318;
    public static final Level _9318_LEVEL = Level.FINE;
    public static final String _9318_MSG = "Stateful session container: notify session destruction: module ID {0}, bean name {1}, internal ID {2} (get session ID context)";

    public static int _9319;
    public static final Level _9319_LEVEL = Level.FINE;
    public static final String _9319_MSG = "Remote business home client handler: create: class loader of callee {0}, class loader of caller {1}";

    public static int _9320;
    public static final Level _9320_LEVEL = Level.FINE;
    public static final String _9320_MSG = "Remote business home client handler: create: class {0}, interfaces {1}, class loader {2}";

    public static int _9321;
    public static final Level _9321_LEVEL = Level.FINE;
    public static final String _9321_MSG = "EJB client proxy handler: execute remote call: interface name {0}, method name {1}, class name {2}, {3}";

    public static int _9351;
    public static final Level _9351_LEVEL = Level.FINE;
    /**
     * Three arguments: class name, an unlabeled value, then EJB ID.
     */
    public static final String _9351_MSG = "Remote business home client handler: put EJB info in same JVM: class name {0}, {1}, EJB ID {2}";

    public static int _9401;
    public static final Level _9401_LEVEL = Level.FINE;
    public static final String _9401_MSG = "Singleton session container: start service: module ID {0}, bean name {1}";

    public static int _9405;
    public static final Level _9405_LEVEL = Level.FINE;
    public static final String _9405_MSG = "Stateful session container: start service: module ID {0}, bean name {1}";

    public static int _9406;
    public static final Level _9406_LEVEL = Level.WARNING;
    public static final String _9406_MSG = "Failed to create EJB: module ID {0}, bean name {1}";

    public static int _9407;
    public static final Level _9407_LEVEL = Level.FINE;
    public static final String _9407_MSG = "Singleton session container: create EJB: module ID {0}, bean name {1} (session context)";

    public static int _9408;
    public static final Level _9408_LEVEL = Level.FINE;
    public static final String _9408_MSG = "Singleton session container: create EJB: module ID {0}, bean name {1} (invoke callback)";

    public static int _9409;
    public static final Level _9409_LEVEL = Level.FINE;
    /**
     * Four arguments; _9409 and _9410 differ only by the fixed text in parentheses.
     */
    public static final String _9409_MSG = "Singleton session container: invoke callback: module ID {0}, bean name {1}, message {2}, invocation type {3} (create)";

    public static int _9410;
    public static final Level _9410_LEVEL = Level.FINE;
    public static final String _9410_MSG = "Singleton session container: invoke callback: module ID {0}, bean name {1}, message {2}, invocation type {3} (get session context)";

    public static int _9411;
    public static final Level _9411_LEVEL = Level.FINE;
    public static final String _9411_MSG = "Singleton initializer: initialize singleton: module ID {0}, bean name {1} (order bean IDs)";

    public static int _9412;
    public static final Level _9412_LEVEL = Level.FINE;
    public static final String _9412_MSG = "Singleton initializer: initialize singleton: module ID {0}, bean name {1} (get bean info singleton container)";

    public static int _9413;
    public static final Level _9413_LEVEL = Level.FINE;
    public static final String _9413_MSG = "Singleton initializer: initialize singleton: module ID {0}, bean name {1}, ordered bean IDs {2}";

    public static int _9414;
    public static final Level _9414_LEVEL = Level.FINE;
    /**
     * Same text as _9412_MSG.
     */
    public static final String _9414_MSG = "Singleton initializer: initialize singleton: module ID {0}, bean name {1} (get bean info singleton container)";

    public static int _9415;
    public static final Level _9415_LEVEL = Level.FINE;
    public static final String _9415_MSG = "Singleton session container: undeploy: module ID {0}, bean name {1} (print stack trace ex)";

    public static int _9416;
    public static final Level _9416_LEVEL = Level.FINE;
    public static final String _9416_MSG = "Singleton session container: undeploy: module ID {0}, bean name {1} (push execution context)";

    public static int _9417;
    public static final Level _9417_LEVEL = Level.FINE;
    public static final String _9417_MSG = "Singleton session container: undeploy: module ID {0}, bean name {1} (remove object)";

    public static int _9418;
    public static final Level _9418_LEVEL = Level.FINE;
    /**
     * Four arguments: module name, bean name, method, read lock. _9419 takes the same four.
     */
    public static final String _9418_MSG = "Singleton concurrency interceptor: invoke: module name {0}, bean name {1}, method {2}, read lock {3} (invoke next invocation)";

    public static int _9419;
    public static final Level _9419_LEVEL = Level.FINE;
    public static final String _9419_MSG = "Singleton concurrency interceptor: invoke: module name {0}, bean name {1}, method {2}, read lock {3} (EJB exception)";

    public static int _9420;
    /**
     * INFO, so it is published under the default configuration, unlike _9421, which takes the same
     * two arguments at FINE.
     */
    public static final Level _9420_LEVEL = Level.INFO;
    public static final String _9420_MSG = "Singleton initializer: startup: module or app name {0}, string builder for logging {1}";

    public static int _9421;
    public static final Level _9421_LEVEL = Level.FINE;
    public static final String _9421_MSG = "Singleton initializer: startup: module or app name {0}, string builder for logging {1} (shutdown)";

    public static int _9422;
    public static final Level _9422_LEVEL = Level.FINE;
    public static final String _9422_MSG = "Singleton initializer: shutdown: module name {0}";

    public static int _9425;
    public static final Level _9425_LEVEL = Level.SEVERE;
    /**
     * _9425, _9426 and _9427 take the same three arguments and differ only by the fixed trailing
     * condition.
     */
    public static final String _9425_MSG = "Failed to find by instance key: module ID {0}, bean name {1}, session ID {2} when object session is null";

    public static int _9426;
    public static final Level _9426_LEVEL = Level.SEVERE;
    public static final String _9426_MSG = "Failed to find by instance key: module ID {0}, bean name {1}, session ID {2} when not validate";

    public static int _9427;
    public static final Level _9427_LEVEL = Level.SEVERE;
    public static final String _9427_MSG = "Failed to find by instance key: module ID {0}, bean name {1}, session ID {2} when context is null";

    public static int _9428;
    public static final Level _9428_LEVEL = Level.SEVERE;
    public static final String _9428_MSG = "Failed to get session context (no such EJB): module ID {0}, bean name {1}";

    public static int _9429;
    public static final Level _9429_LEVEL = Level.SEVERE;
    public static final String _9429_MSG = "Failed to invoke singleton concurrency interceptor (illegal loopback): module name {0}, bean name {1}, method {2}";

    public static int _9430;
    public static final Level _9430_LEVEL = Level.SEVERE;
    /**
     * Five arguments; the last two are a timeout and its time unit, in that order.
     */
    public static final String _9430_MSG = "Failed to invoke singleton concurrency interceptor (concurrent access timeout): module name {0}, bean name {1}, read lock {2}, timeout {3}, time unit {4}";

    public static int _9431;
    public static final Level _9431_LEVEL = Level.SEVERE;
    public static final String _9431_MSG = "Failed to invoke singleton concurrency interceptor: module name {0}, bean name {1}, read lock {2}, timeout {3}, time unit {4}";

    public static int _9432;
    public static final Level _9432_LEVEL = Level.SEVERE;
    /**
     * Four arguments with the error last, unlike _9050, where it comes first.
     */
    public static final String _9432_MSG = "Failed to prepare bean method map (EJB deployment): module ID {0}, bean name {1}, bean class name {2}, error {3}";

    public static int _9433;
    public static final Level _9433_LEVEL = Level.SEVERE;
    public static final String _9433_MSG = "Failed to init message listener info (EJB deployment): module ID {0}, bean name {1}, bean class name {2}";

    public static int _9436;
    public static final Level _9436_LEVEL = Level.FINE;
    public static final String _9436_MSG = "Stateful session container: execute session replication: module ID {0}, bean name {1}, this method name {2}";

    public static int _9437;
    public static final Level _9437_LEVEL = Level.WARNING;
    public static final String _9437_MSG = "Failed to get session context: module ID {0}, bean name {1}, internal ID {2}";

    public static int _9438;
    public static final Level _9438_LEVEL = Level.FINE;
    /**
     * Six arguments; {4} and {5} are the timeout and its time unit. _9439 keeps only the first
     * four.
     */
    public static final String _9438_MSG = "Stateful session container: get session context: module ID {0}, bean name {1}, internal ID {2}, method name {3}, timeout {4}, timeunit {5}";

    public static int _9439;
    public static final Level _9439_LEVEL = Level.FINE;
    public static final String _9439_MSG = "Stateful session container: get session context: module ID {0}, bean name {1}, internal ID {2}, method name {3}";

    public static int _9440;
    public static final Level _9440_LEVEL = Level.FINE;
    public static final String _9440_MSG = "Stateful session container: read pooling info: module ID {0}, bean name {1}, eviction timeout {2}";

    public static int _9441;
    public static final Level _9441_LEVEL = Level.FINE;
    public static final String _9441_MSG = "Stateful session container: notify session destruction: module ID {0}, bean name {1}, internal ID {2} (check passivation EJB session)";

    public static int _9442;
    public static final Level _9442_LEVEL = Level.FINE;
    public static final String _9442_MSG = "Session container: remove timeout async work: work {0}, finished time {1}";

    public static int _9443;
    public static final Level _9443_LEVEL = Level.FINE;
    public static final String _9443_MSG = "Session container: remove timeout async work: module ID {0}, bean name {1}, access TO {2}, current time {3}";

    public static int _9444;
    public static final Level _9444_LEVEL = Level.FINE;
    public static final String _9444_MSG = "Session container: remove timeout async work: work {0}, finished time {1}, current time {2}";

    public static int _9445;
    public static final Level _9445_LEVEL = Level.FINE;
    /**
     * _9445 and _9446 take the same four arguments; only the fixed text in parentheses differs.
     */
    public static final String _9445_MSG = "Session container: invoke 2: module ID {0}, bean name {1}, method name {2}, invoked interface name {3} (get current subject)";

    public static int _9446;
    public static final Level _9446_LEVEL = Level.FINE;
    public static final String _9446_MSG = "Session container: invoke 2: module ID {0}, bean name {1}, method name {2}, invoked interface name {3}";

    public static int _9501;
    public static final Level _9501_LEVEL = Level.FINE;
    public static final String _9501_MSG = "EJB loader finder: add loader: export name {0}";

    public static int _9502;
    public static final Level _9502_LEVEL = Level.FINE;
    public static final String _9502_MSG = "EJB loader finder: remove loader: export name {0}";

    public static int _9601;
    public static final Level _9601_LEVEL = Level.FINE;
    public static final String _9601_MSG = "EJB graceful undeployer: run: application ID {0} (get default engine)";

    public static int _9602;
    public static final Level _9602_LEVEL = Level.WARNING;
    public static final String _9602_MSG = "Failed to execute undeployment EJB graceful undeployer: application ID {0}";

    public static int _9603;
    public static final Level _9603_LEVEL = Level.FINE;
    /**
     * Same text as _9601_MSG.
     */
    public static final String _9603_MSG = "EJB graceful undeployer: run: application ID {0} (get default engine)";

    public static int _9604;
    public static final Level _9604_LEVEL = Level.FINE;
    public static final String _9604_MSG = "EJB graceful undeployer: run: application ID {0} (execute undeployment)";

    public static int _9701;
    public static final Level _9701_LEVEL = Level.SEVERE;
    public static final String _9701_MSG = "Failed to process metadata module info (invalid descriptor)";

    public static int _9702;
    public static final Level _9702_LEVEL = Level.SEVERE;
    public static final String _9702_MSG = "Failed to process metadata module info (validation)";

    public static int _9703;
    public static final Level _9703_LEVEL = Level.SEVERE;
    public static final String _9703_MSG = "Failed to process metadata module info (invalid descriptor): EJB name {0}";

    public static int _9704;
    public static final Level _9704_LEVEL = Level.SEVERE;
    /**
     * Two arguments: name as {0}, then class name as {1}.
     */
    public static final String _9704_MSG = "Failed to read annotations (invalid annotation): name {0}, class name {1}";

    public static int _9705;
    public static final Level _9705_LEVEL = Level.SEVERE;
    public static final String _9705_MSG = "Failed to validate interface (invalid descriptor): bean name {0}";

    static {
        // Static initializers run in textual order, so this call stays after the last field. Only
        // then are all the non-constant _LEVEL fields assigned; moved higher, later _LEVEL fields
        // would still be null while it runs.
        ErrorMsgManager.init(JeusMessage_EJB12.class);
    }
}
