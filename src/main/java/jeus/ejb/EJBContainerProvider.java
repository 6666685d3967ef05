/*
 * Finds the EJB container through the lazy-holder idiom. The reflective lookup runs only when
 * getEJBContainer first touches the holder class, and the result is then reused.
 */
package jeus.ejb;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EJBContainerProvider
{
	private static class EJBContainerHolder
	{
		static EJBContainer ejbContainer;

		static
		{
			// A null loader skips the lookup, leaving the container null.
			ClassLoader loader = EJBContainerProvider.class.getClassLoader();
			if (loader != null)
			{
				// the container stays null when the engine is unavailable
				try
				{
					Class<?> ejbEngine = loader.loadClass("jeus.ejb.EJBEngine");
					Method method = ejbEngine.getMethod("getDefaultEngine", new Class[0]);
					ejbContainer = (EJBContainer) method.invoke(null, new Object[0]);
				}
				catch (ClassNotFoundException cnfe)
				{
				}
				catch (InvocationTargetException ite)
				{
				}
				catch (IllegalAccessException iae)
				{
				}
				catch (NoSuchMethodException nsme)
				{
					// Unlike the swallowed failures, a missing method surfaces to the first caller
					// as ExceptionInInitializerError.
					throw new IllegalStateException("Do not remove getDefaultEngine().", nsme);
				}
			}
		}
	}

	public static EJBContainer getEJBContainer()
	{
		return EJBContainerHolder.ejbContainer;
	}
}
