/*
 * Acts as the application object and, in the main process only, owns the logged-in user and an
 * app-wide EventBus. Startup initialises push and crash reporting, then, 50 ms later, `initUser`
 * replays the user cached in SharedPreferences through `loginSesult` into `setUser`. `setUser` is
 * the single write path: it persists the user, updates the field, re-registers or clears the push
 * alias and tags, and posts the change on `mBus`. The getters read that cached user and return ""
 * in place of null. The database config and network-status receiver are created through base-class
 * hooks that use the same user.
 */
package com.belmevan;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.allavex.BaseActivity;
import com.allavex.BaseApplication;
import com.allavex.config.AppConfig;
import com.beans.UserBean;
import com.blankj.utilcode.util.ProcessUtils;
import com.framework.xutils.common.util.LogUtil;
import com.framework.xutils.x;
import com.login.JingYunOauth;
import com.login.OnOauthCallListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.utils.networkstatus.NetworkStatusBroadcast;
import com.utils.networkstatus.OnNetwordStatusListener;
import com.belmevan.configs.DBConfig;
import com.belmevan.crash.CrashHelper;
import com.belmevan.sutils.LoginLogUtil;
import com.belmevan.sutils.ModelUtils;
import com.belmevan.sutils.SpUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用程序主入口类
 *
 */
public class Applica extends BaseApplication {

	private static final String TAG = "Applica";
	//< 登录授权
	private JingYunOauth jingyunOauth = null;
	//> 控制页面刷新事件
	public EventBus mBus = null ;
	// <> 网络状态监听
	NetworkStatusBroadcast nk;

	/**
	 * Assigned only inside the main-process branch of `onCreate`, so in other processes
	 * `getInstance()` returns null.
	 */
	private static Applica instance;

	public static Applica getInstance() {
	    return instance;
	}
	//> 数据库版本号，当修改数据库时，此版本号需要改变
	private static int DB_VERSTION = 11;
	
	@Override
	public void onCreate() {
		super.onCreate();
		if (ProcessUtils.isMainProcess()) {   // 需判断，应用可能被多次初始化
			instance = this;

			JPushInterface.setDebugMode(false);
			JPushInterface.init(this);
			// Crash reporting is started before the crash helper and the user restore, so failures
			// during startup can be captured.
			CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
			CrashHelper.getInstance().init();

			// 应用数据模型-事件传递
			mBus = new EventBus();
			SpUtil.init(this);
			// The user restore is deferred by 50 ms on the base class's handler, so `onCreate`
			// returns before the login SDK is initialised.
			handler.postDelayed(this::initUser,50);
		}
	}

	/**
	 * 请尽量钳制使用本类，直接请求User数据
	 * 你可以使用{@link #getLoginUser()}来获取或者 {@link #setUser(UserBean.UserInfo)} 修改
	 */
	private UserBean.UserInfo user;

	/**
	 * 获取缓存中的用户
	 */
	public UserBean.UserInfo getLoginUser(){
		return user;
	}

	/**
	 * 请尽量钳制使用本类
	 * 你可以使用{@link #getLoginUser()}来获取或者 {@link #setUser(UserBean.UserInfo)} 修改
	 */
	public Applica setUser(UserBean.UserInfo user) {
		// The user is persisted before it is published, so an EventBus subscriber that reads
		// SharedPreferences sees the new value. A null user is also stored, which clears the
		// cache.
		SpUtil.setUser(user);
		this.user = user;
		registerOrUnRegisterJPush(user);
		if (user != null) {
			mBus.post(user);
		} else {
			// On logout, subscribers receive an empty UserInfo instead of null, since EventBus
			// needs an object to post.
			mBus.post(new UserBean.UserInfo());
		}
		return Applica.this;
	}
	/**
	 * 用户是否登入
	 */
	public boolean userIsLogin(){
		// A user object with an empty userId counts as logged out.
		return user != null && !TextUtils.isEmpty(user.userId);
	}

	/**
	 * 获取缓存中的 userId
	 */
	public String getLoginUserId() {
		// Like the getters after it, this returns "" both for no user and for a null field, so
		// callers can compare against "" without a null check.
		if (ModelUtils.isNotNull(user)) {
			if (user.userId == null) {
				return "";
			} else {
				return user.userId;
			}
		}
		return "";
	}

	/**
	 * 获取缓存中的 userName
	 */
	public String getUserName() {
		if (ModelUtils.isNotNull(user)) {
			if (user.userName == null) {
				return "";
			} else {
				return user.userName;
			}
		}
		return "";
	}

	/**
	 * 获取缓存中的 token
	 */
	public String getToken() {
		if (ModelUtils.isNotNull(user)) {
			if (user.token == null) {
				return "";
			} else {
				return user.token;
			}
		}
		return "";
	}

	/**
	 * 获取缓存中的 userType
	 */
	public String getUserType() {
		if (ModelUtils.isNotNull(user)) {
			if (user.employeeType == null) {
				return "";
			} else {
				return user.employeeType;
			}
		}
		return "";
	}

	/**
	 * 获取缓存中 userType 以逗号分隔的最后一项
	 */
	public String getUserTypeSpli() {
		// It returns the last comma-separated part. For example, "a,b,c" yields "c", and "a"
		// yields "a".
		String stype ;
		String typeStr = getUserType();
		if (TextUtils.isEmpty(typeStr)) return "";
		String[] split = typeStr.split(",");
		if (split.length > 1) stype = split[split.length - 1];
		else stype = split[0];
		return stype;
	}

	// ------------------------------------------------------------------------
	public OnOauthCallListener onOauthCallListener = this::loginSesult;

	private void loginSesult(String json){
		Log.e(TAG, "Application 登录回调结果: JSON=="+json );
		UserBean.UserInfo userBean = ModelUtils.json2Bean(json, UserBean.UserInfo.class);
		// An empty body, "{}" or "[]" all count as logout and set the user to null. Otherwise the
		// parsed bean is stored.
		setUser(TextUtils.isEmpty(json)||json.equals("{}")||json.equals("[]") ? null : userBean);
		// `setUser` has already posted this user, so subscribers receive it a second time here.
		if (user != null) mBus.post(user);
	}

	/**
	 * The login listener is attached before the cached user is replayed, and the cached bean is
	 * converted to JSON and back through `loginSesult`, the same path a live login takes.
	 */
	private void initUser() {
		JingYunOauth.init("YOUR_JINGYUN_APP_KEY");
		jingyunOauth = new JingYunOauth();
		jingyunOauth.setOnOauthListener(onOauthCallListener);
		//查找登录信息，解析
		UserBean.UserInfo cache = SpUtil.getUser();
		if (cache != null){
			loginSesult(ModelUtils.beanToJson(cache));
		}
	}
	
	@Override
	public void initDbConfig() {
		// The method returns early when a manager already exists, so repeated calls reuse the
		// first database handle.
		if (dbManager != null) return;
		DBConfig dbConfig = new DBConfig();
		String dbname = AppConfig.APP_DATA_PATH;
		dbConfig.setDbDir(new File(dbname))
		.setDbVersion(DB_VERSTION).setDbName(DBConfig.DbName)
		.setDbUpgradeListener(dbConfig.getUpgrade())
		.setTableCreateListener(dbConfig.getTableCreate())
		.setDbOpenListener(dbConfig.getDbOpen())
		;
		dbManager = x.getDb(dbConfig);
		//> 获取用户地址
		LoginLogUtil.getIP2Address(user);
	}

	/**
	 * 登录
	 */
	public void login() {
		// Login is started only when there is no user with a non-empty userId; otherwise the user
		// is told they are already logged in.
		if (user == null || TextUtils.isEmpty(user.userId)) {
			jingyunOauth.login(getApplicationContext(),false);
		} else {
			BaseActivity.Toast("已登录，无需重复登录");
		}
	}

	@Override
	public void initNetStatusChange() {
		nk = new NetworkStatusBroadcast(this, new OnNetwordStatusListener() {

			@Override
			public void updateStatus(NetworkStatusBroadcast nsb,
					NetworkInfo networkInfo, int networkStatus) {
				if (!"".equals(getLoginUserId()) && !"".equals(getUserName())) {	// 非用户名密码登录账户不做请求
					LoginLogUtil.getIP2Address(user);
				}
				if(nk == null || mBus == null)return ;	// mBus is made in the main process only
				mBus.post(nk);
			}

			@Override
			public void updateNotNetwork(NetworkStatusBroadcast nsb) {
				
			}

		});
		// The listener fires only after this registration. Each status change may re-query the
		// address for a named user and then posts the receiver on `mBus`.
		nk.registerReceiver();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex installs the secondary dex files once the base context is attached, before any
		// class in them is loaded.
		MultiDex.install(this);
	}

	/**
	 * 注册/反注册推送
	 */
	private void registerOrUnRegisterJPush(UserBean.UserInfo user){
		// When the push service is not connected, this returns without any change, so a logout at
		// that moment leaves the old alias and tags in place.
		if (!JPushInterface.getConnectionState(this)) return;
		Log.e(TAG, "注册极光推送");
		if (user == null || TextUtils.isEmpty(user.userId)){
			LogUtil.e(TAG,"用户退出");
			JPushInterface.cleanTags(this,0);
			JPushInterface.deleteAlias(this,0);
			return;
		}
		// The alias is read once, before the chain, so both steps use the same id.
		final String alias = getLoginUserId();
		// The alias is set first on the main thread. After a 2000 ms delay on the single
		// scheduler, the same id is set as the only tag. The sequence numbers 0 and 1 tell the two
		// push operations apart in the SDK's callbacks.
		Observable.just(0)
		.observeOn(AndroidSchedulers.mainThread())
		.map(integer -> {
			JPushInterface.setAlias(Applica.this,0,alias);
			return integer;
		})
		.observeOn(Schedulers.single())
		.delay(2000,TimeUnit.MILLISECONDS)
		.observeOn(AndroidSchedulers.mainThread())
		.map(integer -> {
			Set<String> tags = new HashSet<>();
			tags.add(alias);
			JPushInterface.setTags(Applica.this,1,tags);
			return integer;
		}).subscribe();
	}
}
