/*
 * Makes DB2 SQL emit SUBSTR and INSTR for substring and locate.
 */
package jeus.ejb.persistence.database;

public class DB2SQLBuilder
		extends SQLBuilder {

	public void beginSubstringFunc() {
		beginFunc("SUBSTR"); // not SUBSTRING
	}

	public void beginLocateFunc() {
		beginFunc("INSTR"); // not LOCATE
	}
}
