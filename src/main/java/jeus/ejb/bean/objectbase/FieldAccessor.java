package jeus.ejb.bean.objectbase;

import jeus.ejb.container.CMEntityContainer;

/**
 * FieldAccessor provides fine-grained accessors for each CMP field of an
 * entity with container managed persistence.
 * <p>
 * Each field is accessed through _set (in case of primitive type e.g. _setInt)
 * and _get methods. Those methods receive field index as an initial argument.
 */
public interface FieldAccessor {

	/**
	 * Initializes this accessor with its container and local object stub.
	 *
	 * @param cont
	 *            container
	 * @param stub
	 *            EJBLocalObjectStub for this implementation instance
	 */
	void _init(CMEntityContainer cont, EJBLocalObjectImpl stub);

	EJBLocalObjectImpl getEJBLocalObjectImpl();

	/**
	 * Marks the last read information.
	 */
	void _setLoadInfo();

	/**
	 * Marks the last read information clean, means no fields loaded.
	 */
	void _clearLoadInfo();

	/**
	 * @return field modification information array.
	 */
	boolean[] _getModifiedInfo();

	/**
	 * Marks the last stored information clean, means no fields having modified
	 * value.
	 */
	void _clearModifiedInfo();

	/**
	 * Initialize all fields with default value
	 */
	void _initFields();

	/**
	 * Marks fields modified after creation.
	 */
	void _postCreation();

	/**
	 * The primitive variants follow the same convention as _get and _set. The index selects the
	 * CMP field, and read is true when called from a getter. They avoid boxing the value into an
	 * Object.
	 */
	boolean _getBoolean(int index, boolean read);

	void _setBoolean(int index, boolean value, boolean bCheck);

	byte _getByte(int index, boolean read);

	void _setByte(int index, byte value, boolean bCheck);

	char _getCharactor(int index, boolean read);

	void _setCharactor(int index, char value, boolean bCheck);

	short _getShort(int index, boolean read);

	void _setShort(int index, short value, boolean bCheck);

	int _getInt(int index, boolean read);

	void _setInt(int index, int value, boolean bCheck);

	long _getLong(int index, boolean read);

	void _setLong(int index, long value, boolean bCheck);

	float _getFloat(int index, boolean read);

	void _setFloat(int index, float value, boolean bCheck);

	double _getDouble(int index, boolean read);

	void _setDouble(int index, double value, boolean bCheck);

	/**
	 *
	 * @param index
	 *            index of field
	 * @param read
	 *            false accessed at setter true accessed at getter
	 */
	Object _get(int index, boolean read);

	/**
	 * This is the generic setter for fields that are not primitives, addressed by the same field
	 * index.
	 */
	void _set(int index, Object value, boolean bCheck);

}
