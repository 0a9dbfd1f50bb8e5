/*
 * Stand-in for the outside control-system client library de.pellerio.tine (not available here):
 * only what this project uses.
 */
package de.pellerio.tine.types;

/**
 * Two floats, an integer, a string and a time stamp.
 */
public class USTRING {
	public float f1val;
	public float f2val;
	public int ival;
	public String str = "";
	public double tm;
}
