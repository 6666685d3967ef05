/*
 * Preloads entity instances by primary key. initCacher builds a SELECT of only the primary-key
 * columns from the bean's table and stores it in cachingSQL, so it must run before cache. cache
 * runs that query and turns each row into a container entity object with its key set. Each bean
 * then goes through the container's post-load step and is marked as loaded.
 */
package jeus.ejb.schema.cmp20;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import javax.ejb.EntityBean;

import jeus.ejb.bean.objectbase.EJBEntityObjectImpl;
import jeus.ejb.bean.objectbase.FieldAccessor;
import jeus.ejb.schema.EJBCacher;
import jeus.ejb.schema.EJBSQLGenerator;
import jeus.ejb.schema.EJBSQLGeneratorException;
import jeus.util.message.JeusMessage_EJB11;

public class EJBCacherForCMP20 extends EJBCacher {
    public void initCacher( EJBSQLGenerator generator ) throws EJBSQLGeneratorException {
        generator.sqlBuilder.initSelectSQL();
        try {
            generator.sqlBuilder.addColumnNameByFieldRW( cmPkeyFieldRWs );
        }
        catch( Throwable ex ) {
            throw new EJBSQLGeneratorException( JeusMessage_EJB11._7148, ex );
        }
        generator.sqlBuilder.beginFromClause();
        generator.sqlBuilder.setTableName( generator.tableName );
        generator.sqlBuilder.finishFromClause();

        cachingSQL = generator.sqlBuilder.getSQL();
    }

    /**
     * The caller owns the connection, so it is not closed here. Only the statement and the result
     * set opened here are closed.
     */
    public Vector cache( Connection con, int fetchSize ) throws Exception {
        Statement stat = null;
        ResultSet result = null;

        stat = con.createStatement();
        stat.setFetchSize( fetchSize );
        result = stat.executeQuery( cachingSQL );

        EJBEntityObjectImpl ejbObj;
        EntityBean ejbBean;
        FieldAccessor bean;
        Object pkey;
        Vector objects = new Vector();
        while( result.next() ) {
            ejbObj = (EJBEntityObjectImpl)container.getEJBObjectInstance();
            ejbBean = (EntityBean)ejbObj.getBean();

            // With a single-field key, column 1 is the whole key. The same value is copied into
            // the bean's key field.
            if( isPkeyField ) {
                pkey = ( pkeyClassFieldRWs[0] ).restoreFromDBField( result, 1 );
                ( cmPkeyFieldRWs[0] ).setFieldContent( ejbBean, pkey );
            }
            else {
                // With a compound key, a new key-class instance is filled field by field from
                // columns i+1. The column order therefore has to match the order of
                // pkeyClassFieldRWs and cmPkeyFieldRWs. Each value is mirrored into the bean's
                // matching CMP field.
                pkey = pkeyClass.newInstance();

                for( int i = 0; i < pkeyClassFieldRWs.length; i++ ) {
                    pkeyClassFieldRWs[i].restoreFromDBField( pkey, result, i + 1 );
                    cmPkeyFieldRWs[i].setFieldContent( ejbBean, pkeyClassFieldRWs[i].getFieldContent( pkey ) );
                }
            }
            ejbObj.setPrimaryKey( pkey );

            bean = (FieldAccessor)ejbBean;
            container.cmEJBPostLoad( ejbBean );
            bean._setLoadInfo();
            objects.add( ejbObj );
        }
        result.close();
        stat.close();
        return objects;
    }
}
