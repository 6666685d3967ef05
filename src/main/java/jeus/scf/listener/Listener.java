package jeus.scf.listener;

/**
 * A receiver of the events of a group.
 */
public interface Listener {
}
