package io.agora;

/**
* Agora Signaling System API
*/
public class NativeAgoraAPI implements IAgoraAPI {
    private static StatsReporter mStatsReporter;
    static {
        System.loadLibrary("agora-sig-sdk-jni");
    }

    public native void jniInitGet();

    public native void jniInitCreate();

    public native void callbackSet(ICallBack cb);

    public native ICallBack callbackGet();

    public native void login(String vendor, String account, String token, int uid, String data);

    public native void login2(String vendor, String userAccount, String token, int uid, String data,
                              int ip_type, int retry_time_in_s);

    public native void logout();
  
    public native void channelJoin(String channelID);

    public native void channelLeave(String channelID);

    public native void channelQueryUserNum(String channelID);

    public native void channelQueryUserIsIn(String channelID, String account);

    public native void channelSetAttr(String channelID, String name, String value);

    public native void channelDelAttr(String channelID, String name);

    public native void channelClearAttr(String channelID);

    public native void channelInviteUser(String channelID, String account, int uid);

    public native void channelInviteUser2(String channelID, String account, String data);

    public native void channelInvitePhone(String channelID, String account, int uid);

    public native void channelInvitePhone2(String channelID, String account, String phoneNo);

    public native void channelInvitePhone3(String channelID, String account, String phoneNo, String data);

    public native void channelInviteDTMF(String channelID, String account, String data);

    public native void channelInviteAccept(String channelID, String account, int uid, String data);

    public native void channelInviteRefuse(String channelID, String account,int uid, String data);

    public native void channelInviteEnd(String channelID, String account,int uid);

    public native void messageAppSend(String destination, String msg);

    public native void messageInstantSend(String account, int uid, String msg, String data);

    public native void messageInstantSend2(String account, int uid, String msg, String data, String msgID);

    public native void messageChannelSend(String channelID, String msg,String msgID);

    public native void messageChannelSendForce(String channelID, String msg,String msgID);

    public native void messageChannelSend2(String channelID, String msg,String msgID, String extra);

    public native void messagePushSend(String account, int uid, String msg, String pushText);

    public native void messageChatSend(String account, int uid, String msg, String msgID);

    public native void messageDTMFSend(int uid, String msgID, String msg);

    public native void setBackground(int backgrounded);

    public native void setNetworkStatus(int status);

    public native void ping();

    public native void setAttr(String name, String value);

    public native void getAttr(String name);

    public native void getAttrAll();

    public native void getUserAttr(String account, String name);

    public native void getUserAttrAll(String account);

    public native void queryUserStatus(String account);

    public native void invoke(String cls_name, String func_name, String json_name_args);

    public native void start();

    public native void stop();

    public native int isOnline();

    public native int getStatus();

    public native int getSdkVersion();

    public native void bc_call(String reason, String ifname, String data);

    public native void dbg(String bism, String data);

    public native void destroy();
  
    protected native int getuid();


    /**
    * Agora signaling SDK callback
    */
    public static class CallBack implements ICallBack {
        private ICallBack m_cb;
        String curl;

        public void setCB(ICallBack cb) {
            m_cb = cb;
        }

        public ICallBack getCB() {
            return m_cb;
        }

        public void onReconnecting(int nretry) {
            if (m_cb != null)
                m_cb.onReconnecting(nretry);
        }

        public void onReconnected(int fd) {
            if (m_cb != null)
                m_cb.onReconnected(fd);
        }

        public void onLoginSuccess(int uid, int fd) {
            if (m_cb != null)
                m_cb.onLoginSuccess(uid, fd);
        }

        public void onLogout(int ecode) {
            if (m_cb != null)
                m_cb.onLogout(ecode);
        }

        public void onLoginFailed(int ecode) {
            if (m_cb != null)
                m_cb.onLoginFailed(ecode);
        }

        public void onChannelJoined(String ChannelID) {
            if (m_cb != null)
                m_cb.onChannelJoined(ChannelID);
        }

        public void onChannelJoinFailed(String channelID, int ecode) {
            if (m_cb != null)
                m_cb.onChannelJoinFailed(channelID, ecode);
        }

        public void onChannelLeaved(String ChannelID, int ecode) {
            if (m_cb != null)
                m_cb.onChannelLeaved(ChannelID, ecode);
        }

        public void onChannelUserJoined(String account, int uid) {
            if (m_cb != null)
                m_cb.onChannelUserJoined(account, uid);
        }

        public void onChannelUserLeaved(String account, int uid) {
            if (m_cb != null)
                m_cb.onChannelUserLeaved(account, uid);
        }

        public void onChannelUserList(String accounts[], int uids[]) {
            if (m_cb != null)
                m_cb.onChannelUserList(accounts, uids);
        }

        public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {
            if (m_cb != null)
                m_cb.onChannelQueryUserNumResult(channelID, ecode, num);
        }

        public void onChannelQueryUserIsIn(String channelID, String account, int isIn) {
            if (m_cb != null)
                m_cb.onChannelQueryUserIsIn(channelID, account, isIn);
        }

        public void onChannelAttrUpdated(String channelID, String name, String value, String type) {
            if (m_cb != null)
                m_cb.onChannelAttrUpdated(channelID, name, value, type);
        }

        public void onInviteReceived(String channelID, String account, int uid, String data) {
            if (m_cb != null)
                m_cb.onInviteReceived(channelID, account, uid, data);
        }

        public void onInviteReceivedByPeer(String channelID, String account, int uid) {
            if (m_cb != null)
                m_cb.onInviteReceivedByPeer(channelID, account, uid);
        }

        public void onInviteAcceptedByPeer(String channelID, String account, int uid, String data) {
            if (m_cb != null)
                m_cb.onInviteAcceptedByPeer(channelID, account, uid, data);
        }

        public void onInviteRefusedByPeer(String channelID, String account, int uid, String data) {
            if (m_cb != null)
                m_cb.onInviteRefusedByPeer(channelID, account, uid, data);
        }

        public void onInviteFailed(String channelID, String account, int uid, int ecode, String data) {
            if (m_cb != null)
                m_cb.onInviteFailed(channelID, account, uid, ecode, data);
        }

        public void onInviteEndByPeer(String channelID, String account, int uid, String data) {
            if (m_cb != null)
                m_cb.onInviteEndByPeer(channelID, account, uid, data);
        }

        public void onInviteEndByMyself(String channelID, String account, int uid) {
            if (m_cb != null)
                m_cb.onInviteEndByMyself(channelID, account, uid);
        }

        public void onInviteMsg(String channelID, String account, int uid, String msgType, String msgData, String extra) {
            if (m_cb != null)
                m_cb.onInviteMsg(channelID, account, uid, msgType, msgData, extra);
        }

        public void onMessageSendError(String msgID, int ecode) {
            if (m_cb != null)
                m_cb.onMessageSendError(msgID, ecode);
        }

        public void onMessageSendProgress(String account, String msgID, String type, String data) {
            if (m_cb != null)
                m_cb.onMessageSendProgress(account, msgID, type, data);
        }

        public void onMessageSendSuccess(String msgID) {
            if (m_cb != null)
                m_cb.onMessageSendSuccess(msgID);
        }

        public void onMessageAppReceived(String msg) {
            if (m_cb != null)
                m_cb.onMessageAppReceived(msg);
        }

        public void onMessageInstantReceive(String account, int uid, String msg) {
            if (m_cb != null)
                m_cb.onMessageInstantReceive(account, uid, msg);
        }

        public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
            if (m_cb != null)
                m_cb.onMessageChannelReceive(channelID, account, uid, msg);
        }

        public void onLog(String txt) {
            if (m_cb != null)
                m_cb.onLog(txt);
        }

        public void onInvokeRet(String callID, String err, String resp) {
            if (m_cb != null)
                m_cb.onInvokeRet(callID, err, resp);
        }

        public void onMsg(String from, String to, String msg) {
            if (m_cb != null)
                m_cb.onMsg(from, to, msg);
        }

        public void onUserAttrResult(String account, String name, String value) {
            if (m_cb != null)
                m_cb.onUserAttrResult(account, name, value);
        }

        public void onUserAttrAllResult(String account, String value) {
            if (m_cb != null)
                m_cb.onUserAttrAllResult(account, value);
        }

        public void onError(String name, int ecode, String desc) {
            if (m_cb != null)
                m_cb.onError(name, ecode, desc);
        }

        public void onQueryUserStatusResult(String name, String status) {
            if (m_cb != null)
                m_cb.onQueryUserStatusResult(name, status);
        }

        public void onDbg(String bism, byte[] data) {
            try {
                if (bism.equals("__report_log__url")) {
                    curl = new String(data, "utf8");
                }
                if (bism.equals("__report_log")) {
                    if (curl != null) {
                        if (mStatsReporter == null) {
                            mStatsReporter = new StatsReporter(curl);
                        }
                        mStatsReporter.addStatsItem(new String(data));
                        return;
                    }
                }
               
            } catch (Exception e) {
            }
        }


        public void onBCCall_result(String reason, String ifname, String data) {
            if (m_cb != null)
                m_cb.onBCCall_result(reason, ifname, data);
        }

    }
}
