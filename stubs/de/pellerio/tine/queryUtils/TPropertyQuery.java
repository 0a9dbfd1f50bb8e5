/*
 * Stand-in for the outside control-system client library de.pellerio.tine (not available here):
 * only what this project uses.
 */
package de.pellerio.tine.queryUtils;

/**
 * What a server tells about one property. prpFormat, prpAccess and prpArrayType are the codes
 * read by TFormat, TAccess and TArrayType.
 */
public class TPropertyQuery {
	public String prpDescription;
	public String prpUnits;
	public String prpRedirection = "";
	public String prpTag = "";
	public float prpMinValue;
	public float prpMaxValue;
	public short prpFormat;
	public int prpSize;
	public int numRows;
	public int rowSize;
	public short prpAccess;
	public short prpArrayType;
}
