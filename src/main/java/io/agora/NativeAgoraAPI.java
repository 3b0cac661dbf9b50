/*
 * Java face of a native signaling SDK. Every IAgoraAPI request is a native method that takes its
 * arguments as given; results come back later through ICallBack methods called from native code.
 * CallBack is the ICallBack handed to the native layer. It relays each event unchanged to one
 * app-supplied delegate, except onDbg, which it keeps to itself: it collects a report URL and log
 * items and feeds them to a StatsReporter shared by the whole class. The library loads when the
 * class is initialized, and the constructor runs jniInit before any subclass code runs.
 */
package io.agora;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Agora Signaling System API
 */
public class NativeAgoraAPI implements IAgoraAPI {
	/**
	 * Static, so every CallBack instance shares it. It is created by the first log item that
	 * arrives once a URL is known, and it keeps the URL it was built with even if a new one comes
	 * later.
	 */
	private static StatsReporter mStatsReporter;
	static {
		// Runs once at class initialization, before any native method here can be called; if the
		// library is missing, class initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("agora-sig-sdk-jni");
	}

	/**
	 * Runs before a subclass constructor body, so native state exists before the subclass
	 * registers its callback or calls start.
	 */
	public NativeAgoraAPI() {
		jniInit();
	}

	public native void jniInit();

	public native void jniInitGet();

	public native void jniInitCreate();

	// ****************************** callback
	/**
	 * Agora signaling SDK callback
	 */
	public static class CallBack implements ICallBack {
		/**
		 * The single delegate; there is no listener list, so setting a new one sends all later
		 * events to it alone, and null makes every forwarded event a no-op.
		 */
		private ICallBack m_cb;
		// log upload target, delivered through onDbg
		String reportUrl;

		public void setCB(ICallBack cb) {
			m_cb = cb;
		}

		public ICallBack getCB() {
			return m_cb;
		}

		@Override
		public void onReconnecting(int nretry) {
			// Every forwarding method follows this pattern: skip when no delegate is set,
			// otherwise pass the arguments through unchanged on the thread that called it.
			if (m_cb != null) {
				m_cb.onReconnecting(nretry);
			}
		}

		@Override
		public void onReconnected(int fd) {
			if (m_cb != null) {
				m_cb.onReconnected(fd);
			}
		}

		@Override
		public void onLoginSuccess(int uid, int fd) {
			if (m_cb != null) {
				m_cb.onLoginSuccess(uid, fd);
			}
		}

		@Override
		public void onLogout(int ecode) {
			if (m_cb != null) {
				m_cb.onLogout(ecode);
			}
		}

		@Override
		public void onLoginFailed(int ecode) {
			if (m_cb != null) {
				m_cb.onLoginFailed(ecode);
			}
		}

		@Override
		public void onChannelJoined(String channelID) {
			if (m_cb != null) {
				m_cb.onChannelJoined(channelID);
			}
		}

		@Override
		public void onChannelJoinFailed(String channelID, int ecode) {
			if (m_cb != null) {
				m_cb.onChannelJoinFailed(channelID, ecode);
			}
		}

		@Override
		public void onChannelLeaved(String channelID, int ecode) {
			if (m_cb != null) {
				m_cb.onChannelLeaved(channelID, ecode);
			}
		}

		@Override
		public void onChannelUserJoined(String account, int uid) {
			if (m_cb != null) {
				m_cb.onChannelUserJoined(account, uid);
			}
		}

		@Override
		public void onChannelUserLeaved(String account, int uid) {
			if (m_cb != null) {
				m_cb.onChannelUserLeaved(account, uid);
			}
		}

		@Override
		public void onChannelUserList(String[] accounts, int[] uids) {
			// The same array references are passed on; per the interface, accounts[i] pairs with
			// uids[i].
			if (m_cb != null) {
				m_cb.onChannelUserList(accounts, uids);
			}
		}

		@Override
		public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {
			if (m_cb != null) {
				m_cb.onChannelQueryUserNumResult(channelID, ecode, num);
			}
		}

		@Override
		public void onChannelQueryUserIsIn(String channelID, String account, int isIn) {
			if (m_cb != null) {
				m_cb.onChannelQueryUserIsIn(channelID, account, isIn);
			}
		}

		@Override
		public void onChannelAttrUpdated(String channelID, String name, String value, String type) {
			if (m_cb != null) {
				m_cb.onChannelAttrUpdated(channelID, name, value, type);
			}
		}

		@Override
		public void onInviteReceived(String channelID, String account, int uid, String extra) {
			if (m_cb != null) {
				m_cb.onInviteReceived(channelID, account, uid, extra);
			}
		}

		public void onInviteReceivedByPeer(String channelID, String account, int uid) {
			if (m_cb != null) {
				m_cb.onInviteReceivedByPeer(channelID, account, uid);
			}
		}

		@Override
		public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
			if (m_cb != null) {
				m_cb.onInviteAcceptedByPeer(channelID, account, uid, extra);
			}
		}

		@Override
		public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
			if (m_cb != null) {
				m_cb.onInviteRefusedByPeer(channelID, account, uid, extra);
			}
		}

		@Override
		public void onInviteFailed(String channelID, String account, int uid, int ecode, String extra) {
			if (m_cb != null) {
				m_cb.onInviteFailed(channelID, account, uid, ecode, extra);
			}
		}

		@Override
		public void onInviteEndByPeer(String channelID, String account, int uid, String extra) {
			if (m_cb != null) {
				m_cb.onInviteEndByPeer(channelID, account, uid, extra);
			}
		}

		@Override
		public void onInviteEndByMyself(String channelID, String account, int uid) {
			if (m_cb != null) {
				m_cb.onInviteEndByMyself(channelID, account, uid);
			}
		}

		public void onInviteMsg(String channelID, String account, int uid, String msgType, String msgData, String extra) {
			if (m_cb != null) {
				m_cb.onInviteMsg(channelID, account, uid, msgType, msgData, extra);
			}
		}

		@Override
		public void onMessageSendError(String messageID, int ecode) {
			if (m_cb != null) {
				m_cb.onMessageSendError(messageID, ecode);
			}
		}

		@Override
		public void onMessageSendProgress(String account, String messageID, String type, String info) {
			if (m_cb != null) {
				m_cb.onMessageSendProgress(account, messageID, type, info);
			}
		}

		@Override
		public void onMessageSendSuccess(String messageID) {
			if (m_cb != null) {
				m_cb.onMessageSendSuccess(messageID);
			}
		}

		@Override
		public void onMessageAppReceived(String msg) {
			if (m_cb != null) {
				m_cb.onMessageAppReceived(msg);
			}
		}

		@Override
		public void onMessageInstantReceive(String account, int uid, String msg) {
			if (m_cb != null) {
				m_cb.onMessageInstantReceive(account, uid, msg);
			}
		}

		@Override
		public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
			if (m_cb != null) {
				m_cb.onMessageChannelReceive(channelID, account, uid, msg);
			}
		}

		@Override
		public void onLog(String txt) {
			if (m_cb != null) {
				m_cb.onLog(txt);
			}
		}

		@Override
		public void onInvokeRet(String callID, String err, String resp) {
			if (m_cb != null) {
				m_cb.onInvokeRet(callID, err, resp);
			}
		}

		public void onMsg(String from, String to, String msg) {
			if (m_cb != null) {
				m_cb.onMsg(from, to, msg);
			}
		}

		public void onUserAttrResult(String account, String name, String value) {
			if (m_cb != null) {
				m_cb.onUserAttrResult(account, name, value);
			}
		}

		public void onUserAttrAllResult(String account, String value) {
			if (m_cb != null) {
				m_cb.onUserAttrAllResult(account, value);
			}
		}

		@Override
		public void onError(String name, int ecode, String desc) {
			if (m_cb != null) {
				m_cb.onError(name, ecode, desc);
			}
		}

		@Override
		public void onQueryUserStatusResult(String account, String status) {
			if (m_cb != null) {
				m_cb.onQueryUserStatusResult(account, status);
			}
		}

		/**
		 * Posts a byte array to a URL as a multipart/form-data body with one part named data and
		 * filename log.
		 */
		static class HttpFileUpload implements Runnable {
			private final String url;
			private final byte[] data;

			HttpFileUpload(String url, byte[] bdata) {
				this.url = url;
				data = bdata;
			}

			public void run() {
				try {
					// The extra 1024 bytes leave room for the boundary and header lines, so the
					// buffer usually needn't grow; for example, 10,000 bytes of data gives an
					// initial capacity of 11,024.
					ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length + 1024);
					DataOutputStream dos = new DataOutputStream(bos);
					// This boundary text must match the one declared in the Content-Type header
					// below, or the server cannot split the body.
					dos.writeBytes("--aGoRaSiG\r\n");
					dos.writeBytes("Content-Disposition: form-data; name=\"data\"; filename=\"log\"\r\n");
					dos.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
					dos.write(data);
					// The closing delimiter is the boundary followed by two dashes.
					dos.writeBytes("--aGoRaSiG--\r\n");

					URL connectURL = new URL(url);
					HttpURLConnection connection = (HttpURLConnection) connectURL.openConnection();
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setUseCaches(false);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=aGoRaSiG");
					// The length counts the whole multipart body, headers and boundaries included,
					// not just the data.
					connection.setRequestProperty("Content-Length", "" + bos.size());

					OutputStream os = connection.getOutputStream();
					os.write(bos.toByteArray());
					os.flush();

					// Reading the input stream waits for the server's reply; each byte is widened
					// to a char as it is appended.
					InputStream is = connection.getInputStream();
					StringBuffer response = new StringBuffer();
					int ch;
					while ((ch = is.read()) != -1) {
						response.append((char) ch);
					}
					response.toString();

					dos.close();
				}

				catch (MalformedURLException ex) {
				}

				catch (IOException ioe) {
				}
			}

		}

		/**
		 * Never passes anything to m_cb. Only two keys are acted on; any other key is ignored. A
		 * null key throws NullPointerException, which the catch below absorbs, as it does every
		 * other failure here.
		 */
		public void onDbg(String key, byte[] data) {
			try {
				// The URL bytes are decoded as UTF-8 and kept for later log items.
				if (key.equals("__report_log__url"))
					reportUrl = new String(data, "utf8");

				// When no URL has arrived yet, the item is silently dropped. Items are decoded
				// with the platform default charset, unlike the URL.
				if (key.equals("__report_log")) {
					if (reportUrl != null) {
						if (mStatsReporter == null) {
							mStatsReporter = new StatsReporter(reportUrl);
						}
						mStatsReporter.addStatsItem(new String(data));
						return;
					}
				}
			} catch (Exception e) {
			}
		}

		public void onBCCall_result(String reason, String json_ret, String callID) {
			if (m_cb != null) {
				m_cb.onBCCall_result(reason, json_ret, callID);
			}
		}

	}

	/**
	 * AgoraAPIOnlySignal calls this native method once, from its constructor, with its own
	 * CallBack, and overrides the public method so apps only change the delegate.
	 */
	public native void callbackSet(ICallBack cb);

	public native ICallBack callbackGet();

	public native void login(String appID, String account, String token, int uid, String vendorKey);

	/**
	 * Same as login plus ipType and retryTimeInSeconds, both passed to native code as given.
	 */
	public native void login2(String appID, String account, String token, int uid, String vendorKey, int ipType, int retryTimeInSeconds);

	public native void logout();

	public native void channelJoin(String channelID);

	public native void channelLeave(String channelID);

	public native void channelQueryUserNum(String channelID);

	public native void channelQueryUserIsIn(String channelID, String account);

	public native void channelSetAttr(String channelID, String name, String value);

	public native void channelDelAttr(String channelID, String name);

	public native void channelClearAttr(String channelID);

	public native void channelInviteUser(String channelID, String account, int uid);

	public native void channelInviteUser2(String channelID, String account, String extra);

	public native void channelInvitePhone(String channelID, String phoneNumber, int uid);

	public native void channelInvitePhone2(String channelID, String phoneNumber, String extra);

	public native void channelInvitePhone3(String channelID, String phoneNumber, String customID, String extra);

	public native void channelInviteDTMF(String channelID, String phoneNumber, String dtmf);

	public native void channelInviteAccept(String channelID, String account, int uid, String extra);

	public native void channelInviteRefuse(String channelID, String account, int uid, String extra);

	public native void channelInviteEnd(String channelID, String account, int uid);

	public native void messageAppSend(String account, String msg);

	public native void messageInstantSend(String account, int uid, String msg, String messageID);

	public native void messageInstantSend2(String account, int uid, String msg, String messageID, String jsoninfo);

	public native void messageChannelSend(String channelID, String msg, String messageID);

	public native void messageChannelSendForce(String channelID, String msg, String messageID);

	/**
	 * Not declared in IAgoraAPI, so it can only be called through a reference of this class type.
	 */
	public native void messageChannelSend2(String channelID, String msg, String msgID, String extra);

	public native void messagePushSend(String account, int uid, String msg, String payload);

	public native void messageChatSend(String account, int uid, String msg, String messageID);

	public native void messageDTMFSend(int uid, String account, String msg);

	public native void setBackground(int state);

	public native void setNetworkStatus(int status);

	public native void ping();

	public native void setAttr(String key, String value);

	public native void getAttr(String key);

	public native void getAttrAll();

	public native void getUserAttr(String accountName, String key);

	public native void getUserAttrAll(String accountName);

	public native void queryUserStatus(String accountName);

	public native void invoke(String callID, String accountName, String json);

	/**
	 * AgoraAPIOnlySignal reaches this only from the thread it starts, named AgoraSDKLoop, never
	 * from the caller's thread.
	 */
	@Override
	public native void start();

	@Override
	public native void stop();

	public native int isOnline();

	public native int getStatus();

	public native int getSdkVersion();

	public native void bc_call(String api_name, String json_arg, String reserve_id);

	public native void dbg(String key, String val);

	/**
	 * This spelling is the one IAgoraAPI declares.
	 */
	public native void destory();

	/**
	 * A separate native entry point with no counterpart in IAgoraAPI.
	 */
	public native void destroy();

	protected native int getuid();

};
