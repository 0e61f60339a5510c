// Makes a new Holder for each banner page.
package com.ui.banner.holder;

/**
 * Each call should return a new Holder, because one Holder instance fills exactly one page.
 */
public interface CBViewHolderCreator<T> {
    Holder<T> createHolder();
}
