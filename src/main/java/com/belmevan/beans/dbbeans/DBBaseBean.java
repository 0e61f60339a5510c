/*
 * Base for stored rows, giving each an integer id column that the database generates on insert.
 */
package com.belmevan.beans.dbbeans;

import com.framework.xutils.db.annotation.Column;

public class DBBaseBean
{
   @Column(name = "thisID",isId = true, autoGen = true)
   public int thisID;
}
