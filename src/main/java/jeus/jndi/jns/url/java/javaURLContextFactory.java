/*
 * Resolves "java" URL scheme lookups by building contexts through JeusEnvironmentCall and choosing
 * a path by the type of urlInfo. A null argument yields a bare context. A string or string array
 * is looked up in a temporary context that is closed afterwards. A Reference naming
 * JavaServerURLContext yields a context bound to the namespace stored in its second address.
 */
package jeus.jndi.jns.url.java;

import java.util.Hashtable;

import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import jeus.util.JeusEnvironmentCall;

/**
 * javaURLContextFactory は "java"URLスキーマに対するファクトリーである。
 * コンテキストの生成は JeusEnvironmentCall に委任する。
 *
 */
public class javaURLContextFactory implements ObjectFactory {

    /**
     * @see javax.naming.spi.ObjectFactory#getObjectInstance(Object, Name, Context, Hashtable)
     */
    public Object getObjectInstance(Object urlInfo, Name name,
	    Context nameCtx, Hashtable env) throws NamingException {
        // With no URL the caller gets the context itself, open, and is responsible for closing it.
        if (urlInfo == null) {
            return createURLContext(env);
        } else if (urlInfo instanceof String) {
            Context urlCtx = createURLContext(env);
            try {
                return urlCtx.lookup((String)urlInfo);
            } finally {
                // The finally block closes the temporary context whether the lookup returns or
                // throws; only the looked-up object escapes.
                urlCtx.close();
            }
        } else if (urlInfo instanceof String[]) {
            String[] urls = (String[])urlInfo;
            // This check ensures the loop below runs at least once, so ne is non-null when thrown;
            // an empty array would otherwise reach throw with a null exception.
            if (urls.length == 0) {
                throw new ConfigurationException("javaURLContextFactory: The URL array is empty.");
            }
            Context urlCtx = createURLContext(env);
            try {
                // 最初に成功したURLの結果を返し、全て失敗した場合は最後の例外を投げる
                NamingException ne = null;
                for (int i = 0; i < urls.length; i++) {
                    try {
                        return urlCtx.lookup(urls[i]);
                    } catch (NamingException e) {
                        ne = e;
                    }
                }
                // Every URL failed, so the exception from the last URL tried is the one reported.
                throw ne;
            } finally {
                urlCtx.close();
            }
        } else if (urlInfo instanceof Reference && ((Reference)urlInfo).
            getClassName().equals("jeus.jndi.jns.url.java.JavaServerURLContext")) {
            Reference ref = (Reference)urlInfo;

            RefAddr bindingEnvAddr = ref.get(0);
            // The first address's content must be a decimal integer string; otherwise parseInt
            // throws NumberFormatException and no context is created.
            Integer.parseInt((String)bindingEnvAddr.getContent());
            String nameInNamespace =
                (String)ref.get(1).getContent();
            return createURLContext(nameInNamespace, env);

        } else {
            // Any other argument type, including a Reference with a different class name, ends
            // here, unlike the empty-array case, which raises ConfigurationException.
            throw new IllegalArgumentException(
                "Argument must be a Java URL string or a URL string array.");
        }
    }
    
    /**
     * カレントサーバーのjavaURLContextを生成する。
     * カレントコンテキストでそれぞれのJNDIオブジェクトを探すことができる。
     * 
     * @param env
     *            JNDI環境変数を実装しているHashtable
     */
    protected Context createURLContext(Hashtable env) {
        return JeusEnvironmentCall.createJavaURLContext(env);
    }

    /**
     * 指定したNamespaceに対するjavaURLContextを作る。
     * 指定したnameInNamespaceをnamespaceにもっているJNDIオブジェクトを探すことができる。
     *
     * @param nameInNamespace nameInNamespace
     * @param env JNDI環境変数を実装しているHashtable
     */
    protected Context createURLContext(String nameInNamespace, Hashtable env) {
	return JeusEnvironmentCall.createJavaURLContext(nameInNamespace, env);
    }
}
