package jeus.workarea;

import java.util.HashMap;

/**
 * One begun work area: its name and its values by key. An item received by propagation is not
 * originated here and cannot be changed.
 */
class UserWorkAreaItem extends HashMap<String, UserWorkAreaValueItem> {
    private static final long serialVersionUID = 1L;

    private final String name;
    /**
     * true by default. Once set false, changes to this item are refused with
     * NotOriginatorException.
     */
    private boolean originated = true;

    UserWorkAreaItem(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    boolean isOriginated() {
        return originated;
    }

    void setOriginated(boolean originated) {
        this.originated = originated;
    }
}
