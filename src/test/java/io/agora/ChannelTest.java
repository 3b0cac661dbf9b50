/*
 * Channel tests on the two logged-in sessions from TwoSessions, where api acts as ann and reports
 * to app, and peer acts as ben and reports to other. They cover join and leave notices and user
 * lists, membership queries from outside a channel, channel attributes, and channel messages.
 * Expected events include the uids captured at login.
 */
package io.agora;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChannelTest extends TwoSessions {
	@Test
	public void joinAndLeave() throws InterruptedException {
		api.channelJoin("join");
		app.await("onChannelJoined(join)");
		// The user list gives accounts and uids in the order the members joined.
		assertEquals("onChannelUserList([ann], [" + ann + "])", app.await("onChannelUserList("));
		peer.channelJoin("join");
		other.await("onChannelJoined(join)");
		assertEquals("onChannelUserList([ann, ben], [" + ann + ", " + ben + "])", other.await("onChannelUserList("));
		app.await("onChannelUserJoined(ben, " + ben + ")");

		peer.channelLeave("join");
		// channelLeave ends with 602, while logging out with a channel still joined ends it with
		// 603.
		other.await("onChannelLeaved(join, 602)");
		app.await("onChannelUserLeaved(ben, " + ben + ")");
		api.logout();
		app.await("onChannelLeaved(join, 603)");
		api.channelJoin("join");
		// Joining after logout fails with 1003.
		app.await("onChannelJoinFailed(join, 1003)");
	}

	@Test
	public void whoIsIn() throws InterruptedException {
		api.channelJoin("who");
		peer.channelQueryUserNum("who");
		// ben queries without joining, and the count 1 is ann alone.
		other.await("onChannelQueryUserNumResult(who, 0, 1)");
		peer.channelQueryUserIsIn("who", "ann");
		other.await("onChannelQueryUserIsIn(who, ann, 1)");
		peer.channelQueryUserIsIn("who", "ben");
		other.await("onChannelQueryUserIsIn(who, ben, 0)");
		api.channelLeave("who");
		peer.channelQueryUserNum("who");
		other.await("onChannelQueryUserNumResult(who, 0, 0)");
	}

	@Test
	public void attributesReachEveryMember() throws InterruptedException {
		api.channelJoin("attrs");
		api.channelSetAttr("attrs", "topic", "news");
		api.channelSetAttr("attrs", "gone", "soon");
		api.channelDelAttr("attrs", "gone");
		// A deleted attribute is reported with an empty value and "del".
		app.await("onChannelAttrUpdated(attrs, gone, , del)");
		peer.channelJoin("attrs");
		// The first attribute event ben gets on joining is topic, so the deleted "gone" is not
		// replayed to a later member.
		assertEquals("onChannelAttrUpdated(attrs, topic, news, update)", other.await("onChannelAttrUpdated("));
		peer.channelClearAttr("attrs");
		// A clear is reported to every member with empty name and value.
		assertEquals("onChannelAttrUpdated(attrs, , , clear)", other.await("onChannelAttrUpdated("));
		app.await("onChannelAttrUpdated(attrs, , , clear)");
	}

	@Test
	public void channelMessages() throws InterruptedException {
		api.channelJoin("talk");
		peer.channelJoin("talk");
		api.messageChannelSend("talk", "hi", "m1");
		app.await("onMessageChannelReceive(talk, ann, " + ann + ", hi)");
		// Awaited after the receive event, so the sender gets its own message before the send
		// success.
		app.await("onMessageSendSuccess(m1)");
		other.await("onMessageChannelReceive(talk, ann, " + ann + ", hi)");
		peer.messageChannelSend2("talk", "yo", "m2", "{}");
		app.await("onMessageChannelReceive(talk, ben, " + ben + ", yo)");

		api.channelLeave("talk");
		api.messageChannelSend("talk", "out", "m3");
		// After leaving, a normal channel send fails with 400, while the forced send still reaches
		// the remaining member.
		app.await("onMessageSendError(m3, 400)");
		api.messageChannelSendForce("talk", "forced", "m4");
		other.await("onMessageChannelReceive(talk, ann, " + ann + ", forced)");
	}
}
