package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
*
* A class used to map the error code and the message
*
* Note : The message descriptions must have unique IDs.
* The name of an ID field must be composed of the
* underscore ('_'), followed by the unique ID of the message.
* For example, <code>_5446</code>.
*
*/

public class JeusMessage_Webservices0 extends JeusMessage {

    /**
     * A compile-time constant, like the _MSG texts below. Other classes that name it copy the
     * value in when they compile, so they keep the old value until they are rebuilt.
     */
    public static final String moduleName = "WSVC";
	/**
	* Error Message : Initializing the web services engine. Configuration: '{0}'.
	*/
	public static int _5000;
    /**
     * Each message is three fields sharing one number: the bare int, the _LEVEL and the _MSG, and
     * all three must carry the same number. Java rejects two fields of one name in a class, so a
     * reused number fails to compile instead of clashing at run time. The bare int is neither
     * final nor assigned here, so it reads 0 until something sets it. FINER (400) is below the
     * INFO (800) threshold of the default java.util.logging setup, so this entry shows only when
     * the logger is lowered.
     */
    public final static Level _5000_LEVEL = Level.FINER;
	/**
	 * A compile-time constant, so classes that name it get this text copied in when they compile.
	 * Rewording it here reaches them only after they are rebuilt. {0} stands for the first
	 * argument.
	 */
	public final static String _5000_MSG = "Initializing the web services engine. Configuration: '{0}'.";

	/**
	* Error Message : An exception occurred while initializing the engine '{0}'.
	*/
	public static int _5001;
    public final static Level _5001_LEVEL = Level.SEVERE;
	public final static String _5001_MSG = "An exception occurred while initializing the engine '{0}'.";

	/**
	* Error Message : Could not write engine config!
	*/
	public static int _5002;
    public final static Level _5002_LEVEL = Level.SEVERE;
	public final static String _5002_MSG = "Could not write engine config!";

	/**
	* Error Message : ConfigurationException:
	*/
	public static int _5003;
    public final static Level _5003_LEVEL = Level.SEVERE;
	/**
	 * No placeholder, so this entry takes no arguments. Any detail after the colon has to come
	 * from outside this text. The other entries that end in a bare colon work the same way.
	 */
	public final static String _5003_MSG = "ConfigurationException:";

	/**
	* Error Message : An exception occurred while writing the SOAPPart.
	*/
	public static int _5010;
    public final static Level _5010_LEVEL = Level.SEVERE;
	public final static String _5010_MSG = "An exception occurred while writing the SOAPPart.";

	/**
	* Error Message : Could not make envelope
	*/
	public static int _5011;
    public final static Level _5011_LEVEL = Level.SEVERE;
	public final static String _5011_MSG = "Could not make envelope";

	/**
	* Error Message : An exception occurred while converting an input stream to bytes.
	*/
	public static int _5012;
    public final static Level _5012_LEVEL = Level.SEVERE;
	public final static String _5012_MSG = "An exception occurred while converting an input stream to bytes.";

	/**
	* Error Message : Cannot convert {0} to bytes
	*/
	public static int _5013;
    public final static Level _5013_LEVEL = Level.SEVERE;
	public final static String _5013_MSG = "Cannot convert {0} to bytes";

	/**
	* Error Message : An exception occurred while writing the SOAPFault.
	*/
	public static int _5014;
    public final static Level _5014_LEVEL = Level.SEVERE;
	public final static String _5014_MSG = "An exception occurred while writing the SOAPFault.";

	/**
	* Error Message : Cannot convert form {0} to String
	*/
	public static int _5015;
    public final static Level _5015_LEVEL = Level.SEVERE;
	public final static String _5015_MSG = "Cannot convert form {0} to String";

	/**
	* Error Message : An exception occurred while getting an input stream from a data source.
	*/
	public static int _5016;
    public final static Level _5016_LEVEL = Level.SEVERE;
	public final static String _5016_MSG = "An exception occurred while getting an input stream from a data source.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5017;
    public final static Level _5017_LEVEL = Level.SEVERE;
	/**
	 * One of many entries with exactly this wording. Only the number tells them apart, so keep
	 * each number tied to its own use rather than merging the duplicates.
	 */
	public final static String _5017_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred while loading an image.
	*/
	public static int _5018;
    public final static Level _5018_LEVEL = Level.SEVERE;
	public final static String _5018_MSG = "An exception occurred while loading an image.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5019;
    public final static Level _5019_LEVEL = Level.SEVERE;
	public final static String _5019_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5320;
    /**
     * Entries are not kept in numeric order: 5320 follows 5019, and 5020 follows 5360. Look
     * entries up by number rather than by position. A new entry can go anywhere above the static
     * block.
     */
    public final static Level _5320_LEVEL = Level.SEVERE;
	public final static String _5320_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred while writing the data handler to a byte array output stream.
	*/
	public static int _5321;
    public final static Level _5321_LEVEL = Level.SEVERE;
	public final static String _5321_MSG = "An exception occurred while writing the data handler to a byte array output stream.";

	/**
	* Error Message : An IOException occurred.
	*/
	public static int _5322;
    public final static Level _5322_LEVEL = Level.SEVERE;
	public final static String _5322_MSG = "An IOException occurred.";

	/**
	* Error Message : An exception occurred while counting the attachments.
	*/
	public static int _5330;
    /**
     * WARNING (900) is one step below SEVERE (1000) and still shows at the default INFO threshold.
     * _5331 below uses the same level.
     */
    public final static Level _5330_LEVEL = Level.WARNING;
	public final static String _5330_MSG = "An exception occurred while counting the attachments.";

	/**
	* Error Message : An exception occurred while removing all the attachments.
	*/
	public static int _5331;
    public final static Level _5331_LEVEL = Level.WARNING;
	public final static String _5331_MSG = "An exception occurred while removing all the attachments.";

	/**
	* Error Message : java.lang.ArrayIndexOutOfBoundsException: {0}
	*/
	public static int _5340;
    public final static Level _5340_LEVEL = Level.SEVERE;
	/**
	 * The exception class name is plain text, not a placeholder; only {0} is filled in.
	 */
	public final static String _5340_MSG = "java.lang.ArrayIndexOutOfBoundsException: {0}";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5350;
    public final static Level _5350_LEVEL = Level.SEVERE;
	public final static String _5350_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5355;
    public final static Level _5355_LEVEL = Level.SEVERE;
	public final static String _5355_MSG = "An exception occurred.";

	/**
	* Error Message : No disk access, using memory only.
	*/
	public static int _5360;
    /**
     * INFO (800) despite the "Error Message" heading above. The _LEVEL field, not the heading,
     * sets each entry's severity, and several entries below are INFO, FINE or FINER.
     */
    public final static Level _5360_LEVEL = Level.INFO;
	public final static String _5360_MSG = "No disk access, using memory only.";

	/**
	* Error Message : javax.mail.MessagingException:
	*/
	public static int _5020;
    public final static Level _5020_LEVEL = Level.SEVERE;
	public final static String _5020_MSG = "javax.mail.MessagingException:";

	/**
	* Error Message : java.io.IOException:
	*/
	public static int _5021;
    public final static Level _5021_LEVEL = Level.SEVERE;
	public final static String _5021_MSG = "java.io.IOException:";

	/**
	* Error Message : javax.mail.MessagingException:
	*/
	public static int _5022;
    public final static Level _5022_LEVEL = Level.SEVERE;
	public final static String _5022_MSG = "javax.mail.MessagingException:";

	/**
	* Error Message : An exception occurred while getting the content length.
	*/
	public static int _5023;
    public final static Level _5023_LEVEL = Level.SEVERE;
	public final static String _5023_MSG = "An exception occurred while getting the content length.";

	/**
	* Error Message : An exception occurred while invoking a service.
	*/
	public static int _5370;
    public final static Level _5370_LEVEL = Level.SEVERE;
	public final static String _5370_MSG = "An exception occurred while invoking a service.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5380;
    public final static Level _5380_LEVEL = Level.SEVERE;
	public final static String _5380_MSG = "An exception occurred.";

	/**
	* Error Message : AxisFault:
	*/
	public static int _5381;
    public final static Level _5381_LEVEL = Level.INFO;
	public final static String _5381_MSG = "AxisFault:";

	/**
	* Error Message : No returnType was specified to the Call object!  You must call setReturnType() if you have called addParameter().
	*/
	public static int _5382;
    public final static Level _5382_LEVEL = Level.SEVERE;
	public final static String _5382_MSG = "No returnType was specified to the Call object!  You must call setReturnType() if you have called addParameter().";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5383;
    public final static Level _5383_LEVEL = Level.SEVERE;
	public final static String _5383_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred while getting the port {0}.
	*/
	public static int _5950;
    public final static Level _5950_LEVEL = Level.SEVERE;
	public final static String _5950_MSG = "An exception occurred while getting the port {0}.";

	/**
	* Error Message : No compiler found in your classpath!  (you may need to add ''tools.jar'')
	*/
	public static int _5390;
    public final static Level _5390_LEVEL = Level.SEVERE;
	public final static String _5390_MSG = "No compiler found in your classpath!  (you may need to add ''tools.jar'')";

	/**
	* Error Message : An exception occurred while creating or invoking the Java compiler.
	*/
	public static int _5391;
    public final static Level _5391_LEVEL = Level.SEVERE;
	public final static String _5391_MSG = "An exception occurred while creating or invoking the Java compiler.";

	/**
	* Error Message : Compiling {0} files using the {2} type compiler {3} for {1} milliseconds.
	*/
	public static int _5393;
    /**
     * Placeholders are numbered by argument position, not by where they appear. The text reads
     * {0}, {2}, {3}, {1}, so callers pass four arguments in the order: file count, milliseconds,
     * compiler type, compiler. A rewording may move the placeholders anywhere as long as each
     * number keeps its meaning. FINE (500) keeps this entry hidden at the default INFO threshold.
     */
    public final static Level _5393_LEVEL = Level.FINE;
	public final static String _5393_MSG = "Compiling {0} files using the {2} type compiler {3} for {1} milliseconds.";

	/**
	* Error Message : Please ensure that you have your JDK''s rt.jar listed in your classpath. Jikes needs it to operate.
	*/
	public static int _5400;
    public final static Level _5400_LEVEL = Level.SEVERE;
	public final static String _5400_MSG = "Please ensure that you have your JDK''s rt.jar listed in your classpath. Jikes needs it to operate.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5410;
    public final static Level _5410_LEVEL = Level.INFO;
	public final static String _5410_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred while trying to load the keystore '{0}'.
	*/
	public static int _5030;
    /**
     * FINER (400), so this entry is hidden at the default INFO threshold. It shows only once the
     * logger is lowered to FINER or below.
     */
    public final static Level _5030_LEVEL = Level.FINER;
	public final static String _5030_MSG = "An exception occurred while trying to load the keystore '{0}'.";

	/**
	* Error Message : Unable to locate a valid EngineConfigurationFactory
	*/
	public static int _5420;
    public final static Level _5420_LEVEL = Level.SEVERE;
	public final static String _5420_MSG = "Unable to locate a valid EngineConfigurationFactory";

	/**
	* Error Message : Factory {0} Ignored: missing required method: {1}.
	*/
	public static int _5421;
    public final static Level _5421_LEVEL = Level.SEVERE;
	public final static String _5421_MSG = "Factory {0} Ignored: missing required method: {1}.";

	/**
	* Error Message : Factory {0} Ignored: invoke method failed: {1}.
	*/
	public static int _5422;
    public final static Level _5422_LEVEL = Level.SEVERE;
	public final static String _5422_MSG = "Factory {0} Ignored: invoke method failed: {1}.";

	/**
	* Error Message : Factory {0} Ignored: invoke method failed: {1}.
	*/
	public static int _5423;
    /**
     * Same text and level as _5422 but its own entry. Code naming one number is unaffected by
     * edits to the other, so the two are not interchangeable.
     */
    public final static Level _5423_LEVEL = Level.SEVERE;
	public final static String _5423_MSG = "Factory {0} Ignored: invoke method failed: {1}.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5424;
    public final static Level _5424_LEVEL = Level.SEVERE;
	public final static String _5424_MSG = "An exception occurred.";

	/**
	* Error Message : Unable to find config file.  Creating new servlet engine config file: {0}
	*/
	public static int _5430;
    public final static Level _5430_LEVEL = Level.SEVERE;
	public final static String _5430_MSG = "Unable to find config file.  Creating new servlet engine config file: {0}";

	/**
	* Error Message : Unable to load/create servlet engine config file, attempting internal default (from jar).
	*/
	public static int _5431;
    public final static Level _5431_LEVEL = Level.SEVERE;
	public final static String _5431_MSG = "Unable to load/create servlet engine config file, attempting internal default (from jar).";

	/**
	* Error Message : Problem with servlet engine config file (loading from jar)
	*/
	public static int _5432;
    public final static Level _5432_LEVEL = Level.SEVERE;
	public final static String _5432_MSG = "Problem with servlet engine config file (loading from jar)";

	/**
	* Error Message : Configuration file read-only so engine configuration changes will not be saved.
	*/
	public static int _5440;
    public final static Level _5440_LEVEL = Level.INFO;
	public final static String _5440_MSG = "Configuration file read-only so engine configuration changes will not be saved.";

	/**
	* Error Message : Messages = '{0}', QName = '{1}', Exception: = '{2}' 
	*/
	public static int _5450;
    public final static Level _5450_LEVEL = Level.SEVERE;
	/**
	 * Three arguments, in the order: messages, QName, exception.
	 */
	public final static String _5450_MSG = "Messages = '{0}', QName = '{1}', Exception: = '{2}' ";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5460;
    public final static Level _5460_LEVEL = Level.FINER;
	public final static String _5460_MSG = "An exception occurred.";

	/**
	* Error Message : Exception: {0}
	*/
	public static int _5470;
    public final static Level _5470_LEVEL = Level.INFO;
	public final static String _5470_MSG = "Exception: {0}";

	/**
	* Error Message : WSDDService#deployToRegistry(): getQName() = '{0}' 
	*/
	public static int _5480;
    public final static Level _5480_LEVEL = Level.FINER;
	public final static String _5480_MSG = "WSDDService#deployToRegistry(): getQName() = '{0}' ";

	/**
	* Error Message : An error occurred in the register type mapping. Unable to find a serializer. javaType = '{0}', xmlType = '{1}'
	*/
	public static int _5481;
    /**
     * FINER, like _5482 and _5483 below. The two placeholders are javaType then xmlType, the same
     * order as in _5482.
     */
    public final static Level _5481_LEVEL = Level.FINER;
	public final static String _5481_MSG = "An error occurred in the register type mapping. Unable to find a serializer. javaType = '{0}', xmlType = '{1}'";

	/**
	* Error Message : An error occurred in the register type mapping. Unable to find a deserializer. javaType = '{0}', xmlType = '{1}'
	*/
	public static int _5482;
    public final static Level _5482_LEVEL = Level.FINER;
	public final static String _5482_MSG = "An error occurred in the register type mapping. Unable to find a deserializer. javaType = '{0}', xmlType = '{1}'";

	/**
	* Error Message : Unable to deploy typemapping: {0}
	*/
	public static int _5483;
    public final static Level _5483_LEVEL = Level.FINER;
	public final static String _5483_MSG = "Unable to deploy typemapping: {0}";

	/**
	* Error Message : An exception occurred while getting a deserializer.
	*/
	public static int _5041;
    public final static Level _5041_LEVEL = Level.SEVERE;
	public final static String _5041_MSG = "An exception occurred while getting a deserializer.";

	/**
	* Error Message : An exception occurred while getting a deserializer from DeserializerFactory.getDeserializerAs().
	*/
	public static int _5042;
    public final static Level _5042_LEVEL = Level.SEVERE;
	public final static String _5042_MSG = "An exception occurred while getting a deserializer from DeserializerFactory.getDeserializerAs().";

	/**
	* Error Message : !! No Factory for {0}
	*/
	public static int _5050;
    public final static Level _5050_LEVEL = Level.SEVERE;
	public final static String _5050_MSG = "!! No Factory for {0}";

	/**
	* Error Message : No deserializer for {0}
	*/
	public static int _5051;
    public final static Level _5051_LEVEL = Level.SEVERE;
	public final static String _5051_MSG = "No deserializer for {0}";

	/**
	* Error Message : An exception occurred: {0}.
	*/
	public static int _5052;
    public final static Level _5052_LEVEL = Level.SEVERE;
	public final static String _5052_MSG = "An exception occurred: {0}.";

	/**
	* Error Message : An exception occurred: {0}.
	*/
	public static int _5053;
    public final static Level _5053_LEVEL = Level.SEVERE;
	public final static String _5053_MSG = "An exception occurred: {0}.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5054;
    public final static Level _5054_LEVEL = Level.SEVERE;
	public final static String _5054_MSG = "An exception occurred.";

	/**
	* Error Message : DeserializerImpl#onStartElement: this = '{0}',{'{1}'}'{2}', prefix = '{3}' 
	*/
	public static int _5066;
    public final static Level _5066_LEVEL = Level.FINER;
	public final static String _5066_MSG = "DeserializerImpl#onStartElement: this = '{0}',{'{1}'}'{2}', prefix = '{3}' ";

	/**
	* Error Message : type = '{0}' 
	*/
	public static int _5067;
    public final static Level _5067_LEVEL = Level.FINER;
	public final static String _5067_MSG = "type = '{0}' ";

	/**
	* Error Message : DeserializerImpl#endElement(): this = '{0}', ns = '{1}', local = '{2}' 
	*/
	public static int _5068;
    public final static Level _5068_LEVEL = Level.FINER;
	public final static String _5068_MSG = "DeserializerImpl#endElement(): this = '{0}', ns = '{1}', local = '{2}' ";

	/**
	* Error Message : componentsReady calls valueComplete().
	*/
	public static int _5069;
    public final static Level _5069_LEVEL = Level.FINER;
	public final static String _5069_MSG = "componentsReady calls valueComplete().";

	/**
	* Error Message : Finished deserialization and registered it for ID '{0}'.
	*/
	public static int _5070;
    public final static Level _5070_LEVEL = Level.FINER;
	public final static String _5070_MSG = "Finished deserialization and registered it for ID '{0}'.";

	/**
	* Error Message : IllegalAccessException:
	*/
	public static int _5490;
    public final static Level _5490_LEVEL = Level.SEVERE;
	public final static String _5490_MSG = "IllegalAccessException:";

	/**
	* Error Message : IllegalArgumentException:
	*/
	public static int _5491;
    public final static Level _5491_LEVEL = Level.SEVERE;
	public final static String _5491_MSG = "IllegalArgumentException:";

	/**
	* Error Message : IllegalAccessException:
	*/
	public static int _5550;
    public final static Level _5550_LEVEL = Level.SEVERE;
	public final static String _5550_MSG = "IllegalAccessException:";

	/**
	* Error Message : IllegalAccessException:
	*/
	public static int _5551;
    public final static Level _5551_LEVEL = Level.SEVERE;
	public final static String _5551_MSG = "IllegalAccessException:";

	/**
	* Error Message : IllegalAccessException:
	*/
	public static int _5552;
    public final static Level _5552_LEVEL = Level.SEVERE;
	public final static String _5552_MSG = "IllegalAccessException:";

	/**
	* Error Message : An exception occurred while peeking the current message element: '{0}'.
	*/
	public static int _5080;
    public final static Level _5080_LEVEL = Level.FINER;
	public final static String _5080_MSG = "An exception occurred while peeking the current message element: '{0}'.";

	/**
	* Error Message : An exception occurred while creating the message element: {0}.
	*/
	public static int _5083;
    public final static Level _5083_LEVEL = Level.FINER;
	public final static String _5083_MSG = "An exception occurred while creating the message element: {0}.";

	/**
	* Error Message : Unable to find a serializer. encoding style: {0} , java type: {1}, qname: {2}
	*/
	public static int _5084;
    public final static Level _5084_LEVEL = Level.FINER;
	public final static String _5084_MSG = "Unable to find a serializer. encoding style: {0} , java type: {1}, qname: {2}";

	/**
	* Error Message : Unable to find the helper class: {0}.
	*/
	public static int _5085;
    public final static Level _5085_LEVEL = Level.FINER;
	public final static String _5085_MSG = "Unable to find the helper class: {0}.";

	/**
	* Error Message : TypeMappingImpl#dump(): this = '{0}' 
	*/
	public static int _5090;
    public final static Level _5090_LEVEL = Level.FINER;
	public final static String _5090_MSG = "TypeMappingImpl#dump(): this = '{0}' ";

	/**
	* Error Message : A runtime exception occurred while calling the creation method for the deserializer factory: factory = '{0}' , method = '{1}', javaType = '{2}', xmlType = '{3}'.
	*/
	public static int _5120;
    /**
     * Four arguments, in the order: factory, method, javaType, xmlType. _5121 keeps the same order
     * with the constructor in place of the method.
     */
    public final static Level _5120_LEVEL = Level.SEVERE;
	public final static String _5120_MSG = "A runtime exception occurred while calling the creation method for the deserializer factory: factory = '{0}' , method = '{1}', javaType = '{2}', xmlType = '{3}'.";

	/**
	* Error Message : A runtime exception occurred while calling the constructor for the deserializer factory: factory = '{0}' , constructor = '{1}', javaType = '{2}', xmlType = '{3}'.
	*/
	public static int _5121;
    public final static Level _5121_LEVEL = Level.SEVERE;
	public final static String _5121_MSG = "A runtime exception occurred while calling the constructor for the deserializer factory: factory = '{0}' , constructor = '{1}', javaType = '{2}', xmlType = '{3}'.";

	/**
	* Error Message : A runtime exception occurred while calling the newInstance() method for the deserializer factory: factory = '{0}' , javaType = '{1}', xmlType = '{2}'.
	*/
	public static int _5122;
    /**
     * Only three arguments, with no method or constructor slot. javaType is therefore {1} and
     * xmlType {2}, one position earlier than in _5120 and _5121. An argument array built for those
     * two would put the method into the javaType slot here.
     */
    public final static Level _5122_LEVEL = Level.SEVERE;
	public final static String _5122_MSG = "A runtime exception occurred while calling the newInstance() method for the deserializer factory: factory = '{0}' , javaType = '{1}', xmlType = '{2}'.";

	/**
	* Error Message : Creating the deserializer factory failed.
	*/
	public static int _5123;
    public final static Level _5123_LEVEL = Level.SEVERE;
	public final static String _5123_MSG = "Creating the deserializer factory failed.";

	/**
	* Error Message : An exception occurred while creating the deserializer factory.
	*/
	public static int _5124;
    public final static Level _5124_LEVEL = Level.SEVERE;
	public final static String _5124_MSG = "An exception occurred while creating the deserializer factory.";

	/**
	* Error Message : A runtime exception occurred while calling a creation method for the serializer factory: factory = '{0}' , method = '{1}', javaType = '{2}', xmlType = '{3}'.
	*/
	public static int _5130;
    /**
     * Four arguments, in the order: factory, method, javaType, xmlType, matching _5120 on the
     * deserializer side.
     */
    public final static Level _5130_LEVEL = Level.SEVERE;
	public final static String _5130_MSG = "A runtime exception occurred while calling a creation method for the serializer factory: factory = '{0}' , method = '{1}', javaType = '{2}', xmlType = '{3}'.";

	/**
	* Error Message : A runtime exception occurred while calling the constructor for the serializer factory: factory = '{0}' , constructor = '{1}', javaType = '{2}', xmlType = '{3}'.
	*/
	public static int _5131;
    public final static Level _5131_LEVEL = Level.SEVERE;
	public final static String _5131_MSG = "A runtime exception occurred while calling the constructor for the serializer factory: factory = '{0}' , constructor = '{1}', javaType = '{2}', xmlType = '{3}'.";

	/**
	* Error Message : A runtime exception occurred while calling the newInstance() method for the serializer factory: factory = '{0}' , javaType = '{1}', xmlType = '{2}'.
	*/
	public static int _5132;
    /**
     * Same three-argument shape as _5122. javaType and xmlType sit one position earlier than in
     * _5130 and _5131.
     */
    public final static Level _5132_LEVEL = Level.SEVERE;
	public final static String _5132_MSG = "A runtime exception occurred while calling the newInstance() method for the serializer factory: factory = '{0}' , javaType = '{1}', xmlType = '{2}'.";

	/**
	* Error Message : Creating the serializer factory failed.
	*/
	public static int _5133;
    public final static Level _5133_LEVEL = Level.SEVERE;
	public final static String _5133_MSG = "Creating the serializer factory failed.";

	/**
	* Error Message : An exception occurred while creating the serializer factory.
	*/
	public static int _5134;
    public final static Level _5134_LEVEL = Level.SEVERE;
	public final static String _5134_MSG = "An exception occurred while creating the serializer factory.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5150;
    public final static Level _5150_LEVEL = Level.SEVERE;
	public final static String _5150_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5151;
    public final static Level _5151_LEVEL = Level.SEVERE;
	public final static String _5151_MSG = "An exception occurred.";

	/**
	* Error Message : An InvocationTargetException occurred.
	*/
	public static int _5152;
    public final static Level _5152_LEVEL = Level.SEVERE;
	public final static String _5152_MSG = "An InvocationTargetException occurred.";

	/**
	* Error Message : FieldDesc is null for the QName {0}. The Java class is {1} and the XML type is {2}.
	*/
	public static int _5156;
    public final static Level _5156_LEVEL = Level.WARNING;
	public final static String _5156_MSG = "FieldDesc is null for the QName {0}. The Java class is {1} and the XML type is {2}.";

	/**
	* Error Message : Could not convert {0} to bean field ''{1}'', type {2}
	*/
	public static int _5930;
    public final static Level _5930_LEVEL = Level.WARNING;
	public final static String _5930_MSG = "Could not convert {0} to bean field ''{1}'', type {2}";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5560;
    public final static Level _5560_LEVEL = Level.SEVERE;
	public final static String _5560_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5561;
    public final static Level _5561_LEVEL = Level.SEVERE;
	public final static String _5561_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5570;
    public final static Level _5570_LEVEL = Level.SEVERE;
	public final static String _5570_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5160;
    public final static Level _5160_LEVEL = Level.SEVERE;
	public final static String _5160_MSG = "An exception occurred.";

	/**
	* Error Message : {0}
	*/
	public static int _5580;
    public final static Level _5580_LEVEL = Level.SEVERE;
	/**
	 * The whole message is the first argument, so the caller supplies all of the wording. _5251,
	 * _5259, _5272 and others below use the same form at FINER or FINE.
	 */
	public final static String _5580_MSG = "{0}";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5590;
    public final static Level _5590_LEVEL = Level.SEVERE;
	public final static String _5590_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5600;
    public final static Level _5600_LEVEL = Level.SEVERE;
	public final static String _5600_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5610;
    public final static Level _5610_LEVEL = Level.SEVERE;
	public final static String _5610_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5611;
    public final static Level _5611_LEVEL = Level.SEVERE;
	public final static String _5611_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5620;
    public final static Level _5620_LEVEL = Level.SEVERE;
	public final static String _5620_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred in handleRequest() in the JAX-RPC handler.
	*/
	public static int _5170;
    public final static Level _5170_LEVEL = Level.SEVERE;
	public final static String _5170_MSG = "An exception occurred in handleRequest() in the JAX-RPC handler.";

	/**
	* Error Message : An exception occurred in handleResponse() in the JAX-RPC handler.
	*/
	public static int _5171;
    public final static Level _5171_LEVEL = Level.SEVERE;
	public final static String _5171_MSG = "An exception occurred in handleResponse() in the JAX-RPC handler.";

	/**
	* Error Message : HandlerChianImpl#newHandler(): before calling Handler.init(): Handler = {0}
	*/
	public static int _5172;
    public final static Level _5172_LEVEL = Level.FINER;
	public final static String _5172_MSG = "HandlerChianImpl#newHandler(): before calling Handler.init(): Handler = {0}";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5630;
    public final static Level _5630_LEVEL = Level.SEVERE;
	public final static String _5630_MSG = "An exception occurred.";

	/**
	* Error Message : Loading the WSDL file {0}.
	*/
	public static int _5180;
    /**
     * FINEST (300), the lowest named level, so this entry shows only when the logger accepts
     * everything from FINEST up. _5181 below shares this level.
     */
    public final static Level _5180_LEVEL = Level.FINEST;
	public final static String _5180_MSG = "Loading the WSDL file {0}.";

	/**
	* Error Message : The URL of the original WSDL is malformed. The HTTP request URL will be used instead.
	*/
	public static int _5181;
    public final static Level _5181_LEVEL = Level.FINEST;
	public final static String _5181_MSG = "The URL of the original WSDL is malformed. The HTTP request URL will be used instead.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5640;
    public final static Level _5640_LEVEL = Level.SEVERE;
	public final static String _5640_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred when the SAX attribute changed the DOM attribute: {0}.
	*/
	public static int _5190;
    public final static Level _5190_LEVEL = Level.FINER;
	public final static String _5190_MSG = "An exception occurred when the SAX attribute changed the DOM attribute: {0}.";

	/**
	* Error Message : MessageElement#addTextNode(): start
	*/
	public static int _5191;
    public final static Level _5191_LEVEL = Level.FINER;
	public final static String _5191_MSG = "MessageElement#addTextNode(): start";

	/**
	* Error Message : text value = '{0}' 
	*/
	public static int _5192;
    public final static Level _5192_LEVEL = Level.FINER;
	public final static String _5192_MSG = "text value = '{0}' ";

	/**
	* Error Message : MessageElement#addTextNode(): end
	*/
	public static int _5193;
    public final static Level _5193_LEVEL = Level.FINER;
	public final static String _5193_MSG = "MessageElement#addTextNode(): end";

	/**
	* Error Message : child({0}) = {1} 
	*/
	public static int _5194;
    public final static Level _5194_LEVEL = Level.FINER;
	public final static String _5194_MSG = "child({0}) = {1} ";

	/**
	* Error Message : MessageElement.addChild called when an object value is present
	*/
	public static int _5195;
    public final static Level _5195_LEVEL = Level.SEVERE;
	public final static String _5195_MSG = "MessageElement.addChild called when an object value is present";

	/**
	* Error Message : MessageElement.setObjectValue called when a child element is present
	*/
	public static int _5196;
    public final static Level _5196_LEVEL = Level.SEVERE;
	public final static String _5196_MSG = "MessageElement.setObjectValue called when a child element is present";

	/**
	* Error Message : MessageElement.setObjectValue called on an instance which was constructed using XML
	*/
	public static int _5197;
    public final static Level _5197_LEVEL = Level.SEVERE;
	public final static String _5197_MSG = "MessageElement.setObjectValue called on an instance which was constructed using XML";

	/**
	* Error Message : MessageElement.setObjectValue called on an instance which was constructed using XML
	*/
	public static int _5198;
    public final static Level _5198_LEVEL = Level.SEVERE;
	public final static String _5198_MSG = "MessageElement.setObjectValue called on an instance which was constructed using XML";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5199;
    public final static Level _5199_LEVEL = Level.SEVERE;
	public final static String _5199_MSG = "An exception occurred.";

	/**
	* Error Message : An IOException occurred while converting RPC parameters to a message element.
	*/
	public static int _5200;
    public final static Level _5200_LEVEL = Level.SEVERE;
	public final static String _5200_MSG = "An IOException occurred while converting RPC parameters to a message element.";

	/**
	* Error Message : A SAXException occurred while deserializing an RPC element.
	*/
	public static int _5201;
    public final static Level _5201_LEVEL = Level.SEVERE;
	public final static String _5201_MSG = "A SAXException occurred while deserializing an RPC element.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5650;
    public final static Level _5650_LEVEL = Level.SEVERE;
	public final static String _5650_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5660;
    public final static Level _5660_LEVEL = Level.SEVERE;
	public final static String _5660_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5661;
    public final static Level _5661_LEVEL = Level.SEVERE;
	public final static String _5661_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5670;
    public final static Level _5670_LEVEL = Level.SEVERE;
	public final static String _5670_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5671;
    public final static Level _5671_LEVEL = Level.SEVERE;
	public final static String _5671_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5680;
    public final static Level _5680_LEVEL = Level.SEVERE;
	public final static String _5680_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5681;
    public final static Level _5681_LEVEL = Level.SEVERE;
	public final static String _5681_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5690;
    public final static Level _5690_LEVEL = Level.SEVERE;
	public final static String _5690_MSG = "An exception occurred.";

	/**
	* Error Message : Mapping Exception to AxisFault
	*/
	public static int _5700;
    public final static Level _5700_LEVEL = Level.INFO;
	public final static String _5700_MSG = "Mapping Exception to AxisFault";

	/**
	* Error Message : Mapping Exception to AxisFault
	*/
	public static int _5701;
    public final static Level _5701_LEVEL = Level.INFO;
	/**
	 * Same text and level as _5700 and _5710; each number is a separate entry.
	 */
	public final static String _5701_MSG = "Mapping Exception to AxisFault";

	/**
	* Error Message : Mapping Exception to AxisFault
	*/
	public static int _5710;
    public final static Level _5710_LEVEL = Level.INFO;
	public final static String _5710_MSG = "Mapping Exception to AxisFault";

	/**
	* Error Message : No application session object!  Defaulting to request scope...
	*/
	public static int _5720;
    public final static Level _5720_LEVEL = Level.SEVERE;
	public final static String _5720_MSG = "No application session object!  Defaulting to request scope...";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5721;
    public final static Level _5721_LEVEL = Level.SEVERE;
	public final static String _5721_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5722;
    public final static Level _5722_LEVEL = Level.SEVERE;
	public final static String _5722_MSG = "An exception occurred.";

	/**
	* Error Message : Tried to invoke method {0} with arguments {1}.  The arguments do not match the signature.
	*/
	public static int _5730;
    public final static Level _5730_LEVEL = Level.INFO;
	public final static String _5730_MSG = "Tried to invoke method {0} with arguments {1}.  The arguments do not match the signature.";

	/**
	* Error Message : The size of the request body element was {0} when processing the SOAP message.
	*/
	public static int _5210;
    public final static Level _5210_LEVEL = Level.FINER;
	public final static String _5210_MSG = "The size of the request body element was {0} when processing the SOAP message.";

	/**
	* Error Message : The value of the argument {0} was {1} when processing the SOAPMessage.
	*/
	public static int _5211;
    public final static Level _5211_LEVEL = Level.FINER;
	public final static String _5211_MSG = "The value of the argument {0} was {1} when processing the SOAPMessage.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5740;
    public final static Level _5740_LEVEL = Level.INFO;
	public final static String _5740_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred while creating web service server instance.
	*/
	public static int _5750;
    public final static Level _5750_LEVEL = Level.INFO;
	public final static String _5750_MSG = "An exception occurred while creating web service server instance.";

	/**
	* Error Message : An exception occurred. A SOAP Fault message will be generated.
	*/
	public static int _5751;
    public final static Level _5751_LEVEL = Level.FINE;
	/**
	 * FINE (500), like _5752 below, which has the same text under its own number.
	 */
	public final static String _5751_MSG = "An exception occurred. A SOAP Fault message will be generated.";

	/**
	* Error Message : An exception occurred. A SOAP Fault message will be generated.
	*/
	public static int _5752;
    public final static Level _5752_LEVEL = Level.FINE;
	public final static String _5752_MSG = "An exception occurred. A SOAP Fault message will be generated.";

	/**
	* Error Message : ''EngineConfiguration'' class not found: ''{0}''
	*/
	public static int _5760;
    public final static Level _5760_LEVEL = Level.SEVERE;
	public final static String _5760_MSG = "''EngineConfiguration'' class not found: ''{0}''";

	/**
	* Error Message : ''{0}'' class cannot be instantiated
	*/
	public static int _5761;
    public final static Level _5761_LEVEL = Level.SEVERE;
	public final static String _5761_MSG = "''{0}'' class cannot be instantiated";

	/**
	* Error Message : Illegal access while instantiating class ''{0}''
	*/
	public static int _5762;
    public final static Level _5762_LEVEL = Level.SEVERE;
	public final static String _5762_MSG = "Illegal access while instantiating class ''{0}''";

	/**
	* Error Message : Expected instance of ''{0}'' to be of type ''EngineConfiguration''
	*/
	public static int _5763;
    public final static Level _5763_LEVEL = Level.SEVERE;
	public final static String _5763_MSG = "Expected instance of ''{0}'' to be of type ''EngineConfiguration''";

	/**
	* Error Message : JNDI InitialContext() returned null, default to non-JNDI behavior (DefaultAxisServerFactory)
	*/
	public static int _5770;
    public final static Level _5770_LEVEL = Level.SEVERE;
	public final static String _5770_MSG = "JNDI InitialContext() returned null, default to non-JNDI behavior (DefaultAxisServerFactory)";

	/**
	* Error Message : Expected instance of ''ServletContext'' in environment
	*/
	public static int _5771;
    public final static Level _5771_LEVEL = Level.SEVERE;
	public final static String _5771_MSG = "Expected instance of ''ServletContext'' in environment";

	/**
	* Error Message : AxisFault:
	*/
	public static int _5780;
    public final static Level _5780_LEVEL = Level.INFO;
	public final static String _5780_MSG = "AxisFault:";

	/**
	* Error Message : AxisFault:
	*/
	public static int _5781;
    public final static Level _5781_LEVEL = Level.INFO;
	public final static String _5781_MSG = "AxisFault:";

	/**
	* Error Message : Starting service in response to admin request from {0}
	*/
	public static int _5790;
    public final static Level _5790_LEVEL = Level.INFO;
	public final static String _5790_MSG = "Starting service in response to admin request from {0}";

	/**
	* Error Message : Stopping service in response to admin request from {0}
	*/
	public static int _5791;
    public final static Level _5791_LEVEL = Level.INFO;
	public final static String _5791_MSG = "Stopping service in response to admin request from {0}";

	/**
	* Error Message : Denying service admin request from {0}
	*/
	public static int _5792;
    public final static Level _5792_LEVEL = Level.INFO;
	public final static String _5792_MSG = "Denying service admin request from {0}";

	/**
	* Error Message : applyAndSaveSettings() Exception occurred : '{0}' 
	*/
	public static int _5800;
    public final static Level _5800_LEVEL = Level.SEVERE;
	/**
	 * One argument; the surrounding quotes are literal text around {0}.
	 */
	public final static String _5800_MSG = "applyAndSaveSettings() Exception occurred : '{0}' ";

	/**
	* Error Message : Failed to load {0}
	*/
	public static int _5801;
    public final static Level _5801_LEVEL = Level.SEVERE;
	public final static String _5801_MSG = "Failed to load {0}";

	/**
	* Error Message : An exception occurred while producing the response message '{0}'.
	*/
	public static int _5220;
    public final static Level _5220_LEVEL = Level.FINER;
	public final static String _5220_MSG = "An exception occurred while producing the response message '{0}'.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5221;
    public final static Level _5221_LEVEL = Level.INFO;
	public final static String _5221_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5222;
    public final static Level _5222_LEVEL = Level.INFO;
	public final static String _5222_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5810;
    public final static Level _5810_LEVEL = Level.SEVERE;
	public final static String _5810_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5811;
    public final static Level _5811_LEVEL = Level.SEVERE;
	public final static String _5811_MSG = "An exception occurred.";

	/**
	* Error Message : Starting {0} on the port {1} ({2})
	*/
	public static int _5820;
    public final static Level _5820_LEVEL = Level.INFO;
	public final static String _5820_MSG = "Starting {0} on the port {1} ({2})";

	/**
	* Error Message : Ending {0}.
	*/
	public static int _5821;
    public final static Level _5821_LEVEL = Level.INFO;
	public final static String _5821_MSG = "Ending {0}.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5822;
    public final static Level _5822_LEVEL = Level.SEVERE;
	public final static String _5822_MSG = "An exception occurred.";

	/**
	* Error Message : SimpleAxisServer quitting.
	*/
	public static int _5823;
    public final static Level _5823_LEVEL = Level.INFO;
	public final static String _5823_MSG = "SimpleAxisServer quitting.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5824;
    public final static Level _5824_LEVEL = Level.SEVERE;
	public final static String _5824_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5830;
    public final static Level _5830_LEVEL = Level.INFO;
	public final static String _5830_MSG = "An exception occurred.";

	/**
	* Error Message : Administration service requested to quit, quitting.
	*/
	public static int _5840;
    public final static Level _5840_LEVEL = Level.INFO;
	public final static String _5840_MSG = "Administration service requested to quit, quitting.";

	/**
	* Error Message : Rejected remote access from host {0}
	*/
	public static int _5841;
    public final static Level _5841_LEVEL = Level.SEVERE;
	public final static String _5841_MSG = "Rejected remote access from host {0}";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5842;
    public final static Level _5842_LEVEL = Level.SEVERE;
	public final static String _5842_MSG = "An exception occurred.";

	/**
	* Error Message : Error processing ''{0}''
	*/
	public static int _5843;
    public final static Level _5843_LEVEL = Level.SEVERE;
	public final static String _5843_MSG = "Error processing ''{0}''";

	/**
	* Error Message : Internal Error occurred while build the property descriptors for {0}
	*/
	public static int _5850;
    public final static Level _5850_LEVEL = Level.SEVERE;
	public final static String _5850_MSG = "Internal Error occurred while build the property descriptors for {0}";

	/**
	* Error Message : JIMI is necessary to use java.awt.Image attachments (http://java.sun.com/products/jimi/).
	*/
	public static int _5860;
    public final static Level _5860_LEVEL = Level.INFO;
	public final static String _5860_MSG = "JIMI is necessary to use java.awt.Image attachments (http://java.sun.com/products/jimi/).";

	/**
	* Error Message : [INFO] The activation.jar and mail.jar are missing in classpath. Attachment support is disabled.
	*/
	public static int _5861;
    public final static Level _5861_LEVEL = Level.FINE;
	/**
	 * The bracketed tag is only part of the text. The FINE (500) level field decides whether the
	 * entry is logged, and FINE falls below the default INFO threshold.
	 */
	public final static String _5861_MSG = "[INFO] The activation.jar and mail.jar are missing in classpath. Attachment support is disabled.";

	/**
	* Error Message : getURL failed to correctly process URL; protocol not supported
	*/
	public static int _5870;
    public final static Level _5870_LEVEL = Level.SEVERE;
	public final static String _5870_MSG = "getURL failed to correctly process URL; protocol not supported";

	/**
	* Error Message : java.net.UnknownHostException:
	*/
	public static int _5871;
    public final static Level _5871_LEVEL = Level.SEVERE;
	public final static String _5871_MSG = "java.net.UnknownHostException:";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5880;
    public final static Level _5880_LEVEL = Level.SEVERE;
	public final static String _5880_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5881;
    public final static Level _5881_LEVEL = Level.SEVERE;
	public final static String _5881_MSG = "An exception occurred.";

	/**
	* Error Message : ParserConfigurationException:
	*/
	public static int _5882;
    public final static Level _5882_LEVEL = Level.SEVERE;
	public final static String _5882_MSG = "ParserConfigurationException:";

	/**
	* Error Message : SAXException:
	*/
	public static int _5883;
    public final static Level _5883_LEVEL = Level.SEVERE;
	public final static String _5883_MSG = "SAXException:";

	/**
	* Error Message : SAXException:
	*/
	public static int _5884;
    public final static Level _5884_LEVEL = Level.SEVERE;
	public final static String _5884_MSG = "SAXException:";

	/**
	* Error Message : AXIS error
	*/
	public static int _5890;
    public final static Level _5890_LEVEL = Level.INFO;
	public final static String _5890_MSG = "AXIS error";

	/**
	* Error Message : An exception occurred while setting the implementation class '{0}'.
	*/
	public static int _5230;
    public final static Level _5230_LEVEL = Level.FINER;
	public final static String _5230_MSG = "An exception occurred while setting the implementation class '{0}'.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5231;
    public final static Level _5231_LEVEL = Level.FINER;
	public final static String _5231_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5232;
    public final static Level _5232_LEVEL = Level.FINER;
	public final static String _5232_MSG = "An exception occurred.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5900;
    public final static Level _5900_LEVEL = Level.SEVERE;
	public final static String _5900_MSG = "An exception occurred.";

	/**
	* Error Message : The class {0} is not a bean class and cannot be converted into an xml schema type.  An xml schema anyType will be used to define this class in the wsdl file.
	*/
	public static int _5901;
    public final static Level _5901_LEVEL = Level.SEVERE;
	public final static String _5901_MSG = "The class {0} is not a bean class and cannot be converted into an xml schema type.  An xml schema anyType will be used to define this class in the wsdl file.";

	/**
	* Error Message : The class {0} is defined in a java or javax package and cannot be converted into an xml schema type.  An xml schema anyType will be used to define this class in the wsdl file.
	*/
	public static int _5902;
    public final static Level _5902_LEVEL = Level.SEVERE;
	public final static String _5902_MSG = "The class {0} is defined in a java or javax package and cannot be converted into an xml schema type.  An xml schema anyType will be used to define this class in the wsdl file.";

	/**
	* Error Message : An exception occurred.
	*/
	public static int _5903;
    public final static Level _5903_LEVEL = Level.SEVERE;
	public final static String _5903_MSG = "An exception occurred.";

	/**
	* Error Message : The class {0} extends non-bean class {1}.  An xml schema anyType will be used to define {0} in the wsdl file.
	*/
	public static int _5904;
    /**
     * {0} appears twice and both occurrences take the same first argument. Only two arguments are
     * needed: the class and the non-bean class it extends.
     */
    public final static Level _5904_LEVEL = Level.SEVERE;
	public final static String _5904_MSG = "The class {0} extends non-bean class {1}.  An xml schema anyType will be used to define {0} in the wsdl file.";

	/**
	* Error Message : Message {0} has no parts
	*/
	public static int _5910;
    public final static Level _5910_LEVEL = Level.SEVERE;
	public final static String _5910_MSG = "Message {0} has no parts";

	/**
	* Error Message : soap:body in Binding {0} / Operation {1} has an empty namespace
	*/
	public static int _5920;
    public final static Level _5920_LEVEL = Level.SEVERE;
	public final static String _5920_MSG = "soap:body in Binding {0} / Operation {1} has an empty namespace";

	/**
	* Error Message : soap:body in Binding {0} / Operation {1} has an empty namespace
	*/
	public static int _5921;
    /**
     * Identical to _5920 in text and level, yet a separate entry; only the number distinguishes
     * them.
     */
    public final static Level _5921_LEVEL = Level.SEVERE;
	public final static String _5921_MSG = "soap:body in Binding {0} / Operation {1} has an empty namespace";

	/**
	* Error Message : Analyzing the WSDL: {0}
	*/
	public static int _5240;
    public final static Level _5240_LEVEL = Level.INFO;
	public final static String _5240_MSG = "Analyzing the WSDL: {0}";

	/**
	* Error Message : Unable to connect to the WSDL URI: {0}.
	*/
	public static int _5241;
    public final static Level _5241_LEVEL = Level.SEVERE;
	public final static String _5241_MSG = "Unable to connect to the WSDL URI: {0}.";

	/**
	* Error Message : {0}
	*/
	public static int _5251;
    public final static Level _5251_LEVEL = Level.FINER;
	public final static String _5251_MSG = "{0}";

	/**
	* Error Message : Populating import - url = {0}, filename = {1}
	*/
	public static int _5252;
    public final static Level _5252_LEVEL = Level.FINER;
	public final static String _5252_MSG = "Populating import - url = {0}, filename = {1}";

	/**
	* Error Message : The importing URL {0} was already imported. Skipping it.
	*/
	public static int _5253;
    public final static Level _5253_LEVEL = Level.FINER;
	public final static String _5253_MSG = "The importing URL {0} was already imported. Skipping it.";

	/**
	* Error Message : The service(s) defined in {0} is a document-literal wrapped style.
	*/
	public static int _5254;
    public final static Level _5254_LEVEL = Level.FINER;
	public final static String _5254_MSG = "The service(s) defined in {0} is a document-literal wrapped style.";

	/**
	* Error Message : The wrapped-style detection is disabled.
	*/
	public static int _5255;
    public final static Level _5255_LEVEL = Level.FINE;
	public final static String _5255_MSG = "The wrapped-style detection is disabled.";

	/**
	* Error Message : {0}
	*/
	public static int _5259;
    public final static Level _5259_LEVEL = Level.FINER;
	public final static String _5259_MSG = "{0}";

	/**
	* Error Message : An exception occurred: '{0}'.
	*/
	public static int _5270;
    public final static Level _5270_LEVEL = Level.FINER;
	public final static String _5270_MSG = "An exception occurred: '{0}'.";

	/**
	* Error Message : An exception occurred while setting the write factory class '{0}'.
	*/
	public static int _5271;
    public final static Level _5271_LEVEL = Level.FINER;
	public final static String _5271_MSG = "An exception occurred while setting the write factory class '{0}'.";

	/**
	* Error Message : {0}
	*/
	public static int _5272;
    public final static Level _5272_LEVEL = Level.FINER;
	public final static String _5272_MSG = "{0}";

	/**
	* Error Message : {0}
	*/
	public static int _5273;
    public final static Level _5273_LEVEL = Level.FINER;
	public final static String _5273_MSG = "{0}";

	/**
	* Error Message : tojava.Emitter#postGenerateTypes()
	*/
	public static int _5274;
    public final static Level _5274_LEVEL = Level.FINER;
	public final static String _5274_MSG = "tojava.Emitter#postGenerateTypes()";

	/**
	* Error Message : genClass = '{0}' , arrayType = '{1}' 
	*/
	public static int _5275;
    public final static Level _5275_LEVEL = Level.FINER;
	public final static String _5275_MSG = "genClass = '{0}' , arrayType = '{1}' ";

	/**
	* Error Message : {0}
	*/
	public static int _5280;
    public final static Level _5280_LEVEL = Level.FINER;
	public final static String _5280_MSG = "{0}";

	/**
	* Error Message : {0}
	*/
	public static int _5281;
    public final static Level _5281_LEVEL = Level.FINER;
	public final static String _5281_MSG = "{0}";

	/**
	* Error Message : {0}
	*/
	public static int _5290;
    public final static Level _5290_LEVEL = Level.FINER;
	public final static String _5290_MSG = "{0}";

	/**
	* Error Message : JavaGeneratorFactory#javifyTypeEntryName(): hooked [ANONYMOUS] typeQName = '{0}' -> '{1}' 
	*/
	public static int _5300;
    public final static Level _5300_LEVEL = Level.FINER;
	public final static String _5300_MSG = "JavaGeneratorFactory#javifyTypeEntryName(): hooked [ANONYMOUS] typeQName = '{0}' -> '{1}' ";

	/**
	* Error Message : {0}
	*/
	public static int _5301;
    public final static Level _5301_LEVEL = Level.FINER;
	public final static String _5301_MSG = "{0}";

	/**
	* Error Message : {0}
	*/
	public static int _5302;
    public final static Level _5302_LEVEL = Level.FINER;
	public final static String _5302_MSG = "{0}";

	/**
	* Error Message : {0}
	*/
	public static int _5303;
    public final static Level _5303_LEVEL = Level.FINER;
	public final static String _5303_MSG = "{0}";

	/**
	* Error Message : {0}
	*/
	public static int _5310;
    public final static Level _5310_LEVEL = Level.FINE;
	public final static String _5310_MSG = "{0}";

	/**
	* Error Message : Operation synchronization failed. Trying again with the isolated class loading mode.
	*/
	public static int _5940;
    public final static Level _5940_LEVEL = Level.SEVERE;
	public final static String _5940_MSG = "Operation synchronization failed. Trying again with the isolated class loading mode.";


    static {
        // This call must stay below every field. Static initialisers run in textual order, and the
        // _LEVEL fields are not compile-time constants. If the call moved above the entries, those
        // fields would still be null when it ran. The block runs once, when the class is first
        // initialised, for instance on the first read of an int or _LEVEL field. Reading only a
        // _MSG string from another class does not trigger it, because that text was copied into
        // the caller at compile time.
        ErrorMsgManager.init(JeusMessage_Webservices0.class);
    }


}
