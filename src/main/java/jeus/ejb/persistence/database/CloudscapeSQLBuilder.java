/*
 * Adapts SQLBuilder output to Cloudscape syntax. It joins strings with ||, writes CAST around
 * input markers and writes booleans as 1 or 0. LENGTH and ABS become CHAR_LENGTH and ABSOLUTE
 * unless JeusProperties.CTS_ENABLED is set, and SUBSTRING becomes SUBSTR only when it is set. MOD
 * is emulated by capturing each operand in a buffer of its own.
 */
package jeus.ejb.persistence.database;

import jeus.util.JeusProperties;

class CloudscapeSQLBuilder
		extends SQLBuilder {
	private StringBuffer prevBuffer;
	private String firstParam;

	public Object clone() {
		CloudscapeSQLBuilder builder = (CloudscapeSQLBuilder) super.clone();
		if (prevBuffer != null) {
			builder.prevBuffer = new StringBuffer(prevBuffer.toString());
		}
		return builder;
	}

	public void beginConcatFunc() {
		isNeedSeperator = false;
		beginParenthesis();
	}

	public void afterConcatFuncParam() {
		generatedSQL.append("|| ");
	}

	public void beginFunc(String funcName) {
		isNeedSeperator = false;
		if (funcName.equals("LENGTH") && JeusProperties.CTS_ENABLED == false) {
			generatedSQL.append("CHAR_LENGTH");
		} else if (funcName.equals("ABS") && JeusProperties.CTS_ENABLED == false) {
			generatedSQL.append("ABSOLUTE");
		} else if ("SUBSTRING".equals(funcName) && JeusProperties.CTS_ENABLED) {
			generatedSQL.append("SUBSTR");
		} else {
			generatedSQL.append(funcName);
		}

		beginParenthesis();
	}

	public void addInputParam(boolean isInteger) {
		generatedSQL.append("CAST(? AS ").append(isInteger ? "INTEGER" : "DOUBLE PRECISION").append(")");
	}

	/* for mod function */
	public void beginModFunc() {
		// Callers must run beginModFunc, then the first operand, afterModFuncParam, the second
		// operand and finishModFunc, in that order. Meanwhile the outer SQL waits in prevBuffer.
		prevBuffer = generatedSQL;
		generatedSQL = new StringBuffer();
	}

	public void afterModFuncParam() {
		firstParam = generatedSQL.toString();
		generatedSQL = new StringBuffer();
	}

	public void finishModFunc() {
		String secondParam = generatedSQL.toString();
		generatedSQL = prevBuffer;
		// Each operand is written twice. For operands 7 and 3 this appends "(7 - (7 / 3) * 3) ",
		// which gives 1 under integer division.
		generatedSQL.append("(").append(firstParam).append(" - (").append(firstParam).append(" / ").append(secondParam)
				.append(") * ").append(secondParam).append(") ");
	}

	public void addBoolean(boolean value) {
		generatedSQL.append(value == true ? "1" : "0").append(" ");
	}
}
