/*
 * Data for one home-page banner: its image, caption text and link target.
 */
package com.belmevan.beans;

import com.belmevan.sbase.BaseBean;

/**
 * 首页Banner实体类
 */

public class BannerBean extends BaseBean {
    public String bannerImageUrl;// Banner图片
    public String bannerTitle;// Banner介绍
    public String bannerUrl;// Banner跳转连接
}
