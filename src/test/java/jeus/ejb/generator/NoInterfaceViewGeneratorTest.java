package jeus.ejb.generator;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ejb.EJBException;
import javax.resource.spi.endpoint.MessageEndpoint;

import jeus.deploy.archivist.AbstractArchive;
import jeus.service.archive.ArchiveClassLoader;

import org.junit.jupiter.api.Test;

class NoInterfaceViewGeneratorTest {

	public static class BaseBean {
		public String greet(String name) {
			return "base " + name;
		}

		public String inherited() {
			return "base";
		}
	}

	public static class CounterBean extends BaseBean {
		@Override
		public String greet(String name) {
			return "bean " + name;
		}

		public long add(int a, long b, double c, String s) {
			return 0;
		}

		public void touch() {
		}

		protected String hidden() {
			return "hidden";
		}

		public static int util() {
			return 1;
		}
	}

	/** Records the calls the view hands to the proxy, as the container's invocation handler gets them. */
	private static final List<String> calls = new ArrayList<String>();

	private static Object handle(Object proxy, Method m, Object[] args) {
		calls.add(m.getName() + (args == null ? "[]" : Arrays.toString(args)));
		if (m.getReturnType() == long.class)
			return ((Integer) args[0]) + ((Long) args[1]) + (long) (double) (Double) args[2] + ((String) args[3]).length();
		return m.getReturnType() == String.class ? "proxied" : null;
	}

	private static ArchiveClassLoader loader() {
		return new ArchiveClassLoader(new AbstractArchive[0], NoInterfaceViewGeneratorTest.class.getClassLoader(), false);
	}

	private static <T> T view(Class<T> beanClass, Class<?> intf, Class<?> subClass) throws Exception {
		Object view = subClass.getConstructor().newInstance();
		Object proxy = Proxy.newProxyInstance(intf.getClassLoader(), new Class[] { intf },
				NoInterfaceViewGeneratorTest::handle);
		((GeneratedInterfaceProvider) view).setGeneratedIntfProxy((Proxy) proxy);
		return beanClass.cast(view);
	}

	@Test
	void noInterfaceViewLoadsAndDelegatesBusinessMethods() throws Exception {
		calls.clear();
		ArchiveClassLoader loader = loader();
		NoInterfaceViewGenerator generator = new NoInterfaceViewGenerator(null, loader, CounterBean.class);
		Class<?> intf = generator.generateLocalBusinessInterface();
		Class<?> subClass = generator.generateBeanSubClass();

		assertTrue(intf.isInterface());
		assertEquals(generator.getFullGeneratedInterfaceName(), intf.getName());
		assertSame(intf, loader.loadClass(generator.getFullGeneratedInterfaceName()));
		assertSame(CounterBean.class, subClass.getSuperclass());
		List<String> names = new ArrayList<String>();
		for (Method m : intf.getMethods())
			names.add(m.getName());
		names.sort(null);
		// public instance methods of the bean and its superclasses; no static or Object methods
		assertEquals(List.of("add", "greet", "inherited", "touch"), names);

		CounterBean bean = view(CounterBean.class, intf, subClass);
		assertEquals(1 + 2L + 3 + 3, bean.add(1, 2L, 3.5, "abc"));
		assertEquals("proxied", bean.greet("x"));
		assertEquals("proxied", bean.inherited());
		bean.touch();
		assertEquals(List.of("add[1, 2, 3.5, abc]", "greet[x]", "inherited[]", "touch[]"), calls);

		// a non-business method can't be called through the view
		EJBException ex = assertThrows(EJBException.class, bean::hidden);
		assertTrue(ex.getMessage().contains("no-interface view"));
		assertEquals(1, CounterBean.util());
		assertEquals(4, calls.size());
	}

	public static class SealedBean extends BaseBean {
		public final String sealed() {
			return "sealed";
		}
	}

	/** A public final method is no business method of the view, and the view is still made. */
	@Test
	void beanWithFinalMethodGetsItsView() throws Exception {
		calls.clear();
		NoInterfaceViewGenerator generator = new NoInterfaceViewGenerator(null, loader(), SealedBean.class);
		Class<?> intf = generator.generateLocalBusinessInterface();
		SealedBean bean = view(SealedBean.class, intf, generator.generateBeanSubClass());
		assertEquals("proxied", bean.greet("x"));
		assertEquals(List.of("greet[x]"), calls);
	}

	public static class EndpointBean {
		public void onMessage(String text) {
		}
	}

	@Test
	void messageEndpointViewDelegatesEndpointMethods() throws Exception {
		calls.clear();
		ArchiveClassLoader loader = loader();
		EJBCodeBuilder builder = new EJBCodeBuilder(null, loader, null);
		Class<?>[] classes = builder.generateMessageEndpointInterfaceAndSubClass(EndpointBean.class);
		assertTrue(MessageEndpoint.class.isAssignableFrom(classes[0]));
		assertTrue(MessageEndpoint.class.isAssignableFrom(classes[1]));
		assertFalse(Modifier.isAbstract(classes[1].getModifiers()));

		EndpointBean bean = view(EndpointBean.class, classes[0], classes[1]);
		bean.onMessage("hi");
		((MessageEndpoint) bean).beforeDelivery(EndpointBean.class.getMethod("onMessage", String.class));
		((MessageEndpoint) bean).release();
		assertEquals("onMessage[hi]", calls.get(0));
		assertTrue(calls.get(1).startsWith("beforeDelivery["));
		assertEquals("release[]", calls.get(2));

		// a second deployment finds the generated classes in the loader
		assertArrayEquals(classes, builder.generateMessageEndpointInterfaceAndSubClass(EndpointBean.class));
	}
}
