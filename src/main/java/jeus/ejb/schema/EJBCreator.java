/*
 * Builds and runs the INSERT that creates a container-managed entity row. initCreator assembles
 * ejbCreateSQL, with bound markers for normal fields and empty LOB values for blob and clob
 * fields. When any LOB fields exist, it also builds a locking SELECT of those LOB columns.
 * Subclasses implement create. createBLOBCLOB then reselects the new row by primary key and
 * streams the bean's blob and clob contents into it. Two hooks let subclasses add relation columns
 * and their values, which must stay in matching order.
 */
package jeus.ejb.schema;

import java.io.OutputStream;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractList;

import javax.ejb.EntityBean;

import jeus.ejb.container.ContainerException;
import jeus.ejb.persistence.database.SQLBuilder;
import jeus.util.Serializer;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB8;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

public abstract class EJBCreator {

	protected static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.schema.creator");
	public CMPFieldRW[] cmNormalFieldRWs;
	public CMRFieldRW[] managableCMRFieldList;
	public CMPFieldRW[] cmNPkeyClobFieldRWs;
	public CMPFieldRW[] cmNPkeyBlobFieldRWs;
	public CMPFieldRW[] cmPkeyFieldRWs;
	
	public String ejbCreateSQL;
	public String BlobClobSelectSQL;
	
	public abstract void create(EntityBean ejbBean, Connection con) 
	throws ContainerException;

	/**
	 * Both LOB arrays must already be set, because their lengths are read here. Any Throwable,
	 * including a null array, is logged and rethrown wrapped in EJBSQLGeneratorException.
	 */
	public void initCreator(EJBSQLGenerator sqlGen) 
		throws EJBSQLGeneratorException {
			
		try {
			makeInsertSQLForEntity(sqlGen);
			
			if (cmNPkeyBlobFieldRWs.length > 0 
				|| cmNPkeyClobFieldRWs.length > 0) {
				
				writeSelectBlobClobFieldsSQL(sqlGen);
			} 

		} catch (Throwable t) {
			
			if (logger.isLoggable(JeusMessage_EJB8._5451_LEVEL))
				logger.logp(JeusMessage_EJB8._5451_LEVEL, 
					"EJBCreator", "initCreator", 
						JeusMessage_EJB8._5451, t);
			
			throw new EJBSQLGeneratorException(JeusMessage_EJB8._5451, t);
		}
	}

	/**
	 * Columns go in this order: normal fields, then clob fields, then blob fields, then relation
	 * columns. The value list follows the same order. For example, 2 normal, 1 clob and 1 blob
	 * field give two ? markers, then EMPTY_CLOB(), then EMPTY_BLOB(). Only the normal fields
	 * become bound parameters; the LOB columns start empty and are filled later by createBLOBCLOB.
	 */
	protected void makeInsertSQLForEntity(EJBSQLGenerator sqlGen) {
		SQLBuilder sqlBuilder = sqlGen.sqlBuilder;
		sqlBuilder.initInsertSQL();
		sqlBuilder.setTableName(sqlGen.tableName);
		sqlBuilder.beginColumnName();
		sqlBuilder.addColumnNameByFieldRW(cmNormalFieldRWs);
		sqlBuilder.addColumnNameByFieldRW(cmNPkeyClobFieldRWs);
		sqlBuilder.addColumnNameByFieldRW(cmNPkeyBlobFieldRWs);
		setColumnNamesForOtherFields(sqlGen.bSchema.relations, sqlBuilder);
		sqlBuilder.finishColumnName();
		sqlBuilder.beginValues();
		sqlBuilder.addValueList(cmNormalFieldRWs.length,"? ");
		sqlBuilder.addValueList(cmNPkeyClobFieldRWs.length,"EMPTY_CLOB() ");
		sqlBuilder.addValueList(cmNPkeyBlobFieldRWs.length,"EMPTY_BLOB() ");
		setValueListForOtherFields(sqlGen.bSchema.relations, sqlBuilder);
		sqlBuilder.finishValues();
		ejbCreateSQL = sqlBuilder.getSQL();
	}
	
	/**
	 * This default hook adds nothing. An override must add exactly as many values as
	 * setColumnNamesForOtherFields adds columns.
	 */
	protected void setValueListForOtherFields(AbstractList relations,
		SQLBuilder sqlBuilder) {
	}
		
	/**
	 * This default hook adds no columns. It is paired with setValueListForOtherFields.
	 */
	protected void setColumnNamesForOtherFields(AbstractList relations,
		SQLBuilder sqlBuilder) {	

	}
		
	/**
	 * BlobClobSelectSQL must have been built, so this applies only when the bean has LOB fields,
	 * and the row must already be inserted. Failures other than ContainerException are logged and
	 * wrapped.
	 */
	protected void createBLOBCLOB(EntityBean ejbBean, Connection con) 
		throws ContainerException {
			
		PreparedStatement stat = null;	
		try {
			boolean autoCommit = false;
			// Auto-commit is switched off only if it was on, so the locking select and the LOB
			// writes share one transaction. It is restored afterwards on both success and failure.
			try {
				if (con.getAutoCommit()) {
					autoCommit = true;
					con.setAutoCommit(false);
				}
				
				stat = con.prepareStatement(BlobClobSelectSQL);
			   
				// Primary-key values bind to positions 1..n, matching the WHERE clause of the
				// locking select.
				for(int i=0; i < cmPkeyFieldRWs.length; i++)
					cmPkeyFieldRWs[i].setToDBStatement(ejbBean, stat, i+1);

				ResultSet rs = stat.executeQuery();
				
			   // An empty result means the inserted row is not visible through this connection, so
			   // no locator can be written.
			   if (!rs.next()) {
					throw 
						new SQLException(
							" Could not get java.sql.Blob to write");
			   }
			   
				// Blob columns come first in the select list, so blob j is read from column j+1. A
				// null field leaves the column as EMPTY_BLOB().
				for(int j=0 ; j<cmNPkeyBlobFieldRWs.length ; j++) {
					Object content = cmNPkeyBlobFieldRWs[j].getFieldContent(ejbBean);
				  
					if (content != null) {
						Blob blob = rs.getBlob(j+1);
						// The cast needs the Oracle driver's BLOB class. With any other driver the
						// ClassCastException is wrapped in ContainerException below.
						OutputStream os = ((BLOB)blob).getBinaryOutputStream();
						try {
							Serializer serial = new Serializer();
							// The field is written in serialized form, so readers must deserialize
							// it rather than treat it as raw bytes.
							byte[] buf = serial.serialize(content);
							os.write(buf);
							os.flush();
						} finally {
							os.close();
						}
					}
				}
				
				// For example, with 2 blob columns, clob j=0 is read from column 3. A null string
				// leaves EMPTY_CLOB() in place.
				for(int j=0 ; j<cmNPkeyClobFieldRWs.length ; j++) {
					String content = (String)cmNPkeyClobFieldRWs[j].getFieldContent(ejbBean);
					
					if(content != null) {
						// clob columns follow the blob columns in the select list
						Clob clob = rs.getClob(cmNPkeyBlobFieldRWs.length+j+1);
						Writer writer = ((CLOB) clob).getCharacterOutputStream();
						try {
							writer.write(content.toCharArray());
							writer.flush();
						} finally {
							writer.close();
						}
					}
				}
				
				// The commit happens only when this method turned auto-commit off. Otherwise the
				// caller's transaction keeps control of the commit.
				if (autoCommit) {
					con.commit();
					con.setAutoCommit(true);
				}
			} catch (Throwable t) {
				if (autoCommit) {
					// Auto-commit is restored even if the rollback itself throws.
					try {
						con.rollback();
					} finally {
						con.setAutoCommit(true);
					}
				}
				throw t;
			} finally {
				// Close errors are swallowed so they do not replace the original exception.
				if (stat != null) {
					try {
						stat.close();
					} catch (Throwable t) {
					}
				}
			}
		} catch (ContainerException e) {
			throw e;
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_EJB8._5452_LEVEL))
				logger.logp(JeusMessage_EJB8._5452_LEVEL, "EJBCreator",
					"createBLOBCLOB", JeusMessage_EJB8._5452, t);
			throw new ContainerException(JeusMessage_EJB8._5452, t);
		} 		
	} 	

	/**
	 * The select list has the blob columns, then the clob columns, which is the column order
	 * createBLOBCLOB reads by index. FOR UPDATE locks the row during the writes.
	 */
	protected void writeSelectBlobClobFieldsSQL(EJBSQLGenerator sqlGen) {
	     
		 SQLBuilder sqlBuilder = sqlGen.sqlBuilder;
		
		sqlBuilder.initSelectSQL();
		
		if (cmNPkeyBlobFieldRWs != null) 
			sqlBuilder.addColumnNameByFieldRW(cmNPkeyBlobFieldRWs);
			
		if (cmNPkeyBlobFieldRWs != null) 
			sqlBuilder.addColumnNameByFieldRW(cmNPkeyClobFieldRWs);
			
		sqlBuilder.beginFromClause();
		sqlBuilder.setTableName(sqlGen.tableName);
		sqlBuilder.finishFromClause();
		
		sqlBuilder.addCommonWhereClause();
		sqlBuilder.addForUpdate();
		
		BlobClobSelectSQL = sqlBuilder.getSQL();
	}
	
	/**
	 * Each field reports how many positions it used, and statIndex advances by that count. For
	 * example, starting at 1 with fields using 1 and 2 positions returns 4, the next free index.
	 */
	protected int setFieldsToDBStatement( 
		FieldRW[] fields, EntityBean ejbBean, PreparedStatement stat, int statIndex) 
		throws Exception {	
		  
		for(int i=0 ; i<fields.length; i++) 
		  	statIndex += fields[i].setToDBStatement(ejbBean, stat, statIndex);
		return statIndex;
	}
		

	public String toString() {
			return 
				"ejbCreateSQL : " + ejbCreateSQL + "\n\t" +
				"BlobClobSelectSQL : " + BlobClobSelectSQL;
						
	}
}
