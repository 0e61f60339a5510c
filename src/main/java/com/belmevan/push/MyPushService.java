package com.belmevan.push;

import cn.jpush.android.service.JCommonService;

/**
 * 自定义推送服务
 */

public class MyPushService extends JCommonService {
}
