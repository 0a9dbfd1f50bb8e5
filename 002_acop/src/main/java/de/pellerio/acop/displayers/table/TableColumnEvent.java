/*
 * Event object that tells a listener an AcopTableColumn's data changed, optionally naming the
 * affected row; the row index stays -1 when the one-argument constructor is used.
 */
package de.pellerio.acop.displayers.table;

import java.util.EventObject;

@SuppressWarnings("PMD.SerialVersionUIDSet")
public class TableColumnEvent extends EventObject {
	private static final long serialVersionUID = -2287102515781647264L;
	private int rowIndex = -1;

	public TableColumnEvent(final AcopTableColumn source) {
		super(source);
	}

	public TableColumnEvent(final AcopTableColumn source, final int rowIndex) {
		super(source);
		this.rowIndex = rowIndex;
	}

	public int getRowIndex() {
		return this.rowIndex;
	}

	public AcopTableColumn getColumn() {
		return (AcopTableColumn) this.getSource();
	}
};
