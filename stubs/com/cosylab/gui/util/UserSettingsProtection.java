/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.util;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Records, per bean, the properties that the user's settings must not be overwritten in.
 */
public final class UserSettingsProtection {
	private static final Map<Object, Set<String>> PROTECTED = Collections.synchronizedMap(new WeakHashMap<Object, Set<String>>());

	private UserSettingsProtection() {
	}

	/**
	 * Marks the named properties of the bean as protected, or as unprotected.
	 */
	public static void setProtection(Object bean, String[] properties, boolean protect) {
		Set<String> names = PROTECTED.computeIfAbsent(bean, b -> new HashSet<String>());
		for (String p : properties) {
			if (protect) {
				names.add(p);
			} else {
				names.remove(p);
			}
		}
	}

	public static boolean isProtected(Object bean, String property) {
		Set<String> names = PROTECTED.get(bean);
		return names != null && names.contains(property);
	}

	/**
	 * Marks the property as unprotected and sets it to the value through the bean's setter.
	 */
	public static void setUnprotected(Object bean, String property, Object value) throws ReflectiveOperationException {
		setProtection(bean, new String[] { property }, false);
		String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		for (Method m : bean.getClass().getMethods()) {
			if (m.getName().equals(setter) && m.getParameterCount() == 1) {
				m.invoke(bean, value);
				return;
			}
		}
		throw new NoSuchMethodException(bean.getClass().getName() + "." + setter);
	}
}
