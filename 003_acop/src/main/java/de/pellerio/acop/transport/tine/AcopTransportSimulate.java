/*
 * Answers requests without any device: accessMethod 2 opens a link, 3 closes links, and any other
 * method fills the request's data array. Each link is a timer task that calls back
 * atc.callback(handle, 0); it is registered in a static map under a handle from a static counter.
 * Timer, counter and map are static and shared by all instances.
 */
package de.pellerio.acop.transport.tine;

import java.lang.reflect.Array;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import de.pellerio.acop.transport.AcopTransportPlug;
import de.pellerio.acop.transport.AcopTransportRequest;

/**
 * The plug for protocol "Simulate": whatever the address, a read fills the caller's double[] or
 * float[] with random values from 0 to 100, and a link calls back at its access rate (once for
 * READ and WRITE).
 */
public class AcopTransportSimulate extends AcopTransportPlug {
	private static final Random random = new Random();
	/**
	 * One daemon thread runs every link's callbacks and does not keep the JVM alive.
	 */
	private static final Timer timer = new Timer("Simulate", true);
	private static final AtomicInteger handles = new AtomicInteger();
	private static final Map<Integer, TimerTask> links = new ConcurrentHashMap<Integer, TimerTask>();

	public String getProtocolName() {
		return "Simulate";
	}

	public int handleRequest(final AcopTransportRequest atr) {
		switch (atr.accessMethod) {
		case 2:
			final int handle = handles.getAndIncrement();
			// A rate of zero or less becomes 1000 ms.
			final int rate = atr.accessRate > 0 ? atr.accessRate : 1000;
			TimerTask task = new TimerTask() {
				public void run() {
					atr.atc.callback(handle, 0);
				}
			};
			// Registered before scheduling so that a close can always find and cancel it.
			links.put(handle, task);
			if (atr.accessMode.isReadMode() || atr.accessMode.isWriteMode()) {
				timer.schedule(task, rate);
			} else {
				timer.schedule(task, rate, rate);
			}
			atr.setLinkHandle(handle);
			atr.setStatus(0, "success");
			return handle;
		case 3:
			for (Integer h : links.keySet()) {
				// A handle below zero closes every link; removal while iterating is allowed on a
				// ConcurrentHashMap.
				if (atr.getLinkHandle() < 0 || h == atr.getLinkHandle()) {
					links.remove(h).cancel();
				}
			}
			break;
		default:
			Object data = atr.getData();
			for (int i = 0; i < getObjectSize(data); i++) {
				if (data instanceof float[]) {
					((float[]) data)[i] = (float) (100 * random.nextDouble());
				} else {
					// float[] is filled above; any other array goes through Array.setDouble.
					Array.setDouble(data, i, 100 * random.nextDouble());
				}
			}
			atr.setDataSize(getObjectSize(data));
		}
		atr.setDataTimeStamp(new Date());
		atr.setStatus(0, "success");
		return 0;
	}
}
