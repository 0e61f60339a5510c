/*
 * Implements the provider over the caller's own list, editing it in place, and remembers the last
 * removed item and its index so undoLastRemoval can put it back. Moves and swaps discard the
 * remembered index, so an undo after them appends the item at the end.
 */
package com.belmevan.provider;

import java.util.Collections;
import java.util.List;

public class DataProvider<T extends AbstractDataProvider.Data> extends AbstractDataProvider {

    private List<T> mData;
    private T mLastRemovedData;
    private int mLastRemovedPosition = -1;

    public DataProvider(List<T> bean) {
        this.mData = bean;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public AbstractDataProvider.Data getItem(int index) {
        if (index < 0 || index >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }

        return mData.get(index);
    }

    @Override
    public int undoLastRemoval() {
        if (mLastRemovedData != null) {
            int insertedPosition;
            // Restores at the old index only while it is still inside the list. E.g. removing
            // index 4 of 5 leaves size 4, so 4 < 4 fails and the item goes to the end, which is
            // index 4 anyway.
            if (mLastRemovedPosition >= 0 && mLastRemovedPosition < mData.size()) {
                insertedPosition = mLastRemovedPosition;
            } else {
                insertedPosition = mData.size();
            }

            mData.add(insertedPosition, mLastRemovedData);

            // Clearing both fields makes a second undo return -1 instead of inserting the same
            // item twice.
            mLastRemovedData = null;
            mLastRemovedPosition = -1;

            return insertedPosition;
        } else {
            return -1;
        }
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        final T item = mData.remove(fromPosition);

        mData.add(toPosition, item);
        mLastRemovedPosition = -1;
    }

    @Override
    public void swapItem(int oldPosition, int newPosition) {
        if (oldPosition == newPosition) {
            return;
        }
        Collections.swap(mData, newPosition, oldPosition);
        mLastRemovedPosition = -1;
    }

    @Override
    public void removeItem(int position) {
        // Only one removal is remembered, so a second removeItem overwrites the first. An
        // out-of-range position throws from List.remove before anything is recorded.
        mLastRemovedData = mData.remove(position);
        mLastRemovedPosition = position;
    }

    public List<T> getmData() {
        return mData;
    }


}
