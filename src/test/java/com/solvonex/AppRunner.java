package com.solvonex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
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

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("server.").build();
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		// The hosts file stands in for DNS and does not name this machine, which the MQTT client's
		// transport looks up before it connects: it gets the name it caches, the loopback address.
		Field local = sandbox.bootstrappedClass(org.fusesource.hawtdispatch.transport.TcpTransport.class).getDeclaredField("localhost");
		local.setAccessible(true);
		local.set(null, InetAddress.getLoopbackAddress());

		Server.reset();
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}
}
