/*
 * Parsed child node with a name, XM, XH, an ISBJ that stays -1 until set, and nested items.
 */
package com.belmevan.beans.haoyou;

import java.util.List;

public class ChidJson
{
	public String NAME;
	public String XM;
	public String XH;
	public int ISBJ = -1;
	public List<ChidItemJson> DATA;
	public static class ChidItemJson
	{
		public String XM;
		public String XH;
	}
	
	
}
