/*
 * Builds CREATE TABLE statements for a CMP 2.0 bean and runs them in one batch. initTableCreator
 * must run before createTable. It builds the bean table's statement and one statement per managed
 * join relation. addColumnDeclarationForOtherFields adds the bean table's foreign-key columns for
 * relations kept in that table. If the batch fails, every statement is logged before the exception
 * is rethrown.
 */
package jeus.ejb.schema.cmp20;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import jeus.ejb.schema.EJBSQLGenerator;
import jeus.ejb.schema.EJBTableCreator;
import jeus.util.message.JeusMessage_EJB11;
import jeus.xml.binding.ejbHelper.RelationshipRolePair;

public class EJBTableCreatorForCMP20 extends EJBTableCreator {
	/**
	 * One CREATE TABLE per managed join relation, in the order of bSchema.relations.
	 */
	ArrayList relationTableCreateSQLs = new ArrayList();

	public void initTableCreator(EJBSQLGenerator generator) {

		writeCreatingBeanTable(generator);

		for (int i = 0; i < generator.bSchema.relations.size(); i++) {
			RelationshipRolePair relation = (RelationshipRolePair) generator
					.bSchema.relations.elementAt(i);

			if (relation.isManagedJoinRelation()) {
				relationTableCreateSQLs.add(writeCreatingRelationTable(
						relation, generator));
			}
		}
	}

	public void createTable(Connection con) throws SQLException {
		try {
			Statement stat = con.createStatement();
			// The bean table goes into the batch first, then the join tables.
			stat.addBatch(beanTableCreateSQL);

			for (int i = 0; i < relationTableCreateSQLs.size(); i++) {
				stat.addBatch((String) relationTableCreateSQLs.get(i));
			}

			stat.executeBatch();
			stat.close();
		}
		catch (SQLException e) {
			// Every statement is logged, not just the failing one, because the batch error does
			// not say which statement failed.
			if (logger.isLoggable(JeusMessage_EJB11._7173_LEVEL)) {
				logger.log(JeusMessage_EJB11._7173_LEVEL, JeusMessage_EJB11._7173, beanTableCreateSQL);
			}

			for (int i = 0; i < relationTableCreateSQLs.size(); i++) {
				if (logger.isLoggable(JeusMessage_EJB11._7173_LEVEL)) {
					logger.log(JeusMessage_EJB11._7173_LEVEL, JeusMessage_EJB11._7173, relationTableCreateSQLs.get(i));
				}
			}

			throw e;
		}
	}

	protected void addColumnDeclarationForOtherFields(
			EJBSQLGenerator generator) {
		// manage own relation fields.
		for (int i = 0; i < generator.bSchema.relations.size(); i++) {
			RelationshipRolePair relation = (RelationshipRolePair) generator
					.bSchema.relations.elementAt(i);

			// Relations whose key columns are shared with CMP fields are skipped. Column names and
			// type IDs pair by position.
			if (relation.isManagedRelationType()
					&& !relation.isSharedWithCMPFields()) {
				String[] fkeyColNames = relation.getFkeyColNames();
				String[] fkeyColTypeIDs = relation.getFkeyColTypeIDs();

				for (int j = 0; j < fkeyColNames.length; j++) {
					generator.sqlBuilder.addColumnDeclaration(fkeyColNames[j],
							fkeyColTypeIDs[j]);
				}
			}
		}
	}

	/**
	 * The join table holds the bean's own key columns, then the other side's key columns, with a
	 * composite primary key over all of them. Example: own key [A] and other key [B] give columns
	 * A, B with PRIMARY KEY (A, B), so the same link cannot be stored twice.
	 */
	private String writeCreatingRelationTable(RelationshipRolePair relation,
			EJBSQLGenerator generator) {

		generator.sqlBuilder.initCreateTableSQL();
		generator.sqlBuilder.setTableName(relation.getRelationTableName());
		generator.sqlBuilder.beginColumnDeclaration();

		String[] myfkeyColNames = relation.getMyfkeyColNames();
		String[] myfkeyColTypeIDs = relation.getMyfkeyColTypeIDs();

		for (int j = 0; j < myfkeyColNames.length; j++) {
			generator.sqlBuilder.addColumnDeclaration(myfkeyColNames[j],
					myfkeyColTypeIDs[j]);
		}

		String[] fkeyColNames = relation.getFkeyColNames();
		String[] fkeyColTypeIDs = relation.getFkeyColTypeIDs();

		for (int j = 0; j < fkeyColNames.length; j++) {
			generator.sqlBuilder.addColumnDeclaration(fkeyColNames[j],
					fkeyColTypeIDs[j]);
		}

		generator.sqlBuilder.beginPrimaryKeyConstraint();

		for (int j = 0; j < myfkeyColNames.length; j++) {
			generator.sqlBuilder.addColumnName(myfkeyColNames[j]);
		}

		for (int j = 0; j < fkeyColNames.length; j++) {
			generator.sqlBuilder.addColumnName(fkeyColNames[j]);
		}

		// The constraint is closed before the column declarations, so it sits inside the same
		// parenthesised list.
		generator.sqlBuilder.finishPrimaryKeyConstraint();

		generator.sqlBuilder.finishColumnDeclaration();

		return generator.sqlBuilder.getSQL();
	}

	public String toString() {
		String temp = "beanTableCreateSQL : " + beanTableCreateSQL;

		for (int i = 0; i < relationTableCreateSQLs.size(); i++) {
			temp += "\n\trelationTableCreateSQL[" + i + "] :"
					+ relationTableCreateSQLs.get(i);
		}

		return temp;
	}
}
