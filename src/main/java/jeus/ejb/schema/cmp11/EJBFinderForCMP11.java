/*
 * Runs the finder methods of a CMP 1.1 entity bean. initFinder builds, for each finder method, a
 * SELECT whose result columns are read as key fields. findByPrimaryKey reuses findByPrimaryKeySQL,
 * while every other finder uses the bean's WHERE text with numbered placeholders rewritten. For
 * each finder it records the SQL, the method declaration and the 0-based argument positions in
 * three parallel collections that share one index. find looks up the method by its declaration,
 * binds the chosen arguments, reads each row into a primary key, and returns an entity object, or
 * a Collection or Enumeration of keys, as the method's return type requires. initFinder must run
 * before find.
 */
package jeus.ejb.schema.cmp11;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import jeus.ejb.container.CMEntityContainer;
import jeus.ejb.container.ContainerException;
import jeus.ejb.persistence.database.DBUtil;
import jeus.ejb.persistence.database.PLConnection;
import jeus.ejb.persistence.database.SQLTypeTable;
import jeus.ejb.schema.EJBFinder;
import jeus.ejb.schema.EJBSQLGenerator;
import jeus.ejb.schema.EJBSQLGeneratorException;
import jeus.ejb.util.MethodConvertor;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_EJB11;
import jeus.xml.binding.ejbHelper.EJBDescriptorValidationException;

public class EJBFinderForCMP11 extends EJBFinder {

    /**
     * Entry i is the SQL for findMethods[i]; it is filled in initFinder.
     */
    private String[] findSQLs;

    /**
     * Declaration strings from MethodConvertor, kept in findMethods order; find locates a finder
     * by matching methodName against these.
     */
    private ArrayList findMethodNames = new ArrayList();

    /**
     * Row i lists, for each placeholder of findSQLs[i], the 0-based index of the call argument
     * bound to it.
     */
    private int[][] findIndexes;

    public EJBFinderForCMP11() {
    }

    public Object find(Connection con, String methodName, Object[] args, boolean isLocal,
            boolean isLocalIntf, int fetchSize) throws Exception {

        // Finders 탐색한다.
        if (methodName.startsWith("findByPrimaryKey")) {
            // Any findByPrimaryKey call skips the stored SQL: args[0] is taken as the key and only
            // checked for existence.
            if (checkForPrimaryKeyExistence(args[0], con)) {
                return container.getEJBObjectOfInternal(args[0], isLocalIntf, isLocal);
            } else {
                throw new ObjectNotFoundException();
            }
        }

        // methodName must be in the same declaration form that initFinder stored, or the lookup
        // fails.
        int idx = findMethodNames.indexOf(methodName);
        Method findMethod = findMethods[idx];
        String sqlstr = findSQLs[idx];
        int[] findIndex = findIndexes[idx];

        PreparedStatement stat =
                ((PLConnection) con).prepareStatementWithType(sqlstr, pkeyClassFieldRWs);
        // findIndex[i] is the argument for parameter i + 1. For example, WHERE a = ?2 AND b = ?1
        // gives {1, 0}, so args[1] becomes parameter 1 and args[0] becomes parameter 2; the JDBC
        // type comes from the argument's runtime class.
        for (int i = 0; i < findIndex.length; i++) {
            Object arg = args[findIndex[i]];
            DBUtil.setObjectToDBStatement(arg, stat, i + 1, SQLTypeTable
                    .convertToJDBCType(arg.getClass()));
        }
        stat.setFetchSize(fetchSize);

        ResultSet result = stat.executeQuery();

        Vector pkeys = new Vector();
        while (result.next()) {
            Object pkey;
            // A single key field is read straight from column 1; otherwise a new key instance gets
            // column i + 1 in field i.
            if (isPkeyField) {
                pkey = pkeyClassFieldRWs[0].restoreFromDBField(result, 1);
            } else {
                pkey = pkeyClass.newInstance();
                for (int i = 0; i < pkeyClassFieldRWs.length; i++) {
                    pkeyClassFieldRWs[i].restoreFromDBField(pkey, result, i + 1);
                }
            }
            pkeys.add(pkey);
        }

        result.close();
        stat.close();

        Object pkey;
        // Only an exact Collection or Enumeration return type yields every key, even none. Any
        // other return type needs exactly one row: zero rows throw ObjectNotFoundException and
        // more than one throw FinderException.
        if (findMethod.getReturnType() == Collection.class) {
            pkey = pkeys;
        } else if (findMethod.getReturnType() == Enumeration.class) {
            pkey = pkeys.elements();
        } else if (pkeys.size() == 0) {
            throw new ObjectNotFoundException();
        } else if (pkeys.size() != 1) {
            throw new FinderException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7136));
        } else {
            pkey = pkeys.elementAt(0);
        }

        // Reached when the single row's key read back as null.
        if (pkey == null) {
            throw new ContainerException(JeusMessage_EJB11._7137, new String[] {});
        }

        return container.getEJBObjectOfInternal(pkey, isLocalIntf, isLocal);
    }

    public void initFinder(EJBSQLGenerator generator) throws EJBSQLGeneratorException,
            EJBDescriptorValidationException {

        // findByPrimaryKey SQL
        writePreparedSelectSQL(generator);
        // This local list shadows the findSQLs field until it is copied into the array after the
        // loop.
        ArrayList findSQLs = new ArrayList();
        // The findByPrimaryKey SQL gets the common key WHERE clause, plus FOR UPDATE when
        // write-locking finds are configured.
        generator.sqlBuilder.addCommonWhereClause();
        if (generator.beanPair.isWriteLockingFindNeeded()) {
            generator.sqlBuilder.addForUpdate();
        }
        findByPrimaryKeySQL = generator.sqlBuilder.getSQL();
        // Reset so that each finder below starts from an empty builder state.
        generator.sqlBuilder.reset();

        // findMethods SQLs
        ArrayList findIndexesList = new ArrayList();
        for (int i = 0; i < findMethods.length; i++) {
            Method m = findMethods[i];
            // findByPrimaryKey reuses the SQL built above and binds no arguments through the index
            // table.
            if (m.getName().equals("findByPrimaryKey")) {
                findSQLs.add(findByPrimaryKeySQL);
                findMethodNames.add(MethodConvertor.getMethodDeclaration(m));
                findIndexesList.add(Collections.EMPTY_LIST);
            } else {
                String findSQL = generator.beanPair.getFindSQL(m);
                List findIndex;
                // With no WHERE text from the descriptor, no WHERE clause is added and no
                // arguments are bound.
                if (findSQL == null || findSQL.equals("")) {
                    findIndex = Collections.EMPTY_LIST;
                } else {
                    findIndex = new ArrayList();
                    generator.sqlBuilder.beginWhereClause();
                    // convertSQL fills findIndex as a side effect with 1-based argument numbers,
                    // one for each placeholder.
                    generator.sqlBuilder.addString(convertSQL(findSQL, findIndex));
                    generator.sqlBuilder.finishWhereClause();
                }

                findIndexesList.add(findIndex);
                if (generator.beanPair.isWriteLockingFindNeeded()) {
                    generator.sqlBuilder.addForUpdate();
                }

                findSQLs.add(generator.sqlBuilder.getSQL());
                generator.sqlBuilder.reset();
                findMethodNames.add(MethodConvertor.getMethodDeclaration(m));
            }
        }

        // store the SQLs and zero-based argument indexes
        this.findSQLs = (String[]) findSQLs.toArray(new String[0]);
        // Convert to 0-based: a placeholder ?2 is recorded as 2 and stored as 1.
        findIndexes = new int[findIndexesList.size()][];
        for (int i = 0; i < findIndexesList.size(); i++) {
            List index = (List) findIndexesList.get(i);
            findIndexes[i] = new int[index.size()];
            for (int j = 0; j < index.size(); j++) {
                Integer integer = (Integer) index.get(j);
                findIndexes[i][j] = integer.intValue() - 1;
            }
        }
    }

    public void setContainer(CMEntityContainer con) {
        container = con;
    }

    public String toString() {
        String temp = "findByPrimaryKey : " + findByPrimaryKeySQL;
        for (int i = 0; i < findSQLs.length; i++) {
            temp += "\n\tMethod[" + i + "] : " + findMethodNames.get(i);
            temp += "\n\tSQL[" + i + "] : " + findSQLs[i];
        }
        return temp;
    }

    // Turns "?n" placeholders into "?" and records the argument number of each one;
    // numbered and plain placeholders must not be mixed.
    private String convertSQL(String sql, List indexList) {
        StringBuffer convertSQL = new StringBuffer();
        // type is 0 before any placeholder, 1 after a plain ?, and 2 after a numbered ?n; meeting
        // the other kind later throws IllegalArgumentException.
        int type = 0;

        char[] chars = sql.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '?') {
                int begin = i + 1;
                // i jumps to the last digit. For example, "x=?12 and y=?3" records 12, then 3, and
                // emits "x=? and y=?".
                if (begin < chars.length && isNumber(chars[i + 1])) {
                    i = endPositionOfNumber(chars, begin);
                    if (type == 1)
                        throw (new IllegalArgumentException("invalid SQL Format Error : " + sql));
                    type = 2;
                    indexList.add(new Integer(sql.substring(begin, i + 1)));
                } else {
                    if (type == 2)
                        throw (new IllegalArgumentException("invalid SQL Format Error : " + sql));
                    type = 1;
                    // A plain ? records its 1-based order, so "a=? and b=?" records 1, then 2.
                    indexList.add(new Integer(indexList.size() + 1));
                }
                convertSQL.append('?');
            } else {
                convertSQL.append(chars[i]);
            }
        }

        return convertSQL.toString();
    }

    /**
     * Returns the index of the last digit in the run that starts at startIndex. For example, in
     * "?12 " starting at 1, the loop stops on the space at 3 and steps back to 2.
     */
    private int endPositionOfNumber(char[] chars, int startIndex) {
        while (isNumber(chars[startIndex]) && startIndex < chars.length - 1) { // skip the valid
            startIndex++; // digit.
        }

        // When the digits run to the end of the array, the loop halts on the final digit without
        // passing it, so no step back is taken. For example, "?12" returns 2.
        if (startIndex == chars.length - 1 && isNumber(chars[startIndex])) {
            return startIndex; // parsing has reached the end of the string.
        }
        startIndex--;
        return startIndex; // gets the endpos of the digit and returns.
    }

    private boolean isNumber(char num) {
        return (num >= '0' && num <= '9');
    }

}
