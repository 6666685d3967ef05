package jeus.util;

/**
 * What a pool of the server does with a command it can't take.
 */
public interface RejectedExecutionHandler extends java.util.concurrent.RejectedExecutionHandler {
}
