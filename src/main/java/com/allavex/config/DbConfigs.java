// The app's database config: getUpgrade/getTableCreate/getDbOpen are the listener hooks DbManager reads.
package com.allavex.config;

import com.framework.xutils.DbManager;

/**
 * Holds the DbManager config subclass used by the app.
 */
public class DbConfigs {
    public static class DaoConfig extends DbManager.DaoConfig {
        public DaoConfig() {
        }

        public DbManager.DbUpgradeListener getUpgrade() {
            return super.getDbUpgradeListener();
        }

        public DbManager.TableCreateListener getTableCreate() {
            return super.getTableCreateListener();
        }

        public DbManager.DbOpenListener getDbOpen() {
            return super.getDbOpenListener();
        }

        /**
         * Each listener override goes through getUpgrade, getTableCreate or getDbOpen, which
         * return the super value by default. A subclass therefore supplies its listeners by
         * overriding those three shorter methods.
         */
        @Override
        public DbManager.DbUpgradeListener getDbUpgradeListener() {
            return getUpgrade();
        }

        @Override
        public DbManager.TableCreateListener getTableCreateListener() {
            return getTableCreate();
        }

        @Override
        public DbManager.DbOpenListener getDbOpenListener() {
            return getDbOpen();
        }
    }
}
