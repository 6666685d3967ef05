/*
 * Turns a name listing into a listing of bindings. Each step takes the next NameClassPair from the
 * wrapped NameEnumerationImpl and looks its name up in the given Context, so every element costs
 * one lookup, made only when that element is requested. Closing only sets a flag; after that
 * hasMore reports false and next throws NoSuchElementException.
 */
package jeus.jndi.jns.common;

import java.util.NoSuchElementException;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

public class BindingEnumeration implements NamingEnumeration {

    private Context ctx;

    private NameEnumerationImpl nameList;

    private boolean isClosed;
    
    public BindingEnumeration (Context ctx, NameEnumerationImpl nameList) {
    	this.ctx=ctx;
    	this.nameList=nameList;
    }

    //Returns true if this enumeration has more elements; false otherwise.
    public boolean hasMore() {
      if(isClosed)
        return false;
      else
        return nameList.hasMore();
    }

    public boolean hasMoreElements() {
      return hasMore();
    }

    public Object next() throws NamingException {
      if(!hasMore()){
        throw new NoSuchElementException();
      }

      NameClassPair ncp = (NameClassPair)nameList.next();
      Object object=ctx.lookup(ncp.getName());
      return new Binding(ncp.getName(), object);

    }

    public Object nextElement() {
      try{
        return next();
      }
      catch(NamingException ne){
    	  throw new NoSuchElementException("A javax.naming.NamingException occurred.");
      }
    }

    public void close() {
      isClosed = true;
    }

}
