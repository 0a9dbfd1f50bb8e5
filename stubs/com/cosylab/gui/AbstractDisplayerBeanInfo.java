/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * The BeanInfo of the displayers (not part of the library's API). The bean is the class named
 * like the BeanInfo without "BeanInfo". Its properties are those found by plain introspection,
 * once a property editor is loaded for one of them; until then the Introspector finds them itself.
 */
public abstract class AbstractDisplayerBeanInfo extends SimpleBeanInfo {
	private BeanDescriptor beanDescriptor;
	private PropertyDescriptor[] propertyDescriptors;

	private Class<?> getBeanClass() throws IntrospectionException {
		String name = getClass().getName();
		try {
			return Class.forName(name.substring(0, name.length() - "BeanInfo".length()), false,
					getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IntrospectionException(e.toString());
		}
	}

	/**
	 * Describes the bean with the given customizer class.
	 */
	protected void setBeanDescriptor(Class<?> customizerClass) throws IntrospectionException {
		beanDescriptor = new BeanDescriptor(getBeanClass(), customizerClass);
	}

	/**
	 * Gives the named property the property editor class.
	 */
	protected void loadPropertyDescriptor(String name, Class<?> editorClass) throws IntrospectionException {
		Class<?> bean = getBeanClass();
		if (propertyDescriptors == null) {
			propertyDescriptors = Introspector.getBeanInfo(bean, Introspector.IGNORE_ALL_BEANINFO)
					.getPropertyDescriptors();
		}
		for (int i = 0; i < propertyDescriptors.length; i++) {
			if (propertyDescriptors[i].getName().equals(name)) {
				propertyDescriptors[i] = new PropertyDescriptor(name, bean);
				propertyDescriptors[i].setPropertyEditorClass(editorClass);
				return;
			}
		}
		throw new IntrospectionException("No property " + name + " in " + bean.getName());
	}

	@Override
	public BeanDescriptor getBeanDescriptor() {
		return beanDescriptor;
	}

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		return propertyDescriptors;
	}
}
