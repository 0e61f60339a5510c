/*
 * Search entry for a group; the constructor sets only the group ID and name, and superGroupID
 * stays -1 until assigned.
 */
package com.belmevan.beans;

public class SearchItemBean
{
	/*
	 * 分组ID
	 */
	public int groupID;
	public int superGroupID = -1;
	/*
	 * 分组名称
	 */
	public String groupName; 
	public String superNroupName;
	public String XMHaedPinYing;
	public String XM;
	public String XH;
	public SearchItemBean(int groupID, String groupName)
	{
		super();
		this.groupID = groupID;
		this.groupName = groupName;
	}
	
}
