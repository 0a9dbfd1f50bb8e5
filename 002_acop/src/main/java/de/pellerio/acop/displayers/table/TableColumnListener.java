/*
 * Callback interface notified with a TableColumnEvent when a column's data changes.
 */
package de.pellerio.acop.displayers.table;

import java.util.EventListener;

public interface TableColumnListener extends EventListener {

	public void columnDataChanged(final TableColumnEvent event);
}
