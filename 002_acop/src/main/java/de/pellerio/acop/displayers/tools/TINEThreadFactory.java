package de.pellerio.acop.displayers.tools;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes named threads for the executors of the beans.
 */
public class TINEThreadFactory implements ThreadFactory {

	private final String name;
	private final boolean numbered;
	private final boolean daemon;
	/**
	 * Shared by every thread of this factory; the first number is 1.
	 */
	private final AtomicInteger count = new AtomicInteger();

	/**
	 * @param numbered whether each thread's name ends with its number ("name-1", "name-2", ...)
	 * @param daemon whether the threads are daemons, which do not keep the program alive
	 */
	public TINEThreadFactory(String name, boolean numbered, boolean daemon) {
		this.name = name;
		this.numbered = numbered;
		this.daemon = daemon;
	}

	public Thread newThread(Runnable r) {
		// incrementAndGet keeps the numbers distinct even when threads are made at the same time.
		// Unnumbered threads all share the same name.
		Thread t = new Thread(r, numbered ? name + "-" + count.incrementAndGet() : name);
		t.setDaemon(daemon);
		return t;
	}
}
