/*
 * Defines what a list provider must offer (indexed reads, a count, move, swap, removal and a
 * one-step undo) and a base item class Data. Each Data instance gets a numeric id from a counter
 * that all Data objects share, and holds a payload that starts out as the item itself.
 */
package com.belmevan.provider;

import java.text.SimpleDateFormat;

/** * 创建数据源的抽象方法 */
public abstract class AbstractDataProvider {
    public static final int swipeReaction = 524416;


    public abstract Data getItem(int index);

    public abstract int getCount();

    public abstract int undoLastRemoval();

    public abstract void moveItem(int forPosition, int toPosition);

    public abstract void removeItem(int position);

    public abstract void swapItem(int forPosition, int toPosition);


    public abstract static class Data<bean> {
        public final SimpleDateFormat dataFrom = new SimpleDateFormat("yyyyMMddHHmmssSSSS");//年月日 时分秒 毫秒
        protected bean data;
        protected long mId;
        protected int mViewType = 0;

        public static final String fromData = "yyyyMMddHHmmssSSSS";
        public static long ID_COUNT = 0l;//自增的 key

        public abstract long getId();

        public abstract int getViewType();

        /**
         * Returns the counter's current value and then increments it, so ids run 0, 1, 2 in
         * construction order across every subclass; the counter is a plain static field with no
         * locking.
         */
        private long nextId() {
            if (ID_COUNT > Long.MAX_VALUE)
                ID_COUNT = 0l;
            try {
                return ID_COUNT++;
            } catch (Exception e) {
                return ID_COUNT++;
            }
        }

        public Data() {
            this.mId = nextId();
            // Until setData is called, the payload is this Data object itself, cast to the type
            // parameter without a check.
            this.data = (bean) Data.this;
        }


        public void setData(bean data) {
            this.data = data;
        }

        public bean getData() {
            return data;
        }


    }


}
