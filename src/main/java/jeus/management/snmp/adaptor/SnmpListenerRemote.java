/*
 * Serves SNMP get and set requests for one leaf OID. It maps the OID to an MBean attribute through
 * the agent's MIB table, then reads or writes that attribute over the agent's MBean server
 * connection. SnmpConstant.IS_DYNAMIC_SNMP_OID picks the mode: in static mode the target MBeans
 * come from a query built from mbeanName, and a trailing OID number can pick one of them; in
 * dynamic mode only the MBean named by objName is used, and the OID is first cut back to its
 * module and type ids. getLastOID and getOIDIndex read numbers from the part of the OID after the
 * enterprise prefix. The type number decides whether an attribute is a statistic, read through
 * reflective getter chains in recursiveInvoke, or a plain attribute; read results are gathered
 * into a Vector and returned as octet text, truncated when too long.
 */
package jeus.management.snmp.adaptor;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Statistic;

import jeus.management.snmp.agent.SnmpAgent;
import jeus.management.snmp.core.AsnInteger;
import jeus.management.snmp.core.AsnNull;
import jeus.management.snmp.core.AsnObject;
import jeus.management.snmp.core.AsnOctets;
import jeus.management.snmp.core.AsnSequence;
import jeus.management.snmp.core.LeafOIDListener;
import jeus.management.snmp.core.SnmpException;
import jeus.management.snmp.util.SnmpConstant;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_SNMP;

public class SnmpListenerRemote extends LeafOIDListener implements SnmpListener
{
	/**
	 * MBean type key used by queryObjectNames, which cuts a trailing "MBean" off this field in
	 * place, so later queries reuse the shortened value; it also appears in error logs.
	 */
	String mbeanName = null;

	/**
	 * Supplies the MIB table, read once in the constructors, and on every request the MBean server
	 * connection.
	 */
	SnmpAgent snmpAgent = null;
	/**
	 * Maps an instance OID to its attribute name; stays null when getMIBTable threw in the
	 * constructor, since that failure is only logged.
	 */
	MIBTable mibTable = null;

	/**
	 * Enterprise OID prefix; getLastOID and getOIDIndex locate it in the instance OID and parse
	 * the numbers after it. removeUniqueId repeats the same literal, so the two must change
	 * together.
	 */
	final String JEUS_OID = "1.3.6.1.4.1.14586.100";

	protected static final JeusLogger logger = JeusLogger.getLogger("jeus.management");

    /**
     * Object name of the single MBean served in dynamic mode; only the five-argument constructor
     * sets it.
     */
    private String objName = null;

	/**
	 * objName stays null here, so only static mode, where MBeans come from queryObjectNames, has a
	 * target for this listener.
	 */
	public SnmpListenerRemote(SnmpAgent snmpAgent, String mbeanName, String oid)
	{
        super( oid );
        this.snmpAgent = snmpAgent;
		this.mbeanName = mbeanName;

		try
		{
			// A failure here is logged but not rethrown, so the listener is still built, with
			// mibTable left null.
			mibTable = snmpAgent.getMIBTable();
		}
		catch (Throwable t)
		{
			if ( logger.isLoggable(JeusMessage_SNMP.SNMP_29_LEVEL) )
				logger.log(JeusMessage_SNMP.SNMP_29_LEVEL, JeusMessage_SNMP.SNMP_29, t);
		}
	}

    /**
     * Also passes uniqueId to the superclass and records objName, the one target MBean in dynamic
     * mode.
     */
    public SnmpListenerRemote(SnmpAgent snmpAgent, String mbeanName, String oid, String uniqueId, String objName)
    {
        super( oid, uniqueId );
        this.snmpAgent = snmpAgent;
        this.mbeanName = mbeanName;
        this.objName = objName;
        try
        {
            mibTable = snmpAgent.getMIBTable();
        }
        catch (Throwable t)
        {
            if ( logger.isLoggable(JeusMessage_SNMP.SNMP_29_LEVEL) )
                logger.log(JeusMessage_SNMP.SNMP_29_LEVEL, JeusMessage_SNMP.SNMP_29, t);
        }
    }

	/**
	 * Replaces the inherited leafOID directly, with no check of the new value.
	 */
	public void setLeafOID(String oid)
	{
		leafOID = oid;
	}

	/**
	 * Writes one MBean attribute per SNMP set. The OID becomes an attribute name through mibTable,
	 * and names that are missing or empty are rejected with SnmpException(2), as are statistic
	 * attributes (type id over 100). The value is converted from its ASN type and written to the
	 * chosen MBeans; any failure in the write stage is logged and reported as SnmpException(2).
	 */
	public void setValue(String instanceID, AsnObject value) throws SnmpException
	{
        int oidIndex = 0;
		if (!SnmpConstant.IS_DYNAMIC_SNMP_OID)
        {
			// In static mode a non-zero index picks one MBean from the query result, counted from
			// 1; the OID is then cut back to its ".0" form so the MIB table lookup finds the
			// attribute name. With index 0 the OID is already in that form, as in getValue.
			oidIndex = getOIDIndex(instanceID);
			if (oidIndex > 0 )
				instanceID = instanceID.substring(0, instanceID.lastIndexOf(".")) + ".0";
        }
		else
		{
            // Dynamic mode keeps only the prefix, module id and type id; an OID too short for that
            // makes the set return silently without writing.
            instanceID = removeUniqueId( instanceID );
            if( instanceID == null ) return;
		}

		String attributeName = mibTable.getAttributeName(instanceID);

		if (attributeName == null || attributeName.length()  == 0)
			throw new SnmpException(2);

		if (isStatisticAttribute(instanceID)) throw new SnmpException(2);

		// Used only in the log messages; the write itself goes through setAttribute.
		String methodName = "set" + attributeName;

		if ( logger.isLoggable(JeusMessage_SNMP.SNMP_44_LEVEL) )
		{
			String temp = null;
			temp = "isDynamic : " + SnmpConstant.IS_DYNAMIC_SNMP_OID;
			logger.log(JeusMessage_SNMP.SNMP_44_LEVEL, JeusMessage_SNMP.SNMP_44, temp);
			temp = "context Engine ID : " + contextEngineID;
			logger.log(JeusMessage_SNMP.SNMP_44_LEVEL, JeusMessage_SNMP.SNMP_44, temp);
			temp = "context Name : " + contextName;
			logger.log(JeusMessage_SNMP.SNMP_44_LEVEL, JeusMessage_SNMP.SNMP_44, temp);
			temp = "OID : " + instanceID;
			logger.log(JeusMessage_SNMP.SNMP_44_LEVEL, JeusMessage_SNMP.SNMP_44, temp);
			temp = "methodName : " + methodName;
			logger.log(JeusMessage_SNMP.SNMP_44_LEVEL, JeusMessage_SNMP.SNMP_44, temp);
		}

		// Only methodArgs[0] is used in the writes below: integers become Integer and booleans
		// Boolean, both parsed from their text, and other types are passed as their string form.
		Class[] methodClass = new Class[1];
		Object[] methodArgs = new Object[1];
		switch (value.getType())
		{
			case AsnObject.ASN_INTEGER:
				methodClass[0] = Integer.class;
				methodArgs[0] = new Integer(value.toString());
				break;
			case AsnObject.ASN_BIT_STR:
				methodClass[0] = Boolean.class;
				methodArgs[0] = value.toString();
				break;
			case AsnObject.ASN_OCTET_STR:
				methodClass[0] = String.class;
				methodArgs[0] = value.toString();
				break;
			case AsnObject.ASN_BOOLEAN:
				methodClass[0] = Boolean.class;
				methodArgs[0] = new Boolean(value.toString());
				break;
			case AsnObject.ASN_SEQUENCE:
				AsnSequence sequenceValue = (AsnSequence)value;
				for (int i=0; i < sequenceValue.size(); i++)
				{
					value = sequenceValue.getObj(i);
					switch (value.getType())
					{
						case AsnObject.ASN_INTEGER:
							methodClass[i] = Integer.class;
							methodArgs[i] = new Integer(value.toString());
							break;
						case AsnObject.ASN_BIT_STR:
							methodClass[i] = Boolean.class;
							methodArgs[i] = value.toString();
							break;
						case AsnObject.ASN_OCTET_STR:
							methodClass[i] = String.class;
							methodArgs[i] = value.toString();
							break;
						case AsnObject.ASN_BOOLEAN:
							methodClass[i] = Boolean.class;
							methodArgs[i] = new Boolean(value.toString());
							break;
						default:
							methodClass[i] = String.class;
							methodArgs[i] = value.toString();
					}
				}
				break;
			default:
				methodClass[0] = String.class;
				methodArgs[0] = value.toString();
		}

		try
		{

            MBeanServerConnection mbsc = snmpAgent.getMBeanServerConnection();

            // Static mode writes to the MBeans from the type query, in set iteration order;
            // dynamic mode writes only to the MBean named by objName.
            Vector objectNames = null;
            if( !SnmpConstant.IS_DYNAMIC_SNMP_OID )
            {
                objectNames = queryObjectNames( mbsc );
            }
            else
            {
                objectNames = new Vector();
                objectNames.add( new ObjectName( objName ));
            }

            // With index 0 every matching MBean is set to the same value.
            if (oidIndex == 0)
            {
                for ( int i = 0; i<objectNames.size(); i++)
                {
				    ObjectName objectName = (ObjectName)objectNames.get(i);
                    if ( logger.isLoggable(JeusMessage_SNMP.SNMP_44_LEVEL) )
                    {
                        String temp = "objectName : " + objectName.getCanonicalName();
                        logger.log(JeusMessage_SNMP.SNMP_44_LEVEL, JeusMessage_SNMP.SNMP_44, temp);
                    }

                    try
                    {
                        // Up to four attempts per MBean: the name as given, then with its first
                        // letter upper-cased, and for Integer values both names again with the
                        // value widened to Long. Only the last failure escapes, into the outer
                        // catch. E.g. "maxSize" with 10 tries maxSize=10, MaxSize=10, maxSize=10L,
                        // MaxSize=10L.
                        mbsc.setAttribute( objectName , new Attribute( attributeName, methodArgs[ 0 ] ) );
                    }
                    catch( Throwable t )
                    {
                        try
                        {
                            mbsc.setAttribute( objectName , new Attribute( attributeName.substring(0,1).toUpperCase() + attributeName.substring(1), methodArgs[ 0 ] ) );
                        }
                        catch( Throwable tt )
                        {
                            // A non-integer value has no Long form to try, so the second failure
                            // is rethrown as is.
                            if ( !(methodArgs[ 0 ] instanceof Integer) ) throw tt;
                            Long longParam = new Long( ((Integer)methodArgs[ 0 ]).longValue() );
                            try
                            {
                                mbsc.setAttribute( objectName , new Attribute( attributeName, longParam ) );
                            }
                            catch( Throwable ttt )
                            {
                                mbsc.setAttribute( objectName , new Attribute( attributeName.substring(0,1).toUpperCase() + attributeName.substring(1), longParam ) );
                            }
                        }
                    }
                }
            }
            else
            {
                // oidIndex counts from 1, and an index past the number of queried MBeans makes get
                // throw, which ends as SnmpException(2). In dynamic mode oidIndex stays 0, so this
                // branch is reached only in static mode.
                ObjectName objectName = (ObjectName)objectNames.get( oidIndex - 1);
                if ( logger.isLoggable(JeusMessage_SNMP.SNMP_44_LEVEL) )
                {
                    String temp = "objectName : " + objectName.getCanonicalName();
                    logger.log(JeusMessage_SNMP.SNMP_44_LEVEL, JeusMessage_SNMP.SNMP_44, temp);
                }

                try
                {
                    // Same four-step fallback as the index-0 branch, applied to this one MBean.
                    mbsc.setAttribute( objectName , new Attribute( attributeName, methodArgs[ 0 ] ) );
                }
                catch( Throwable t )
                {
                    try
                    {
                        mbsc.setAttribute( objectName , new Attribute( attributeName.substring(0,1).toUpperCase() + attributeName.substring(1), methodArgs[ 0 ] ) );
                    }
                    catch( Throwable tt )
                    {
                        if ( !(methodArgs[ 0 ] instanceof Integer) ) throw tt;
                        Long longParam = new Long( ((Integer)methodArgs[ 0 ]).longValue() );
                        try
                        {
                            mbsc.setAttribute( objectName , new Attribute( attributeName, longParam ) );
                        }
                        catch( Throwable ttt )
                        {
                            mbsc.setAttribute( objectName , new Attribute( attributeName.substring(0,1).toUpperCase() + attributeName.substring(1), longParam ) );
                        }
                    }
                }
            }
		}
		catch (Throwable t)
		{
			// Connection, query, ObjectName and setAttribute failures all end here; the cause is
			// only logged, and the caller sees SnmpException(2).
			if ( logger.isLoggable(JeusMessage_SNMP.SNMP_30_LEVEL) )
				logger.log(JeusMessage_SNMP.SNMP_30_LEVEL, JeusMessage_SNMP.SNMP_30, new Object[]{ mbeanName, methodName }, t);
			throw new SnmpException(2);
		}
	}

	/**
	 * Splits an attribute path and upper-cases the first letter of each part, e.g.
	 * "activeCount-current" with "-" gives ["ActiveCount", "Current"]. The tokenizer starts with
	 * the default whitespace delimiters, but the first nextToken(delim) switches it to delim for
	 * the rest; empty parts are skipped.
	 */
	private Vector tokenize(String str, String delim)
	{
		Vector tokens = new Vector();
		StringTokenizer tokenizer = new StringTokenizer (str);
		while (tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken(delim);
			token = token.substring(0,1).toUpperCase() + token.substring(1);
			tokens.add(token);
		}
		return tokens;
	}

	/**
	 * Walks a getter chain by reflection: calls the no-argument get<Name> for
	 * attributeNameVector[depth] on callObject and feeds the result to the next level until the
	 * last name. A null at any level yields "". An array result fans out: each element is walked
	 * separately and the results are gathered into a Vector. E.g. names ["ActiveCount","Current"]
	 * from depth 0 on a stats object return stats.getActiveCount().getCurrent().
	 */
	private Object recursiveInvoke(Object callObject, Vector attributeNameVector, Object[] methodArgs, int depth) throws Exception
	{
		Object returnObject = null;

		Class callClass = callObject.getClass();

		String methodName = null;
		methodName = "get" + (String)attributeNameVector.get(depth);

		Class[] methodClass = null;
		// A null parameter-type array asks getMethod for the no-argument overload; a missing
		// getter throws NoSuchMethodException to the caller.
		Method method = callClass.getMethod(methodName, methodClass);

		returnObject = method.invoke(callObject, methodArgs);
		if (returnObject == null)
			return "";

		Class returnClass = returnObject.getClass();
		Object[] returnObjectArray = null;

		int endOfDepth = attributeNameVector.size()-1;

		if (depth == endOfDepth)
		{
			return returnObject;
		}

		if( returnClass.isArray() )
		{
			returnObjectArray = (Object[])returnObject;
			Vector returnValueVector = new Vector();
			for (int j=0; j < returnObjectArray.length; j++)
			{
				returnObject = recursiveInvoke(returnObjectArray[j], attributeNameVector, methodArgs, depth+1);
				if (depth < endOfDepth)
					returnValueVector.add(returnObject);
			}
			return returnValueVector;
		}
		else
		{
			returnObject = recursiveInvoke(returnObject, attributeNameVector, methodArgs, depth+1);
			return returnObject;
		}
	}

	/**
	 * Reads one attribute from each target MBean and returns the gathered values as octets. The
	 * MIB name may be a "-"-separated path: its first part, with a lower-case first letter, is the
	 * MBean attribute, and its later parts are getters applied to a Statistic result. In static
	 * mode the OID index then picks one MBean's value, or 9999 asks for the count.
	 */
	public AsnObject getValue(String instanceID) throws SnmpException
	{
		boolean isStatistic = false;
        int oidIndex = 0;
		if (!SnmpConstant.IS_DYNAMIC_SNMP_OID)
        {
            // Same index handling as setValue: e.g. "...100.5.7.2" gives index 2 and is looked up
            // as "...100.5.7.0".
            oidIndex = getOIDIndex(instanceID);
            if( oidIndex > 0 )
                instanceID = instanceID.substring(0, instanceID.lastIndexOf(".")) + ".0";
        }
		else
		{
            instanceID = removeUniqueId( instanceID );
            // In dynamic mode an OID too short to hold module and type ids is answered with a null
            // value rather than an error.
            if( instanceID == null ) return new AsnNull();
		}

		String attributeName = mibTable.getAttributeName(instanceID);

		if (attributeName == null || attributeName.length() == 0)
			throw new SnmpException(2);

		// E.g. MIB name "activeCount-current" gives parts ["ActiveCount","Current"] and attribute
		// name "activeCount"; the parts keep their capitalized form for recursiveInvoke.
		Vector attributeNameVector = tokenize(attributeName, "-");
		attributeName = (String)attributeNameVector.get(0);
		attributeName = attributeName.substring(0,1).toLowerCase()+attributeName.substring(1);

		// Type ids above 100 mark statistic attributes, which are read through the MBean's "stats"
		// attribute instead of by their own name.
		if( isStatisticAttribute(instanceID) )
        {
			isStatistic = true;
        }
		else
		{
			isStatistic = false;
		}

		String methodName = "get" + attributeName;

		if ( logger.isLoggable(JeusMessage_SNMP.SNMP_43_LEVEL) )
		{
			String temp = null;
			temp = "isDynamic : " + SnmpConstant.IS_DYNAMIC_SNMP_OID;
			logger.log(JeusMessage_SNMP.SNMP_43_LEVEL, JeusMessage_SNMP.SNMP_43, temp);
			temp = "context Engine ID : " + contextEngineID;
			logger.log(JeusMessage_SNMP.SNMP_43_LEVEL, JeusMessage_SNMP.SNMP_43, temp);
			temp = "context Name : " + contextName;
			logger.log(JeusMessage_SNMP.SNMP_43_LEVEL, JeusMessage_SNMP.SNMP_43, temp);
			temp = "OID : " + instanceID;
			logger.log(JeusMessage_SNMP.SNMP_43_LEVEL, JeusMessage_SNMP.SNMP_43, temp);
			temp = "isStatistic : " + isStatistic;
			logger.log(JeusMessage_SNMP.SNMP_43_LEVEL, JeusMessage_SNMP.SNMP_43, temp);
			temp = "methodName : " + methodName;
			logger.log(JeusMessage_SNMP.SNMP_43_LEVEL, JeusMessage_SNMP.SNMP_43, temp);
		}

		Object[] methodArgs = null;

		Object returnObject = null;
		Vector returnVector = new Vector();
	    ObjectName objectName = null;

		try
		{
        try
        {
            // The MBean reads run under the code subject, and the logout in the finally block runs
            // on every exit, including the early AsnNull return inside the loop. A
            // ServiceException here is printed and not rethrown, so the method goes on with
            // whatever values were gathered.
            SecurityCommonService.loginCodeSubject();

			MBeanServerConnection mbsc = snmpAgent.getMBeanServerConnection();

            Vector objectNames = null;
            if( !SnmpConstant.IS_DYNAMIC_SNMP_OID )
            {
                objectNames = queryObjectNames( mbsc );
            }
            else
            {
                objectNames = new Vector();
                objectNames.add( new ObjectName( objName ));
            }

            Enumeration e = objectNames.elements();
            while (e.hasMoreElements())
            {
               objectName = (ObjectName)e.nextElement();
               if ( logger.isLoggable(JeusMessage_SNMP.SNMP_43_LEVEL) )
               {
                   String temp = "objectName : " + objectName.getCanonicalName();
                   logger.log(JeusMessage_SNMP.SNMP_43_LEVEL, JeusMessage_SNMP.SNMP_43, temp);
               }

               if( isStatistic )
               {
                   // The whole path, from depth 0, is walked as getters on the stats object, e.g.
                   // stats.getActiveCount().getCurrent().
                   Object callObject = mbsc.getAttribute( objectName, "stats" );
                   returnObject = recursiveInvoke(callObject, attributeNameVector, methodArgs, 0);
               }
               else
               {
                   try
                   {
                        // Tries the lower-cased name first, then the name with an upper-case first
                        // letter. A Statistic result is walked from depth 1, because part 0 was
                        // the attribute itself. If both reads fail, the request ends as
                        // SnmpException(2).
                        returnObject = mbsc.getAttribute( objectName, attributeName );
                        if( returnObject instanceof Statistic )
                            returnObject = recursiveInvoke(returnObject, attributeNameVector, methodArgs, 1);
                    }
                    catch( Throwable t )
                    {
                        try
                        {
                            returnObject = mbsc.getAttribute( objectName, attributeName.substring(0,1).toUpperCase() + attributeName.substring(1)  );
                            if( returnObject instanceof Statistic )
                                returnObject = recursiveInvoke(returnObject, attributeNameVector, methodArgs, 1);
                        }
                        catch( Throwable tt )
                        {
                            if ( logger.isLoggable(JeusMessage_SNMP.SNMP_30_LEVEL) )
                                logger.log(JeusMessage_SNMP.SNMP_30_LEVEL, JeusMessage_SNMP.SNMP_30, new Object[]{ mbeanName, methodName }, tt);
                            tt.printStackTrace();
                            throw new SnmpException(2);
                        }
                    }
               }

               Class returnClass = null;
               // Each MBean's value is normalized before collection: a List or Set becomes an
               // array, a Map becomes an array of its entries, and object-name strings are
               // shortened. A null value from any MBean ends the whole request with AsnNull.
               if (returnObject != null)
               {
                    returnClass = returnObject.getClass();
                    if (returnObject instanceof List)
                    {
                        returnObject = ((List)returnObject).toArray();
                        returnClass = returnObject.getClass();
                    }
                    else if (returnObject instanceof Set)
                    {
                        returnObject = ((Set)returnObject).toArray();
                        returnClass = returnObject.getClass();
                    }
                    else if (returnObject instanceof Map)
                    {
                        returnObject = ((Map)returnObject).entrySet().toArray();
                        returnClass = returnObject.getClass();
                    }

                    if (returnObject instanceof String)
                    {
                        String tempReturnString = (String)returnObject;
                        // A string starting with "JEUS:" is parsed as an ObjectName and replaced
                        // by its "name" key, e.g. "JEUS:j2eeType=X,name=svr1" becomes "svr1".
                        // Attributes with type id 1 keep the full string.
                        if( !isObjectNameAttribute(instanceID) && tempReturnString.startsWith("JEUS:") )
                        {
                            ObjectName tempObjectName = new ObjectName( tempReturnString );
                            returnObject = tempObjectName.getKeyProperty("name");
                        }
                    }
                    else if ( returnClass.isArray() )
                    {
                        // Arrays become Vectors so that the final toString prints their elements.
                        // Inside arrays every "JEUS:" string is shortened, with no type-id
                        // exception, and nested object arrays become inner Vectors, e.g. [[a, b],
                        // c].
                        Object[] returnObjectArray = (Object[])returnObject;
                        Vector tempReturnValueVector = new Vector();

                        for (int i=0; i < returnObjectArray.length; i++)
                        {
                            returnObject = returnObjectArray[i];
                            if( returnObject instanceof String )
                            {
                                String tempReturnString = (String)returnObject;
                                if( tempReturnString.startsWith("JEUS:"))
                                {
                                    ObjectName tempObjectName = new ObjectName( tempReturnString );
                                    returnObject = tempObjectName.getKeyProperty("name");
                                }
                            }
                            else if( returnObject instanceof Object[] )
                            {
                                Object[] returnObjectArrayArray = (Object[])returnObject;
                                Vector tempReturnValueVectorVector = new Vector();
                                for (int j=0; j < returnObjectArrayArray.length; j++)
                                {
                                    Object returnObjectObject = returnObjectArrayArray[j];
                                    tempReturnValueVectorVector.add(returnObjectObject);
                                }
                                returnObject = tempReturnValueVectorVector;
                            }

                            tempReturnValueVector.add(returnObject);
                        }
                        returnObject = tempReturnValueVector;
                    }
                    // One entry per MBean, in query order; the OID index and the 9999 count both
                    // refer to this order.
                    returnVector.add(returnObject);
                }
                else
                {
                    if ( logger.isLoggable(JeusMessage_SNMP.SNMP_43_LEVEL) )
                    {
                        String temp = "return : AsnNull";
                        logger.log(JeusMessage_SNMP.SNMP_43_LEVEL, JeusMessage_SNMP.SNMP_43, temp);
                    }
                    return new AsnNull();
                }
            } //while (e.hasMoreElements())
        }
        catch( ServiceException e )
        {
            e.printStackTrace();
        }
        finally
        {
            SecurityCommonService.logout();
        }
		}
		catch (Throwable t)
		{
			if ( logger.isLoggable(JeusMessage_SNMP.SNMP_30_LEVEL) )
				logger.log(JeusMessage_SNMP.SNMP_30_LEVEL, JeusMessage_SNMP.SNMP_30, new Object[]{ mbeanName, methodName }, t);
			throw new SnmpException(2);
		}

		// With no index, or in dynamic mode, the reply is the whole Vector text, e.g. "[5, 7]" for
		// two MBeans.
		String returnString = returnVector.toString();
		if (!SnmpConstant.IS_DYNAMIC_SNMP_OID)
        {
		    // Index 9999 returns the number of values collected, one per MBean, as an integer
		    // instead of text.
		    if (oidIndex == 9999)
                return new AsnInteger(returnVector.size());
		    if (oidIndex != 0)
            {
			    Object tempReturnObject;
			    try
                {
				    // Index 2 returns the second MBean's value, e.g. "7" from [5, 7]. An index
				    // beyond the collected values returns AsnNull, because Vector.get reports it
				    // as ArrayIndexOutOfBoundsException.
				    tempReturnObject = returnVector.get( oidIndex - 1 );
			    }
                catch( java.lang.ArrayIndexOutOfBoundsException e )
                {
				    return new AsnNull();
			    }

			    if( tempReturnObject == null )
                {
				    return new AsnNull();
			    }

			    returnString = tempReturnObject.toString();
		    }
        }

		// Over-long text is cut to its first MAX_PACKET_SIZE - 196 characters, so a long list
		// reaches the manager incomplete rather than failing.
		if (returnString.length() > AsnObject.MAX_PACKET_SIZE)
		{
			if ( logger.isLoggable(JeusMessage_SNMP.SNMP_31_LEVEL) )
				logger.log(JeusMessage_SNMP.SNMP_31_LEVEL, JeusMessage_SNMP.SNMP_31);

			if ( logger.isLoggable(JeusMessage_SNMP.SNMP_43_LEVEL) )
			{
				String temp = "return : " + returnString.substring(0, AsnObject.MAX_PACKET_SIZE - 196);
				logger.log(JeusMessage_SNMP.SNMP_43_LEVEL, JeusMessage_SNMP.SNMP_43, temp);
			}
			return new AsnOctets(  returnString.substring( 0, AsnObject.MAX_PACKET_SIZE - 196)  );
		}
		else
        {
			if ( logger.isLoggable(JeusMessage_SNMP.SNMP_43_LEVEL) )
			{
				String temp = "return : " + returnString;
				logger.log(JeusMessage_SNMP.SNMP_43_LEVEL, JeusMessage_SNMP.SNMP_43, temp);
			}

			return new AsnOctets(returnString);
        }
	}

	/**
	 * True when the type id from getLastOID exceeds 100; such attributes are read through the
	 * stats object and refused by setValue.
	 */
	public boolean isStatisticAttribute(String instanceID) throws SnmpException
	{
		if (getLastOID(instanceID) > 100)
			return true;
		else
			return false;
	}

	/**
	 * True only for type id 1; getValue leaves top-level "JEUS:" strings of these attributes
	 * unshortened.
	 */
	public boolean isObjectNameAttribute(String instanceID) throws SnmpException
	{
		if (getLastOID(instanceID) == 1 )
			return true;
		else
			return false;
	}

	/**
	 * Returns the second number after the enterprise prefix, e.g. "1.3.6.1.4.1.14586.100.5.103.0"
	 * gives 103, with module 5 skipped. An OID without the prefix throws SnmpException(3), and a
	 * non-numeric part throws NumberFormatException.
	 */
	public int getLastOID(String instanceID) throws SnmpException
	{
		String lastOID = null;
		int attributeOID = 0;

		int enterpriseIndex = instanceID.indexOf(JEUS_OID);
		if (enterpriseIndex == -1)
			throw new SnmpException(3);

		lastOID = instanceID.substring(enterpriseIndex);
		lastOID = lastOID.substring(JEUS_OID.length()+1);
		lastOID = lastOID.substring(lastOID.indexOf(".")+1);
		int lastIndex = lastOID.indexOf(".");
		if (lastIndex > 0)
			lastOID = lastOID.substring(0, lastIndex);
		attributeOID = Integer.valueOf(lastOID).intValue();
		return attributeOID;
	}

    /**
     * Returns the third number after the prefix, the MBean index, e.g. "...100.5.103.2" gives 2
     * and "...100.5.103.2.7" also gives 2. It is 0 when no number follows the type id, as in
     * "...100.5.103".
     */
    public int getOIDIndex(String instanceID) throws SnmpException
	{
		String lastOID = null;
		int attributeOID = 0;

		int enterpriseIndex = instanceID.indexOf(JEUS_OID);
		if (enterpriseIndex == -1)
			throw new SnmpException(3);

		lastOID = instanceID.substring(enterpriseIndex);
		lastOID = lastOID.substring(JEUS_OID.length() + 1);
		lastOID = lastOID.substring(lastOID.indexOf(".") + 1);
        int index =  lastOID.indexOf(".") ;
        if (index == -1) return 0;
		lastOID = lastOID.substring( index + 1);
		int lastIndex = lastOID.indexOf(".");
		if (lastIndex > 0)
			lastOID = lastOID.substring(0, lastIndex);
		attributeOID = Integer.valueOf(lastOID).intValue();
		return attributeOID;
	}

    public void undo() throws SnmpException
	{
	}

	/**
	 * Empty, like undo: setValue applies each write to the MBean server at once and keeps no
	 * pending state.
	 */
	public void commit() throws SnmpException
	{
	}

    /**
     * Builds the pattern "JEUS:<key properties>,*" from the entry for mbeanName in
     * SnmpSupportList.classes and returns every matching name in the iteration order of the
     * returned set. That order defines the indices used by getValue and setValue.
     */
    private Vector queryObjectNames(MBeanServerConnection mbsc) throws MalformedObjectNameException, IOException
    {
		Vector objectNames = new Vector();
		// Everything from the last "MBean" on is dropped when it is found after position 0, e.g.
		// "FooMBean" becomes "Foo". The field itself is overwritten, so later calls see the
		// shortened name.
		int idx = mbeanName.lastIndexOf("MBean");
		if( idx > 0 )
			mbeanName = mbeanName.substring(0, idx);

		// get MBean Type String for adding the Key Properties
		String queryString = (String) SnmpSupportList.classes.get(mbeanName);
		ObjectName scope = new ObjectName("JEUS:" + queryString + ",*");
		Set set = mbsc.queryNames(scope, null);
		idx = 0;
		for(Iterator i = set.iterator(); i.hasNext(); ){
			Object obj = i.next();
			objectNames.add(obj);
		}
		return objectNames;
	}

    /*****************************************************************************************************
     *
     * Returns the prefix "1.3.6.1.4.1.14586.100.{MODULE_ID}.{TYPE_ID}" of the given full OID.
     * If nothing follows the type id in the given OID, it returns null.
     * *****************************************************************************************************/
    private String removeUniqueId( String oid )
    {
        String remainOid = null;
        String retOid = null;
        try
        {
            // Skips the prefix and its dot by length; an OID too short for that gives null.
            remainOid = oid.substring( "1.3.6.1.4.1.14586.100".length() + 1);
        }
        catch( Exception e )
        {
            return null;
        }

        int dotIndex = remainOid.indexOf('.');
        // The rest must hold two dots, one after the module id and one after the type id; with
        // only "5.103" left, null is returned.
        if( dotIndex == -1 ) return null;

        dotIndex = remainOid.indexOf('.', dotIndex+1);
        if( dotIndex == -1 ) return null;

        try
        {
            // E.g. "1.3.6.1.4.1.14586.100.5.103.42": the rest "5.103.42" has its second dot at 5,
            // so the cut keeps 21 + 5 + 1 = 27 characters, "1.3.6.1.4.1.14586.100.5.103", with no
            // trailing ".0".
            retOid = oid.substring(0, "1.3.6.1.4.1.14586.100".length() + dotIndex + 1 );
        }
        catch( Exception e )
        {
            return null;
        }

        return retOid;
    }

}
