/*
 * Stand-in for the outside control-system client library de.pellerio.tine (not available here):
 * only what this project uses.
 */
package de.pellerio.tine.dataUtils;

/**
 * Wraps the caller's own buffer: a link reads into it in place, or sends what it holds.
 */
public class TDataType {
	/**
	 * Number of elements the last read filled.
	 */
	public int dCompletionLength;
	Object data;

	public TDataType() {
	}

	public TDataType(Object data) {
		this.data = data;
	}

	/**
	 * Sets what a write link sends next.
	 */
	public void putData(Object data) {
		this.data = data;
	}

	/**
	 * Copies the held data into the given buffer.
	 */
	public void getData(Object buffer) {
		DataCopy.copy(data, buffer);
	}

	public int getCompletionLength() {
		return dCompletionLength;
	}
}
