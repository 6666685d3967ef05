package jeus.workarea;

/**
 * The mode of a work area property. A READ_ONLY property can be neither changed nor removed.
 */
public enum PropertyModeType {
    /**
     * A NORMAL property may be changed and removed.
     */
    NORMAL,
    READ_ONLY
}
