/*
 * Creates a CMP 1.1 bean's table. initTableCreator stores the CREATE TABLE text from the inherited
 * writeCreatingBeanTable, and createTable executes that text on a plain statement. No column
 * declarations for other fields are added here.
 */
package jeus.ejb.schema.cmp11;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import jeus.ejb.schema.EJBSQLGenerator;
import jeus.ejb.schema.EJBTableCreator;

public class EJBTableCreatorForCMP11 extends EJBTableCreator {

    // constructor
    public EJBTableCreatorForCMP11() {
    }

    /**
     * Create Table을 위한 초기화
     * @param generator
     */
    @Override
    public void initTableCreator(EJBSQLGenerator generator) {
        writeCreatingBeanTable(generator);
    }

    /**
     * Table 생성
     * @param con
     * @throws SQLException
     */
    @Override
    public void createTable(Connection con) throws SQLException{
        Statement stat = con.createStatement();
        // beanTableCreateSQL is set in initTableCreator, so that method must run first.
        stat.execute(beanTableCreateSQL);
        stat.close();
    }

    /**
     * CMP2.0에서 사용한다.
     * @param generator
     */
    @Override
    protected void addColumnDeclarationForOtherFields(EJBSQLGenerator generator){
        // do nothing
    }

    public String toString() {
        return "beanTableCreateSQL : " + beanTableCreateSQL;
    }
}
