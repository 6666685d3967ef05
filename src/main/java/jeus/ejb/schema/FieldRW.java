package jeus.ejb.schema;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import jeus.util.logging.JeusLogger;

/**
* This class is a abstract class to read/write values of fields.
*/
public abstract class FieldRW {
	protected static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.schema.field");
	/**
	 * empty array.
	 * used only when there's no need to create FieldRW.
	 */
	public static final FieldRW[] dummyArray = new FieldRW[0];
	/**
	 * index of field which is serially obtained.
	 * used for updating only when the field is dirty.
	 */
	public int fieldIdx;

	/**
	 * for CollectionManager
	 */
	public boolean isCollection;

	/**
	 * for CollectionManager
	 */
	public boolean isResultSet;

	/**
	 * If true, having unique values
	 */
	public boolean isSet;

	/**
	 * jdbc type of fields
	 */
	public int type;

	private boolean isReadOnly;
	/**
	 * the name of field
	 */
	public String fieldName;

	/**
	 * Sets only the flag; nothing else is changed.
	 */
	public void setCollection(boolean b) {
		isCollection = b;
	}

	public void setSet(boolean b) {
		isSet = b;
	}

	/**
	 * Returns the index of this field.
	 *
	 * @return the index of the field.
	 */
	public int getIndex() {
		return fieldIdx;
	}

	/**
	 * stores data from DB for assigned number of data.
	 *
	 * @param bean bean with fields that need to be updated.
	 * @param record database record.
	 * @param from pointer of the record from which will be read.
	 * @return pointer of the last record that has been read.
	 */
	public abstract int restoreFromDBField(
		Object bean,
		ResultSet record,
		int from)
		throws Exception;

	/**
	 * stores the data for assigned number of data in sql statements.
	 *
	 * @param bean bean with fields whose values are set.
	 * @param stat statement to set the values to.
	 * @param from index of the first parameter to be set.
	 * @return index of the next parameter.
	 */
	public abstract int setToDBStatement(
		Object bean,
		PreparedStatement stat,
		int from)
		throws Exception;
	/**
	 * return each column name which is processed in FieldRW object.
	 * for CMP 1.1 bean 1 result array has always size of 1.
	 *
	 * @return array expressing column name.
	 */
	public abstract String[] getColNames();
	/**
	 * returns the amount of columns currently handled in FieldRW object.
	 * for CMP 1.1 bean it has always value of 1.
	 *
	 * @return the amount of columns.
	 */
	public abstract int getNumColumn();
	/**
	 * Returns Object form which can be used at storeField method.
	 * for example, in case of int value, returns Integer.
	 * 
	 * @param  record  ResultSet to obtain value of column.
	 * @param  from    column index to obtain it in ResultSet.
	 * @param  create  If true, creates Object before return.
	 * @param  skip    If true, the value is skipped.
	 * @return Object  values of column
	 */
	public abstract Object read(
		ResultSet record,
		int from,
		boolean create,
		boolean skip)
		throws Exception;
	/**
	 * Write value of field specified by member variable of FieldRW instance to SQL Statement.
	 * 
	 * @param  target  entity bean or related object having value of field.
	 * @param  stat    PreparedStatement where value to be written from column with a PK name.
	 * @param  from    Value to be added as a increment as far as column increases.
	 * @return int     column index which gives parameter that has not been set yet in PreparedStatement object.
	 */
	public abstract int write(Object target, PreparedStatement stat, int from)
		throws Exception;

	/**
	 * There is no setter to clear the flag, so read-only cannot be undone once set.
	 */
	public void setReadOnly() {
		isReadOnly = true;
	}

	public boolean isReadOnly() {
		return isReadOnly;
	}
}
