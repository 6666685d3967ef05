/*
 * Inserts the row for a newly created CMP 2.0 bean. create binds parameters in this order: normal
 * CMP fields first, then the foreign-key columns of managed relationships. The two protected
 * helpers build the INSERT column list and its placeholders using the same filter. Relationships
 * whose columns are shared with CMP fields are skipped in all three places, which keeps columns
 * and parameters aligned.
 */
package jeus.ejb.schema.cmp20;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.AbstractList;

import javax.ejb.EntityBean;

import jeus.ejb.bean.objectbase.FieldAccessor;
import jeus.ejb.container.ContainerException;
import jeus.ejb.persistence.database.SQLBuilder;
import jeus.ejb.schema.EJBCreator;
import jeus.util.message.JeusMessage_EJB8;
import jeus.xml.binding.ejbHelper.RelationshipRolePair;

public class EJBCreatorForCMP20 extends EJBCreator {
    public void create( EntityBean bean, Connection con ) throws ContainerException {
        if( logger.isLoggable( JeusMessage_EJB8._5351_LEVEL ) )
            logger.logp( JeusMessage_EJB8._5351_LEVEL, "EJBCreatorForCMP20", "create", JeusMessage_EJB8._5351, bean );

        PreparedStatement stat;
        FieldAccessor ejbBean = (FieldAccessor)bean;
        int statIndex;

        try {
            stat = con.prepareStatement( ejbCreateSQL );
            // JDBC parameter indices start at 1. Each setter returns the next free index, or how
            // many parameters it used.
            statIndex = 1;
            statIndex = setFieldsToDBStatement( cmNormalFieldRWs, bean, stat, statIndex );

            for( int i = 0; i < managableCMRFieldList.length; i++ ) {
                // A shared relationship's columns were already bound through the CMP fields, and
                // binding them again would add extra parameters. A relationship that is not shared
                // can span several foreign-key columns, so the index moves forward by the count
                // returned.
                if( !managableCMRFieldList[i].isSharedWithCMPFields() )
                    statIndex += managableCMRFieldList[i].setToDBStatement( ejbBean, stat, statIndex );
            }

            stat.executeUpdate();
            stat.close();

            // LOB columns are written in a separate step after the INSERT, and only when a LOB
            // select statement was prepared.
            if( BlobClobSelectSQL != null ) createBLOBCLOB( bean, con );

            // The bean is marked as created only after the INSERT and any LOB writes have
            // succeeded.
            ejbBean._postCreation();
            if( logger.isLoggable( JeusMessage_EJB8._5352_LEVEL ) )
                logger.logp( JeusMessage_EJB8._5352_LEVEL, "EJBCreatorForCMP20", "create", JeusMessage_EJB8._5352 );
        }
        catch( ContainerException e ) {
            if( logger.isLoggable( JeusMessage_EJB8._5353_LEVEL ) )
                logger.logp( JeusMessage_EJB8._5353_LEVEL, "EJBCreatorForCMP20", "create", JeusMessage_EJB8._5353, bean, e );
            // A ContainerException is rethrown unchanged. Any other failure is wrapped in a
            // ContainerException that names the bean.
            throw e;
        }
        catch( Throwable ex ) {
            if( logger.isLoggable( JeusMessage_EJB8._5354_LEVEL ) )
                logger.logp( JeusMessage_EJB8._5354_LEVEL, "EJBCreatorForCMP20", "create", JeusMessage_EJB8._5354, bean, ex );
            throw new ContainerException( JeusMessage_EJB8._5354, bean.toString(), ex );
        }
    }

    protected void setValueListForOtherFields( AbstractList relations, SQLBuilder sqlBuilder ) {
        RelationshipRolePair relation;

        for( int i = 0; i < relations.size(); i++ ) {
            relation = (RelationshipRolePair)relations.get( i );
            if( relation.isManagedRelationType() && !relation.getFieldRW().isSharedWithCMPFields() )
                sqlBuilder.addValueList( relation.getFkeyColNames().length, "? " );
        }
    }

    protected void setColumnNamesForOtherFields( AbstractList relations, SQLBuilder sqlBuilder ) {
        RelationshipRolePair relation = null;

        for( int i = 0; i < relations.size(); i++ ) {
            relation = (RelationshipRolePair)relations.get( i );
            if( relation.isManagedRelationType() && !relation.getFieldRW().isSharedWithCMPFields() )
                sqlBuilder.addColumnName( relation.getFkeyColNames() );
        }
    }
}
