package jeus.xml.binding.ejbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBException;

import jeus.ejb.schema.CMRFieldRW;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.j2ee.CmrFieldType;
import jeus.xml.binding.j2ee.CmrFieldTypeType;
import jeus.xml.binding.j2ee.EjbRelationshipRoleType;
import jeus.xml.binding.j2ee.RelationshipRoleSourceType;
import jeus.xml.binding.jeusDD.CmFieldType;
import jeus.xml.binding.jeusDD.ColumnMapType;
import jeus.xml.binding.jeusDD.JeusRelationshipRoleType;
import jeus.xml.binding.jeusDD.ObjectFactory;

/**
 * this is a pair of the ejb-jar relationship role and the jeus relationship role.
 */
public class RelationshipRolePair implements Comparable {

    /*
     * relation types of one side of a relation.
     * 1-1 relations are One2one / one2One, 1-n relations one2many / many2one,
     * m-n relations Many2many / many2Many.
     */
    public static final int One2one = 0;
    /**
     * The numeric order is relied on by the range checks below. Values 0–2 are single-valued
     * sides, 3–5 are collection sides, and 4–5 are the m-n sides.
     */
    public static final int one2One = 1;
    public static final int many2one = 2;
    public static final int one2many = 3;
    public static final int Many2many = 4;
    public static final int many2Many = 5;


    /**
     * This is indexed by the relation type constant, so it must keep the same order as the
     * constants above.
     */
    public static final String[] roleType =
            {
                    "One2one",
                    "one2One",
                    "many2one",
                    "one2many",
                    "Many2many",
                    "many2Many"
            };

    @Override
    public String toString() {
        // This works only after setPairRelationshipRole, because pairRelationshipRole is otherwise
        // null.
        return pairRelationshipRole.targetEJBName + ":" + relationType + " -> " + targetEJBName + ":" + pairRelationshipRole.relationType;
    }

    /**
     * this constructor creates a new RelationshipRolePair from jarRelationshipRole,ddRelationshipRole Object.
     * if jeusRole is null, an empty jeus relationship role is created.
     */
    public RelationshipRolePair(EjbRelationshipRoleType ejbRelationshipRoleType, JeusRelationshipRoleType jeusRole) throws JAXBException {
        jarRelationshipRole = ejbRelationshipRoleType;
        // A null jeus role is replaced by a new empty one, so ddRelationshipRole is never null
        // after construction.
        if (jeusRole == null) {
            ObjectFactory of = ObjectFactoryHelper.getJeusDDObjectFactory();
            jeusRole = of.createJeusRelationshipRoleType();
        }

        ddRelationshipRole = jeusRole;
    }

    /**
     * this sets pair of this pair.
     */
    public void setPairRelationshipRole(RelationshipRolePair PairRelationshipRole) {
        this.pairRelationshipRole = PairRelationshipRole;
        // The target name is the other side's ejb-name, taken from its relationship-role-source.
        this.targetEJBName = pairRelationshipRole.getEJBName();
    }

    //--------------------- descriptor accessor---------------------------------------

    public boolean isMany() {
        return jarRelationshipRole.getMultiplicity().getValue().equalsIgnoreCase("Many");
    }

    public boolean isContainerDefinedCMRField() {
        // A missing cmr-field, or a name starting with "_cmrField", counts as container defined.
        // That prefix marks fields set up by the container rather than declared by the user.
        return jarRelationshipRole.getCmrField() == null ||
                jarRelationshipRole.getCmrField().getCmrFieldName().getValue().startsWith("_cmrField");
    }


    //--------------------- relation type --------------------------

    public void setRelationType(int type) {
        this.relationType = type;
    }

    public boolean isFkeyMapped() {
        // This is true when the jeus descriptor gives at least one column-map for this role.
        return ddRelationshipRole.getColumnMap().size() > 0;
    }

    /**
     * this method returns the ejb-name of the relationship role source.
     */
    public String getEJBName() {
        RelationshipRoleSourceType source = jarRelationshipRole.getRelationshipRoleSource();
        return source.getEjbName().getValue();
    }

    /**
     * this method returns the ejb-name of the pair's relationship role source.
     */
    public String getTargetEJBName() {
        return targetEJBName;
    }

    /**
     * for sorting by target ejb name.
     */
    public int compareTo(Object o) {
        RelationshipRolePair target = (RelationshipRolePair) o;
        // This throws NullPointerException if either side was never paired.
        return targetEJBName.compareTo(target.targetEJBName);
    }

    /**
     * this method returns cmr-field name. it can return null.
     */
    public String getCMRFieldName() {
        CmrFieldType cmrField = jarRelationshipRole.getCmrField();
        if (cmrField != null) {
            return jarRelationshipRole.getCmrField().getCmrFieldName().getValue();
        } else {
            return null;
        }
    }

    /**
     * this method sets cmr-field name.
     */
    public void setCMRFieldName(String s) throws JAXBException {
        // This replaces any existing cmr-field with a new one that has only a name, so a
        // previously set cmr-field-type is dropped.
        jeus.xml.binding.j2ee.ObjectFactory of = ObjectFactoryHelper.getJ2EEObjectFactory();
        CmrFieldType jarCmrField = of.createCmrFieldType();
        jeus.xml.binding.j2ee.String string = of.createString();
        string.setValue(s);
        jarCmrField.setCmrFieldName(string);
        jarRelationshipRole.setCmrField(jarCmrField);
    }

    //---------------------relation type definition-------------------------------------

    public boolean isManagedJoinRelation() {
        return (relationType == Many2many);
    }

    /**
     * it is the one2One or many2one case, where this side is the managed side.
     */
    public boolean isManagedRelationType() {
        // The one2One and many2one sides are those that hold the foreign key columns.
        return (relationType == one2One || relationType == many2one);
    }

    /**
     * it is the one2One, many2one or Many2many case, where this side is responsible for the relation.
     */
    public boolean isResponsibleRelation() {
        return (relationType == one2One || relationType == many2one || relationType == Many2many);
    }

    public static boolean isResponsibleRelation(int relationType) {
        return (relationType == one2One || relationType == many2one || relationType == Many2many);
    }

    public static boolean isManagedJoinRelation(int relationType) {
        return (relationType == Many2many);
    }

    public static boolean isManagedRelationType(int relationType) {
        return (relationType == one2One || relationType == many2one);
    }

    public boolean isDelegatedRelation() {
        // These are the inverse sides, whose relation state is kept by the other side.
        return (relationType == One2one || relationType == one2many || relationType == many2Many);
    }

    public boolean isMultipleRelationType() {
        // This is true for one2many, Many2many and many2Many, the sides that hold a collection.
        return relationType >= one2many;
    }

    public boolean isSingleRelation() {
        // This is true for One2one, one2One and many2one, the sides that hold a single reference.
        return relationType <= many2one;
    }

    public boolean isManyToManyRelation() {
        return relationType >= Many2many;
    }

    public boolean isManagedOneToOneType() {
        return relationType == one2One;
    }

    public boolean isSharedWithCMPFields() {
        // This requires setFieldRW to have been called first.
        return cmrFieldRW.isSharedWithCMPFields();
    }

    public boolean isNeedUpdate() {
        // This side needs updating if the user declared its cmr-field or if it owns the relation.
        return !this.isContainerDefinedCMRField() || this.isResponsibleRelation();
    }

    //to sort
    private String targetEJBName;

    /**
     * empty array instance.
     */
    public static final RelationshipRolePair[] dummyArray = new RelationshipRolePair[0];

    /**
     * this is a descriptor instance from ejb-jar.xml
     */
    EjbRelationshipRoleType jarRelationshipRole;

    /**
     * this is a descriptor instance from jeus xml
     */
    JeusRelationshipRoleType ddRelationshipRole;

    private RelationshipRolePair pairRelationshipRole;

    /**
     * this is the relation type of this side, one of the constants above.
     */
    private int relationType;

    ArrayList fkeyTypes = new ArrayList();

    //---------------------FK declarations-------------------------------------
    /**
     * other-side foriegn key column list.
     */
    private ArrayList fkeyColumns;

    /**
     * other-side pkey(linked foriegin) key column list.
     */
    private ArrayList linkFkeyColumns = null;

    /**
     * types of the linked foreign key columns.
     */
    private ArrayList linkFkeyTypes = null;

    /**
     * this is implementor class for cmrField.
     */
    private transient CMRFieldRW cmrFieldRW;

    /**
     * used for cmrfield this keymap.
     */
    private String[] fkeyColumnNames;

    /**
     * used for cmrfield this keymap.
     */
    private String[] linkFkeyColumnNames;

    /**
     * this is relation table name. it is necessary for n-to-m relation only.
     */
    private String relationTableName;

    public void setRelationTableName(String tableName) {
        this.relationTableName = tableName;
    }

    public void arrangeMyFkeyMap(List cmPkeyFields) throws JAXBException {
        linkFkeyColumns = new ArrayList();
        linkFkeyTypes = new ArrayList();

        // The column-maps are read from the paired side's jeus role and keyed by target primary
        // key column. When a key column has no map, its own column name is used as both the target
        // and the foreign key column.
        List columnMapList = pairRelationshipRole.ddRelationshipRole.getColumnMap();
        HashMap fkeyColumnMap = new HashMap();
        for (int j = 0; j < columnMapList.size(); j++) {
            ColumnMapType columnMapType = (ColumnMapType) columnMapList.get(j);
            fkeyColumnMap.put(columnMapType.getTargetPrimaryKeyColumn(), columnMapType);
        }

        for (int i = 0; i < cmPkeyFields.size(); i++) {
            CmFieldType pkeyFieldType = (CmFieldType) cmPkeyFields.get(i);
            ColumnMapType columnMapType = (ColumnMapType) fkeyColumnMap.get(pkeyFieldType.getColumnName());
            if (columnMapType == null) {
                ObjectFactory of = ObjectFactoryHelper.getJeusDDObjectFactory();
                columnMapType = of.createColumnMapType();
                columnMapType.setTargetPrimaryKeyColumn(pkeyFieldType.getColumnName());
                columnMapType.setForeignKeyColumn(pkeyFieldType.getColumnName());
            }

            // Types and columns are appended in the same order as cmPkeyFields, so index i in both
            // lists refers to the same key column.
            linkFkeyTypes.add(pkeyFieldType.getType());
            linkFkeyColumns.add(columnMapType);
        }

    }

    public String getRelationTableName() {
        return relationTableName;
    }

    /**
     * This returns the next free counter for generated names. For example, a base of 3 with two
     * unmapped key columns produces fkey3 and fkey4 and returns 5, so the caller can pass the
     * result to the next role to avoid duplicate names.
     */
    public int arrangeFkeyMap(List pkeyTypes, int fkeyColBaseNum) throws JAXBException {
        List columnMapList = ddRelationshipRole.getColumnMap();
        HashMap fkeyColumnMap = new HashMap();
        fkeyColumns = new ArrayList();

        for (int j = 0; j < columnMapList.size(); j++) {
            ColumnMapType columnMapType = (ColumnMapType) columnMapList.get(j);

            fkeyColumnMap.put(columnMapType.getTargetPrimaryKeyColumn(), columnMapType);
        }

        for (int i = 0; i < pkeyTypes.size(); i++) {
            CmFieldType pkeyFieldType = (CmFieldType) pkeyTypes.get(i);
            String columnName = pkeyFieldType.getColumnName();

            ColumnMapType columnMapType = (ColumnMapType) fkeyColumnMap.get(columnName);
            if (columnMapType == null) {
                ObjectFactory of = ObjectFactoryHelper.getJeusDDObjectFactory();
                columnMapType = of.createColumnMapType();
                columnMapType.setTargetPrimaryKeyColumn(pkeyFieldType.getColumnName());
                String fkey = "fkey" + fkeyColBaseNum;
                columnMapType.setForeignKeyColumn(fkey);
                fkeyColBaseNum++;
            }
            // fkeyTypes is never cleared, so calling this twice appends duplicate types. Index i
            // matches fkeyColumns only on the first call.
            fkeyTypes.add(pkeyFieldType.getType());
            fkeyColumns.add(columnMapType);
        }

        return fkeyColBaseNum;
    }

    public int getRelationType() {
        return this.relationType;
    }

    //check if the type of this cmr field is java.util.Set.
    public boolean isSet() {
        // This throws NullPointerException when the role has no cmr-field.
        CmrFieldTypeType fieldType = this.jarRelationshipRole.getCmrField().getCmrFieldType();
        if (fieldType == null)
            return false;

        boolean set = fieldType.getValue().equals("java.util.Set");
        return set;
    }

    /**
     * returns the foreign key column names.
     */
    public String[] getFkeyColNames() {
        // The names are cached on first call. A later arrangeFkeyMap call does not refresh them,
        // and calling this before arrangeFkeyMap throws NullPointerException.
        if (fkeyColumnNames == null) {
            String[] colNames = new String[fkeyColumns.size()];
            for (int i = 0; i < colNames.length; i++) {
                ColumnMapType columnMapType = (ColumnMapType) fkeyColumns.get(i);
                colNames[i] = columnMapType.getForeignKeyColumn();
            }
            fkeyColumnNames = colNames;
        }

        return fkeyColumnNames;
    }

    /**
     * set implementor for CMR-RW.
     */
    public void setFieldRW(CMRFieldRW frw) {
        this.cmrFieldRW = frw;
    }

    /**
     * get accessor for implementor of CMR-RW
     */
    public CMRFieldRW getFieldRW() {
        return cmrFieldRW;
    }

    /**
     * returns the foreign key column types.
     */
    public String[] getFkeyColTypeIDs() {
        return (String[]) fkeyTypes.toArray(new String[0]);
    }

    /**
     * returns the linked foreign key column names.
     */
    public String[] getMyfkeyColNames() {
        // The names are cached like getFkeyColNames, and this needs arrangeMyFkeyMap to have been
        // called first.
        if (linkFkeyColumnNames == null) {
            String[] colNames = new String[linkFkeyColumns.size()];
            for (int i = 0; i < linkFkeyColumns.size(); i++) {
                ColumnMapType columnMapType = (ColumnMapType) linkFkeyColumns.get(i);
                colNames[i] = columnMapType.getForeignKeyColumn();
            }
            linkFkeyColumnNames = colNames;
        }
        return linkFkeyColumnNames;
    }

    /**
     * returns the other side of the relation.
     */
    public RelationshipRolePair getPair() {
        return pairRelationshipRole;
    }

    /**
     * true if cascade-delete is set on this relationship role.
     */
    public boolean isCascadeDeletedByOtherBean() {
        // A non-null cascade-delete element on this role means this bean is deleted when the other
        // side is deleted.
        boolean cascade = this.jarRelationshipRole.getCascadeDelete() != null;
        return cascade;
    }

    /**
     * returns the linked foreign key column types.
     */
    public String[] getMyfkeyColTypeIDs() {
        // This throws NullPointerException before arrangeMyFkeyMap is called.
        return (String[]) linkFkeyTypes.toArray(new String[0]);
    }
}
