package jeus.xml.util;

import java.io.Serializable;

/**
 * Relative Position specifier of comment to XPath
 * 
 * @see XPathComment
 * @see CommentExtractor
 */

public class XPathPositionType implements Serializable {

	/**
	 * These ints are the switch labels used in XPathComment.locate; the three constants below are
	 * the only instances.
	 */
	public static final int NEXT_SIBLING_VALUE = 0;
	public static final int PREVIOUS_SIBLING_VALUE = 1;
	public static final int PARENT_VALUE = 2;
	
	public static final XPathPositionType NEXT_SIBLING = new XPathPositionType(NEXT_SIBLING_VALUE);
	public static final XPathPositionType PREVIOUS_SIBLING = new XPathPositionType(PREVIOUS_SIBLING_VALUE);
	public static final XPathPositionType PARENT =  new XPathPositionType(PARENT_VALUE);
	
    private final int value; //the relative position

    /**
     * Private so only the three constants exist, which keeps comparing by identity valid in this
     * code.
     */
    private XPathPositionType(int value)
    {
        this.value = value;
    }
    /**
     * Get the value of relative position (either {@link XPathPositionType#NEXT_SIBLING},
     * {@link XPathPositionType#PREVIOUS_SIBLING},
     * {@link XPathPositionType#PARENT}).
     *
     * @return the value of relative position
     * @see XPathComment#getPosition()
     */
    public int getValue()
    {
        return value;
    }

    /**
     * Prints the int value, for example "2" for PARENT.
     */
    public String toString() {
        return String.valueOf(value);
    }

}
