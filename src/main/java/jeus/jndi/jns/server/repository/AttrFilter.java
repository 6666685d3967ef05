/*
 * Decides whether a node's attributes satisfy a required attribute set: every required ID must be
 * present, and each value listed for it must be contained in the node's attribute of that ID.
 */
package jeus.jndi.jns.server.repository;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

public class AttrFilter {
	public static boolean check(Attributes attrs, Attributes matchings) throws NamingException {
		if(matchings == null) return true;
		if(attrs == null) return false;

		NamingEnumeration ne = matchings.getAll();

		while(ne.hasMore()) {
			Attribute forMatch = (Attribute)ne.next();
			Attribute target = attrs.get(forMatch.getID());

			if(target == null) {
				System.out.println("missing ID: " + forMatch.getID());
				return false;
			}
			
			// A required attribute with no values matches on presence alone; e.g. required
			// color={red} passes against color={red,blue} but fails against color={blue}.
			if(forMatch.size() > 0) {
				NamingEnumeration ne1 = forMatch.getAll();
				while(ne1.hasMore()) {
					Object attrVal = ne1.next();
					if(! target.contains(attrVal)) {
						System.out.println("missing val: " + attrVal);
						return false;
					}			
				}
			}
		}

		return true;
	}

}
