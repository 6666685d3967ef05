package jeus.util.xmlrule;

import java.util.List;

/**
 * One line of a rule set: a command on a variable (the operation) with its operands.
 */
public class OpLine {
	/**
	 * This is the line's number in the rule set, kept as given.
	 */
	private final int lineNumber;
	private final String command;
	private final Operand operation;
	/**
	 * The list is kept as given, not copied, so later changes to it show here.
	 */
	private final List<Operand> operands;

	public OpLine(int lineNumber, String command, Operand operation, List<Operand> operands) {
		this.lineNumber = lineNumber;
		this.command = command;
		this.operation = operation;
		this.operands = operands;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public String getCommand() {
		return command;
	}

	/**
	 * The variable the command works on.
	 */
	public Operand getOperation() {
		return operation;
	}

	public List<Operand> getOperands() {
		return operands;
	}
}
