// Stand-in for JPush's JCommonService (cn.jpush.android, whose client SDK no registry serves): an empty service.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
