package jeus.jndi.jns.server.repository;

import java.util.List;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import jeus.jndi.jns.common.Environment;

public class Leaf extends Node {

/**
	* A constructor which is used to set parent node and current node information
	* @param _parent the parent node
	* @param _name the name of current node
	* @param _value the value of current node
	* @param _env the environment of current node
	*/


public Leaf(Composite _parent, String _name, Object _value, Environment _env, Attributes _attrs) {
        super(_parent, _name, _value, _env, _attrs);
}

/**
	* Returns whether the node is a composite node.
	* @return true if the node is a composite node, otherwise false
*/

public boolean isComposite() {
        return false;
}

/**
	* Returns the node with the specified target
	* @param _target the name of target
	* @return the node with the specified target
*/

public Node find(String _target) {
	// A leaf has no children, so only the empty remaining name resolves, to itself.
	if(_target.equals(""))
		return this;
	return null;
}

public List search(List results, Attributes matchings, String[] attrIds, int level) throws Exception {
	boolean flag = AttrFilter.check(attrs, matchings);
	if(! flag)
		return results;
	
	if(attrIds == null) {
		// As in the filter search path, a null value yields a directory result.
		results.add(new SearchResult(name, value != null ? value.getClass().getName() : "javax.naming.directory.DirContext", value, attrs));

		return results;
	}

	Attributes returnAttrs = new BasicAttributes();

	for(int i = 0; attrs != null && i < attrIds.length; i++) {
		Attribute attr = attrs.get(attrIds[i]);
		if(attr != null) returnAttrs.put(attr);
	}
		results.add(new SearchResult(name, value != null ? value.getClass().getName() : "javax.naming.directory.DirContext", value, returnAttrs));

	return results;
}


public List search(List results, SearchFilter filter, SearchControls cons) throws Exception {
	// Zero means no limit; otherwise a full result list stops further matches.
	if(cons.getCountLimit() != 0 && cons.getCountLimit() <= results.size()) 
		return results;

	boolean flag = filter.check(attrs);

	if(! flag) {
		return results;
	}

	String[] attrIds = cons.getReturningAttributes();
	if(attrIds == null) {
		if(value != null) {
			results.add(new SearchResult(name, value.getClass().getName(), value, attrs));
		} else {
			results.add(new SearchResult(name, "javax.naming.directory.DirContext", value, attrs));
		}

		return results;
	}

	Attributes returnAttrs = new BasicAttributes();
	for(int i = 0; i < attrIds.length; i++) {
		Attribute attr = attrs.get(attrIds[i]);
		if(attr != null) returnAttrs.put(attr);
	}

	flag = cons.getReturningObjFlag();
	if(flag) {
		results.add(new SearchResult(name, value != null ? value.getClass().getName() : "javax.naming.directory.DirContext", value, returnAttrs));
	} else {
		// The class name is kept even when the object is left out of the result.
		results.add(new SearchResult(name, value != null ? value.getClass().getName() : "javax.naming.directory.DirContext", null, returnAttrs));
	}
	return results;
}

/**
	* Prints all the names of the leaf
	*/

public void print(String tab) {
        System.out.print(tab + "<" + name + ">\n");
        super.print(tab);
}

}
