/*
 * A variable name introduced by a declaration, paired with the VariableInfo that describes it.
 * EJBQLSubQuery builds one of these for each outer variable it borrows and attaches the copied
 * info to it.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.VariableInfo;
import jeus.ejb.schema.ejbql.Visitor;

public class NewIdentificationVar extends EJBQLElement {

    public String newVarName;

    private VariableInfo variableInfo;

    public NewIdentificationVar(String image) {
        newVarName = image;
    }

    public void accept(Visitor visitor) throws EJBQLParseException {
        visitor.visitNewIdentificationVar(this);
    }

    public void setVariableInfo(VariableInfo varInfo) {
        this.variableInfo = varInfo;
    }

    public VariableInfo getVariableInfo() {
        return variableInfo;
    }
}
