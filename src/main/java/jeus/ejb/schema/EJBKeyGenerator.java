/*
 * Hands out integer primary keys for container-managed entity beans from one of three sources,
 * chosen by the configured key type: an Oracle sequence, a single-row counter table, or the MSSQL
 * identity value. The constructor copies settings from the bean's descriptor. initKeyGenerator
 * then builds the SQL, creating the counter table when it is absent, and getNextKey dispatches to
 * the matching reader. Oracle and counter-table keys are fetched in blocks of cacheSize and served
 * from currValue and currCacheSize under the instance lock. Apart from getKeyQuery(Connection),
 * which uses the caller's connection, database calls open a new connection from a DataSource that
 * is looked up once by JNDI name.
 */
package jeus.ejb.schema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import jeus.ejb.persistence.database.SQLTypeTable;
import jeus.jdbc.connectionpool.JeusSQLException;
import jeus.transaction.TxHelper;
import jeus.util.JeusProperties;
import jeus.util.StringUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB9;
import jeus.xml.binding.ejbHelper.CMEntityBeanPair;

public class EJBKeyGenerator {

	private static final JeusLogger logger = JeusLogger
			.getLogger("jeus.ejb.schema.keyGenerator");

	private static final String USER_KEY_TABLE = "USER_KEY_TABLE";

	private static final String ORACLE = "ORACLE";

	private static final String MSSQL = "MSSQL";

	/**
	 * Vendor name passed to SQLTypeTable to choose the integer column type when the counter table
	 * is created.
	 */
	private String dbVendor;

	/**
	 * query statement for getting key
	 */
	private String genKeyQuerySQL;

	/**
	 * update statement for updating auto key
	 */
	private String genKeyUpdateSQL;

	/**
	 * Used as the Oracle sequence name or the counter table name; stays null for MSSQL when none
	 * is configured.
	 */
	private String generatorName; // sequence name or autokeytable createSQL
									// name

	private String userSequenceCol;

	/**
	 * cache size for key Generation. default size is 1.
	 */
	private int cacheSize = 1;

	/**
	 * Keys still left in the current block; at or below zero, the next call fetches a new block.
	 */
	private int currCacheSize; // current caching size

	/**
	 * private value for generating PK. always increased.
	 */
	private int currValue;

	/**
	 * Set to true for ORACLE and USER_KEY_TABLE, so the key is known before the row is inserted;
	 * it stays false for MSSQL, whose identity value exists only after the insert.
	 */
	private boolean genKeyBeforeInsert;

	/**
	 * possible values are ORACLE, USER_KEY_TABLE, MSSQL
	 */
	private String genKeyType;

	/**
	 * JNDI name looked up in getConnection; the resulting DataSource is kept in ds.
	 */
	private String dataSourceName;

	private DataSource ds;

	/**
	 * dbInfo must be guaranteed not null
	 */
	public EJBKeyGenerator(CMEntityBeanPair dbInfo) {
		// Every setting comes from dbInfo; genKeyType must be non-null, since the equals calls on
		// it below would otherwise throw.
		dbVendor = dbInfo.getDBVendor();
		dataSourceName = dbInfo.getDataSourceName();
		genKeyType = dbInfo.getGenKeyType();
		generatorName = dbInfo.getKeyGeneratorName();

		// If GemKeyType isn't MSSQL and KeyGeneratorNam isn't defined,
		if (!genKeyType.equals(MSSQL) && generatorName == null) {

			// set generatorName to KT_BeanNameModuleName
			generatorName = "KT_" + dbInfo.getBeanName()
					+ dbInfo.getModuleName();
			// A name longer than 15 characters is replaced by KT_ plus its hash with the sign bit
			// cleared, so the suffix is always a non-negative number; for example, bean Order in
			// module shopModule gives KT_OrdershopModule (18 characters), which is then replaced.
			if (generatorName.length() > 15) {
				generatorName = "KT_" + (generatorName.hashCode() & 0x7FFFFFFF);
			}
		}

		// Overwrites the default of 1; initKeyGenerator later forces a non-positive size to 10,
		// but only for USER_KEY_TABLE.
		cacheSize = dbInfo.getCacheSize();
		userSequenceCol = dbInfo.getSequenceColumn();
		if (genKeyType.equals(USER_KEY_TABLE) && userSequenceCol == null) {
			userSequenceCol = "key";
		}
		if (logger.isLoggable(JeusMessage_EJB9._5551_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5551_LEVEL,
					"EJBKeyGenerator", "<init>",
					JeusMessage_EJB9._5551, genKeyType);
		}
	}

	public boolean isGenKeyBeforeInsert() {
		return genKeyBeforeInsert;
	}

	/**
	 * Builds the SQL strings that the key methods run, so it must be called once before
	 * getNextKey; any type other than the three supported ones raises JeusSQLException.
	 */
	public void initKeyGenerator() throws SQLException {
		if (logger.isLoggable(JeusMessage_EJB9._5552_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5552_LEVEL,
					"EJBKeyGenerator", "initKeyGenerator",
					JeusMessage_EJB9._5552);
		}

		if (genKeyType.equals(ORACLE)) {
			genKeyBeforeInsert = true;
			// The sequence value read by this query becomes the first key of a block of cacheSize
			// keys.
			genKeyQuerySQL = "SELECT " + generatorName + ".nextval FROM DUAL";
			if (logger.isLoggable(JeusMessage_EJB9._5553_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5553_LEVEL,
						"EJBKeyGenerator", "initKeyGenerator",
						JeusMessage_EJB9._5553, genKeyQuerySQL);
			}
		} else if (genKeyType.equals(MSSQL)) {
			// @@IDENTITY yields the last identity value produced on the connection that runs it,
			// which is why getKeyQuery(Connection) exists.
			genKeyQuerySQL = "SELECT @@IDENTITY";
			if (logger.isLoggable(JeusMessage_EJB9._5554_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5554_LEVEL,
						"EJBKeyGenerator", "initKeyGenerator",
						JeusMessage_EJB9._5554, genKeyQuerySQL);
			}
		} else if (genKeyType.equals(USER_KEY_TABLE)) {
			genKeyBeforeInsert = true;

			// cacheSize should be greater than 0. if not , set to 10
			if (cacheSize <= 0) {
				cacheSize = 10;
			}

			// Under the CTS flag, the key comes from an identity insert into t_seq followed by
			// IDENTITY_VAL_LOCAL, instead of from the named counter table.
			if (JeusProperties.CTS_ENABLED) {
				genKeyUpdateSQL = "insert into t_seq values(DEFAULT)";
				genKeyQuerySQL = "values IDENTITY_VAL_LOCAL()";
			} else {
				// Adds a whole block to the counter in one UPDATE; the SELECT then reads the new
				// counter as the first key of the block, e.g. counter 0 and cacheSize 10 give 10,
				// serving keys 10 to 19.
				genKeyUpdateSQL = "UPDATE " + generatorName + " SET "
						+ userSequenceCol + " = " + userSequenceCol + " + "
						+ cacheSize;
				genKeyQuerySQL = "SELECT " + userSequenceCol + " FROM "
						+ generatorName;
			}

			// If the probe query fails, the counter table is created with one row holding 0.
			if (!checkExistSequenceTable()) {
				// create the sequence table
				createDefaultSequenceTable();
			}

			if (logger.isLoggable(JeusMessage_EJB9._5555_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5555_LEVEL,
						"EJBKeyGenerator", "initKeyGenerator",
						JeusMessage_EJB9._5555, genKeyQuerySQL);
			}
		} else {
			throw new JeusSQLException(
					"Only support follwing Generator Key Type : ORACLE , MSSQL , USER_KEY_TABLE");
		}

	}

	/**
	 * This method get Key from ORACLE SEQUENCE Object, User Defined Key
	 * Generator and MSSQL IDENTITY
	 * 
	 * @return Integer for next key
	 */
	public Object getNextKey() throws SQLException {
		// MSSQL keys are not cached; each call runs the identity query on a new connection. Every
		// other type reaches the counter table, because initKeyGenerator has already rejected
		// unknown types.
		if (genKeyType.equals(ORACLE)) {
			return getOracleNextKey();
		} else if (genKeyType.equals(MSSQL)) {
			return getKeyQuery();
		} else {
			return getUserSequenceNextKey();
		}
	}

	/**
	 * get PK from ORACLE sequence source
	 */
	public synchronized Object getOracleNextKey() throws SQLException {

		// Fetches a new sequence value when the block is used up, e.g. cacheSize 3 and value 100
		// yield 100, 101 and 102 before the next fetch; with cacheSize 0 or less, every call
		// fetches, because currCacheSize is reset to that size and then drops below 1.
		if (currCacheSize <= 0) {
			currValue = ((Integer) getKeyQuery()).intValue();
			currCacheSize = cacheSize;
		}
		currCacheSize--;

		if (logger.isLoggable(JeusMessage_EJB9._5556_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5556_LEVEL,
					"EJBKeyGenerator", "getOracleNextKey",
					JeusMessage_EJB9._5556, String.valueOf(currValue));
		}
		// The post-increment returns the current key and leaves currValue on the next key of the
		// block.
		return new Integer(currValue++);
	}

	/**
	 * get PK from USER_KEY_TABLE
	 */
	public synchronized Object getUserSequenceNextKey() throws SQLException {

		// Uses the same block scheme as the Oracle path, but the block start comes from the
		// counter table, which getKeyUpdateAndQuery advances by cacheSize.
		if (currCacheSize <= 0) {
			currValue = ((Integer) getKeyUpdateAndQuery()).intValue();
			currCacheSize = cacheSize;
		}
		currCacheSize--;
		if (logger.isLoggable(JeusMessage_EJB9._5557_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5557_LEVEL,
					"EJBKeyGenerator", "getUserSequenceNextKey",
					JeusMessage_EJB9._5557, String.valueOf(currValue));
		}
		return new Integer(currValue++);
	}

	/**
	 * This method updates USER_KEY_TABLE and queries it. These two action must
	 * be in the same transaction because of concurrency control.
	 */
	public Object getKeyUpdateAndQuery() throws SQLException {
		Connection con = null;
		Statement st = null;
		ResultSet rs = null;

		TransactionManager txManager = TxHelper.getTransactionManager();
		Transaction callerTx = null;
		Transaction tx = null;

		try {
			if (logger.isLoggable(JeusMessage_EJB9._5558_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5558_LEVEL,
						"EJBKeyGenerator", "getKeyUpdateAndQuery",
						JeusMessage_EJB9._5558);
			}

			// The caller's transaction is suspended, so the counter update commits in its own
			// transaction whatever the caller later does.
			callerTx = txManager.getTransaction();

			if (callerTx != null) {
				if (logger.isLoggable(JeusMessage_EJB9._5559_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5559_LEVEL,
							"EJBKeyGenerator", "getKeyUpdateAndQuery",
							JeusMessage_EJB9._5559);
				}

				txManager.suspend();
			}

			txManager.begin();

			tx = txManager.getTransaction();

			con = getConnection();
			try {
				// Serializable isolation is requested for the UPDATE and SELECT pair; if a driver
				// refuses it, the refusal is only logged and the work continues at the
				// connection's current level.
				con.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
			} catch (SQLException ex) {
				// If Driver does not support the return.
				if (logger.isLoggable(JeusMessage_EJB9._5585_LEVEL)) {
					logger.log(JeusMessage_EJB9._5585_LEVEL,
							JeusMessage_EJB9._5585, ex);
				}

			}

			st = con.createStatement();
			int list = st.executeUpdate(genKeyUpdateSQL);
			// An update count below 1 means the counter table has no row, so there is no key to
			// read.
			if (list < 1) {
				if (logger.isLoggable(JeusMessage_EJB9._5560_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5560_LEVEL,
							"EJBKeyGenerator", "getKeyUpdateAndQuery",
							JeusMessage_EJB9._5560, genKeyUpdateSQL);
				}
				throw new JeusSQLException(
						"fail to update auto key table : " + genKeyUpdateSQL);
			}

			rs = st.executeQuery(genKeyQuerySQL);

			if (!rs.next()) {
				if (logger.isLoggable(JeusMessage_EJB9._5561_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5561_LEVEL,
							"EJBKeyGenerator", "getKeyUpdateAndQuery",
							JeusMessage_EJB9._5561, genKeyQuerySQL);
				}
				throw new JeusSQLException(
						"fail to get key value from auto key table : "
								+ genKeyQuerySQL);
			}

			int keyValue = rs.getInt(1); // userSequenceCol at index '1'

			// Committing here makes the advanced counter durable before any key of the block is
			// handed out, so a later call reads a higher counter even if the caller's work rolls
			// back.
			txManager.commit();

			if (logger.isLoggable(JeusMessage_EJB9._5562_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5562_LEVEL,
						"EJBKeyGenerator", "getKeyUpdateAndQuery",
						JeusMessage_EJB9._5562, String.valueOf(keyValue));
			}

			return new Integer(keyValue);
		} catch (SQLException sqle) {
			if (tx != null) {
				try {
					tx.rollback();
				} catch (Throwable t) {
					// ignore
				}
			}
			if (logger.isLoggable(JeusMessage_EJB9._5563_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5563_LEVEL,
						"EJBKeyGenerator", "getKeyUpdateAndQuery",
						JeusMessage_EJB9._5563, sqle);
			}
			throw sqle;
		} catch (Throwable t) {
			if (tx != null) {
				try {
					tx.rollback();
				} catch (Throwable t1) {
					// ignore
				}
			}
			if (logger.isLoggable(JeusMessage_EJB9._5564_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5564_LEVEL,
						"EJBKeyGenerator", "getKeyUpdateAndQuery",
						JeusMessage_EJB9._5564, t);
			}
			throw new JeusSQLException(
					"fail to update and query in user defined squence table");
		} finally {
			// The caller's transaction is resumed only when one was suspended and the inner
			// transaction was started; a failed resume throws from finally, which replaces any
			// exception already on its way out.
			if (callerTx != null && tx != null) {
				try {					
					if (logger.isLoggable(JeusMessage_EJB9._5565_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5565_LEVEL,
								"EJBKeyGenerator", "getKeyUpdateAndQuery",
								JeusMessage_EJB9._5565);
					}
					txManager.resume(callerTx);
				} catch (Throwable t) {
					if (logger.isLoggable(JeusMessage_EJB9._5566_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5566_LEVEL,
								"EJBKeyGenerator", "getKeyUpdateAndQuery",
								JeusMessage_EJB9._5566, t);
					}
					throw new JeusSQLException("fail to resume transaction", t);
				}
			}

			releaseResource(con, st, rs);
		}
	}

	/**
	 * Getting PK value while PK sequence source is ORACLE or MSSQL
	 */
	public Object getKeyQuery() throws SQLException {
		// Called directly for MSSQL and once per block for Oracle; the single-column result is
		// read as an int.
		Connection con = null;
		Statement stat = null;
		ResultSet rs = null;

		try {
			con = getConnection();
			stat = con.createStatement();

			rs = stat.executeQuery(genKeyQuerySQL);

			// An empty result raises JeusSQLException instead of returning a key.
			if (!rs.next()) {
				throw new JeusSQLException("fail to generate key : "
						+ genKeyQuerySQL);
			}

			int keyValue = rs.getInt(1);

			if (logger.isLoggable(JeusMessage_EJB9._5567_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5567_LEVEL,
						"EJBKeyGenerator", "getKeyQuery",
						JeusMessage_EJB9._5567, String.valueOf(keyValue));
			}

			return new Integer(keyValue);
			
		} catch (SQLException sqle) {
			throw sqle;
		} finally {
			releaseResource(con, stat, rs);
		}
	}

	/**
	 * Works as getKeyQuery with Given connection and used for reading generated
	 * key from MSSQL IDENTITY value.
	 */
	public Object getKeyQuery(Connection con) throws SQLException {
		if (logger.isLoggable(JeusMessage_EJB9._5568_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5568_LEVEL,
					"EJBKeyGenerator", "getKeyQuery", JeusMessage_EJB9._5568);
		}

		Statement stat = null;
		ResultSet rs = null;

		try {
			stat = con.createStatement();

			rs = stat.executeQuery(genKeyQuerySQL);

			if (!rs.next()) {
				if (logger.isLoggable(JeusMessage_EJB9._5569_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5569_LEVEL,
							"EJBKeyGenerator", "getKeyQuery",
							JeusMessage_EJB9._5569);
				}
				throw new JeusSQLException("fail to generate key : "
						+ genKeyQuerySQL);
			}

			int keyValue = rs.getInt(1);

			if (logger.isLoggable(JeusMessage_EJB9._5570_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5570_LEVEL,
						"EJBKeyGenerator", "getKeyQuery",
						JeusMessage_EJB9._5570, String.valueOf(keyValue));
			}

			return new Integer(keyValue);
		} catch (SQLException sqle) {
			if (logger.isLoggable(JeusMessage_EJB9._5571_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5571_LEVEL,
						"EJBKeyGenerator", "getKeyQuery",
						JeusMessage_EJB9._5571, sqle);
			}
			throw sqle;
		} finally {
			// The connection is passed as null, so the caller's connection stays open for its
			// later work.
			releaseResource(null, stat, rs);
		}
	}

	/**
	 * Create default Sequence table - USER_KEY_TABLE. and default column is
	 * "key" it uses when USER_KEY_TABLE is only set.
	 */
	private boolean createDefaultSequenceTable() throws SQLException {
		if (logger.isLoggable(JeusMessage_EJB9._5572_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5572_LEVEL,
					"EJBKeyGenerator", "createDefaultSequenceTable",
					JeusMessage_EJB9._5572);
		}

		Connection con = null;
		Statement stat = null;

		StringBuffer createSQL = new StringBuffer("CREATE TABLE ").append(
				generatorName).append("(");

		try {
			// The column type comes from SQLTypeTable for Integer and the configured vendor,
			// giving CREATE TABLE generatorName(column type).
			createSQL.append(userSequenceCol + " ").append(
					SQLTypeTable.convert(Integer.class, dbVendor)).append(")");

			String createTableSQL = createSQL.toString();

			if (logger.isLoggable(JeusMessage_EJB9._5573_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5573_LEVEL,
						"EJBKeyGenerator", "createDefaultSequenceTable",
						JeusMessage_EJB9._5573, createTableSQL);
			}

			con = getConnection();
			stat = con.createStatement();

			stat.executeUpdate(createTableSQL); // create table

			// Seeds the single counter row at 0, so the first UPDATE by cacheSize makes the first
			// block start at cacheSize.
			stat.executeUpdate("INSERT INTO " + generatorName + " VALUES(0)");

			// Commit is called only in manual-commit mode; with auto-commit on, each statement has
			// already been committed.
			if (!con.getAutoCommit()) { // if autocommit is false...
				con.commit();
			}

			if (logger.isLoggable(JeusMessage_EJB9._5574_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5574_LEVEL,
						"EJBKeyGenerator", "createDefaultSequenceTable",
						JeusMessage_EJB9._5574);
			}

			// Success returns true and failures raise instead; initKeyGenerator does not read the
			// result.
			return true;
		} catch (SQLException t) {
			if (logger.isLoggable(JeusMessage_EJB9._5575_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5575_LEVEL,
						"EJBKeyGenerator", "createDefaultSequenceTable",
						JeusMessage_EJB9._5575, createSQL.toString(), t);
			}
			throw t;
			
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_EJB9._5576_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5576_LEVEL,
						"EJBKeyGenerator", "createDefaultSequenceTable",
						JeusMessage_EJB9._5576, t);
			}
			throw new JeusSQLException("fail to create Default Sequence Table : "
					+ createSQL.toString());
		} finally {
			releaseResource(con, stat, null);
		}
	}

	/**
	 * Checks whether table - USER_KEY_TABLE exists or not.
	 */
	private boolean checkExistSequenceTable() {
		if (logger.isLoggable(JeusMessage_EJB9._5577_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5577_LEVEL,
					"EJBKeyGenerator", "checkExistSequenceTable",
					JeusMessage_EJB9._5577);
		}

		Connection con = null;
		PreparedStatement ps = null;

		String checkSQL = new String("SELECT " + userSequenceCol + " FROM "
				+ generatorName + " WHERE 1 = 0");
		// The WHERE condition is always false, so no rows are returned;
		// the query only fails if the table or column is missing.

		try {
			con = getConnection();
			ps = con.prepareStatement(checkSQL);
			ps.executeQuery();
			if (logger.isLoggable(JeusMessage_EJB9._5578_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5578_LEVEL,
						"EJBKeyGenerator", "checkExistSequenceTable",
						JeusMessage_EJB9._5578);
			}
			return true;
		} catch (SQLException sqle) {
			// any failure is treated as the table not existing
			if (logger.isLoggable(JeusMessage_EJB9._5579_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5579_LEVEL,
						"EJBKeyGenerator", "checkExistSequenceTable",
						JeusMessage_EJB9._5579);
			}
			return false;
		} finally {
			releaseResource(con, ps, null);
		}
	}

	private Connection getConnection() throws SQLException {
		if (logger.isLoggable(JeusMessage_EJB9._5580_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5580_LEVEL,
					"EJBKeyGenerator", "getConnection",
					JeusMessage_EJB9._5580, dataSourceName);
		}

		Connection con = null;

		try {
			// The DataSource is looked up on first use and kept in ds, so later calls skip JNDI.
			if (ds == null) {
				InitialContext ctx = new InitialContext();
				ds = (DataSource) ctx.lookup(dataSourceName);
			}

			con = ds.getConnection();

			if (logger.isLoggable(JeusMessage_EJB9._5581_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5581_LEVEL,
						"EJBKeyGenerator", "getConnection",
						JeusMessage_EJB9._5581);
			}

			return con;
		} catch (SQLException t) {
			if (logger.isLoggable(JeusMessage_EJB9._5582_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5582_LEVEL,
						"EJBKeyGenerator", "getConnection",
						JeusMessage_EJB9._5582, dataSourceName, t);
			}
			throw t;
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_EJB9._5583_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5583_LEVEL,
						"EJBKeyGenerator", "getConnection",
						JeusMessage_EJB9._5583, dataSourceName, t);
			}
			throw new JeusSQLException("fail to getConnection");
		}
	}

	private void releaseResource(Connection con, Statement st, ResultSet rs) {
		if (logger.isLoggable(JeusMessage_EJB9._5584_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5584_LEVEL,
					"EJBKeyGenerator", "releaseResource",
					JeusMessage_EJB9._5584);
		}

		// Closes the statement, then the result set, then the connection; null arguments are
		// skipped and close errors are ignored, so every non-null resource gets its close attempt.
		if (st != null) {
			try {
				st.close();
			} catch (Throwable t1) {
				// ignore
			}
		}
		if (rs != null) {
			try {
				rs.close();
			} catch (Throwable t3) {
				// ignore
			}
		}
		if (con != null) {
			try {
				con.close();
			} catch (Throwable t2) {
				// ignore
			}
		}
	}

	@Override
	public String toString() {
		// Lists configuration only; the block counters currValue and currCacheSize are left out.
		StringBuffer buffer = new StringBuffer();
		buffer.append("genKeyType : ").append(genKeyType).append(
				StringUtil.lineSeparator);
		buffer.append("db vendor : ").append(dbVendor).append(
				StringUtil.lineSeparator);
		buffer.append("genKeyQuerySQL : ").append(genKeyQuerySQL).append(
				StringUtil.lineSeparator);
		buffer.append("genKeyUpdateSQL : ").append(genKeyUpdateSQL).append(
				StringUtil.lineSeparator);
		buffer.append("generatorName : ").append(generatorName).append(
				StringUtil.lineSeparator);
		buffer.append("userSequenceCol : ").append(userSequenceCol).append(
				StringUtil.lineSeparator);
		buffer.append("cacheSize : ").append(cacheSize).append(
				StringUtil.lineSeparator);
		return buffer.toString();
	}
}
