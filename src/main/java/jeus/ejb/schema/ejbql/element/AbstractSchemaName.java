package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.BeanSchema;
import jeus.ejb.schema.ejbql.Visitor;

/**
 * <code>AbstractSchemaName</code> doesn't have pointer to <code>BeanSchema</code>
 * instead having only schemaName String.This is because there is no necessity to know a BeanSchema 
 * Therefore, If you have to know a BeanSchema later, you must process to initialize the pointer of BeanSchema class.
 */
public class AbstractSchemaName extends EJBQLElement {

	public String schemaName;
	public BeanSchema beanSchema;

	public AbstractSchemaName(String pSchemaName) {
		schemaName = pSchemaName;
	}
	
	AbstractSchemaName(){}
	
	/**
	 * Dispatches to the visitor; beanSchema stays null unless a later pass sets it, since the
	 * constructor records only schemaName.
	 */
	public void accept(Visitor visitor) throws EJBQLParseException {
		visitor.visitAbstractSchemaName(this);
	}
}
