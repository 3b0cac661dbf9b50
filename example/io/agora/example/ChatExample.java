/*
 * Runs a scripted exchange between two native SDK sessions in one program, ordering each step by
 * blocking until the session that should react has reported the matching callback. Each Printer
 * registers itself as its session's callback and runs that session's loop on its own thread.
 * Callbacks print and queue their event name, and main's await calls drain that queue until the
 * expected name arrives. The invitation step reads the inviter's uid stored by onInviteReceived.
 * Shutdown logs both sessions out, waits for both onLogout events, then stops and joins both loop
 * threads.
 */
package io.agora.example;

import io.agora.NativeAgoraAPI;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Two sessions of the SDK in one program: they log in, join a channel, exchange a channel message and an
 * instant message, one invites the other and is accepted, then both log out and stop their loops.
 */
public class ChatExample {
	private static final String APP_ID = "example-app";

	/** A session's callback: it prints the events it gets, and the program waits for them. */
	static class Printer extends NativeAgoraAPI.CallBack {
		private final String account;
		/**
		 * Filled by the loop thread from the callbacks and drained by the main thread in await, so
		 * it has to be a thread-safe blocking queue.
		 */
		private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
		private final Thread loop;
		/**
		 * Written on the loop thread before print queues the event, and read by main only after
		 * await has taken that event, so the queue hand-off makes the write visible without
		 * volatile.
		 */
		int inviterUid;

		Printer(String account, NativeAgoraAPI api) {
			this.account = account;
			// The callback is set before the loop thread starts running the session.
			api.callbackSet(this);
			// The loop runs on its own named thread, and main joins it after stop.
			loop = new Thread(api::start, account + "-loop");
			loop.start();
		}

		private void print(String event, Object... args) {
			// For an account ACCOUNT1, print("onLogout", 0) writes "ACCOUNT1: onLogout(0)" and
			// with no arguments writes "()".
			System.out.println(account + ": " + event
					+ Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", ", "(", ")")));
			// Only the name is queued, so await matches an event by its exact name and ignores its
			// arguments.
			events.add(event);
		}

		void await(String event) throws InterruptedException {
			// Unmatched events are taken and dropped, so awaits must come in arrival order, and
			// the 5-second limit restarts with each event polled.
			for (String e; (e = events.poll(5, TimeUnit.SECONDS)) != null;) {
				if (e.equals(event)) {
					return;
				}
			}
			throw new IllegalStateException(account + " got no " + event);
		}

		@Override
		public void onLoginSuccess(int uid, int fd) {
			print("onLoginSuccess", uid, fd);
		}

		@Override
		public void onChannelJoined(String channelID) {
			print("onChannelJoined", channelID);
		}

		@Override
		public void onChannelUserJoined(String account, int uid) {
			print("onChannelUserJoined", account, uid);
		}

		@Override
		public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
			print("onMessageChannelReceive", channelID, account, uid, msg);
		}

		@Override
		public void onMessageInstantReceive(String account, int uid, String msg) {
			print("onMessageInstantReceive", account, uid, msg);
		}

		@Override
		public void onInviteReceived(String channelID, String account, int uid, String extra) {
			// Stored before print so the uid is in place once the event can be awaited.
			inviterUid = uid;
			print("onInviteReceived", channelID, account, uid, extra);
		}

		@Override
		public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
			print("onInviteAcceptedByPeer", channelID, account, uid, extra);
		}

		@Override
		public void onLogout(int ecode) {
			print("onLogout", ecode);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		if (args.length != 3) {
			System.err.println("usage: ChatExample ACCOUNT1 ACCOUNT2 CHANNEL");
			System.exit(2);
		}
		String channel = args[2];
		NativeAgoraAPI first = new NativeAgoraAPI();
		NativeAgoraAPI second = new NativeAgoraAPI();
		Printer one = new Printer(args[0], first);
		Printer two = new Printer(args[1], second);

		// Logs in with an empty token and uid 0, and waits for success before the second session
		// logs in.
		first.login(APP_ID, args[0], "", 0, "");
		one.await("onLoginSuccess");
		second.login(APP_ID, args[1], "", 0, "");
		two.await("onLoginSuccess");

		first.channelJoin(channel);
		one.await("onChannelJoined");
		second.channelJoin(channel);
		two.await("onChannelJoined");
		// Still in one's queue, because one's last await stopped at onChannelJoined before two
		// joined.
		one.await("onChannelUserJoined");

		first.messageChannelSend(channel, "hello, " + channel, "m1");
		two.await("onMessageChannelReceive");
		second.messageInstantSend(args[0], 0, "hello, " + args[0], "m2");
		one.await("onMessageInstantReceive");

		first.channelInviteUser(channel, args[1], 0);
		two.await("onInviteReceived");
		// Accepts using the inviter's uid captured in onInviteReceived.
		second.channelInviteAccept(channel, args[0], two.inviterUid, "");
		one.await("onInviteAcceptedByPeer");

		// Both logouts are sent before waiting, and each session reports its own onLogout.
		first.logout();
		second.logout();
		one.await("onLogout");
		two.await("onLogout");
		// stop lets each loop's start return, so the joins below end.
		first.stop();
		second.stop();
		one.loop.join();
		two.loop.join();
	}
}
