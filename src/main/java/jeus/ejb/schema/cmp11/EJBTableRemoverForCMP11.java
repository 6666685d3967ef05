package jeus.ejb.schema.cmp11;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import jeus.ejb.schema.EJBSQLGenerator;
import jeus.ejb.schema.EJBTableRemover;

/**
 * CMP 1.1에서는 Relation Table이 없다.
 */
public class EJBTableRemoverForCMP11 extends EJBTableRemover {

    // constructor
    public EJBTableRemoverForCMP11() {
    }

    /**
     * Table 일괄 삭제
     * @param con
     * @throws SQLException
     */
    @Override
    public void removeTable(Connection con) throws SQLException{
        Statement stat = con.createStatement();
        // Only the bean table is dropped. The statement is not closed if execute throws.
        stat.execute(beanTableRemoveSQL);
        stat.close();
    }
    
    /**
     * CMP 1.1에서는 Relation Table이 없다.
     */
    @Override
    protected void writeRelationTableRemoveSQLs(EJBSQLGenerator generator){
        // do nothing
    }

    public String toString() {
        return "beanTableRemoveSQL : " + beanTableRemoveSQL;
    }
}
