/*
 * Peer tests on the two TwoSessions logins. They cover invitations between ann and ben,
 * invitations to a phone-number account, instant and chat messages, push messages for an offline
 * user, app messages and DTMF. Each step awaits the formatted callback on the receiving side, the
 * sending side, or both.
 */
package io.agora;

import static io.agora.Events.APP_ID;

import org.junit.Test;

public class PeerTest extends TwoSessions {
	@Test
	public void call() throws InterruptedException {
		api.channelInviteUser("call", "ben", ben);
		// With no extra given, the extra shows as empty before the closing parenthesis.
		other.await("onInviteReceived(call, ann, " + ann + ", )");
		app.await("onInviteReceivedByPeer(call, ben, " + ben + ")");
		peer.channelInviteAccept("call", "ann", ann, "ok");
		app.await("onInviteAcceptedByPeer(call, ben, " + ben + ", ok)");
		// A refusal sent after an acceptance in the same call is still reported to the inviter.
		peer.channelInviteRefuse("call", "ann", ann, "busy");
		app.await("onInviteRefusedByPeer(call, ben, " + ben + ", busy)");
		api.channelInviteDTMF("call", "ben", "1#");
		// DTMF digits arrive as an onInviteMsg of type dtmf.
		other.await("onInviteMsg(call, ann, " + ann + ", dtmf, 1#, )");
		api.channelInviteEnd("call", "ben", ben);
		app.await("onInviteEndByMyself(call, ben, " + ben + ")");
		other.await("onInviteEndByPeer(call, ann, " + ann + ", )");

		api.channelInviteUser2("call", "nobody", "{}");
		// Inviting an unknown account fails with 703, uid 0, and the extra echoed back.
		app.await("onInviteFailed(call, nobody, 0, 703, {})");
	}

	@Test
	public void invitationsByPhone() throws InterruptedException {
		// ben's session logs in again under a phone-number account so the phone invitations can
		// reach it.
		peer.logout();
		peer.login(APP_ID, "+8613800000000", "", 0, "");
		other.await("onLoginSuccess(");
		api.channelInvitePhone("tel", "+8613800000000", 0);
		other.await("onInviteReceived(tel, ann, " + ann + ", )");
		// Only the last argument of the Phone2 and Phone3 calls shows up as the extra, and
		// "custom" does not appear in the event.
		api.channelInvitePhone2("tel", "+8613800000000", "two");
		other.await("onInviteReceived(tel, ann, " + ann + ", two)");
		api.channelInvitePhone3("tel", "+8613800000000", "custom", "three");
		other.await("onInviteReceived(tel, ann, " + ann + ", three)");
	}

	@Test
	public void peerMessages() throws InterruptedException {
		api.messageInstantSend("ben", ben, "one", "i1");
		other.await("onMessageInstantReceive(ann, " + ann + ", one)");
		app.await("onMessageSendSuccess(i1)");
		api.messageInstantSend2("ben", ben, "two", "i2", "{}");
		other.await("onMessageInstantReceive(ann, " + ann + ", two)");
		app.await("onMessageSendSuccess(i2)");
		api.messageChatSend("ben", ben, "three", "c1");
		// A chat message is received through the same instant-message callback.
		other.await("onMessageInstantReceive(ann, " + ann + ", three)");
		app.await("onMessageSendSuccess(c1)");

		api.messageInstantSend("nobody", 0, "lost", "i3");
		// Sending to an unknown account fails with 400.
		app.await("onMessageSendError(i3, 400)");
	}

	@Test
	public void pushAppAndDTMFMessages() throws InterruptedException {
		peer.logout();
		// Pushed while ben is logged out, and delivered once ben logs in.
		api.messagePushSend("ben", 0, "later", "payload");
		peer.login(APP_ID, "ben", "", 0, "");
		other.await("onMessageInstantReceive(ann, " + ann + ", later)");
		api.messagePushSend("ben", 0, "now", "payload");
		other.await("onMessageInstantReceive(ann, " + ann + ", now)");

		api.messageAppSend("ben", "to the app");
		other.await("onMessageAppReceived(to the app)");
		api.messageDTMFSend(0, "ben", "5");
		// DTMF sent outside an invitation arrives with an empty channel.
		other.await("onInviteMsg(, ann, " + ann + ", dtmf, 5, )");
	}
}
