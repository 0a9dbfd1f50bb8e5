/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.adapters;

import com.cosylab.gui.displayers.DataConsumer;
import com.cosylab.gui.displayers.DataState;
import com.cosylab.gui.displayers.DoubleConsumer;
import com.cosylab.gui.displayers.DoubleSeqConsumer;
import com.cosylab.util.CommonException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The common part of the converters (not part of the library's API): it keeps the consumers and
 * hands them every value, and the minimum and maximum characteristics, through {@link #convert}.
 */
public abstract class AbstractConverter implements Converter {
	private List<DataConsumer> consumers = new ArrayList<DataConsumer>();

	/**
	 * Converts one value.
	 */
	abstract double convert(double value);

	@Override
	public void addConsumer(DataConsumer consumer) {
		consumers.add(consumer);
	}

	@Override
	public void removeConsumer(DataConsumer consumer) {
		consumers.remove(consumer);
	}

	@Override
	public void updateValue(long timestamp, double value) throws CommonException {
		double v = convert(value);
		for (DataConsumer c : consumers.toArray(new DataConsumer[0])) {
			if (c instanceof DoubleConsumer) {
				((DoubleConsumer) c).updateValue(timestamp, v);
			} else if (c instanceof DoubleSeqConsumer) {
				((DoubleSeqConsumer) c).updateValue(timestamp, new double[] { v });
			}
		}
	}

	@Override
	public void updateValue(long timestamp, double[] value) throws CommonException {
		double[] v = new double[value.length];
		for (int i = 0; i < v.length; i++) {
			v[i] = convert(value[i]);
		}
		for (DataConsumer c : consumers.toArray(new DataConsumer[0])) {
			if (c instanceof DoubleSeqConsumer) {
				((DoubleSeqConsumer) c).updateValue(timestamp, v.clone());
			} else if (c instanceof DoubleConsumer && v.length > 0) {
				((DoubleConsumer) c).updateValue(timestamp, v[0]);
			}
		}
	}

	@Override
	public void updateDataState(DataState state) {
		for (DataConsumer c : consumers.toArray(new DataConsumer[0])) {
			c.updateDataState(state);
		}
	}

	@Override
	public void setCharacteristics(Map attributes) {
		Map<Object, Object> converted = new HashMap<Object, Object>(attributes);
		for (String key : new String[] { "minimum", "maximum" }) {
			if (converted.get(key) instanceof Number) {
				converted.put(key, convert(((Number) converted.get(key)).doubleValue()));
			}
		}
		for (DataConsumer c : consumers.toArray(new DataConsumer[0])) {
			c.setCharacteristics(converted);
		}
	}

	@Override
	public DataConsumer getDataConsumer(Class type) {
		return type.isInstance(this) ? this : null;
	}

	@Override
	public DataConsumer getDefaultDataConsumer() {
		return this;
	}

	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

	@Override
	public String[] getSupportedCharacteristics() {
		return new String[] { "minimum", "maximum" };
	}

	@Override
	public Class[] getSupportedConsumerTypes() {
		return new Class[] { DoubleConsumer.class, DoubleSeqConsumer.class };
	}

	/**
	 * The copy has the same parameters and no consumers.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		AbstractConverter copy = (AbstractConverter) super.clone();
		copy.consumers = new ArrayList<DataConsumer>();
		return copy;
	}
}
