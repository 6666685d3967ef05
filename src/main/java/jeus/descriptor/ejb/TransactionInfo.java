/*
 * Maps transaction attribute names to integer codes and pairs an EJBMethodInfo with one such code.
 * The static getTransactionType turns a name into a code, and the state array turns a code back
 * into its name.
 */
package jeus.descriptor.ejb;

import java.io.Serializable;

public class TransactionInfo implements Serializable {

    public static final String NotSupportedString = "NotSupported";
    public static final String SupportsString = "Supports";
    public static final String RequiredString = "Required";
    public static final String RequiresNewString = "RequiresNew";
    public static final String MandatoryString = "Mandatory";
    public static final String NeverString = "Never";

    public static final int NotSupported = 0;
    public static final int Required = 1;
    public static final int Supports = 2;
    public static final int RequiresNew = 3;
    public static final int Mandatory = 4;
    public static final int Never = 5;

    /**
     * Ordered by code rather than by the name constants above, so state[type] gives the name: for
     * example, state[Required] is state[1], which is "Required".
     */
    public static final String[] state = { NotSupportedString, RequiredString, SupportsString, RequiresNewString, MandatoryString, NeverString };

    /**
     * Matching ignores case, so "requiresnew" returns 3. Null returns -1, and any other unmatched
     * name throws RuntimeException.
     */
    public static int getTransactionType(String transAttr) {
        if(transAttr != null) {
            if(transAttr.equalsIgnoreCase(NotSupportedString)) return NotSupported;
            if(transAttr.equalsIgnoreCase(SupportsString)) return Supports;
            if(transAttr.equalsIgnoreCase(RequiredString)) return Required;
            if(transAttr.equalsIgnoreCase(RequiresNewString)) return RequiresNew;
            if(transAttr.equalsIgnoreCase(MandatoryString)) return Mandatory;
            if(transAttr.equalsIgnoreCase(NeverString)) return Never;
            throw new RuntimeException("Unknown type : " + transAttr);
        }
        return -1;
    }

    private EJBMethodInfo info;
    /**
     * The no-arg constructor leaves this at 0, which equals NotSupported.
     */
    private int type;

    public TransactionInfo() { }

    public TransactionInfo(EJBMethodInfo info, int type){
        this.info = info;
        this.type = type;
    }

    public EJBMethodInfo getInfo(){
        return info;
    }

    public void setInfo(EJBMethodInfo info) {
        this.info = info;
    }

    public int getType(){
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
