/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.util;

import com.cosylab.gui.components.util.CosyTransferHandler;
import com.cosylab.gui.displayers.DisplayerParameters;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.swing.JComponent;

/**
 * Drag and drop of displayer parameters: a drag exports the displayer's parameters, a drop of
 * parameters (or of text) sets them on the displayer. The handler is also its own Transferable.
 */
public abstract class AbstractDisplayerParametersTransferHandler extends CosyTransferHandler implements Transferable {
	private static final long serialVersionUID = 1L;
	protected JComponent displayer;
	private final DataFlavor[] flavors;

	/**
	 * The last flag is taken as the callers give it (always true); this stand-in does not use it.
	 */
	public AbstractDisplayerParametersTransferHandler(JComponent displayer, boolean exportEnabled, boolean receiveEnabled,
			DataFlavor[] flavors, boolean flag) {
		super(displayer, exportEnabled, receiveEnabled);
		this.displayer = displayer;
		this.flavors = flavors;
	}

	/**
	 * Returns the parameters that describe the displayer now.
	 */
	protected abstract DisplayerParameters exportDisplayerParameters();

	@Override
	protected Transferable createTransferable(JComponent c) {
		return this;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return flavors.clone();
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return Arrays.asList(flavors).contains(flavor);
	}

	/**
	 * Answers the displayer parameter flavors with a one-element array of the exported parameters.
	 */
	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (flavor instanceof DisplayerParametersFlavor || flavor instanceof MultipleDisplayerParametersFlavor) {
			return new DisplayerParameters[] { exportDisplayerParameters() };
		}
		throw new UnsupportedFlavorException(flavor);
	}

	@Override
	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
		if (!isReceiveEnabled()) {
			return false;
		}
		for (DataFlavor f : transferFlavors) {
			if (isDataFlavorSupported(f)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the first of this handler's flavors that the transferable offers: parameters are set on
	 * the displayer, text goes to importString.
	 */
	@Override
	public boolean importData(JComponent comp, Transferable t) {
		if (!isReceiveEnabled()) {
			return false;
		}
		try {
			for (DataFlavor f : flavors) {
				if (!t.isDataFlavorSupported(f)) {
					continue;
				}
				if (f instanceof DisplayerParametersFlavor || f instanceof MultipleDisplayerParametersFlavor) {
					DisplayerParameters[] p = castParameters(t.getTransferData(f));
					if (p != null) {
						return importDisplayerParameters(p);
					}
				} else if (DataFlavor.stringFlavor.equals(f)) {
					return importString((String) t.getTransferData(f));
				}
			}
		} catch (UnsupportedFlavorException | IOException | PropertyVetoException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Imports a dropped text; this base takes none.
	 */
	protected boolean importString(String string) throws PropertyVetoException {
		return false;
	}

	/**
	 * Sets each parameters object on the displayer; true if one was set.
	 */
	protected boolean importDisplayerParameters(DisplayerParameters[] parameters) throws PropertyVetoException {
		boolean done = false;
		for (DisplayerParameters p : parameters) {
			done |= setParametersToDisplayer(displayer, p);
		}
		return done;
	}

	/**
	 * Returns the parameters given as an array, as single objects or as one array, or null.
	 */
	protected DisplayerParameters[] castParameters(Object... parameters) {
		if (parameters instanceof DisplayerParameters[]) {
			return (DisplayerParameters[]) parameters;
		}
		if (parameters.length == 1 && parameters[0] instanceof DisplayerParameters[]) {
			return (DisplayerParameters[]) parameters[0];
		}
		DisplayerParameters[] p = new DisplayerParameters[parameters.length];
		for (int i = 0; i < p.length; i++) {
			if (!(parameters[i] instanceof DisplayerParameters)) {
				return null;
			}
			p[i] = (DisplayerParameters) parameters[i];
		}
		return p;
	}

	/**
	 * Copies every readable property of the parameters to the displayer's setter of the same name
	 * and type, the connection parameters last; true if one was set.
	 */
	public boolean setParametersToDisplayer(Object disp, DisplayerParameters parameters) throws PropertyVetoException {
		PropertyDescriptor[] properties;
		try {
			properties = Introspector.getBeanInfo(parameters.getClass(), Object.class).getPropertyDescriptors();
		} catch (IntrospectionException e) {
			return false;
		}
		Arrays.sort(properties, (a, b) -> Boolean.compare(a.getName().equals("connectionParameters"), b.getName().equals("connectionParameters")));
		boolean done = false;
		for (PropertyDescriptor p : properties) {
			if (p.getReadMethod() == null) {
				continue;
			}
			String name = "set" + Character.toUpperCase(p.getName().charAt(0)) + p.getName().substring(1);
			try {
				Method setter = disp.getClass().getMethod(name, p.getPropertyType());
				setter.invoke(disp, p.getReadMethod().invoke(parameters));
				done = true;
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof PropertyVetoException) {
					throw (PropertyVetoException) e.getCause();
				}
				e.printStackTrace();
			} catch (ReflectiveOperationException e) {
				// the displayer has no such setter
			}
		}
		return done;
	}
}
