/*
 * Builds one container-managed relation from an ejb-relation in the ejb-jar descriptor and its
 * optional ejb-relation-map from the jeus descriptor. The constructor matches the two ejb-jar
 * roles to jeus roles by role name and wraps each match in a RelationshipRolePair.
 * initRelationshipRoles then gives each side its relation type and links the sides. Last, a join
 * table name is copied to both sides of a many-to-many relation and rejected for any other kind.
 */
package jeus.xml.binding.ejbHelper;

import java.util.List;

import javax.xml.bind.JAXBException;

import jeus.util.JeusRuntimeException;
import jeus.xml.binding.j2ee.EjbRelationType;
import jeus.xml.binding.j2ee.EjbRelationshipRoleType;
import jeus.xml.binding.jeusDD.EjbRelationMapType;
import jeus.xml.binding.jeusDD.JeusRelationshipRoleType;

/**
 * this is ejb-Relation pair factory and container class
 */
public class RelationPair {
    /**
     * this sets the relation types of both roles (1-1, 1-n, n-1 or m-n)
     * and links the two roles to each other.
     * it is only called by the constructor of RelationPair.
     */
    private void initRelationshipRoles(RelationshipRolePair desc1, RelationshipRolePair desc2) {
        // Multiplicity picks the case; the side given one2One, many2one or Many2many is the one
        // RelationshipRolePair treats as responsible, and its partner gets the matching delegated
        // constant.
        if (!desc1.isMany() && !desc2.isMany()) { //1-1
            // A side whose cmr-field is absent or starts with _cmrField counts as container
            // defined, so the side with a real cmr-field takes one2One; e.g. role A with field
            // customer and role B without cmr-field gives A one2One, B One2one.
            if (!desc1.isContainerDefinedCMRField() && desc2.isContainerDefinedCMRField()) {
                desc1.setRelationType(RelationshipRolePair.one2One);
                desc2.setRelationType(RelationshipRolePair.One2one);
            } else if (desc1.isContainerDefinedCMRField() && !desc2.isContainerDefinedCMRField()) {
                desc1.setRelationType(RelationshipRolePair.One2one);
                desc2.setRelationType(RelationshipRolePair.one2One);
            } else {
                // When both or neither side is container defined, a non-empty column-map on the
                // first side's jeus role makes it one2One, otherwise the second side gets it.
                if (desc1.isFkeyMapped()) {
                    desc1.setRelationType(RelationshipRolePair.one2One);
                    desc2.setRelationType(RelationshipRolePair.One2one);
                } else {
                    desc1.setRelationType(RelationshipRolePair.One2one);
                    desc2.setRelationType(RelationshipRolePair.one2One);
                }
            }
        } else if (!desc1.isMany() && desc2.isMany()) { //1-n
            // The many side takes many2one, so in 1-n and n-1 the many side is the responsible
            // one.
            desc1.setRelationType(RelationshipRolePair.one2many);
            desc2.setRelationType(RelationshipRolePair.many2one);
        } else if (desc1.isMany() && !desc2.isMany()) { //n-1
            desc1.setRelationType(RelationshipRolePair.many2one);
            desc2.setRelationType(RelationshipRolePair.one2many);
        } else //managed m-n
        {
            desc1.setRelationType(RelationshipRolePair.Many2many);
            desc2.setRelationType(RelationshipRolePair.many2Many);
        }

        // Linking both ways also stores each side's target ejb-name, which compareTo and toString
        // read.
        desc1.setPairRelationshipRole(desc2);
        desc2.setPairRelationshipRole(desc1);
    }

    public static RelationPair createRelationPair(EjbRelationType relationType,
                                                  EjbRelationMapType jeusRelation) throws JAXBException {
        return new RelationPair(relationType, jeusRelation);
    }

    /**
     * this constructor pairs the two ejb-relationship-roles with the matching jeus relationship roles.
     * the table-name of ejb-relation-map is only allowed for many-to-many relations.
     */
    public RelationPair(EjbRelationType relationType, EjbRelationMapType jeusRelation) throws JAXBException {
        // The ejb-relation needs at least two roles, since index 1 is read in every branch below.
        List ejbRelationshipRoles = relationType.getEjbRelationshipRole();
        EjbRelationshipRoleType ejbRelationshipRoleType = (EjbRelationshipRoleType) ejbRelationshipRoles.get(0);


        if (jeusRelation != null) {
            List jeusRelationshipRoles = jeusRelation.getJeusRelationshipRole();
            JeusRelationshipRoleType jeusRole = (JeusRelationshipRoleType) jeusRelationshipRoles.get(0);

            // A single jeus role goes to the ejb-jar role whose name it matches, else to the
            // second role; the other side gets null, so RelationshipRolePair makes an empty jeus
            // role for it.
            if (jeusRelationshipRoles.size() == 1) {
                if (ejbRelationshipRoleType.getEjbRelationshipRoleName().getValue().equals(jeusRole.getRelationshipRoleName())) {
                    relationshipRole1 = new RelationshipRolePair(ejbRelationshipRoleType, jeusRole);
                    relationshipRole2 = new RelationshipRolePair((EjbRelationshipRoleType) ejbRelationshipRoles.get(1), null);
                } else {
                    relationshipRole1 = new RelationshipRolePair(ejbRelationshipRoleType, (JeusRelationshipRoleType) null);
                    relationshipRole2 = new RelationshipRolePair((EjbRelationshipRoleType) ejbRelationshipRoles.get(1), jeusRole);
                }
            } else if (jeusRelationshipRoles.size() == 2) {
                // Only the first jeus role is matched by name; the second goes to whichever
                // ejb-jar role the first did not take.
                if (ejbRelationshipRoleType.getEjbRelationshipRoleName().getValue().equals(jeusRole.getRelationshipRoleName())) {
                    relationshipRole1 = new RelationshipRolePair(ejbRelationshipRoleType, jeusRole);
                    relationshipRole2 =
                            new RelationshipRolePair((EjbRelationshipRoleType) ejbRelationshipRoles.get(1),
                                    (JeusRelationshipRoleType) jeusRelationshipRoles.get(1));
                } else {
                    relationshipRole1 =
                            new RelationshipRolePair(ejbRelationshipRoleType, (JeusRelationshipRoleType) jeusRelationshipRoles.get(1));
                    relationshipRole2 = new RelationshipRolePair((EjbRelationshipRoleType) ejbRelationshipRoles.get(1), jeusRole);
                }
            }
        } else {
            relationshipRole1 = new RelationshipRolePair(ejbRelationshipRoleType, null);
            relationshipRole2 = new RelationshipRolePair((EjbRelationshipRoleType) ejbRelationshipRoles.get(1), null);
        }

        // Must come before the table-name check, since isManyToManyRelation reads the type set
        // here and an unset type equals One2one.
        initRelationshipRoles(this.relationshipRole1, this.relationshipRole2);

        if (jeusRelation != null) {
            String joinTableName = jeusRelation.getTableName();

            // Only the m-n case gives both sides types of Many2many or above; both share the table
            // name, even null, and any other case with a table-name throws the unchecked
            // JeusRuntimeException.
            if (relationshipRole1.isManyToManyRelation() && relationshipRole2.isManyToManyRelation()) {
                relationshipRole1.setRelationTableName(joinTableName);
                relationshipRole2.setRelationTableName(joinTableName);
            } else {
                if (joinTableName != null)
                    throw new JeusRuntimeException(
                            "The table-name of ejb-relation-map is only set " +
                                    "for many-to-many relations");
            }
        }
    }

    public RelationshipRolePair getRelationshipRole1() {
        return relationshipRole1;
    }

    public RelationshipRolePair getRelationshipRole2() {
        return relationshipRole2;
    }

    /**
     * The sides built from the first and second ejb-relationship-role, assigned only in the
     * constructor.
     */
    private RelationshipRolePair relationshipRole1;
    private RelationshipRolePair relationshipRole2;
}
