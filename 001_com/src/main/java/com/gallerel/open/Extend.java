/*
 * Game-facing helper that reaches core SDK plugins by name through reflection and turns their
 * untyped results into typed values. Most getters call callFunction with a plugin name and a
 * function name, cast the result and return a default when that cast throws. callFunction packs
 * its arguments for UXOpenSdk.callFunction, and invokeMethod hands every reflective call to
 * UXInvokeHelper with the application held by UXImpl. Page launchers use UXImpl's activity or the
 * one passed in; the privacy and protocol pages first make sure the sdk config string is loaded.
 * Ad methods call AdvertMgr and turn a thrown failure into a listener error.
 */
package com.gallerel.open;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.gallerel.common.RequestCode;
import com.gallerel.common.ErrorCode;
import com.gallerel.core.UXImpl;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.BannerAdListener;
import com.gallerel.notifier.InterstitialAdListener;
import com.gallerel.notifier.Notifier;
import com.gallerel.notifier.PrivacyNotifier;
import com.gallerel.notifier.RewardAdListener;
import com.gallerel.notifier.UXNotifier;
import com.gallerel.ui.CommonWebActivity;
import com.gallerel.ui.KFActivity;
import com.gallerel.ui.PrivacyActivity;
import com.gallerel.util.LogUtil;
import com.gallerel.util.UXInvokeHelper;

import org.json.JSONObject;

/**
 * Extend.getInstance().showPrivacy(activity, notifier); // 显示隐私政策
 * Extend.getInstance().showProtocolActivity(activity); // 显示服务协议
 *
 * channel 接口
 *  getAdvertCode() 获取广告标记
 *  getUserOrigin() 获取用户来源
 *  getChannelName() 获取渠道名称
 */
public class Extend {
	/**
	 * Set lazily by getInstance; volatile so a thread that passes the unlocked null check sees a
	 * fully constructed object.
	 */
	public static volatile Extend instance;
	/**
	 * 获取插件入口
	 */
	public static Extend getInstance() {
		// Checked once without the lock and again inside it, so two threads that both saw null
		// create only one instance.
		if (instance == null) {
			synchronized (Extend.class) {
				if (instance == null) {
					instance = new Extend();
				}
			}
		}
		return instance;
	}

	/**
	 * 功能调用，通过反射转发到 UXOpenSdk.callFunction
	 *
	 * @param pluginName 模块名称
	 * @param function   调用的功能
	 * @param args       对应功能针对的方法参数
	 */
	public Object callFunction(String pluginName, String function, Object... args) {
		// args is dereferenced here, before the try, so an explicit null array throws
		// NullPointerException to the caller instead of returning null.
		LogUtil.i("Extend", "callFunction: [ "+pluginName+"  ]  "+function +" "+args.length);
		// Copies the varargs into a new array owned by this call before it is wrapped below.
		Object[] arg = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			arg[i] = args[i];
		}
		// The Object[] travels as one argument, matching the (String, String, Object[]) types in
		// cs; for example getIp(notifier) becomes {"device", "getIp", [notifier]}.
		Object[] objects = {pluginName,function,arg};
		Class<?>[] cs = {String.class,String.class,Object[].class};
		try {
			return invokeMethod("com.gallerel.core.UXOpenSdk", "callFunction", objects, cs);
		} catch (Throwable e) {
			// Any failure is logged and returns null. String getters built on this then return
			// null instead of their empty default, while numeric and boolean getters fail to unbox
			// null, throw, and fall back to their default.
			LogUtil.errorDB("Extend", e);
		}
		return null;
	}
	public Extend() {
		Handler handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Empty argument and type arrays select the target's parameterless method.
	 */
	public Object invokeMethod(String invokePath, String function) {
		return invokeMethod(invokePath, function, new Object[]{}, new Class<?>[]{});
	}

	public Object invokeMethod(String invokePath, String function, Object[] args, Class<?>[] cs) {
		// Every reflective call in this class goes through here, using the application held by
		// UXImpl and this class's name alongside the target class, method, arguments and exact
		// parameter types.
		return UXInvokeHelper.invokeMethod(UXImpl.getInstance().getApplication(), getClass().getName(), invokePath, function, args, cs);
	}

	/// -------------------------------------- dominant -------------------------------------- ///

	/**
	 * 获取游戏appId
	 */
	public String getAppId() {
		// This catch only sees a failed cast, since callFunction catches its own errors; the same
		// holds for each String getter below.
		try {
			return (String) callFunction("data","getAppId");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return "";
	}

	/**
	 * 获取应用名
	 */
	public String getAppName() {
		try {
			return (String) callFunction("device", "getAppName");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return "";
	}

	/**
	 * 获取SDKCode
	 */
	public String getBizCode() {
		try {
			return (String) callFunction("data","getBizCode");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return "";
	}

	/**
	 * 取渠道名称（系统）
	 */
	public String getChannelName() {
		try {
			return (String) callFunction("channel", "getChannelName");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return "";
	}

	/**
	 * 获取广告标记
	 */
	public String getAdvertCode() {
		try {
			String advertCode = (String) Extend.getInstance().callFunction("channel", "getAdvertCode");
			// Logs the fetched value; a failed cast is only printed, not sent to LogUtil.errorDB.
			LogUtil.i("Extend", "广告标记："+advertCode);
			return advertCode;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取用户来源
	 */
	public String getUserOrigin() {
		try {
			String userOrigin = (String) Extend.getInstance().callFunction("channel", "getUserOrigin");
			LogUtil.i("Extend", "用户来源："+userOrigin);
			return userOrigin;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取渠道包号
	 */
	public String getCpPackageNo() {
		try {
			return (String) callFunction("data","getCpPackageNo");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return "";
	}

	/**
	 * 获取GUID
	 */
	public String getGuid() {
		try {
			return (String) callFunction("data","getGuid");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return "";
	}

	/**
	 * 获取原始渠道包号
	 */
	public String getOriginalCpPackageNo() {
		try {
			return (String) callFunction("data","getOriginalCpPackageNo");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return "";
	}

	/**
	 * 获取 publickey
	 */
	public String getPublicKey() {
		try {
			return (String) callFunction("data","getPublicKey");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return "";
	}

	/**
	 * 获取渠道ID（UX包号前8位）
	 */
	public String getUxChannelID() {
		// The number must be longer than 8 characters: "1234567890" gives "12345678", while a
		// number of 8 characters or fewer, an empty one or null gives "".
		String str = getUxPackageNo();
		if(TextUtils.isEmpty(str)){
			return "";
		}

		if(str.length() > 8){
			return str.substring(0, 8);
		}

		return "";
	}
	/**
	 * 获取UX包号
	 */
	public String getUxPackageNo() {
		try {
			return (String) callFunction("data","getUxPackageNo");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return "";
	}

	/// -------------------------------------  device  ------------------------------------- ///

	/**
	 * 获取 Android ID
	 */
	public String getAndroidID() {
		try {
			return (String) callFunction("device", "getAndroidID");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return "";
	}

	/**
	 * Synchronous form: the address comes back as the return value.
	 */
	public String getIp() {
		try {
			return (String) callFunction("device", "getIp");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return "";
	}

	/**
	 * Asynchronous form: the notifier is the only forwarded argument and the address arrives
	 * through it, not as a return value.
	 */
	public void getIp(UXNotifier notifier) {
		callFunction("device", "getIp", notifier);
	}

	/**
	 * 获取 IMEI
	 */
	public String getImei() {
		try {
			return (String) callFunction("device", "getIMEI");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return "";
	}

	/**
	 * 获取设备厂商
	 */
	public String getManufacturer() {
		try {
			return (String) callFunction("device", "getManufacturer");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return "";
	}

	/**
	 * 获取设备型号
	 */
	public String getModel() {
		try {
			return (String) callFunction("device", "getModel");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return "";
	}

	/**
	 * 获取网络类型
	 */
	public int getNetworkTypeSev() {
		try {
			// A null result from a failed call throws NullPointerException when unboxed, so the
			// catch returns 1.
			return (Integer) callFunction("device", "getNetworkTypeSev");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return 1;
	}

	/**
	 * 获取 OAID
	 */
	public String getOaid() {
		try {
			return (String) callFunction("device", "getOaid");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return "";
	}

	/**
	 * 获取sdk渠道类型
	 */
	public int getChannelType() {
		// Defaults to 1 on failure, which showUserCenterView treats as supported because it only
		// blocks type 2.
		try {
			return (Integer) callFunction("channel", "getChannelType");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return 1;
	}

	/**
	 * 获取MAC信息
	 *
	 * @return String
	 */
	public String getMac() {
		try {
			return (String) callFunction("device", "getMac");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return "";
	}

	/**
	 * 获取设备UUID
	 */
	public String getUUID() {
		try {
			// Read from the data plugin's getDeviceUUId, not from the device plugin.
			return (String) callFunction("data", "getDeviceUUId");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return "";
	}

	/**
	 * 获取 wifi name
	 */
	public String getWifiName() {
		try {
			return (String) callFunction("device", "getWifiName");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return "";
	}

	/**
	 * 获取序列号
	 */
	public String getSerialNumber() {
		try {
			return (String) callFunction("device", "getSerialNumber");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return "";
	}

	/**
	 * 获取包信息
	 *
	 * @return long
	 */
	public long getAppVersionCode() {
		try {
			// The result must be a boxed Long; an Integer or null throws in the cast or the
			// unboxing and yields -1.
			return (Long) callFunction("device", "getAppVersionCode");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return -1;
	}
	/**
	 * 获取包信息
	 */
	public String getAppVersionName() {
		try {
			return (String) callFunction("device", "getAppVersionName");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return "";
	}

	/**
	 * 获取系统版本号
	 */
	public String getSystemVersion() {
		try {
			return (String) callFunction("device", "getSystemVersion");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return "";
	}

	/**
	 * 获取系统版本号
	 */
	public int getSystemVersionCode() {
		// Unboxing a null or non-Integer result throws, giving 0.
		try {
			return (Integer) callFunction("device", "getSystemVersionCode");
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return 0;
	}

	/// -------------------------------------  official ------------------------------------- ///

	/**
	 * 显示 客服 页面
	 */
	public void showKFView() {
		try {
			// This needs GalleRel.onCreate or initSdk to have set the activity first; otherwise the
			// failure is only printed.
			Activity activity = UXImpl.getInstance().getActivity();
			Intent intent = new Intent(activity, KFActivity.class);
			activity.startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示 账号中心 页面
	 */
	public void showUserCenterView() {
		// 渠道类型 2 不支持账号中心
		if (getChannelType() == 2) {
			LogUtil.w("Extend", "非联运渠道不支持");
			return;
		}
		try {
			// Reached for every channel type except 2, including when getChannelType itself failed
			// and returned 1.
			callFunction("officialandriod", "showUserCenter");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/// -------------------------------------  commom  ------------------------------------- ///

	public void logAction(String action) {
		// All four overloads call the commom plugin's logAction and fill a missing params with an
		// empty JSONObject, so the plugin sees (action, params) or (action, actionId, params).
		callFunction("commom", "logAction", action, new JSONObject());
	}

	public void logAction(String action, JSONObject params) {
		callFunction("commom", "logAction", action, params);
	}

	public void logAction(String action, String actionId, JSONObject params) {
		callFunction("commom", "logAction", action, actionId, params);
	}

	public void logAction(String action, String actionId) {
		callFunction("commom", "logAction", action, actionId, new JSONObject());
	}

	/**
	 * 判断否是支持插件名称
	 * 
	 * @param pluginName 插件名称
	 * @return boolean true为支持，false不支持
	 */
	public boolean isSupport(String pluginName) {
		Object[] objects = {pluginName};
		Class<?>[] cs = {String.class};
		try {
			// The boolean cast unboxes; a null result from a failed call throws there and is
			// reported as unsupported.
			return (boolean)invokeMethod("com.gallerel.plugin.PluginMgr","isSupport", objects, cs);
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return false;
	}

	/**
	 * 判断否是支持插件的功能
	 * @param pluginName 插件名称
	 * @param function 功能名称
	 * @return boolean true为支持，false不支持
	 */
	public boolean isSupportFunction(String pluginName, String function) {
		Object[] objects = {pluginName, function};
		Class<?>[] cs = {String.class, String.class};
		try {
			return (boolean)invokeMethod("com.gallerel.plugin.PluginMgr","isSupportFunction", objects, cs);
		} catch (Throwable e) {
			LogUtil.errorDB("Extend", e);
		}
		return false;
	}
	public boolean isEmulator() {
		try {
			// As with isSupport, a null result fails to unbox and gives false.
			boolean isEmulator = (boolean)Extend.getInstance().callFunction("device", "isEmulator");
			LogUtil.i("Extend", "isEmulator："+isEmulator);
			return isEmulator;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}
	/// -------------------------------------  ------------------------------------- ///

	public void showCommonWebActivity(String url, String title) {
		// Defaults the "Orientation" extra to 1.
		showCommonWebActivity(url, title, 1);
	}

	public void showCommonWebActivity(String url, String title, int type) {
		// Nothing is caught here, unlike showKFView, so if UXImpl holds no activity the
		// startActivity call throws NullPointerException to the caller.
		Activity activity = UXImpl.getInstance().getActivity();
		Intent intent = new Intent(activity, CommonWebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("Orientation", type);
		activity.startActivity(intent);
	}

	public void showProtocolActivity(Activity activity) {
		// Opens the page with showType 2, where showPrivacy uses 1; onFailed is empty, so a failed
		// config request opens nothing and tells no one.
		Notifier callBack = new Notifier() {
			@Override
			public void onSuccess(String result) {
				try {
					// The page URL comes from the sdkconfig plugin, so the config must be loaded
					// before this runs.
					String url = (String) Extend.getInstance().callFunction("sdkconfig", "getUrlUapp");
					Intent intent = new Intent(activity, PrivacyActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("showType", 2);
					activity.startActivity(intent);
				} catch (Throwable e) {
					LogUtil.errorDB("Extend", e);
				}
			}

			@Override
			public void onFailed(ErrorInfo error) {
			}
		};

		// If the config string is already present, the callback runs at once on the calling thread
		// with an empty result; otherwise it runs when requestSdkConfig reports back.
		if (!TextUtils.isEmpty(UXImpl.getInstance().getSdkConfigStr())) {
			callBack.onSuccess("");
		} else {
			UXImpl.getInstance().requestSdkConfig(activity, callBack);
		}
	}

	/**
	 * 用户隐私政策和协议
	 */
	public void showPrivacy(Activity activity, PrivacyNotifier notifier) {
		Notifier callBack = new Notifier() {
			@Override
			public void onSuccess(String result) {
				try {
					LogUtil.i("Extend", "showPrivacy: "+String.valueOf(notifier));
					String url = (String) Extend.getInstance().callFunction("sdkconfig", "getUrlUapp");
					// Static hand-off: the activity reads the notifier from this field, so it is
					// set before launching, and a later showPrivacy call replaces it.
					PrivacyActivity.privacyNotifier = notifier;
					Intent intent = new Intent(activity, PrivacyActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("showType", 1);
					// Started for result with RequestCode.Protocol, so the outcome comes to the
					// calling activity's onActivityResult.
					activity.startActivityForResult(intent, RequestCode.Protocol);
				} catch (Throwable e) {
					LogUtil.errorDB("Extend", e);
				}
			}

			// If the config request fails, no page opens and the notifier hears that nothing was agreed.
			@Override
			public void onFailed(ErrorInfo error) {
				if (notifier != null) notifier.onAgree(false);
			}
		};
		LogUtil.i("Extend", "showPrivacy->>>");
		if (!TextUtils.isEmpty(UXImpl.getInstance().getSdkConfigStr())) {
			callBack.onSuccess("");
		} else {
			UXImpl.getInstance().requestSdkConfig(activity, callBack);
		}

	}
	/// -------------------------------------  ------------------------------------- ///

	public void showBanner(String adUnitId, FrameLayout fl, int width, int height,
						   BannerAdListener bannerAdListener) {
		Object[] objects = {adUnitId, fl, width, height, bannerAdListener};
		// The types must name the declared parameters exactly: int.class for the boxed width and
		// height, and the listener interface rather than the caller's implementation class.
		Class<?>[] cs = {String.class, FrameLayout.class, int.class, int.class, BannerAdListener.class};
		try {
			 invokeMethod("com.gallerel.core.AdvertMgr","showBanner", objects, cs);
		} catch (Throwable e) {
			// Reports a PARAMETER_EXCEPTION ErrorInfo as text; the listener must be non-null,
			// since this catch calls it and a NullPointerException here would escape.
			bannerAdListener.onError(new ErrorInfo(ErrorCode.PARAMETER_EXCEPTION).toString());
			LogUtil.errorDB("Extend", e);
		}
	}

	public void showVideo(String adUnitId, String extra, int orientation,
						  RewardAdListener rewardAdListener) {
		Object[] objects = {adUnitId, extra, orientation, rewardAdListener};
		Class<?>[] cs = {String.class, String.class, int.class, RewardAdListener.class};
		try {
			 invokeMethod("com.gallerel.core.AdvertMgr","showVideo", objects, cs);
		} catch (Throwable e) {
			// Same error path as showBanner; rewardAdListener must be non-null.
			rewardAdListener.onError(new ErrorInfo(ErrorCode.PARAMETER_EXCEPTION).toString());
			LogUtil.errorDB("Extend", e);
		}
	}

	public void showInteraction(String adUnitId, int width, int height,
								InterstitialAdListener interstitialAdListener) {
		Object[] objects = {adUnitId, width, height, interstitialAdListener};
		Class<?>[] cs = {String.class, int.class, int.class, InterstitialAdListener.class};
		try {
			 invokeMethod("com.gallerel.core.AdvertMgr","showInteraction", objects, cs);
		} catch (Throwable e) {
			// Same error path; interstitialAdListener must be non-null.
			interstitialAdListener.onError(new ErrorInfo(ErrorCode.PARAMETER_EXCEPTION).toString());
			LogUtil.errorDB("Extend", e);
		}
	}
}
