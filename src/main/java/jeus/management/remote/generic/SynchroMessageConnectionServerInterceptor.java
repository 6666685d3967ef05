/*
 * Declares one no-argument callback, preStop, with no return value and no declared exceptions.
 */
package jeus.management.remote.generic;

public interface SynchroMessageConnectionServerInterceptor
{
	void preStop();
}
