/*
 * Settings reply whose data lists TYPE and STATE string pairs.
 */
package com.belmevan.beans.dbbeans;

import java.util.List;

public class GetSetingJson
{
	public int code;
	public String msg;
	public boolean result;
	public List<SetingStatus> data;
	
	public static class SetingStatus
	{
		public String TYPE;
		public String STATE;
	}
}
