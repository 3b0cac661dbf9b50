/*
 * User tests on the two TwoSessions logins. ann's attributes are set and then read back by ann and
 * by ben. Online status is queried while ben is logged in and after logout. Server calls are made
 * before and after logout, and network status changes drive reconnect events.
 */
package io.agora;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class UserTest extends TwoSessions {
	@Test
	public void userAttributes() throws Exception {
		api.setAttr("name", "Ann \"A\" C:\\");
		api.setAttr("city", "Paris");
		// Setting an empty value removes the attribute, so getAttrAll lists only name and reading
		// city gives an empty value.
		api.setAttr("city", "");
		api.getAttr("name");
		app.await("onUserAttrResult(ann, name, Ann \"A\" C:\\)");
		api.getAttrAll();
		// In the JSON form of all attributes, the quotes and the backslash come back escaped.
		assertEquals("onUserAttrAllResult(ann, {\"name\":\"Ann \\\"A\\\" C:\\\\\"})", app.await("onUserAttrAllResult("));

		peer.getUserAttr("ann", "city");
		other.await("onUserAttrResult(ann, city, )");
		peer.getUserAttrAll("ann");
		String all = other.await("onUserAttrAllResult(ann, ");
		// Index 25 skips "onUserAttrAllResult(" (20 characters) plus "ann, " (5), and the last
		// character dropped is ")", leaving the JSON object.
		assertEquals("Ann \"A\" C:\\", new JSONObject(all.substring(25, all.length() - 1)).getString("name"));
		peer.getUserAttrAll("nobody");
		// An unknown account gives an empty JSON object.
		other.await("onUserAttrAllResult(nobody, {})");
	}

	@Test
	public void userStatus() throws InterruptedException {
		api.queryUserStatus("ben");
		app.await("onQueryUserStatusResult(ben, 1)");
		peer.logout();
		api.queryUserStatus("ben");
		app.await("onQueryUserStatusResult(ben, 0)");
	}

	@Test
	public void serverCalls() throws InterruptedException {
		api.invoke("c1", "ann", "{\"q\":1}");
		// invoke echoes its JSON with an empty error field.
		app.await("onInvokeRet(c1, , {\"q\":1})");
		api.bc_call("api", "{}", "b1");
		app.await("onBCCall_result(, {}, b1)");
		api.logout();
		api.invoke("c2", "ann", "{}");
		// After logout, both calls report "not logged in" in their error field.
		app.await("onInvokeRet(c2, not logged in, )");
		api.bc_call("api", "{}", "b2");
		app.await("onBCCall_result(not logged in, , b2)");
	}

	@Test
	public void connection() throws InterruptedException {
		api.setNetworkStatus(0);
		// Network status 0 starts reconnecting and sets getStatus to 2, and status 1 brings the
		// session back online.
		app.await("onReconnecting(1)");
		assertEquals(2, api.getStatus());
		api.setNetworkStatus(1);
		app.await("onReconnected(");
		assertEquals(1, api.isOnline());
		api.logout();
		api.getAttr("name");
		// A call made after logout is reported through onError with 1003.
		app.await("onError(getAttr, 1003, not logged in)");
	}
}
