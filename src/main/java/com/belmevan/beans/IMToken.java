/*
 * Stores a chat token per user in the IMToken table. The same class also serves as the server
 * reply, whose data field holds the token and is saved in the token column. saveUpdate replaces
 * the user's stored row, and getUserIMToken reads it back.
 */
package com.belmevan.beans;

import com.framework.xutils.DbManager;
import com.framework.xutils.db.Selector;
import com.framework.xutils.db.annotation.Column;
import com.framework.xutils.db.annotation.Table;
import com.framework.xutils.db.sqlite.WhereBuilder;
import com.framework.xutils.ex.DbException;
import com.belmevan.Applica;

import java.util.List;

@Table(name = "IMToken")
public class IMToken {
    public boolean result;
    public String msg;
    public int code;
    @Column(name = "tokID", isId = true)
    public int id;
    @Column(name = "userID")
    public String userID;

    @Column(name = "token")
    public String data;

    public static void saveUpdate(IMToken imToken, String userID) {
        DbManager dbManager = Applica.getInstance().getDbManager();
        try {
            Selector s = dbManager.selector(IMToken.class);
            s.where("userID", "=", userID).or("userID", "=", "");
            s.findAll();
            // Deleting the user's rows before saving leaves the given token as that user's only
            // stored row.
            dbManager.delete(IMToken.class, WhereBuilder.b("userID", "=", userID));
            imToken.userID = userID;
            dbManager.saveOrUpdate(imToken);
        } catch (DbException e) {
            // A database error is only printed, so the token may end up unsaved without the caller
            // knowing.
            e.printStackTrace();
        }
    }

    public static IMToken getUserIMToken(String userID) {
        DbManager dbManager = Applica.getInstance().getDbManager();
        try {
            Selector s = dbManager.selector(IMToken.class);
            s.where("userID", "=", userID);
            List<IMToken> imtokens = s.findAll();
            if (imtokens != null && imtokens.size() > 0) {
                return imtokens.get(0);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Null means there is no row for the user or a database error occurred.
        return null;
    }
}
