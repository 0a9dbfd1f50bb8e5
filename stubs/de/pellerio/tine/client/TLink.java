/*
 * Stand-in for the outside control-system client library de.pellerio.tine (not available here):
 * only what this project uses.
 */
package de.pellerio.tine.client;

import de.pellerio.tine.dataUtils.TDataType;
import de.pellerio.tine.definitions.TErrorList;
import de.pellerio.tine.sim.Table;
import de.pellerio.tine.sim.Values;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A link to one property of a device: access 1 reads into dout, 2 writes din. The stand-in's
 * servers are the in-process table (de.pellerio.tine.sim.Table), so every transfer is immediate.
 * Nothing here throws: an unknown address gives status 53 (context or server) or 36 (property or
 * device), returned by execute and, negated, by attach.
 */
public class TLink {
	/**
	 * Delay before the first transfer of an attached link, so that attach has returned.
	 */
	private static final int FIRST_DELAY = 50;
	private static final AtomicInteger ids = new AtomicInteger();
	private static ScheduledThreadPoolExecutor scheduler;

	/**
	 * The attach mode of a link.
	 */
	public static final class Subscription {
		public final short mode;

		Subscription(short mode) {
			this.mode = mode;
		}
	}

	private final Table.Target target;
	private final TDataType dout;
	private final TDataType din;
	private final short access;
	private volatile int status = -1;
	private volatile long time;
	private int id = -1;
	private Subscription subscription;
	private ScheduledFuture<?> task;

	/**
	 * @param devName "/context/server/device", or "server/device" for a server in any context
	 */
	public TLink(String devName, String property, TDataType dout, TDataType din, short access) {
		this.target = Table.get().resolve(devName, property);
		this.dout = dout;
		this.din = din;
		this.access = access;
	}

	/**
	 * @param address the device name followed by "/property"
	 */
	public TLink(String address, TDataType dout, TDataType din, short access) {
		this(address.substring(0, address.lastIndexOf('/')),
				address.substring(address.lastIndexOf('/') + 1), dout, din, access);
	}

	public int execute() {
		return transfer();
	}

	/**
	 * The transfer runs at once, so the timeout and the flag change nothing here.
	 */
	public int execute(int timeout, boolean flag) {
		return transfer();
	}

	public int executeAndClose(int timeout) {
		int cc = transfer();
		close();
		return cc;
	}

	public int attach(short mode, TLinkCallback callback, int rate) {
		return attach(mode, () -> callback.callback(this), rate);
	}

	/**
	 * The callback gets the id returned here and the status of each transfer.
	 */
	public int attach(short mode, TCallback callback, int rate) {
		return attach(mode, () -> callback.callback(id, status), rate);
	}

	/**
	 * Mode 1 (in the low byte) transfers once; any other mode every rate milliseconds. Attaching
	 * again replaces the earlier attachment and keeps the id.
	 */
	private synchronized int attach(short mode, Runnable callback, int rate) {
		if (target.code != 0) {
			status = target.code;
			return -target.code;
		}
		if (task != null) {
			task.cancel(false);
		}
		if (id < 0) {
			id = ids.getAndIncrement();
		}
		subscription = new Subscription(mode);
		Runnable run = () -> {
			transfer();
			try {
				callback.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		};
		if ((mode & 0xff) == 1) {
			task = scheduler().schedule(run, FIRST_DELAY, TimeUnit.MILLISECONDS);
		} else {
			task = scheduler().scheduleWithFixedDelay(run, FIRST_DELAY, rate > 0 ? rate : 1000,
					TimeUnit.MILLISECONDS);
		}
		TLinkFactory.getInstance().add(this);
		return id;
	}

	/**
	 * Stops the link; calling it again does nothing.
	 */
	public synchronized void cancel() {
		if (task != null) {
			task.cancel(false);
			task = null;
		}
		TLinkFactory.getInstance().remove(this);
	}

	public void close() {
		cancel();
	}

	/**
	 * @return 0 after a good transfer, -1 before the first one, else the error code
	 */
	public int getLinkStatus() {
		return status;
	}

	/**
	 * @return when the last transfer ran, in milliseconds since the epoch; 0 before the first
	 */
	public long getLastTimeStamp() {
		return time;
	}

	public String getLastError() {
		return TErrorList.getErrorString(status);
	}

	public String getContext() {
		return target.context;
	}

	public String getDeviceServer() {
		return target.server;
	}

	public String getDeviceName() {
		return target.device;
	}

	public String getProperty() {
		return target.property;
	}

	/**
	 * @return the attach mode, or null before the first attach
	 */
	public Subscription getSubscription() {
		return subscription;
	}

	private int transfer() {
		// a history read sends the time range it asks for
		status = Values.transfer(target, (access & 1) != 0 ? dout : null,
				(access & 2) != 0 || target.isHistory() ? din : null);
		time = System.currentTimeMillis();
		return status;
	}

	/**
	 * Made on the first attach, so that queries and execute start no thread. The threads are not
	 * daemons, so a program lives on while links call back; they end once no link is left.
	 */
	private static synchronized ScheduledThreadPoolExecutor scheduler() {
		if (scheduler == null) {
			AtomicInteger n = new AtomicInteger();
			scheduler = new ScheduledThreadPoolExecutor(2, r -> {
				Thread thread = new Thread(r, "tine-link-" + n.incrementAndGet());
				thread.setDaemon(false);
				return thread;
			});
			scheduler.setRemoveOnCancelPolicy(true);
			scheduler.setKeepAliveTime(5, TimeUnit.SECONDS);
			scheduler.allowCoreThreadTimeOut(true);
		}
		return scheduler;
	}
}
