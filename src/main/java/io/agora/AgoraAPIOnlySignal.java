/*
 * Makes one process-wide instance of the native API. The constructor hands the native layer a
 * forwarding CallBack and passes device model, release, device id and key to dbg. It then starts
 * the native loop on its own thread. Later callbackSet calls only swap the delegate inside that
 * CallBack.
 */
package io.agora;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class AgoraAPIOnlySignal extends NativeAgoraAPI {
	private CallBack m_cb_default = new CallBack();

	// *********************************** singleton instance
	protected static AgoraAPIOnlySignal instance = null;
	protected static Object lock = new Object();

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	protected AgoraAPIOnlySignal(Context context, String vendorKey) {
		super();
		super.callbackSet(m_cb_default);

		final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String android_info = Build.MODEL + "/" + Build.VERSION.RELEASE;

		dbg("_device_info", android_info);
		dbg("_device_id", androidId);
		dbg("_vid", vendorKey);

		start();
	}

	/**
	 * Only the first call uses context and appID; every later call returns that same instance,
	 * whatever it is passed.
	 */
	public static AgoraAPIOnlySignal getInstance(Context context, String appID) {
		synchronized (lock) {
			if (instance == null) {
				instance = new AgoraAPIOnlySignal(context, appID);
			}
		}
		return instance;
	}

	public void callbackSet(ICallBack cb) {
		m_cb_default.setCB(cb);
	}

	public void start() {
		// run the native loop on its own thread
		new Thread(new Runnable() {
			public void run() {
				runLoop();
			}

		}, "AgoraSDKLoop").start();
	}

	private void runLoop() {
		super.start();
	}
}
