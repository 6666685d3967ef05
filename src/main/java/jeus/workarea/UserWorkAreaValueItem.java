package jeus.workarea;

import java.io.Serializable;

/**
 * A value of the work area with its mode.
 */
class UserWorkAreaValueItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Value and mode are fixed once made, so changing either means making a new item.
     */
    private final Serializable value;
    private final PropertyModeType mode;

    UserWorkAreaValueItem(Serializable value, PropertyModeType mode) {
        this.value = value;
        this.mode = mode;
    }

    Serializable getValue() {
        return value;
    }

    PropertyModeType getMode() {
        return mode;
    }
}
