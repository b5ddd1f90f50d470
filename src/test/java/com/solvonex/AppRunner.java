package com.solvonex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import server.Server;

/**
 * Runs the app under Robolectric against the replacement server: starts the server once, shares its
 * classes with the tests (package server is not loaded into the sandbox), and gives every test the
 * server's seed state. The tab host of the app runs as Android's own code ({@link Tabs}).
 */
public class AppRunner extends RobolectricTestRunner {
	public AppRunner(Class<?> c) throws InitializationError {
		super(c);
		Server.start();
	}

	// The Apache HTTP client is loaded whole from the class path: the sandbox would take the few
	// org.apache.http classes android-all still holds (SSLSocketFactory among them) from there and
	// mix them with httpclient 4.5, which breaks https through DefaultHttpClient.
	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("server.")
				.doNotAcquirePackage("org.apache.http.").addInstrumentedClass("com.facebook.imagepipeline.memory.NativeMemoryChunk").build();
	}

	/** JApplication's static session state, which a new process starts without. */
	private static final String[] SESSION = { "userDataInfo", "Z_KEY", "Z_TICKET", "UID", "MOBILE", "loginType", "aMapLocation",
			"pushLoginEntity", "imLoginEntity" };

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		// The hosts file stands in for DNS and does not name this machine, which the MQTT client's
		// transport looks up before it connects: it gets the name it caches, the loopback address.
		Field local = sandbox.bootstrappedClass(org.fusesource.hawtdispatch.transport.TcpTransport.class).getDeclaredField("localhost");
		local.setAccessible(true);
		local.set(null, InetAddress.getLoopbackAddress());

		// Replies to the previous test's requests may still be on their way to its main looper: let
		// them arrive, then drop them with the looper's queue, as a new process starts without them.
		Server.awaitQuiet(300, 5000);
		sandbox.getRobolectricClassLoader().loadClass("org.robolectric.shadows.ShadowPausedLooper").getMethod("resetLoopers").invoke(null);
		Server.reset();
		super.beforeTest(sandbox, method, bootstrappedMethod);
		// Robolectric's native graphics look up the java.nio buffer classes once, on their first
		// call that takes a buffer. Made first on one of the app's threads (an image decoder's), the
		// look-up can fail under load and abort the JVM ("JniConstants: Class not found"). Tests with
		// native graphics make that call here, on the test's own thread.
		GraphicsMode graphics = method.getDeclaringClass().getAnnotation(GraphicsMode.class);
		if (graphics != null && graphics.value() == GraphicsMode.Mode.NATIVE) {
			Class<?> bitmap = sandbox.bootstrappedClass(android.graphics.Bitmap.class);
			Class<?> config = sandbox.bootstrappedClass(android.graphics.Bitmap.Config.class);
			Object b = bitmap.getMethod("createBitmap", int.class, int.class, config).invoke(null, 1, 1, config.getField("ARGB_8888").get(null));
			bitmap.getMethod("copyPixelsToBuffer", java.nio.Buffer.class).invoke(b, java.nio.ByteBuffer.allocate(4));
		}
		// Robolectric keeps the app's classes between tests: each test starts as a new process does
		// (its preferences are new, so the application found no saved user).
		Class<?> app = sandbox.getRobolectricClassLoader().loadClass("com.solvonex.m.app.JApplication");
		for (String f : SESSION) {
			app.getField(f).set(null, null);
		}
		for (String f : new String[] { "eventStatList", "messageQueen", "msgLogMap" }) {
			Object o = app.getField(f).get(null);
			o.getClass().getMethod("clear").invoke(o);
		}
	}
}
