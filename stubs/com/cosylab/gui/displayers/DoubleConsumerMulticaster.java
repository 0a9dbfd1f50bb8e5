/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.displayers;

import java.lang.reflect.Proxy;

/**
 * Wraps a {@link DoubleConsumer} in a consumer of another type.
 */
public final class DoubleConsumerMulticaster {
	private DoubleConsumerMulticaster() {
	}

	/**
	 * Returns a consumer of the given interface type whose value calls reach target as doubles: a
	 * Number is taken as it is, an array by its first element; a leading long argument is the
	 * timestamp (otherwise the current time). The DataConsumer methods go to target. Returns null
	 * for a type that is not a DataConsumer interface.
	 */
	public static DataConsumer createDataConsumer(Class type, DoubleConsumer target) {
		if (!type.isInterface() || !DataConsumer.class.isAssignableFrom(type)) {
			return null;
		}
		return (DataConsumer) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (proxy, method, args) -> {
			Class<?> declaring = method.getDeclaringClass();
			if (declaring == DataConsumer.class || declaring == Object.class) {
				return method.invoke(target, args);
			}
			Object value = args[args.length - 1];
			double d = value instanceof double[] ? DisplayerUtilities.extract(0, (double[]) value) : ((Number) value).doubleValue();
			long timestamp = args.length > 1 ? ((Number) args[0]).longValue() : System.currentTimeMillis();
			target.updateValue(timestamp, d);
			return null;
		});
	}
}
