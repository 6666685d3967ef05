package jeus.ejb.schema.ejbql.element;

/**
 * This class wraps the following rules to simplify the jeus.ejb.schema.ejbql.ConditionalFactor
 * <pre>
 *     BetweenExpr
 *     | InExpr
 *     | LikeExpr
 *     | NullOrEmptyCompExpr
 *     | CollectionMemberExpr
 *     | ExistsExpr
 *     | UniqueExpr
 * </pre>
 */
public abstract class SimpleConditionalExpr extends ConditionalExpr {
}
