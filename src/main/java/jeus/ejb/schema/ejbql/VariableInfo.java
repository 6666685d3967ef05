/*
 * Records, for one EJB-QL identification variable, the CMR navigation branches that start from it
 * and the SQL table references assigned to them. addBranchField groups CMR fields under their
 * NavigationInfo. It also files them in a second map when the relation is many-to-many.
 * getTableReference picks a predefined or generated reference and writes it into every field of
 * that group. getJoinTableReference builds join-table references from those targets, so for a
 * given key it must run after getTableReference.
 */
package jeus.ejb.schema.ejbql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jeus.ejb.schema.BeanSchema;
import jeus.ejb.schema.ejbql.element.CMRField;
import jeus.ejb.schema.ejbql.element.CollectionValuedCMRField;
import jeus.ejb.schema.ejbql.element.IdentificationVarDecl;
import jeus.xml.binding.ejbHelper.RelationshipRolePair;

public class VariableInfo implements Cloneable {

    private BeanSchema beanSchema;
    /**
     * Maps each NavigationInfo to the list of CMR fields that share it; getTableReference requires
     * its key to be present here.
     */
    public HashMap branchRalations;
    private String tableReference;
    private static final String defaultTableReferenceInfix = "TRef";
    private String tableReferenceInfix = defaultTableReferenceInfix;
    public static final String joinTableRefPostfix = "JTRef";
    private IdentificationVarDecl varDecl;
    private HashMap branchJoinRalations; //이것은 ManyToMany관계로 링크되는 변수들에 대해서 Join테이블 변수를 처리하기위해서 테이블별로 가지고 있는 것이다.

    private HashMap tableRefTable; //key는 NavigationInfo, value는 TableRef String;
    private int tableRefIndex;  //TableReference generation을 위해서 생성하였습니다.

    private NavigationInfo variableNavigationInfo;

    public void setBeanSchema(BeanSchema beanSchema) {
        this.beanSchema = beanSchema;
    }

    public BeanSchema getBeanSchema() {
        return beanSchema;
    }

    public VariableInfo() {
        branchRalations = new HashMap();
        branchJoinRalations = new HashMap();
        tableRefTable = new HashMap();
    }

    /**
     * Fields with an equal NavigationInfo end up in one list, so they later receive the same table
     * reference.
     */
    public void addBranchField(CMRField field) {
        NavigationInfo info = field.getNavigationInfo();
        putFieldWithTableName(branchRalations, info, field);

        RelationshipRolePair rd = field.getRelationshipDescriptor();
        // branchJoinRalation관리
        if (rd.isManyToManyRelation()) {
            // The join table name comes from this role when it manages the join relation,
            // otherwise from the paired role.
            if (rd.isManagedJoinRelation())
                info.setTargetJoinTableName(rd.getRelationTableName());
            else
                info.setTargetJoinTableName(rd.getPair().getRelationTableName());
            putFieldWithTableName(branchJoinRalations, info, field);
        }
    }

    private void putFieldWithTableName(HashMap relationTable, NavigationInfo info, CMRField field) {
        //NavigationInfo의 tableName값을 고려함.
        ArrayList fieldListByBeanSchema = (ArrayList) relationTable.get(info);

        if (fieldListByBeanSchema == null) {
            fieldListByBeanSchema = new ArrayList();
            relationTable.put(info, fieldListByBeanSchema);
        }
        fieldListByBeanSchema.add(field);
    }

    /**
     * Despite the method names, the iterated keys are NavigationInfo objects, not table-name
     * strings.
     */
    public Iterator getBranchTableNameIterator() {
        return branchRalations.keySet().iterator();
    }

    public Iterator getBranchJoinTableNameIterator() {
        return branchJoinRalations.keySet().iterator();
    }

    public String getTableReference(NavigationInfo info) {
        //key인 NavigationInfo에 대해서 미리 지정되어있는 TableRef가 존재한다면... 그것을 사용한다.
        // 그 다음으로 미리 지정되어있는 것이 없을 때 자동생성한다.

        String tableRef;

        String predefinedTableRef = (String) tableRefTable.get(info);

        if (predefinedTableRef != null)
            tableRef = predefinedTableRef;
        else
            tableRef = tableReference + tableReferenceInfix + tableRefIndex++;

        // The key must be in branchRalations; otherwise fieldList is null and the loop throws
        // NullPointerException.
        ArrayList fieldList = (ArrayList) branchRalations.get(info);
        for (int i = 0; i < fieldList.size(); i++) {
            CMRField fieldWithSameNavigationInfo = (CMRField) fieldList.get(i);
            fieldWithSameNavigationInfo.setTargetTableReference(tableRef);
        }

        return tableRef;
    }

    public String getJoinTableReference(NavigationInfo info) {
        String tableRef = null;

        ArrayList fieldList = (ArrayList) branchJoinRalations.get(info);

        // Every listed field must be a CollectionValuedCMRField, and the key must be present. A
        // target "ETRef0" gives "ETRef0JTRef". The result is the reference built for the last
        // field, or null for an empty list.
        for (int i = 0; i < fieldList.size(); i++) {
            CollectionValuedCMRField field = (CollectionValuedCMRField) fieldList.get(i);
            tableRef = field.getTargetTableReference() + joinTableRefPostfix;
            field.setJoinTableReference(tableRef);
        }
        return tableRef;

    }

    public String getTableReference() {
        return tableReference;
    }

    public void setTableReference(String targetTableReference) {
        this.tableReference = targetTableReference;
    }


    public void setVariableDecl(IdentificationVarDecl varDecl) {
        this.varDecl = varDecl;
    }

    public IdentificationVarDecl getVariableDecl() {
        return varDecl;
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares all three maps with the original;
     * the catch is unreachable because the class implements Cloneable.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    public void setTableReferenceForVariable(NavigationInfo info, String newVarName) {
        // With no NavigationInfo given, one is built from the declared variable and the bean's
        // table name, which needs setVariableDecl and setBeanSchema called first; an empty field
        // list is registered so getTableReference accepts the new key.
        if (info == null) {
            info = new NavigationInfo(varDecl.var.newVarName, beanSchema.sqlGen.tableName);
            branchRalations.put(info, new ArrayList());
        }
        variableNavigationInfo = info;
        // The given name becomes the predefined reference that getTableReference returns for this
        // key instead of generating one.
        tableRefTable.put(info, newVarName);
    }

    /**
     * Only the branch entry is removed; a later getTableReference for this key fails, while join
     * and predefined entries remain.
     */
    public void removeBranchRelation(NavigationInfo info) {
        branchRalations.remove(info);
    }

    /**
     * Appends rather than replaces, and affects only references generated afterwards: "TRef" plus
     * "X" becomes "TRefX", and a second call appends again.
     */
    public void attachTableReferenceInfix(String postfix) {
        tableReferenceInfix = tableReferenceInfix + postfix;
    }

    public String getTableReferenceInfix() {
        return tableReferenceInfix;
    }

    public NavigationInfo getNavigationInfo() {
        return variableNavigationInfo;
    }

}
