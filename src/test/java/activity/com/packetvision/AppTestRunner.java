/*
 * A JUnit runner that extends RobolectricTestRunner and owns one StubServer per JVM. The
 * constructor starts the server and snapshots its handler map. afterTest waits for the app's HTTP
 * requests and image loads still under way to drain, then restores the snapshot, undoing endpoints
 * that tests replaced with on() or down(). The class loader config keeps the stubserver package
 * and this class outside the Robolectric sandbox, so the tests and the app share one static
 * server.
 */
package activity.com.packetvision;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/** Starts the stand-in server once per JVM and points the app's settings at it before any app class reads them. */
public class AppTestRunner extends RobolectricTestRunner {
	/**
	 * Public and static so tests reach server.state and the handlers; set once, by startServer.
	 */
	public static StubServer server;
	/**
	 * The server's handlers as first started, copied back after every test.
	 */
	private static Map<String, StubServer.Handler> handlers;

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		startServer();
	}

	/**
	 * synchronized and null-checked, so runners built for many test classes start only one server;
	 * it asks for port 0 and reads the port in use back with getPort.
	 */
	public static synchronized StubServer startServer() {
		if (server == null) {
			server = StubServer.start(0);
			// Copied into a new map, so later changes to server.handlers leave the snapshot as it
			// was.
			handlers = new HashMap<>(server.handlers);
			String root = "http://127.0.0.1:" + server.getPort();
			for (String key : new String[] { "packetvision.api", "packetvision.redpackage", "packetvision.alipay.card",
					"packetvision.alipay.image" }) {
				// All four settings point at the same root URL.
				System.setProperty(key, root);
			}
		}
		return server;
	}

	/** Makes the stand-in's endpoints fail (HTTP 500) until the test ends, as a server that is down. */
	public static void down(String... paths) {
		for (String path : paths) {
			// Every request to the path throws; the replacement lasts until afterTest puts the
			// snapshot back.
			server.on(path, r -> {
				throw new IllegalStateException("down");
			});
		}
	}

	/**
	 * Lets the app's requests still under way post their replies, so that the reset after the test drops them and the next test doesn't run them;
	 * and lets image loads under way finish, as a load whose completion the reset drops holds every later load of its image.
	 */
	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		try {
			// The test method's class loader is the sandbox's, so the classes loaded below are the
			// app's instrumented copies, not the runner's.
			ClassLoader loader = bootstrappedMethod.getDeclaringClass().getClassLoader();
			// pending is a public static AtomicInteger on KJHttp; a missing class or field ends in
			// IllegalStateException.
			AtomicInteger pending = (AtomicInteger) loader.loadClass("org.kymjs.kjframe.KJHttp").getField("pending").get(null);
			Object picasso = ReflectionHelpers.getStaticField(loader.loadClass("com.squareup.picasso.Picasso"), "singleton");
			// With no Picasso singleton yet there is nothing to wait for; otherwise the
			// dispatcher's hunterMap is read live on every pass of the loop.
			Map<?, ?> loads = picasso == null ? Collections.emptyMap() : ReflectionHelpers.getField(ReflectionHelpers.getField(picasso, "dispatcher"), "hunterMap");
			// Polls every 3 ms until both are idle or 15 s have passed; after the timeout it
			// carries on without failing.
			for (long end = System.currentTimeMillis() + 15000; (pending.get() > 0 || !loads.isEmpty()) && System.currentTimeMillis() < end;) {
				Thread.sleep(3);
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
		// Runs after the wait, so replies still arriving used the test's handlers; putAll restores
		// replaced paths but keeps any path a test newly added.
		server.handlers.putAll(handlers); // endpoints a test replaced
		super.afterTest(method, bootstrappedMethod);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// the server's state is shared with the tests, not copied into the sandbox
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").doNotAcquireClass(AppTestRunner.class).build();
	}
}
