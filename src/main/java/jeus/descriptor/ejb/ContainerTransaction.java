package jeus.descriptor.ejb;

import java.io.Serializable;

/**
 * Holds one transaction-attribute entry as a string; the constants name the accepted values, which
 * TransactionInfo.getTransactionType maps to int codes.
 */
public class ContainerTransaction implements Serializable {

	public static final String NotSupported="NotSupported";
	public static final String Supports="Supports";
	public static final String Required="Required";
	public static final String RequiresNew="RequiresNew";
    public static final String Mandatory="Mandatory";
	public static final String Never="Never";

	private String description=null;

	/**
	 * Stored as given, with no check against the constants above; null until set.
	 */
	private String transAttribute=null;

	/**
	 * Set element description value.
	 *
	 * @param paramDescription
	 *            new element value.
	 */
	public void setDescription(String paramDescription) {
		this.description = paramDescription;
	}
	/**
	 * Set element transaction-attribute value.
	 *
	 * @param paramTransAttr
	 *            new element value.
	 */
	public void setTransAttribute(String paramTransAttr) {
		this.transAttribute = paramTransAttr;
	}
	
	/**
	 * Get element description value.
	 *
	 * @return description element value.
	 */
	public String getDescription() {
		return this.description;
	}
	
	/**
	 * Get element transaction-attribute value.
	 *
	 * @return transAttribute element value.
	 */
	public String getTransAttribute() {
		return this.transAttribute;
	}
}
