/*
 * Client-side registry stub whose five registry methods, bind, list, lookup, rebind and unbind,
 * forward each call through the inherited RemoteRef ref. A static block resolves a reflective
 * Method for each of the five and caches MethodInfo facts about it; if any step throws,
 * useNewInvoke turns false. When true, each method passes its arguments as an array to ref.invoke,
 * and when false it follows a stream path: newCall, write the arguments, invoke, read any result,
 * then done. Both paths pass the method's fixed index and long hash; only newCall also receives
 * the operations array.
 */
package jeus.rmi.impl.registry;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.MarshalException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;

import jeus.rmi.impl.server.MethodInfo;
import jeus.rmi.spec.RemoteCall;
import jeus.rmi.spec.registry.Registry;
import jeus.rmi.spec.server.Operation;
import jeus.rmi.spec.server.RemoteRef;
import jeus.rmi.spec.server.RemoteStub;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_RMI;

public final class RegistryImpl_Stub
	extends RemoteStub
	implements Registry, Remote {

	/**
	 * The array position is the index each method passes: bind 0, list 1, lookup 2, rebind 3,
	 * unbind 4. The literal indices in the methods below must follow this order.
	 */
	private static final Operation[] operations = {
		new Operation("void bind(java.lang.String, java.rmi.Remote)"),
		new Operation("java.lang.String list()[]"),
		new Operation("java.rmi.Remote lookup(java.lang.String)"),
		new Operation("void rebind(java.lang.String, java.rmi.Remote)"),
		new Operation("void unbind(java.lang.String)")
	};

	private static final long interfaceHash = 4905912898345647071L;
	static private final String[] _remoteInterfaces = {
		"jeus.rmi.spec.registry.Registry", "java.rmi.Remote"	
	};
	static private final String _implName = "jeus.rmi.impl.registry.RegistryImpl";
	
	/**
	 * Returns the static array itself, not a copy, so every stub hands out the same instance.
	 */
	public String[] getRemoteInterfaces(){
		return _remoteInterfaces;
	}
	
	public String getImpleName(){
		return _implName;
	}

	private static final long serialVersionUID = 2;

    /**
     * Selects, for every call, between ref.invoke with an argument array and the stream-based
     * RemoteCall path.
     */
    private static boolean useNewInvoke;
    /**
     * Each method gets four cached statics: its Method, whether its parameters are simple, its
     * return-type number and whether that number means void. All four go unchanged to ref on
     * either path.
     */
    private static java.lang.reflect.Method $method_bind_0;
    private static boolean bind_simple_params;
    private static byte bind_return_type_number;
    private static boolean bind_void_return;

    private static java.lang.reflect.Method $method_list_1;
    private static boolean list_simple_params;
    private static byte list_return_type_number;
    private static boolean list_void_return;

    private static java.lang.reflect.Method $method_lookup_2;
    private static boolean lookup_simple_params;
    private static byte lookup_return_type_number;
    private static boolean lookup_void_return;

    private static java.lang.reflect.Method $method_rebind_3;
    private static boolean rebind_simple_params;
    private static byte rebind_return_type_number;
    private static boolean rebind_void_return;

    private static java.lang.reflect.Method $method_unbind_4;
    private static boolean unbind_simple_params;
    private static byte unbind_return_type_number;
    private static boolean unbind_void_return;

    static {
    	try {
    	// Set first so that a throw at any later step switches it off. Fields assigned before the
    	// throw keep their values, and later ones stay null, false or 0, which the stream path
    	// then passes to newCall.
    	useNewInvoke = true;
    	$method_bind_0 = jeus.rmi.spec.registry.Registry.class.getMethod("bind", new java.lang.Class[] {
    	    java.lang.String.class,
    	    java.rmi.Remote.class
    	});
        bind_simple_params = MethodInfo.isSimpleParams($method_bind_0);
        bind_return_type_number = MethodInfo.getReturnTypeNumber($method_bind_0);
        // The void check takes the cached number, not the Method, so it reuses the result of
        // getReturnTypeNumber.
        bind_void_return = MethodInfo.isVoidReturn(bind_return_type_number);
    
    	$method_list_1 = jeus.rmi.spec.registry.Registry.class.getMethod("list", new java.lang.Class[] {});
        list_simple_params = MethodInfo.isSimpleParams($method_list_1);
        list_return_type_number = MethodInfo.getReturnTypeNumber($method_list_1);
        list_void_return = MethodInfo.isVoidReturn(list_return_type_number);
    
    	$method_lookup_2 = jeus.rmi.spec.registry.Registry.class.getMethod("lookup", new java.lang.Class[] {
    	    java.lang.String.class
    	});
        lookup_simple_params = MethodInfo.isSimpleParams($method_lookup_2);
        lookup_return_type_number = MethodInfo.getReturnTypeNumber($method_lookup_2);
        lookup_void_return = MethodInfo.isVoidReturn(lookup_return_type_number);
    
    	$method_rebind_3 = jeus.rmi.spec.registry.Registry.class.getMethod("rebind", new java.lang.Class[] {
    	    java.lang.String.class,
    	    java.rmi.Remote.class
    	});
        rebind_simple_params = MethodInfo.isSimpleParams($method_rebind_3);
        rebind_return_type_number = MethodInfo.getReturnTypeNumber($method_rebind_3);
        rebind_void_return = MethodInfo.isVoidReturn(rebind_return_type_number);
    
    	$method_unbind_4 = jeus.rmi.spec.registry.Registry.class.getMethod("unbind", new java.lang.Class[] {
    	    java.lang.String.class
    	});
        unbind_simple_params = MethodInfo.isSimpleParams($method_unbind_4);
        unbind_return_type_number = MethodInfo.getReturnTypeNumber($method_unbind_4);
        unbind_void_return = MethodInfo.isVoidReturn(unbind_return_type_number);
      
        } catch (Throwable t) {
        	// methods could not be resolved: fall back to stream-based calls
        	useNewInvoke = false;
        }
    }

    public RegistryImpl_Stub() {
	super();
    }

    /**
     * Every call below goes through ref, the field inherited from RemoteStub that this constructor
     * sets.
     */
    public RegistryImpl_Stub(RemoteRef ref) {
	super(ref);
    }

    public void bind(String name,
		     Remote obj)
	throws AccessException, AlreadyBoundException, RemoteException {
    	// RuntimeException, RemoteException (which covers AccessException) and
    	// AlreadyBoundException pass through unchanged. Any other exception, from either path, is
    	// wrapped in UnexpectedException.
    	try {
			if(useNewInvoke) {
		        // Index 0 and the same hash the stream path gives newCall; the return value is
		        // dropped because bind is void.
		        ref.invoke(this, $method_bind_0, new Object[] {name, obj}, 7583982177005850366L, bind_simple_params, bind_return_type_number, bind_void_return, 0);
	    	}
	    	else {
	        	// Arguments are written in declaration order, name then obj. A write failure
	        	// becomes MarshalException and skips invoke.
	        	RemoteCall call = ref.newCall(this, operations, 0,
					       7583982177005850366L, $method_bind_0, bind_simple_params, bind_return_type_number, bind_void_return);
				try {
				    ObjectOutput out = call.getOutputStream();
				    out.writeObject(name);
				    out.writeObject(obj);
				} catch (IOException e) {
				    throw new MarshalException(JeusMessageBundles.getMessage(JeusMessage_RMI._62), e);
				}
				ref.invoke(call);
				// Reached only when invoke returns without throwing.
				ref.done(call);
	    	}
		} catch (RuntimeException e) {
		    throw e;
		} catch (RemoteException e) {
		    throw e;
		} catch (AlreadyBoundException e) {
		    throw e;
		} catch (Exception e) {
		    throw new UnexpectedException(JeusMessageBundles.getMessage(JeusMessage_RMI._65), e);
		}
    }

    public String[] list()
	throws AccessException, RemoteException {
    	try {
			if(useNewInvoke) {
	        	// Index 1; null stands for the empty argument list. A null result passes the cast
	        	// as null, and any type other than String[] throws ClassCastException.
	        	Object result = ref.invoke(this, $method_list_1, null, 2571371476350237748L, list_simple_params, list_return_type_number, list_void_return, 1);
	        	return (String[] ) result;
	    	}
	    	else {
				// With no arguments to write, invoke follows newCall at once, and the reply is
				// then read from the call's input stream.
				RemoteCall call = ref.newCall(this, operations, 1,
						   2571371476350237748L, $method_list_1, list_simple_params, list_return_type_number, list_void_return);
				ref.invoke(call);
				try {
				    ObjectInput in = call.getInputStream();
				    Object result = in.readObject();
				    return (String[] ) result;
				} catch (IOException e) {
				    // IOException and ClassNotFoundException both become UnmarshalException with
				    // the same message.
				    throw new UnmarshalException(JeusMessageBundles.getMessage(JeusMessage_RMI._63), e);
				} catch (ClassNotFoundException e) {
				    throw new UnmarshalException(JeusMessageBundles.getMessage(JeusMessage_RMI._63), e);
				} finally {
				    // Runs after the read, whether it succeeds or fails.
				    ref.done(call);
				}
	    	}
		} catch (RuntimeException e) {
		    throw e;
		} catch (RemoteException e) {
		    throw e;
		} catch (Exception e) {
		    throw new UnexpectedException(JeusMessageBundles.getMessage(JeusMessage_RMI._65), e);
		}
    }

    public Remote lookup(String name)
	throws AccessException, NotBoundException, RemoteException {
    	// Like bind, but NotBoundException, not AlreadyBoundException, is the declared exception
    	// that passes through unwrapped.
    	try {
			if(useNewInvoke) {
	            // Index 2; the returned object is cast to Remote, and null stays null.
	            Object result = ref.invoke(this, $method_lookup_2, new Object[] {name}, -7538657168040752697L, lookup_simple_params, lookup_return_type_number, lookup_void_return, 2);
	            return (Remote ) result;
	    	}
	    	else  {
		        // Writes name, invokes, then reads one object back as the Remote. done runs in the
		        // finally, after the read.
		        RemoteCall call = ref.newCall(this, operations, 2,
						   -7538657168040752697L, $method_lookup_2, lookup_simple_params, lookup_return_type_number, lookup_void_return);
				try {
				    ObjectOutput out = call.getOutputStream();
				    out.writeObject(name);
				} catch (IOException e) {
				    throw new MarshalException(JeusMessageBundles.getMessage(JeusMessage_RMI._62), e);
				}
				ref.invoke(call);
				try {
				    ObjectInput in = call.getInputStream();
				    Object result = in.readObject();
				    return (Remote ) result;
				} catch (IOException e) {
				    throw new UnmarshalException(JeusMessageBundles.getMessage(JeusMessage_RMI._63), e);
				} catch (ClassNotFoundException e) {
				    throw new UnmarshalException(JeusMessageBundles.getMessage(JeusMessage_RMI._63), e);
				} finally {
				    ref.done(call);
				}
	    	}
		} catch (RuntimeException e) {
		    throw e;
		} catch (RemoteException e) {
		    throw e;
		} catch (NotBoundException e) {
		    throw e;
		} catch (Exception e) {
		    throw new UnexpectedException(JeusMessageBundles.getMessage(JeusMessage_RMI._65), e);
		}
    }

    public void rebind(String name,
		       Remote obj)
	throws AccessException, RemoteException {
    	// rebind declares no binding exception, so any checked exception other than
    	// RemoteException is wrapped in UnexpectedException.
    	try {
			if(useNewInvoke) {
			    // Index 3 with the same two-element argument array as bind; the void result is
			    // dropped.
			    ref.invoke(this, $method_rebind_3, new Object[] {name, obj}, -8381844669958460146L, rebind_simple_params, rebind_return_type_number, rebind_void_return, 3);
	    	}
	    	else {
	        	// Same write order as bind, name then obj, with MarshalException on a write
	        	// failure.
	        	RemoteCall call = ref.newCall(this, operations, 3,
					       -8381844669958460146L, $method_rebind_3, rebind_simple_params, rebind_return_type_number, rebind_void_return);
				try {
				    ObjectOutput out = call.getOutputStream();
				    out.writeObject(name);
				    out.writeObject(obj);
				} catch (IOException e) {
				    throw new MarshalException(JeusMessageBundles.getMessage(JeusMessage_RMI._62), e);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (RuntimeException e) {
		    throw e;
		} catch (RemoteException e) {
		    throw e;
		} catch (Exception e) {
		    throw new UnexpectedException(JeusMessageBundles.getMessage(JeusMessage_RMI._65), e);
		}
    }

    public void unbind(String name)
	throws AccessException, NotBoundException, RemoteException {
    	// As in lookup, NotBoundException passes through unwrapped.
    	try {
			if(useNewInvoke) {
		        // Index 4; the single argument is the name to remove.
		        ref.invoke(this, $method_unbind_4, new Object[] {name}, 7305022919901907578L, unbind_simple_params, unbind_return_type_number, unbind_void_return, 4);
	    	}
	    	else {
	        	RemoteCall call = ref.newCall(this, operations, 4,
					       7305022919901907578L, $method_unbind_4, unbind_simple_params, unbind_return_type_number, unbind_void_return);
				try {
				    ObjectOutput out = call.getOutputStream();
				    out.writeObject(name);		
				} catch (IOException e) {
				    throw new MarshalException(JeusMessageBundles.getMessage(JeusMessage_RMI._62), e);
				}
				ref.invoke(call);
				// Reached only after invoke returns normally.
				ref.done(call);
	    	}
		} catch (RuntimeException e) {
		    throw e;
		} catch (RemoteException e) {
		    throw e;
		} catch (NotBoundException e) {
		    throw e;
		} catch (Exception e) {
		    throw new UnexpectedException(JeusMessageBundles.getMessage(JeusMessage_RMI._65), e);
		}
    }
}
