package jeus.ejb.schema;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.ejb.EntityBean;

import jeus.ejb.container.ContainerException;
import jeus.ejb.persistence.database.SQLBuilder;
import jeus.util.Serializer;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB9;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * Implements SQL queries and writes to DB field in order that store method of Container can invoke.
 */
public abstract class EJBStorer {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.schema.storer");
	/**
	 * O to n fields of entity bean, each of which means join relation with parents fields of entity bean.
	 */
	public CMRFieldRW[] joinRelationFieldRWs;
	/**
	 * Array of FieldRW to set the values of fields that are not part of primary key to DB.
	 */
	public FieldRW[] cmNPkeyNormalFieldRWsInBeanTable;
	/**
	 * Array of CMPFieldRW to set CMP fields of type CLOB that are not part of primary key.
	 */
	public CMPFieldRW[] cmNPkeyClobFieldRWs;
	/**
	 * Array of CMPFieldRW to set CMP fields of type BLOB that are not part of primary key.
	 */
	public CMPFieldRW[] cmNPkeyBlobFieldRWs;
	/**
	 * BLOB, CLOB beans are required for storeBLOBCLOB method.
	 * SQLBuilder object that regards it as all and starts with SELECT phrase.
	 */
	public SQLBuilder BlobClobSelectorBuilder;
	/**
	 * completes with SQL which remedies where phrase alteration that BlobClobSelectorBuilder cannot do.
	 */
	public String BlobClobSelectorTailSQL;
	/**
	 * Array of CMPFieldRW to set key value to DB.
	 */
	public CMPFieldRW[] cmPkeyFieldRWs;
	/**
	 * Variable that holds PreparedStatement instance temporarily and closes
	 */
	protected PreparedStatement stat;
	/**
	 * When executing store methods, its value is inserted in SQL structure created by SQLGenerator
	 * according to fields to be updated.
	 */
	public SQLBuilder ejbStoreBuilder;
	/**
	 * Builds the select half of the Blob/Clob read: a SELECT list that storeBLOBCLOB fills with
	 * column names, plus a fixed tail (FROM, common WHERE, FOR UPDATE) kept as a string so it can
	 * be merged onto any column list.
	 */
	protected void setBlobClobSelectorBuilder(EJBSQLGenerator gen) {
		/*
		 * This value denotes SQL to get Blob and Clob simultaneously.
		 * FOR UPDATE phrase is attached to SQL to use SELECT for UPDATE function of DB.
		 */
		// make SELECT phrase
		this.BlobClobSelectorBuilder = (SQLBuilder)gen.sqlBuilder.clone();
		this.BlobClobSelectorBuilder.initSelectSQL();		
		// The mark is the point that reset() returns to, so each store can add its own columns to
		// a clone and reuse the bare SELECT.
		this.BlobClobSelectorBuilder.mark();
		
		// make where and FOR UPDATE phrases
		SQLBuilder BlobClobSelectorTailBuilder = (SQLBuilder)gen.sqlBuilder.clone();
		BlobClobSelectorTailBuilder.initEmpty();
		BlobClobSelectorTailBuilder.beginFromClause();
		BlobClobSelectorTailBuilder.setTableName(gen.tableName);
		BlobClobSelectorTailBuilder.finishFromClause();
		BlobClobSelectorTailBuilder.addCommonWhereClause();
		// FOR UPDATE locks the selected row, which is why storeBLOBCLOB turns auto-commit off
		// before running this query.
		BlobClobSelectorTailBuilder.addForUpdate();
		this.BlobClobSelectorTailSQL = BlobClobSelectorTailBuilder.getSQL();
	}
	/**
	 * To store field of Bean, execute update SQL to db.
	 * 
	 * @param ejbBean current bean whose fields represent to store.
	 * @param con db-connection obtained from methods such as storeBean, joinRelation or removeBean.
	 * @exception ContainerException 
	 *			        If exception occurs in process.
	 * 
	 */
	public abstract void store(EntityBean ejbBean, Connection con)
		throws ContainerException;
	/**
	 * Initialize classes in order to implement native SQL necessary to store.
	 * 
	 * @param gen EJBSQLGenerator instance that initializes current instance and use builder information.
	 * @exception EJBSQLGeneratorException
	 *				 If exception occurs during initizlizing process.
	 */
	public abstract void initStorer(EJBSQLGenerator gen)
		throws EJBSQLGeneratorException;
	/**
	 * Make SQLBuilder object regarded as update type.
	 * 
	 * @param  gen EJBSQLGenerator instance whose builder creates current instance.
	 */
	protected void setUpdateBuilder(EJBSQLGenerator gen) {
		// This reinitializes the generator's shared builder, so the caller must not rely on
		// whatever it held before.
		gen.sqlBuilder.initUpdateSQL();
		gen.sqlBuilder.setTableName(gen.tableName);
		gen.sqlBuilder.beginSetClause();
		gen.sqlBuilder.mark();
		// copy builder so that later changes do not alter the generator's builder
		this.ejbStoreBuilder   = (SQLBuilder)gen.sqlBuilder.clone();
	}

	/**
	 * Writes modified Blob/Clob fields in three phases: select the current locators FOR UPDATE,
	 * reset columns to EMPTY_BLOB()/EMPTY_CLOB() where the old locator can't be overwritten in
	 * place, then reselect and stream the new content. A null modified array means every LOB field
	 * is written.
	 */
	protected void storeBLOBCLOB(EntityBean ejbBean, Connection con, boolean[] modified, SQLBuilder storeBuilder)
		throws ContainerException {
		// stat is shared with executeBlobClobSelectSQL; it stays null until a select is prepared,
		// and the rollback below checks it.
		stat = null;
		try {
			// set BlobClobSelectorBuilder- SQL Builder which get Blob and Clob
			// complete SQL by mergining it after making update SQL first.
			SQLBuilder bcSelectorBuilder = (SQLBuilder) this.BlobClobSelectorBuilder.clone();
			// have the same form with KeyBlob/ClobFieldRWs
			ArrayList modifiedBlobFields = new ArrayList();
			ArrayList modifiedBlobObjects = new ArrayList();
			// Blob columns are added to the select list before Clob columns, so Blob values occupy
			// result columns 1..n and Clobs follow; the index arithmetic below depends on this
			// order.
			setModifiedBlob(ejbBean, this.cmNPkeyBlobFieldRWs, modified, modifiedBlobFields, modifiedBlobObjects, bcSelectorBuilder);
			ArrayList modifiedClobFields = new ArrayList();
			ArrayList modifiedClobObjects = new ArrayList();
			setModifiedClob(ejbBean, this.cmNPkeyClobFieldRWs, modified, modifiedClobFields, modifiedClobObjects, bcSelectorBuilder);

			// write only SQL which has columns of field of Blob and Clob
			if (bcSelectorBuilder.getCurrentElement() == 0) {
				// No LOB field was modified, so no query runs and the connection's auto-commit is
				// left untouched.
				return;
			}
			boolean flag = false;
			PreparedStatement firstStat = null;
			// The FOR UPDATE lock and the locator writes must share one transaction; if
			// auto-commit was on it is turned off here and restored after the commit or the
			// rollback.
			if (con.getAutoCommit()) {
				flag = true;
				con.setAutoCommit(false);
			}
			
			try {
				ResultSet rs = executeBlobClobSelectSQL(con, ejbBean, bcSelectorBuilder);
				if (!rs.next()) {
					throw new SQLException(" Could not get java.sql.Blob or java.sql.Clob to write");
				}
	
				Blob[] modifiedBlobReferences = null;
				ArrayList blobIndexlistForReSelectNeed = null;
				Clob[] modifiedClobReferences = null;
				ArrayList clobIndexlistForReSelectNeed = null;
	
				if (modifiedBlobObjects.size() > 0) {
					modifiedBlobReferences = new Blob[modifiedBlobObjects.size()];
					blobIndexlistForReSelectNeed = new ArrayList();
					getModifiedBlobReferences(modifiedBlobFields, modifiedBlobObjects, modifiedBlobReferences, blobIndexlistForReSelectNeed, rs, 1, bcSelectorBuilder, storeBuilder);
				}
	
				if (modifiedClobObjects.size() > 0) {
					modifiedClobReferences = new Clob[modifiedClobObjects.size()];
					clobIndexlistForReSelectNeed = new ArrayList();
					// Clob columns start after the Blob ones: with 2 modified Blobs the first Clob
					// is read from column 3.
					getModifiedClobReferences(modifiedClobFields, modifiedClobObjects, modifiedClobReferences, clobIndexlistForReSelectNeed, rs, modifiedBlobObjects.size()+1, bcSelectorBuilder, storeBuilder);
				}
				
				if (storeBuilder.getCurrentElement() > 0) {
					// first update columns whose value is unknown at BlobClobSelectorBuilder phrase
					storeBuilder.finishSetClause();
					storeBuilder.addCommonWhereClause();				 
					String updateSql = storeBuilder.getSQL();
					// reset() rewinds the builder to its mark, so it can be reused on the next
					// store.
					storeBuilder.reset();
	
					if (logger.isLoggable(JeusMessage_EJB9._5752_LEVEL)) {
						logger.log(JeusMessage_EJB9._5752_LEVEL, JeusMessage_EJB9._5752, updateSql);
					}
					executeUpdateBlobClobSQL(con, updateSql, ejbBean);
				}
				// update Blob and Clob columns after initializing them
				if (bcSelectorBuilder.getCurrentElement() > 0) {
					// reselect Blob and Clob columns that were reset to empty values
					firstStat = stat;
					ResultSet rss = executeBlobClobSelectSQL(con, ejbBean, bcSelectorBuilder);
					// Reselected columns hold only the reset entries, Blobs first: with Blob
					// reselect list [0,2] and Clob list [1], the Blobs come from columns 1 and 2
					// and the Clob from column 3.
					rss.next();
					
					int reselectedBlobCount = 0;
					if (blobIndexlistForReSelectNeed != null) {
						reselectedBlobCount = blobIndexlistForReSelectNeed.size();
						for (int i = 0; i < blobIndexlistForReSelectNeed.size(); i++) {
							modifiedBlobReferences[((Integer)blobIndexlistForReSelectNeed.get(i)).intValue()] = rss.getBlob(i+1);
						}
					}
				
					if (clobIndexlistForReSelectNeed != null) {
						for (int i = 0; i < clobIndexlistForReSelectNeed.size(); i++) {
							modifiedClobReferences[((Integer)clobIndexlistForReSelectNeed.get(i)).intValue()] = rss.getClob(i + 1 + reselectedBlobCount);
						}
					}
				}
	
				// store initialized value
				for (int i = 0; i < modifiedBlobObjects.size(); i++) {
					// A null value was only set to EMPTY_BLOB() by the update and needs no write.
					if (modifiedBlobObjects.get(i) == null) {
						continue;
					}
					// A null locator here means there is no locator to write into and this throws.
					if (modifiedBlobReferences[i] == null) {
						throw new SQLException(" Could not get java.sql.Blob to write");
					}
					// Writing goes through the Oracle driver's BLOB/CLOB types, so the Blob and
					// Clob locators returned must be Oracle driver types.
					OutputStream os = ((BLOB) modifiedBlobReferences[i]).getBinaryOutputStream();
					try {
						os.write((byte[]) modifiedBlobObjects.get(i));
						os.flush();
					} finally {
						os.close();
					}
				}
				for (int i = 0; i < modifiedClobObjects.size(); i++) {
					if (modifiedClobObjects.get(i) == null) {
						continue;
					}
					if (modifiedClobReferences[i] == null) {
						throw new SQLException(" Could not get java.sql.Clob to write");
					}
					Writer writer = ((CLOB) modifiedClobReferences[i]).getCharacterOutputStream();
					try {
						writer.write((char[]) modifiedClobObjects.get(i));
						writer.flush();
					} finally {
						writer.close();
					}
				}
				if (flag) {
					con.commit();
					con.setAutoCommit(true);
				}
			} catch (Throwable t) {
				// The rollback runs only if this method turned auto-commit off.
				if (flag) {
					try {
						con.rollback();
					} finally {
						con.setAutoCommit(true);
					}
				}
				throw t;
			} finally {
				if (firstStat != null) {
					try {
						firstStat.close();
					} catch (Throwable t) {
						// ignore
					}
				}
				if (stat != null) {
					try {
						stat.close();
					} catch (Throwable t) {
						// ignore
					}
				}
			}
			
		} catch (ContainerException e) {
			throw e;
		} catch (Throwable ex) {
			if (logger.isLoggable(JeusMessage_EJB9._5751_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5751_LEVEL, "EJBStorer", "storeBLOBCLOB", JeusMessage_EJB9._5751, ex);
			}
			throw new ContainerException(JeusMessage_EJB9._5751, ex);
		}
	}

	// refer to storeBLOBCLOB method.
	private void executeUpdateBlobClobSQL(Connection con, String updateSql, EntityBean ejbBean)
		throws Exception {
		// prepareStatement to execute updateSql and set key value
		PreparedStatement stat = con.prepareStatement(updateSql);
		// Primary key values bind as parameters 1..n in key order, matching the common WHERE
		// clause.
		for (int i = 0; i < cmPkeyFieldRWs.length; i++) {
			cmPkeyFieldRWs[i].setToDBStatement(ejbBean, stat, i + 1);
		}
		try {
			stat.execute();
		} finally {
			try {
				stat.close();
			} catch (Throwable t) {
				// ignore
			}
		}
	}

	private ResultSet executeBlobClobSelectSQL(
		Connection con,
		EntityBean ejbBean,
		SQLBuilder builder)
		throws Exception {
		// complete SQL, writing phrase and FOR UPDATE phrase after SELECT phrase
		builder.merge(BlobClobSelectorTailSQL);
		String BlobClobSelectSQL = builder.getSQL();
		builder.reset();

		try {
			this.stat = con.prepareStatement(BlobClobSelectSQL);
			// i is declared outside the loop so that the log can name the key field whose binding
			// failed.
			int i = 0;
			try {
				// set key value
				for (; i < cmPkeyFieldRWs.length; i++) {
					cmPkeyFieldRWs[i].setToDBStatement(ejbBean, stat, i + 1);
				}
			} catch (Exception ex) {
				if (logger.isLoggable(JeusMessage_EJB12._9095_LEVEL)) {
					logger.log(JeusMessage_EJB12._9095_LEVEL, JeusMessage_EJB12._9095, cmPkeyFieldRWs[i]);
				}
				throw ex;
			}
			return this.stat.executeQuery();
		} catch (Exception ex) {
			if (logger.isLoggable(JeusMessage_EJB12._9096_LEVEL)) {
				logger.log(JeusMessage_EJB12._9096_LEVEL, JeusMessage_EJB12._9096, BlobClobSelectSQL);
			}
			throw ex;
		}
	}

	private void getModifiedBlobReferences(ArrayList fieldRWs, ArrayList modifiedObjects, Blob[] modifiedReferences, ArrayList reselectList, ResultSet rs, int initIndex, SQLBuilder builder, SQLBuilder storeBuilder)
		throws SQLException {
		for (int j = 0; j < modifiedReferences.length; j++) {
			modifiedReferences[j] = rs.getBlob(j+initIndex);
			byte[] buf = (byte[])modifiedObjects.get(j);
			// The column is reset when there is no locator, the new value is null, or the stored
			// content is longer than the new bytes. Otherwise writing from the start of the
			// locator would leave old trailing bytes, for example 100 stored bytes overwritten by
			// 60 new ones.
			if (modifiedReferences[j] == null || buf == null || modifiedReferences[j].length() > buf.length) {
				CMPFieldRW field = (CMPFieldRW)fieldRWs.get(j);
				storeBuilder.addSetColumn(field.getColName(), "EMPTY_BLOB()");
				// only non-null values are reselected; a null value is only initialized by the update query
				if (buf != null) {
					builder.addColumnName(field.getColName());
					// The index is relative to the modified list, not to the field array, so it
					// lines up with modifiedReferences.
					reselectList.add(new Integer(j));
				}
			}
		}
	}

	private void getModifiedClobReferences(ArrayList fieldRWs, ArrayList modifiedObjects, Clob[] modifiedReferences, ArrayList reselectList, ResultSet rs, int initIndex, SQLBuilder builder, SQLBuilder storeBuilder)
		throws SQLException {
		for (int j = 0; j < modifiedReferences.length; j++) {
			modifiedReferences[j] = rs.getClob(j+initIndex);
			char[] buf = (char[])modifiedObjects.get(j);
			if (modifiedReferences[j] == null || buf == null || modifiedReferences[j].length() > buf.length) {
				CMPFieldRW field = (CMPFieldRW)fieldRWs.get(j);
				storeBuilder.addSetColumn(field.getColName(), "EMPTY_CLOB()");
				if (buf != null) {
					builder.addColumnName(field.getColName());
					reselectList.add(new Integer(j));
				}
			}
		}
	}

	/**
	 * Fields, objects and select columns are appended together, so position k in each list refers
	 * to the same field.
	 */
	private void setModifiedBlob(EntityBean ejbBean, CMPFieldRW[] fieldRWs, boolean[] modified, ArrayList modifiedBlobFields, ArrayList modifiedBlobObjects, SQLBuilder builder)
		throws IOException {
		for (int i = 0; i < fieldRWs.length; i++) {
			CMPFieldRW field = fieldRWs[i];
			if (modified == null || modified[field.getIndex()]) {
				Object content = field.getFieldContent(ejbBean);
				byte[] buf = null;
				Serializer serial = new Serializer();
				if (content != null) {
					// A null field yields a null buffer, which later sends the column through the
					// EMPTY_BLOB() reset path.
					buf = serial.serialize(content);
				}
				modifiedBlobFields.add(field);
				modifiedBlobObjects.add(buf);
				builder.addColumnName(field.getColName());
			}
		}
	}

	private void setModifiedClob(EntityBean ejbBean, CMPFieldRW[] fieldRWs, boolean[] modified, ArrayList modifiedClobFields, ArrayList modifiedClobObjects, SQLBuilder builder) {
		for (int i = 0; i < fieldRWs.length; i++) {
			CMPFieldRW field = fieldRWs[i];
			if (modified == null || modified[field.getIndex()]) {
				String content = (String) field.getFieldContent(ejbBean);
				// A null Clob field yields a null buffer, which sends the column through the
				// EMPTY_CLOB() reset path.
				char[] buf = content == null ? null : content.toCharArray();
				modifiedClobFields.add(field);
				modifiedClobObjects.add(buf);
				builder.addColumnName(field.getColName());
			}
		}
	}
}
