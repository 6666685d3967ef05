package jeus.util.xmlrule;

/**
 * Carries out one command of the rule language.
 */
public interface OpExecutor {
	String getCommandName();

	/**
	 * A line this executor can't carry out is reported by throwing InvalidRuleException.
	 */
	void execute(RuleContext ctx, OpLine opLine) throws InvalidRuleException;
}
