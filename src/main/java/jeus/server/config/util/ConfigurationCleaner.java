package jeus.server.config.util;

import jeus.xml.binding.jeusDD.DomainType;

/**
 * Prepares a domain configuration to be written: the elements left empty by edits are removed.
 */
public class ConfigurationCleaner {

    public static void clean(DomainType domainType) {
        if (domainType == null) {
            return;
        }
        // The empty query stands for the domain root.
        new EmptyElementCleaner().clean(domainType, "");
    }
}
