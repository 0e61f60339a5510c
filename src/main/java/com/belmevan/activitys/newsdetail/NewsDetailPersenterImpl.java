/*
 * Concrete presenter for the news-detail screen, inheriting the empty onStart unchanged.
 */
package com.belmevan.activitys.newsdetail;

public class NewsDetailPersenterImpl extends NewsDetailContract.NewsDetailPresenter {
}
