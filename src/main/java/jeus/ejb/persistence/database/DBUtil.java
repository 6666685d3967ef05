/*
 * Moves single values between Java and JDBC, choosing the JDBC call by a java.sql.Types code.
 * Write paths bind a value to a PreparedStatement: a plain object, a reflected Field, or a
 * FieldAccessor slot. Read paths fetch a column from a ResultSet and return it, store it in a
 * Field, or store it in a FieldAccessor slot. Wrapper and object targets get null for SQL NULL,
 * while primitive targets get the driver's default value. JAVA_OBJECT values and CMP BLOB fields
 * are stored as Serializer bytes and are deserialized on read. All failures leave as
 * ContainerException.
 */
package jeus.ejb.persistence.database;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import jeus.ejb.bean.objectbase.FieldAccessor;
import jeus.ejb.container.ContainerException;
import jeus.util.Serializer;
import jeus.util.message.JeusMessage_EJB11;

/**
 * This DBUtil contains static method only. This is used for value setting or getting between
 * Java variable and DBStatement(PreparedStatement).
 */
public class DBUtil
{
	/**
	 * Static and non-final, so an assignment anywhere changes the value every later reader sees.
	 */
	public static int fetchSize = 10;

	/**
	 * Set java.lang.Object value to PreparedStatement.
	 * 
	 * @param obj - java.lang.Object to be set.
	 * @param statement - PreparedStatement for setting the value.
	 * @param index - int index of PreparedStatement.
	 * @param sqlType - sql type of database. This is defined at java.sql.Types. 
	 * @exception ContainerException
	 */
	public static void setObjectToDBStatement(Object obj, PreparedStatement statement,
			int index, int sqlType) throws ContainerException
	{
		// The unsupported-type ContainerException thrown in the default branch is also caught
		// below and rewrapped as _7115, as is any ClassCastException from a value that does not
		// match sqlType.
		try
		{
			switch (sqlType)
			{
			case Types.LONGVARBINARY:
				if (obj == null)
					statement.setNull(index, sqlType);
				else
				{
					// The value must already be a byte[]; its length tells the driver how many
					// bytes the stream holds.
					byte[] contents = (byte[]) obj;
					ByteArrayInputStream in = new ByteArrayInputStream(contents);
					statement.setBinaryStream(index, in, contents.length);
				}
				break;
			case Types.LONGVARCHAR:
			case Types.VARCHAR:
				if (obj == null)
					statement.setNull(index, sqlType);
				else
					statement.setString(index, (String) obj);
				break;
			case Types.TINYINT:
				if (obj == null)
					statement.setNull(index, sqlType);
				else
					statement.setByte(index, ((Byte) obj).byteValue());
				break;
			case Types.BIT:
			case Types.SMALLINT:
			case Types.REAL:
			case Types.INTEGER:
			case Types.DOUBLE:
			case Types.BIGINT:
				// For these types setObject lets the driver convert from whatever wrapper the
				// caller passed, for example an Integer or a Long.
				if (obj == null)
					statement.setNull(index, sqlType);
				else
					statement.setObject(index, obj);
				break;
			case Types.JAVA_OBJECT:
				// A JAVA_OBJECT value is stored as serialized bytes, so its NULL is bound as
				// LONGVARBINARY rather than JAVA_OBJECT.
				if (obj == null)
					statement.setNull(index, Types.LONGVARBINARY);
				else
				{
					// Serializes the object and streams the bytes; readObjectFromDBStatement
					// reverses this for JAVA_OBJECT.
					Serializer serializer = Serializer.serializers.get();
					byte[] contents = serializer.serialize(obj);
					ByteArrayInputStream in = new ByteArrayInputStream(contents);
					statement.setBinaryStream(index, in, contents.length);
				}
				break;
			case Types.NUMERIC:
				if (obj == null)
					statement.setNull(index, sqlType);
				else
					statement.setBigDecimal(index, (BigDecimal) obj);
				break;
			case Types.DATE:
				if (obj == null)
					statement.setNull(index, sqlType);
				else
					statement.setDate(index, (java.sql.Date) obj);
				break;
			case Types.TIME:
				if (obj == null)
					statement.setNull(index, sqlType);
				else
					statement.setTime(index, (Time) obj);
				break;
			case Types.TIMESTAMP:
				if (obj == null)
					statement.setNull(index, sqlType);
				else
				{
					// Accepts a Timestamp as is, or any java.util.Date converted through its epoch
					// milliseconds. A Date whose getTime() is 1500 becomes a Timestamp at 1500 ms.
					if (obj instanceof java.sql.Timestamp)
						statement.setTimestamp(index, (java.sql.Timestamp) obj);
					else
						statement.setTimestamp(index, new java.sql.Timestamp(((java.util.Date) obj).getTime()));
				}
				break;
			case Types.CHAR:
				if (obj == null)
					statement.setNull(index, sqlType);
				else
					statement.setString(index, obj.toString());
				break;
			default:
				throw new ContainerException(JeusMessage_EJB11._7114, new String[]{Integer.toString(sqlType)});
			}
		}
		catch (Exception ex)
		{
			throw new ContainerException(JeusMessage_EJB11._7115, ex);
		}
	}

	/**
	 * Get java value from DBStatement with the java.sql.Types.
	 * 
	 * @param result ResultSet of getting the value.
	 * @param index int index of ResultSet.
	 * @param sqlType sql type of database. This is defined at java.sql.Types.
	 * @return java.lang.Object has the value currently at ResultSet.
	 * @exception ContainerException ContainerException
	 */
	public static Object readObjectFromDBStatement(ResultSet result, int index, int sqlType)
			throws ContainerException
	{
		try
		{
			// Stays null for a NULL CHAR column, because no Character is built then.
			Object obj = null;

			switch (sqlType)
			{
			case Types.LONGVARBINARY:
				obj = result.getBytes(index);
				break;
			case Types.LONGVARCHAR:
			case Types.VARCHAR:
				obj = result.getString(index);
				break;
			case Types.BIGINT:
				// getLong gives 0 for SQL NULL; the wasNull check after the switch turns that
				// wrapper back into null.
				obj = new Long(result.getLong(index));
				break;
			case Types.BIT:
				obj = new Boolean(result.getBoolean(index));
				break;
			case Types.SMALLINT:
				obj = new Short(result.getShort(index));
				break;
			case Types.INTEGER:
				obj = new Integer(result.getInt(index));
				break;
			case Types.REAL:
				obj = new Float(result.getFloat(index));
				break;
			case Types.DOUBLE:
				obj = new Double(result.getDouble(index));
				break;
			case Types.NUMERIC:
				obj = result.getBigDecimal(index);
				break;
			case Types.TIMESTAMP:
				obj = result.getTimestamp(index);
				break;
			case Types.TIME:
				obj = result.getTime(index);
				break;
			case Types.DATE:
				obj = result.getDate(index);
				break;
			case Types.CHAR:
				{
					String value = result.getString(index);
					if (value != null)
						obj = new Character(value.charAt(0));
				}
				break;
			case Types.JAVA_OBJECT:
				try
				{
					// A failure to fetch or to deserialize the bytes is reported as _7116 instead
					// of the _7117 used for other SQL errors.
					byte[] contents = result.getBytes(index);
					Serializer serial = Serializer.serializers.get();
					obj = serial.deserialize(contents);
				}
				catch (Exception ex)
				{
					throw new ContainerException(JeusMessage_EJB11._7116, ex);
				}
				break;
			case Types.TINYINT:
				obj = new Byte(result.getByte(index));
				break;
			default:
				throw new ContainerException(JeusMessage_EJB11._7114, new String[]{Integer.toString(sqlType)});
			}

			// Check java.sql condition. If sql type is primitive type and value 
			// is null value, java.lang.Wrapper type is null.
			if (result.wasNull())
				obj = null;

			return obj;
		}
		catch (SQLException ex)
		{
			throw new ContainerException(JeusMessage_EJB11._7117, ex);
		}
	}

	/**
	 * Set Java variable to DBStatement with the java.sql.Types.
	 * 
	 * @param obj java.lang.Object has variable field.
	 * @param field field which is used for setting the value to DBStatement.
	 * @param statement PreparedStatement for setting the value.
	 * @param index int index of PreparedStatement.
	 * @param sqlType sql type of database.
	 * @exception ContainerException ContainerException
	 */
	public static void setFieldToDBStatement(Object obj, Field field,
			PreparedStatement statement, int index, int sqlType) throws ContainerException
	{
		Object object = null;
		try
		{
			// Reads the field reflectively; an inaccessible field or an obj of the wrong class is
			// wrapped as _7115. The type rules are then those of setObjectToDBStatement.
			object = field.get(obj);
		}
		catch (Exception ex)
		{
			throw new ContainerException(JeusMessage_EJB11._7115, ex);
		}

		setObjectToDBStatement(object, statement, index, sqlType);
	}

	/**
	 * Get Java variable from DBStatement with the java.sql.Types.
	 * 
	 * @param result ResultSet of getting the value.
	 * @param index int index of ResultSet.
	 * @param obj java.lang.Object has variable field.
	 * @param field field which is used for setting the value from DBStatement.
	 * @param sqlType sql type of database. This is defined at java.sql.Types.
	 * @return <CODE>true</CODE> if returned value is <CODE>null</CODE>, else return <CODE>false</CODE>.
	 * @exception ContainerException ContainerException
	 */
	public static boolean readFieldFromDBStatement(ResultSet result, int index,
			Object obj, Field field, int sqlType) throws ContainerException
	{
		// Returns true when the last column read was SQL NULL. A primitive field then holds the
		// driver default, so callers can still tell it was NULL. Every exception in this block,
		// including the _7114 and _7116 ContainerExceptions thrown inside, is rewrapped as _7117.
		try
		{
			switch (sqlType)
			{
			case Types.LONGVARBINARY:
				field.set(obj, result.getBytes(index));
				break;
			case Types.LONGVARCHAR:
			case Types.VARCHAR:
				field.set(obj, result.getString(index));
				break;
			case Types.BIGINT:
				// A primitive field cannot hold null, so it receives the driver's value for NULL,
				// which is 0 for getLong. A wrapper field checks wasNull and gets null instead.
				if (field.getType().isPrimitive())
					field.setLong(obj, result.getLong(index));
				else
				{
					long value = result.getLong(index);
					if (result.wasNull())
						field.set(obj, null);
					else
						field.set(obj, new Long(value));
				}
				break;
			case Types.BIT:
				if (field.getType().isPrimitive())
					field.setBoolean(obj, result.getBoolean(index));
				else
				{
					boolean value = result.getBoolean(index);
					if (result.wasNull())
						field.set(obj, null);
					else
						field.set(obj, new Boolean(value));
				}
				break;
			case Types.TINYINT:
				if (field.getType().isPrimitive())
					field.setByte(obj, result.getByte(index));
				else
				{
					byte value = result.getByte(index);
					if (result.wasNull())
						field.set(obj, null);
					else
						field.set(obj, new Byte(value));
				}
				break;
			case Types.SMALLINT:
				if (field.getType().isPrimitive())
					field.setShort(obj, result.getShort(index));
				else
				{
					short value = result.getShort(index);
					if (result.wasNull())
						field.set(obj, null);
					else
						field.set(obj, new Short(value));
				}
				break;
			case Types.INTEGER:
				if (field.getType().isPrimitive())
					field.setInt(obj, result.getInt(index));
				else
				{
					int value = result.getInt(index);
					if (result.wasNull())
						field.set(obj, null);
					else
						field.set(obj, new Integer(value));
				}
				break;
			case Types.REAL:
				if (field.getType().isPrimitive())
					field.setFloat(obj, result.getFloat(index));
				else
				{
					float value = result.getFloat(index);
					if (result.wasNull())
						field.set(obj, null);
					else
						field.set(obj, new Float(value));
				}
				break;
			case Types.DOUBLE:
				if (field.getType().isPrimitive())
					field.setDouble(obj, result.getDouble(index));
				else
				{
					double value = result.getDouble(index);
					if (result.wasNull())
						field.set(obj, null);
					else
						field.set(obj, new Double(value));
				}
				break;
			case Types.CHAR:
				// For a NULL column getString returns null, so charAt throws; the outer catch
				// reports that as _7117.
				if (field.getType().isPrimitive())
					field.setChar(obj, result.getString(index).charAt(0));
				else
				{
					String value = result.getString(index);
					if (value == null)
						field.set(obj, null);
					else
						field.set(obj, new Character(value.charAt(0)));
				}
				break;
			case Types.NUMERIC:
				field.set(obj, result.getBigDecimal(index));
				break;
			case Types.TIMESTAMP:
				// A Timestamp field, or a field of a subclass of Timestamp, gets the Timestamp.
				// Any other field gets a java.util.Date with the same milliseconds, which drops
				// sub-millisecond nanos.
				if (java.sql.Timestamp.class.isAssignableFrom(field.getType()))
					field.set(obj, result.getTimestamp(index));
				else
				{
					Timestamp timestamp = result.getTimestamp(index);
					field.set(obj, timestamp == null ? null : new java.util.Date(timestamp.getTime()));
				}
				break;
			case Types.TIME:
				field.set(obj, result.getTime(index));
				break;
			case Types.DATE:
				field.set(obj, result.getDate(index));
				break;
			case Types.JAVA_OBJECT:
				Serializer serializer = Serializer.serializers.get();
				Object value = serializer.deserialize(result.getBytes(index));
				field.set(obj, value);
				break;
			case Types.BLOB:
				// Both a NULL blob and a zero-length blob leave the field null. The length is cast
				// to int to size the array.
				Object blob_value = null;
				try
				{
					Blob blob = result.getBlob(index);
					int blob_size = blob == null ? 0 : (int) blob.length();
					if (blob_size == 0)
					{
						blob_value = null;
					}
					else
					{
						byte[] contents = new byte[blob_size];
						InputStream input = blob.getBinaryStream();
						try
						{
							// Reads until the array is full.
							new DataInputStream(input).readFully(contents);
						}
						finally
						{
							// The stream is closed in the finally block, and any close failure is
							// ignored, so it cannot replace the read's own result or exception.
							try
							{
								input.close();
							}
							catch (Throwable ignored)
							{
							}
						}
						// This path uses a new Serializer rather than the shared
						// Serializer.serializers instance.
						Serializer serial = new Serializer();
						blob_value = serial.deserialize(contents);
					}
				}
				catch (Exception ex)
				{
					throw new ContainerException(JeusMessage_EJB11._7116, ex);
				}

				field.set(obj, blob_value);
				break;
			case Types.CLOB:
				Object clob_value = null;
				try
				{
					Clob clob = result.getClob(index);
					int clob_size = clob == null ? 0 : (int) clob.length();
					// A NULL clob gives null, but an empty clob gives an empty string; BLOB
					// instead maps empty to null.
					if (clob == null)
					{
						clob_value = null;
					}
					else if (clob_size == 0)
					{
						clob_value = new String("");
					}
					else
					{
						char[] contents = new char[clob_size];
						Reader pivot = clob.getCharacterStream();
						// Reads until clob_size characters have arrived or the stream ends.
						int read = 0;
						int count;
						// Stops at clob_size characters or at the first read that returns 0 or -1.
						// A 10-char clob whose stream yields 6 chars and then -1 gives a 6-char
						// string.
						while (read < clob_size && (count = pivot.read(contents, read, clob_size - read)) > 0)
							read += count;
						pivot.close();
						clob_value = new String(contents, 0, read);
					}
				}
				catch (Exception ex)
				{
					throw new ContainerException(JeusMessage_EJB11._7116, ex);
				}

				field.set(obj, clob_value);
				break;
			default:
				throw new ContainerException(JeusMessage_EJB11._7114, new String[]{Integer.toString(sqlType)});
			}

			// Check java.sql condition. If sql type is primitive type and value 
			// is null value, java.lang.Wrapper type is null.
			if (result.wasNull())
				return true;

			return false;
		}
		catch (Exception ex)
		{
			throw new ContainerException(JeusMessage_EJB11._7117, ex);
		}
	}

	/**
	 * Set Java variable to DBStatement with the java.sql.Types.
	 * 
	 * @param ejbBean FieldAccessor has variable field.
	 * @param fieldIndex int index of ejbBean field.
	 * @param sqlType sql type of database.
	 * @param isPrimitive use for selecting primitive type setting.
	 * @param statement PreparedStatement for setting the value.
	 * @param index int index of PreparedStatement.
	 * @exception ContainerException ContainerException
	 */
	public static void setCMPFieldToDBStatement(FieldAccessor ejbBean, int fieldIndex,
			int sqlType, boolean isPrimitive, PreparedStatement statement, int index)
			throws ContainerException
	{
		// Each case reads the slot fieldIndex from the accessor itself. For numeric, BIT, CHAR and
		// TINYINT types, isPrimitive picks a typed getter so that no boxing or null check is
		// needed.
		Object obj = null;

		try
		{
			// Unsupported types and any other failure, including ClassCastException, are rewrapped
			// as _7115 by the catch below.
			switch (sqlType)
			{
			case Types.LONGVARBINARY:
				obj = ejbBean._get(fieldIndex, true);
				if (obj == null)
					statement.setNull(index, sqlType);
				else
				{
					byte[] contents = (byte[]) obj;
					ByteArrayInputStream in = new ByteArrayInputStream(contents);
					statement.setBinaryStream(index, in, contents.length);
				}
				break;
			case Types.LONGVARCHAR:
			case Types.VARCHAR:
				obj = ejbBean._get(fieldIndex, true);
				if (obj == null)
					statement.setNull(index, sqlType);
				else
					statement.setString(index, (String) obj);
				break;
			case Types.TIMESTAMP:
				obj = ejbBean._get(fieldIndex, true);
				if (obj == null)
					statement.setNull(index, sqlType);
				else
				{
					// Timestamp extends java.util.Date, so a Timestamp is also rebuilt here from
					// getTime(), which keeps only millisecond precision. A non-Date value fails
					// the cast below.
					if (obj instanceof java.util.Date)
						obj = new Timestamp(((java.util.Date) obj).getTime());
					statement.setTimestamp(index, (Timestamp) obj);
				}
				break;
			case Types.TIME:
				obj = ejbBean._get(fieldIndex, true);
				if (obj == null)
					statement.setNull(index, sqlType);
				else
					statement.setTime(index, (Time) obj);
				break;
			case Types.BIT:
				if (isPrimitive)
					statement.setBoolean(index, ejbBean._getBoolean(fieldIndex, true));
				else
				{
					obj = ejbBean._get(fieldIndex, true);
					if (obj == null)
						statement.setNull(index, sqlType);
					else
						statement.setObject(index, obj);
				}
				break;
			case Types.BIGINT:
				if (isPrimitive)
					statement.setLong(index, ejbBean._getLong(fieldIndex, true));
				else
				{
					obj = ejbBean._get(fieldIndex, true);
					if (obj == null)
						statement.setNull(index, sqlType);
					else
						statement.setObject(index, obj);
				}
				break;
			case Types.SMALLINT:
				if (isPrimitive)
					statement.setShort(index, ejbBean._getShort(fieldIndex, true));
				else
				{
					obj = ejbBean._get(fieldIndex, true);
					if (obj == null)
						statement.setNull(index, sqlType);
					else
						statement.setObject(index, obj);
				}
				break;
			case Types.INTEGER:
				if (isPrimitive)
					statement.setInt(index, ejbBean._getInt(fieldIndex, true));
				else
				{
					obj = ejbBean._get(fieldIndex, true);
					if (obj == null)
						statement.setNull(index, sqlType);
					else
						statement.setObject(index, obj);
				}
				break;
			case Types.REAL:
				if (isPrimitive)
					statement.setFloat(index, ejbBean._getFloat(fieldIndex, true));
				else
				{
					obj = ejbBean._get(fieldIndex, true);
					if (obj == null)
						statement.setNull(index, sqlType);
					else
						statement.setObject(index, obj);
				}
				break;
			case Types.DOUBLE:
				if (isPrimitive)
					statement.setDouble(index, ejbBean._getDouble(fieldIndex, true));
				else
				{
					obj = ejbBean._get(fieldIndex, true);
					if (obj == null)
						statement.setNull(index, sqlType);
					else
						statement.setObject(index, obj);
				}
				break;
			case Types.NUMERIC:
				obj = ejbBean._get(fieldIndex, true);
				if (obj == null)
					statement.setNull(index, sqlType);
				else
					statement.setBigDecimal(index, (BigDecimal) obj);
				break;
			case Types.DATE:
				obj = ejbBean._get(fieldIndex, true);
				if (obj == null)
					statement.setNull(index, sqlType);
				else
					statement.setDate(index, (Date) obj);
				break;
			case Types.CHAR:
				// A primitive char is bound as a one-character string, so 'x' binds as "x".
				if (isPrimitive)
					statement.setString(index, new String(new char[]{ejbBean._getCharactor(
							fieldIndex, true)}));
				else
				{
					obj = ejbBean._get(fieldIndex, true);
					if (obj == null)
						statement.setNull(index, sqlType);
					else
						statement.setString(index, obj.toString());
				}
				break;
			case Types.TINYINT:
				if (isPrimitive)
					statement.setByte(index, ejbBean._getByte(fieldIndex, true));
				else
				{
					obj = ejbBean._get(fieldIndex, true);
					if (obj == null)
						statement.setNull(index, sqlType);
					else
						statement.setByte(index, ((Byte) obj).byteValue());
				}
				break;
			case Types.CLOB:
				obj = ejbBean._get(fieldIndex, true);
				if (obj == null)
					statement.setNull(index, sqlType);
				else
				{
					// Any object is turned into text with toString and streamed with its length in
					// characters.
					String text = obj.toString();
					statement.setCharacterStream(index, new StringReader(text), text.length());
				}
				break;
			case Types.JAVA_OBJECT:
			// BLOB fields are also written as serialized bytes through setBinaryStream.
			case Types.BLOB:
				obj = ejbBean._get(fieldIndex, true);

				if (obj == null)
					statement.setNull(index, Types.LONGVARBINARY);
				else
				{
					Serializer serializer = Serializer.serializers.get();
					// readCMPFieldFromDBStatement deserializes these bytes for both the BLOB and
					// JAVA_OBJECT types.
					byte[] contents = serializer.serialize(obj);
					ByteArrayInputStream in = new ByteArrayInputStream(contents);
					statement.setBinaryStream(index, in, contents.length);
				}
				break;
			default:
				throw new ContainerException(JeusMessage_EJB11._7114, new String[]{Integer.toString(sqlType)});
			}
		}
		catch (Exception ex)
		{
			throw new ContainerException(JeusMessage_EJB11._7115, ex);
		}
	}

	/**
	 * Get Java variable from DBStatement with the java.sql.Types.
	 * 
	 * @param result ResultSet of getting the value.
	 * @param index int index of ResultSet.
	 * @param ejbBean FieldAccessor has variable field.
	 * @param fieldIndex int index of ejbBean field.
	 * @param sqlType sql type of database. This is defined at java.sql.Types.
	 * @param isPrimitive use for selecting primitive type setting.
	 * @exception ContainerException ContainerException
	 */
	public static void readCMPFieldFromDBStatement(ResultSet result, int index,
			FieldAccessor ejbBean, int fieldIndex, int sqlType, boolean isPrimitive)
			throws ContainerException
	{
		try
		{
			// Object-valued getters such as getString, getBytes, getTimestamp and getBigDecimal
			// already return null for SQL NULL, so those cases store the value directly without a
			// wasNull check.
			switch (sqlType)
			{
			case Types.LONGVARBINARY:
				ejbBean._set(fieldIndex, result.getBytes(index), true);
				break;
			case Types.LONGVARCHAR:
			case Types.VARCHAR:
				ejbBean._set(fieldIndex, result.getString(index), true);
				break;
			case Types.TIMESTAMP:
				ejbBean._set(fieldIndex, result.getTimestamp(index), true);
				break;
			case Types.TIME:
				ejbBean._set(fieldIndex, result.getTime(index), true);
				break;
			case Types.DATE:
				ejbBean._set(fieldIndex, result.getDate(index), true);
				break;
			case Types.BIT:
				// For a primitive slot, SQL NULL stores the driver default (false, or 0). A
				// wrapper slot uses wasNull to store null instead.
				if (isPrimitive)
					ejbBean._setBoolean(fieldIndex, result.getBoolean(index), true);
				else
				{
					boolean value = result.getBoolean(index);
					if (result.wasNull())
						ejbBean._set(fieldIndex, null, true);
					else
						ejbBean._set(fieldIndex, new Boolean(value), true);
				}
				break;
			case Types.TINYINT:
				if (isPrimitive)
					ejbBean._setByte(fieldIndex, result.getByte(index), true);
				else
				{
					byte value = result.getByte(index);
					if (result.wasNull())
						ejbBean._set(fieldIndex, null, true);
					else
						ejbBean._set(fieldIndex, new Byte(value), true);
				}
				break;
			case Types.BIGINT:
				if (isPrimitive)
					ejbBean._setLong(fieldIndex, result.getLong(index), true);
				else
				{
					long value = result.getLong(index);
					if (result.wasNull())
						ejbBean._set(fieldIndex, null, true);
					else
						ejbBean._set(fieldIndex, new Long(value), true);
				}
				break;
			case Types.SMALLINT:
				if (isPrimitive)
					ejbBean._setShort(fieldIndex, result.getShort(index), true);
				else
				{
					short value = result.getShort(index);
					if (result.wasNull())
						ejbBean._set(fieldIndex, null, true);
					else
						ejbBean._set(fieldIndex, new Short(value), true);
				}
				break;
			case Types.INTEGER:
				if (isPrimitive)
					ejbBean._setInt(fieldIndex, result.getInt(index), true);
				else
				{
					int value = result.getInt(index);
					if (result.wasNull())
						ejbBean._set(fieldIndex, null, true);
					else
						ejbBean._set(fieldIndex, new Integer(value), true);
				}
				break;
			case Types.REAL:
				if (isPrimitive)
					ejbBean._setFloat(fieldIndex, result.getFloat(index), true);
				else
				{
					float value = result.getFloat(index);
					if (result.wasNull())
						ejbBean._set(fieldIndex, null, true);
					else
						ejbBean._set(fieldIndex, new Float(value), true);
				}
				break;
			case Types.DOUBLE:
				if (isPrimitive)
					ejbBean._setDouble(fieldIndex, result.getDouble(index), true);
				else
				{
					double value = result.getDouble(index);
					if (result.wasNull())
						ejbBean._set(fieldIndex, null, true);
					else
						ejbBean._set(fieldIndex, new Double(value), true);
				}
				break;
			case Types.CHAR:
				// A NULL column with a primitive slot makes charAt fail on null, and the failure
				// is reported as _7117. With a non-primitive slot, an empty string also fails at
				// charAt.
				if (isPrimitive)
					ejbBean._setCharactor(fieldIndex, result.getString(index).charAt(0), true);
				else
				{
					String value = result.getString(index);
					if (result.wasNull())
						ejbBean._set(fieldIndex, null, true);
					else
						ejbBean._set(fieldIndex, new Character(value.charAt(0)), true);
				}
				break;
			case Types.NUMERIC:
				ejbBean._set(fieldIndex, result.getBigDecimal(index), true);
				break;
			case Types.BLOB:
				Object blob_value = null;
				try
				{
					Blob blob = result.getBlob(index);
					// A NULL blob and a zero-length blob both store null; any other blob is read
					// in full and deserialized.
					int blob_size = blob == null ? 0 : (int) blob.length();
					if (blob_size == 0)
					{
						blob_value = null;
					}
					else
					{
						byte[] contents = new byte[blob_size];
						InputStream io = blob.getBinaryStream();
						// The stream is not closed if the read throws.
						new DataInputStream(io).readFully(contents);
						io.close();
						Serializer serial = new Serializer();
						blob_value = serial.deserialize(contents);
					}
				}
				catch (Exception ex)
				{
					throw new ContainerException(JeusMessage_EJB11._7116, ex);
				}

				ejbBean._set(fieldIndex, blob_value, true);
				break;
			case Types.CLOB:
				Object clob_value = null;
				try
				{
					Clob clob = result.getClob(index);
					int clob_size = clob == null ? 0 : (int) clob.length();
					if (clob == null)
					{
						clob_value = null;
					}
					else if (clob_size == 0)
					{
						// An empty clob is stored as an empty string, while a NULL clob is stored
						// as null.
						clob_value = new String("");
					}
					else
					{
						char[] contents = new char[clob_size];
						Reader pivot = clob.getCharacterStream();
						// Reads until clob_size characters have arrived or the stream ends.
						int read = 0;
						int count;
						// Reads until clob_size characters arrive or the stream stops; for
						// example, 4 of 8 chars arriving yields a 4-char string.
						while (read < clob_size && (count = pivot.read(contents, read, clob_size - read)) > 0)
							read += count;
						pivot.close();
						clob_value = new String(contents, 0, read);
					}
				}
				catch (Exception ex)
				{
					throw new ContainerException(JeusMessage_EJB11._7116, ex);
				}

				ejbBean._set(fieldIndex, clob_value, true);
				break;
			case Types.JAVA_OBJECT:
				Object value = null;

				try
				{
					// JAVA_OBJECT uses the shared Serializer.serializers instance, while the BLOB
					// case above creates its own Serializer.
					Serializer serializer = Serializer.serializers.get();
					value = serializer.deserialize(result.getBytes(index));
				}
				catch (Exception ex)
				{
					throw new ContainerException(JeusMessage_EJB11._7116, ex);
				}

				ejbBean._set(fieldIndex, value, true);
				break;
			default:
				throw new ContainerException(JeusMessage_EJB11._7114, new String[]{Integer.toString(sqlType)});
			}
		}
		catch (Exception ex)
		{
			// Wraps everything thrown in this method, including the _7114 and _7116
			// ContainerExceptions, as _7117.
			throw new ContainerException(JeusMessage_EJB11._7117, ex);
		}
	}
}
