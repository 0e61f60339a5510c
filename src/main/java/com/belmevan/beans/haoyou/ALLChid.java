/*
 * Child entry whose group ID and ISBJ are fixed at construction, while XM, XH and Name stay
 * mutable.
 */
package com.belmevan.beans.haoyou;

public class ALLChid
{
	public String XM;
	public String XH;

	/*
	 * 分组ID
	 */
	final public int groupID;
	
	/*
	 * 是不是一个班级
	 */
	final public int ISBJ;
	
	public String Name;
	public ALLChid(int groupID,int ISBJ)
	{
		this.groupID =groupID;
		this.ISBJ =ISBJ; 
	}
	
}
