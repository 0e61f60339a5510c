/*
 * Top-level reply with a code, a message, a result flag and the groups list.
 */
package com.belmevan.beans.haoyou;

import java.util.List;

public class HaoyouJson
{
	public int code;
	public String msg;
	public boolean result;
	public List<GroupJson> data;
	
	
}
