package io.agora;

/**
 * Error codes are grouped by operation in blocks of a hundred, and 0 means success. Integer
 * division by 100 gives the block: 604 / 100 = 6, leaveChannel. Codes from 1000 up are general.
 */
public interface IAgoraAPI {
	// ****************************** error code definitions
	public final static int ECODE_SUCCESS = 0;

	// 100~199 for logout
	public final static int ECODE_LOGOUT_E_OTHER = 100;
	public final static int ECODE_LOGOUT_E_USER = 101;
	public final static int ECODE_LOGOUT_E_NET = 102;
	public final static int ECODE_LOGOUT_E_KICKED = 103;
	public final static int ECODE_LOGOUT_E_PACKET = 104;
	public final static int ECODE_LOGOUT_E_TOKENEXPIRED = 105;
	public final static int ECODE_LOGOUT_E_OLDVERSION = 106;
	public final static int ECODE_LOGOUT_E_TOKENWRONG = 107;
	/**
	 * The onLogout docs list only 100 to 104. Codes 105 to 108 are in the same logout block.
	 */
	public final static int ECODE_LOGOUT_E_ALREADY_LOGOUT = 108;

	// 200~299 for login
	public final static int ECODE_LOGIN_E_OTHER = 200;
	public final static int ECODE_LOGIN_E_NET = 201;
	public final static int ECODE_LOGIN_E_FAILED = 202;
	public final static int ECODE_LOGIN_E_CANCEL = 203;
	public final static int ECODE_LOGIN_E_TOKENEXPIRED = 204;
	public final static int ECODE_LOGIN_E_OLDVERSION = 205;
	public final static int ECODE_LOGIN_E_TOKENWRONG = 206;
	public final static int ECODE_LOGIN_E_TOKEN_KICKED = 207;
	/**
	 * The onLoginFailed docs list only 200 to 204. Codes 205 to 209 are in the same login block.
	 */
	public final static int ECODE_LOGIN_E_ALREADY_LOGIN = 208;
	public final static int ECODE_LOGIN_E_INVALID_USER = 209;

	// 300~399 for joinChannel
	public final static int ECODE_JOINCHANNEL_E_OTHER = 300;

	// 400~499 for messageSend
	public final static int ECODE_SENDMESSAGE_E_OTHER = 400;
	/**
	 * 400 and 401 fall in the block of the ecode that onMessageSendError reports for a messageID.
	 */
	public final static int ECODE_SENDMESSAGE_E_TIMEOUT = 401;

	// 500~599 for queryUserNum
	public final static int ECODE_QUERYUSERNUM_E_OTHER = 500;
	/**
	 * 500 to 502 fall in the block of the ecode that onChannelQueryUserNumResult reports. There, 0
	 * means the count is valid.
	 */
	public final static int ECODE_QUERYUSERNUM_E_TIMEOUT = 501;
	public final static int ECODE_QUERYUSERNUM_E_BYUSER = 502;

	// 600~699 for leaveChannel
	public final static int ECODE_LEAVECHANNEL_E_OTHER = 600;
	/**
	 * 600 and 601 are documented on onChannelLeaved. 602 to 604 belong to the same block.
	 */
	public final static int ECODE_LEAVECHANNEL_E_KICKED = 601;
	public final static int ECODE_LEAVECHANNEL_E_BYUSER = 602;
	public final static int ECODE_LEAVECHANNEL_E_LOGOUT = 603;
	public final static int ECODE_LEAVECHANNEL_E_DISCONN = 604;

	// 700~799 for invite
	public final static int ECODE_INVITE_E_OTHER = 700;
	/**
	 * Each value is one more than the last, from 700 to 705.
	 */
	public final static int ECODE_INVITE_E_REINVITE = 701;
	public final static int ECODE_INVITE_E_NET = 702;
	public final static int ECODE_INVITE_E_PEEROFFLINE = 703;
	public final static int ECODE_INVITE_E_TIMEOUT = 704;
	public final static int ECODE_INVITE_E_CANTRECV = 705;

	// 1000 and up for general purpose
	public final static int ECODE_GENERAL_E = 1000;
	/**
	 * 1000 is the base of the general block. 1001 to 1005 follow it in order.
	 */
	public final static int ECODE_GENERAL_E_FAILED = 1001;
	public final static int ECODE_GENERAL_E_UNKNOWN = 1002;
	public final static int ECODE_GENERAL_E_NOT_LOGIN = 1003;
	public final static int ECODE_GENERAL_E_WRONG_PARAM = 1004;
	public final static int ECODE_GENERAL_E_LARGE_PARAM = 1005;

	/**
	 * One method per event. NativeAgoraAPI.CallBack implements every method by forwarding to a
	 * delegate, so a new method here needs a new forwarder there.
	 */
	interface ICallBack {
		/**
		 * Agora SDK is trying to reconnect to the server.
		 * 
		 * @param nretry
		 *            Numbers the current attempts.
		 */
		public void onReconnecting(int nretry);

		/**
		 * When reconnected successful.
		 * 
		 * @param fd
		 */
		public void onReconnected(int fd);

		/**
		 * When login successful.
		 * 
		 * @param uid
		 *            The login user's agora ID
		 * @param fd
		 *            File descriptor.
		 */
		public void onLoginSuccess(int uid, int fd);

		/**
		 * When logout.
		 * 
		 * @param ecode
		 *            The error code indicating the reason for logout
		 *            <ul>
		 *            <li>100: Generic failure.</li>
		 *            <li>101: The user logged out of the system.</li>
		 *            <li>102: Network Error. Failed sending data to server</li>
		 *            <li>103: Kicked out by server.</li>
		 *            <li>104: Wrong packet received, handle with care.</li>
		 *            </ul>
		 */
		public void onLogout(int ecode);

		/**
		 * When login failed.
		 * 
		 * @param ecode
		 *            The error code indicating the reason of login failure
		 *            <ul>
		 *            <li>200: Generic failure.</li>
		 *            <li>201: Network error. Connecting to server failed.</li>
		 *            <li>202: Login failed.</li>
		 *            <li>203: Login request canceled.</li>
		 *            <li>204: Login token expired.</li>
		 *            </ul>
		 */
		public void onLoginFailed(int ecode);

		/**
		 * When join channel success.
		 * 
		 * @param channelID
		 *            The channel ID
		 */
		public void onChannelJoined(String channelID);

		/**
		 * When join channel failed.
		 * 
		 * @param channelID
		 *            The channel ID
		 * @param ecode
		 *            The error code.
		 */
		public void onChannelJoinFailed(String channelID, int ecode);

		/**
		 * When leave channel.
		 * 
		 * @param channelID
		 *            The channel ID
		 * @param ecode
		 *            The error code indicating the reason of leave channel.
		 *
		 *            <ul>
		 *            <li>600: generic error.</li>
		 *            <li>601: be kicked out</li>
		 *            </ul>
		 */
		public void onChannelLeaved(String channelID, int ecode);

		/**
		 * The peer user joined channel
		 * 
		 * @param account
		 *            The peer user account.
		 * @param uid
		 *            The peer user uid.
		 */
		public void onChannelUserJoined(String account, int uid);

		/**
		 * The peer user left of channel
		 * 
		 * @param account
		 *            The peer leaved user account
		 * @param uid
		 *            The peer leaved user uid
		 */
		public void onChannelUserLeaved(String account, int uid);

		/**
		 * The peer user list of channel
		 * 
		 * @param accounts
		 *            List of account
		 * @param uids
		 *            List of uid, one on one correspondence to the account list
		 */
		public void onChannelUserList(String[] accounts, int[] uids);

		/**
		 * The user number of the channel
		 * 
		 * @param channelID
		 *            The channel ID
		 * @param ecode
		 *            The error code, 0 for correct.
		 * @param num
		 *            The user number of the channel.
		 */
		public void onChannelQueryUserNumResult(String channelID, int ecode, int num);

		/**
		 * Detect whether the local or peer user is in the channel.
		 * 
		 * @param channelID
		 *            The channel ID.
		 * @param account
		 *            The peer user account.
		 * @param isIn
		 *            0:not in channel;1:in channel.
		 */
		public void onChannelQueryUserIsIn(String channelID, String account, int isIn);

		/**
		 * The channel attribute has been updated.
		 * 
		 * @param channelID
		 *            The Channel ID
		 * @param name
		 *            Updated attribute name
		 * @param value
		 *            Updated attribute value
		 * @param type
		 *            Action taken
		 */
		public void onChannelAttrUpdated(String channelID, String name, String value, String type);

		/**
		 * Received invitation from peer, pending for response.
		 * 
		 * @param channelID
		 *            The channel ID
		 * @param account
		 *            The peer user's account
		 * @param uid
		 *            The peer user's uid
		 * @param extra
		 *            Extra data, if any
		 */
		public void onInviteReceived(String channelID, String account, int uid, String extra);

		/**
		 * The peer user started to receive/handle the invitation.
		 * 
		 * @param channelID
		 * @param account
		 * @param uid
		 */
		public void onInviteReceivedByPeer(String channelID, String account, int uid);

		/**
		 * The peer user accepted the invitation.
		 * 
		 * @param channelID
		 *            The Channel ID
		 * @param account
		 *            The user
		 * @param uid
		 *            The uid
		 * @param extra
		 *            Extra data
		 */
		public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra);

		/**
		 * The peer user refused the invitation.
		 * 
		 * @param channelID
		 * @param account
		 * @param uid
		 * @param extra
		 */
		public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra);

		/**
		 * Track the error code for invitation.
		 * 
		 * @param channelID
		 * @param account
		 * @param uid
		 * @param ecode
		 * @param extra
		 */
		public void onInviteFailed(String channelID, String account, int uid, int ecode, String extra);

		/**
		 * The invitation has been ended by the peer user.
		 * 
		 * @param channelID
		 * @param account
		 * @param uid
		 * @param extra
		 */
		public void onInviteEndByPeer(String channelID, String account, int uid, String extra);

		/**
		 * The invitation has been ended by ourself.
		 * 
		 * @param channelID
		 * @param account
		 * @param uid
		 */
		public void onInviteEndByMyself(String channelID, String account, int uid);

		/**
		 * The invitation message
		 * 
		 * @param channelID
		 * @param account
		 * @param uid
		 * @param msgType
		 * @param msgData
		 * @param extra
		 */

		public void onInviteMsg(String channelID, String account, int uid, String msgType, String msgData, String extra);

		/**
		 * Act as feedback for the message sending result.
		 * 
		 * @param messageID
		 *            The message
		 * @param ecode
		 *            The error code for the failure.
		 */
		public void onMessageSendError(String messageID, int ecode);

		/**
		 * Act as feedback for the message sending progress.
		 * 
		 * @param account
		 * 
		 * @param messageID
		 * @param type
		 * @param info
		 * 
		 */
		public void onMessageSendProgress(String account, String messageID, String type, String info);

		/**
		 * Act as feedback for the message sending completion.
		 * 
		 * @param messageID
		 *            The message ID.
		 */
		public void onMessageSendSuccess(String messageID);

		/**
		 * A message for the app has been received.
		 * 
		 * @param msg
		 *            The received message
		 */

		public void onMessageAppReceived(String msg);

		/**
		 * The callback for the received instant message.
		 * 
		 * @param account
		 *            The peer user account.
		 * @param uid
		 *            The peer user uid.
		 * @param msg
		 *            The received message.
		 */

		public void onMessageInstantReceive(String account, int uid, String msg);

		/**
		 * The peer user sent out channel message
		 * 
		 * @param channelID
		 *            The channel ID
		 * @param account
		 *            The peer user account
		 * @param uid
		 *            The peer user uid
		 * @param msg
		 *            The message received
		 */
		public void onMessageChannelReceive(String channelID, String account, int uid, String msg);

		/**
		 * Log information.
		 * 
		 * @param txt
		 *            The log information.
		 */
		public void onLog(String txt);

		/**
		 * The callback for the result of invoking the method @c
		 * IAgoraAPI.invoke.
		 * 
		 * @param callID
		 *            The ID identifying the invoking transaction.
		 * @param err
		 *            The error, if any.
		 * @param resp
		 *            The result returned by the server.
		 */
		public void onInvokeRet(String callID, String err, String resp);

		/**
		 * Called with sender, receiver and message text.
		 */
		public void onMsg(String from, String to, String msg);

		/**
		 * Carries the account, name and value. These are the same kind of arguments getUserAttr
		 * takes (accountName, key).
		 */
		public void onUserAttrResult(String account, String name, String value);

		/**
		 * Carries an account and a single value string. Compare getUserAttrAll, which takes only
		 * an account.
		 */
		public void onUserAttrAllResult(String account, String value);

		/**
		 * Called with a name, an ecode and a description.
		 */
		public void onError(String name, int ecode, String desc);

		/**
		 *
		 * @param account
		 * @param status
		 */
		public void onQueryUserStatusResult(String account, String status);

		/**
		 * 
		 * @param key
		 * @param data
		 */
		public void onDbg(String key, byte[] data);

		/**
		 * Arrives for bc_call, as the bc_call comment says. The parameter order differs from
		 * bc_call's.
		 */
		public void onBCCall_result(String reason, String json_ret, String callID);

	};

	/**
	 * Sets the callback.
	 * 
	 * @param cb
	 *            The callback. The API does not support multiple listeners for
	 *            one IAgoraAPI.ICallback interface.
	 */
	public void callbackSet(ICallBack cb);

	/**
	 * Gets the current callback.
	 * 
	 * @return The current callback.
	 */
	public ICallBack callbackGet();

	/**
	 * Logs in.
	 * 
	 * @param appId
	 *            The App ID.
	 * @param account
	 *            The user account used for user login.
	 * @param token
	 *            The user's token.
	 * @param uid
	 *            The User ID.
	 * @param vendorKey
	 */
	public void login(String appId, String account, String token, int uid, String vendorKey);

	/**
	 * Logs in.
	 * 
	 * @param appId
	 *            The App ID.
	 * @param account
	 *            The user account used for user login.
	 * @param token
	 *            The user's token.
	 * @param uid
	 *            The User ID.
	 * @param vendorKey
	 */

	public void login2(String appId, String account, String token, int uid, String vendorKey, int ipType, int retryTimeInSeconds);

	/**
	 * Logs out.
	 */
	public void logout();

	/**
	 * Joins a channel by its channel ID.
	 * 
	 * @param channelID
	 *            The channel ID
	 */
	public void channelJoin(String channelID);

	/**
	 * Exits the channel by channel ID.
	 * 
	 * @param channelID
	 *            The channel ID
	 */
	public void channelLeave(String channelID);

	/**
	 * Gets the count of the user in the channel.
	 * 
	 * @param channelID
	 *            The channel ID
	 */
	public void channelQueryUserNum(String channelID);

	/**
	 * Detects whether the local or a user is in the channel.
	 * 
	 * @param channelID
	 *            The channel ID
	 * @param account
	 *            The user account
	 */
	public void channelQueryUserIsIn(String channelID, String account);

	/**
	 * Sets the channel attribute. All the channel attributes are stored in the
	 * format of key-value pairs.
	 * 
	 * @param channelID
	 *            The channel ID.
	 * @param name
	 *            The channel attribute name
	 * @param value
	 *            The attribute value.
	 */
	public void channelSetAttr(String channelID, String name, String value);

	/**
	 * Deletes the channel attribute.
	 * 
	 * @param channelID
	 *            The channel ID
	 * @param name
	 *            The channel attribute name
	 */
	public void channelDelAttr(String channelID, String name);

	/**
	 * Clears all attributes for a specified channel.
	 * 
	 * @param channelID
	 *            The channel ID.
	 */
	public void channelClearAttr(String channelID);

	/**
	 * Invites a user to join a channel.
	 * 
	 * @param channelID
	 *            The channel ID.
	 * @param account
	 *            The user account to be invited for a call.
	 * @param uid
	 *            The uid of the user.
	 */
	public void channelInviteUser(String channelID, String account, int uid);

	/**
	 * Invites a user to join a channel.
	 * 
	 * @param channelID
	 *            The channel ID.
	 * @param account
	 *            The user account
	 * @param extra
	 *            The information carried by call invitation, in JSON string
	 *            format.
	 */

	public void channelInviteUser2(String channelID, String account, String extra);

	/**
	 * Invites a specified user to join channel by phone.
	 * 
	 * @param channelID
	 *            The channel ID.
	 * @param phoneNumber
	 *            The phone number of a certain user.
	 * @param uid
	 *            The uid.
	 */
	public void channelInvitePhone(String channelID, String phoneNumber, int uid);

	/**
	 * Invites a specified user to join channel by phone.
	 * 
	 * @param channelID
	 *            The channel ID.
	 * @param phoneNumber
	 *            The phone number of a certain user.
	 * @param extra
	 *            The information carried by call invitation, in JSON format.
	 */
	public void channelInvitePhone2(String channelID, String phoneNumber, String extra);

	/**
	 * Invites a specified user to join channel by phone.
	 * 
	 * @param channelID
	 *            The channel ID.
	 * @param phoneNumber
	 *            The phone number of a certain user.
	 * @param customID
	 * @param extra
	 *            The information from the client, in JSON format.
	 */
	public void channelInvitePhone3(String channelID, String phoneNumber, String customID, String extra);

	/**
	 * Sends out the dual-tone multiple frequency (DTMF) tone of a user.
	 * 
	 * @param channelID
	 *            The channel ID.
	 * @param account
	 *            The user account.
	 * @param dtmf
	 *            The DTMF tone.
	 */
	public void channelInviteDTMF(String channelID, String account, String dtmf);

	/**
	 * Accepts the call incoming.
	 * 
	 * @param channelID
	 *            The channel ID.
	 * @param account
	 *            The user account.
	 * @param uid
	 *            The uid.
	 * @param extra
	 *            The information carried by call invitation, in JSON format.
	 */
	public void channelInviteAccept(String channelID, String account, int uid, String extra);

	/**
	 * Declines the call invitation.
	 * 
	 * @param channelID
	 *            The channel ID.
	 * @param account
	 *            The user account.
	 * @param uid
	 *            The uid.
	 * @param extra
	 *            The information carried by call invitation, in JSON format.
	 */
	public void channelInviteRefuse(String channelID, String account, int uid, String extra);

	/**
	 * Ends the call invitation.
	 *
	 * @param channelID
	 *            The channel ID.
	 * @param account
	 *            The user account.
	 * @param uid
	 *            The uid.
	 */
	public void channelInviteEnd(String channelID, String account, int uid);

	/**
	 * Sends a message to the app server directly.
	 *
	 * @param account
	 *            The receiver account.
	 * @param msg
	 *            The message to be sent out.
	 */
	public void messageAppSend(String account, String msg);

	/**
	 * Sends a peer-to-peer message.
	 * 
	 * @param account
	 *            The receiver account.
	 * @param uid
	 *            The Agora ID of the user receiving the message.
	 * @param msg
	 *            The message to be sent out.
	 * @param messageID
	 *            An unique ID to identify the message
	 */
	public void messageInstantSend(String account, int uid, String msg, String messageID);

	/**
	 * Takes the same arguments as messageInstantSend, plus a jsoninfo string.
	 */
	public void messageInstantSend2(String account, int uid, String msg, String messageID, String jsoninfo);

	/**
	 * Sends a message to all peers in a channel.
	 * 
	 * @param channelID
	 *            The channel ID.
	 * @param msg
	 *            The message to be sent out
	 * @param messageID
	 *            An unique ID to identify the message
	 */
	public void messageChannelSend(String channelID, String msg, String messageID);

	/**
	 * Forcefully sends a message to all peers in a channel.
	 * 
	 * @param channelID
	 *            The channel ID.
	 * @param msg
	 *            The message to be sent out
	 * @param messageID
	 *            An unique ID to identify the message
	 */
	public void messageChannelSendForce(String channelID, String msg, String messageID);

	/**
	 * Set the message offline push information.
	 * 
	 * @param msg
	 * @param payload
	 */
	public void messagePushSend(String account, int uid, String msg, String payload);

	/**
	 * Sends a chat message to a peer.
	 * 
	 * @param msg
	 *            The message to be sent out
	 * @param messageID
	 *            An unique ID to identify the message
	 */
	public void messageChatSend(String account, int uid, String msg, String messageID);

	/**
	 * uid comes before account here, unlike messageInstantSend and messageChatSend.
	 */
	public void messageDTMFSend(int uid, String account, String msg);

	/**
	 * Both take a plain int. This interface declares no constants for their values.
	 */
	public void setBackground(int state);

	public void setNetworkStatus(int status);

	public void ping();

	/**
	 * setAttr and getAttr take only a key. getUserAttr and getUserAttrAll name the account
	 * explicitly.
	 */
	public void setAttr(String key, String value);

	public void getAttr(String key);

	public void getAttrAll();

	public void getUserAttr(String accountName, String key);

	public void getUserAttrAll(String accountName);

	/**
	 * Queries whether a user is online.
	 * 
	 * @param account
	 */
	public void queryUserStatus(String account);

	/**
	 * Sends a request to the server side; the result arrives through
	 * onInvokeRet.
	 * 
	 * @param callID
	 *            An unique short ID to identify this transaction, which can be
	 *            freely defined by the user.
	 * @param account
	 * @param req
	 *            The request passed from client side to the server side.
	 */
	public void invoke(String callID, String account, String req);

	/**
	 * Only the name destory is part of this interface. NativeAgoraAPI also declares a separate
	 * destroy.
	 */
	public void destory();

	/**
	 * Both shown callers run start on a thread of its own. The example joins that thread after
	 * stop.
	 */
	public void start();

	public void stop();

	/**
	 * Returns an int, not a boolean.
	 */
	public int isOnline();

	/**
	 * Returns an int. This interface declares no constants for its values.
	 */
	public int getStatus();

	public int getSdkVersion();

	/**
	 * The result arrives through onBCCall_result.
	 * 
	 * @param api_name
	 * @param json_arg
	 * @param reserve_id
	 */
	public void bc_call(String api_name, String json_arg, String reserve_id);

	/**
	 * AgoraAPIOnlySignal uses this to report "_device_info", "_device_id" and "_vid".
	 */
	public void dbg(String k, String v);
}
