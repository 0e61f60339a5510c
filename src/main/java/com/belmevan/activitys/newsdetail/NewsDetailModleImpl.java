/*
 * Concrete model for the news-detail screen, adding nothing to the abstract one.
 */
package com.belmevan.activitys.newsdetail;

public class NewsDetailModleImpl extends NewsDetailContract.NewsDetailModle {
}
