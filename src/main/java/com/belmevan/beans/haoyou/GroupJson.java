/*
 * Named group holding a list of ChidJson children.
 */
package com.belmevan.beans.haoyou;

import java.util.List;

public class GroupJson
{
	public String NAME;
	public List<ChidJson> DATA;
}
