/*
 * Supplies the database name and three listener hooks to the DaoConfig base. Each getter returns a
 * new listener whose callback does nothing, so upgrades, table creation and opening run no extra
 * code.
 */
package com.belmevan.configs;

import com.allavex.config.DbConfigs;
import com.framework.xutils.DbManager;
import com.framework.xutils.db.table.TableEntity;

public class DBConfig extends DbConfigs.DaoConfig
{
    /**
     * The number is appended as its decimal digits, so changing it produces a different name.
     */
    public static final String DbName = "shangxiao_" + 20160718;

    @Override
    public DbManager.DbUpgradeListener getUpgrade()
    {
        return new DbManager.DbUpgradeListener()
        {
            @Override
            public void onUpgrade(DbManager db, int oldVersion, int newVersion)
            {
            }
        };
    }

    @Override
    public DbManager.TableCreateListener getTableCreate()
    {
        return new DbManager.TableCreateListener()
        {

            @Override
            public void onTableCreated(DbManager db, TableEntity<?> table)
            {
            }
        };
    }

    @Override
    public DbManager.DbOpenListener getDbOpen()
    {
        return new DbManager.DbOpenListener()
        {

            @Override
            public void onDbOpened(DbManager db)
            {
            }
        };
    }

}
