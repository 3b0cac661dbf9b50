package io.agora;

import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** An app's callback for the tests: it writes down each event as "name(arg, ...)", in order. */
final class Events implements InvocationHandler {
	static final String APP_ID = "test-app";

	/**
	 * A proxy records every callback method without implementing each one by hand.
	 */
	final IAgoraAPI.ICallBack callBack = (IAgoraAPI.ICallBack) Proxy.newProxyInstance(
			IAgoraAPI.ICallBack.class.getClassLoader(), new Class<?>[] { IAgoraAPI.ICallBack.class }, this);
	private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
	/**
	 * volatile because it is written on the callback thread and read on the test thread.
	 */
	volatile String thread;

	/** A second session, as an app would run it: its own loop on its own thread. */
	static NativeAgoraAPI session(Events events) {
		final NativeAgoraAPI api = new NativeAgoraAPI();
		api.callbackSet(events.callBack);
		// start() runs the session loop and blocks, so it gets its own thread.
		new Thread(api::start, "peer-loop").start();
		return api;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		// Object methods are answered directly and never recorded as events.
		if (method.getDeclaringClass() == Object.class) {
			return method.getName().equals("equals") ? proxy == args[0]
					: method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "Events";
		}
		StringBuilder event = new StringBuilder(method.getName()).append('(');
		for (int i = 0; args != null && i < args.length; i++) {
			Object a = args[i];
			// byte[] is decoded with the default charset, arrays print as "[1, 2]", and null
			// prints as "null".
			event.append(i > 0 ? ", " : "").append(a instanceof byte[] ? new String((byte[]) a)
					: a instanceof int[] ? Arrays.toString((int[]) a)
					: a instanceof Object[] ? Arrays.toString((Object[]) a) : String.valueOf(a));
		}
		thread = Thread.currentThread().getName();
		queue.add(event.append(')').toString());
		return null;
	}

	/** Waits for the event that starts with the given text, passing over the others. */
	String await(String start) throws InterruptedException {
		List<String> passed = new ArrayList<>();
		// Each poll waits up to 5 s, so the total wait can be longer. Skipped events are consumed
		// and listed on failure.
		for (String e; (e = queue.poll(5, TimeUnit.SECONDS)) != null; passed.add(e)) {
			if (e.startsWith(start)) {
				return e;
			}
		}
		fail("no " + start + " among " + passed);
		return null;
	}
}
