/*
 * Computes timer expiration dates from a base date, plus the final expiration date.
 */
package jeus.ejb.timer;

import java.util.Date;

public interface ExpirationTimeCalculator {

	public Date getNextExpirationTimeAfter(Date base);

	public Date getNextExpirationTime(Date base);

	public Date getFinalExpirationTime();
}
