/*
 * Before each test, logs the shared AgoraAPIOnlySignal in as ann and a new NativeAgoraAPI session
 * in as ben, each with its own Events recorder, and stores both uids for building expected event
 * strings. After each test it destroys ben's session and logs the shared instance out if it is
 * still logged in, so the next test starts from status 0.
 */
package io.agora;

import static io.agora.Events.APP_ID;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's AgoraAPIOnlySignal logged in as "ann", and a second session logged in as "ben". */
@RunWith(RobolectricTestRunner.class)
public abstract class TwoSessions {
	final Events app = new Events();
	final Events other = new Events();
	AgoraAPIOnlySignal api;
	NativeAgoraAPI peer;
	int ann;
	int ben;

	@Before
	public void login() throws InterruptedException {
		api = AgoraAPIOnlySignal.getInstance(RuntimeEnvironment.getApplication(), APP_ID);
		api.callbackSet(app.callBack);
		api.login(APP_ID, "ann", "", 0, "");
		app.await("onLoginSuccess(");
		// Read only after onLoginSuccess, once the uid has been assigned.
		ann = api.getuid();
		// ben's session is started after ann's login has succeeded.
		peer = Events.session(other);
		peer.login(APP_ID, "ben", "", 0, "");
		other.await("onLoginSuccess(");
		ben = peer.getuid();
	}

	@After
	public void logout() throws InterruptedException {
		// A new peer session is made for every test, so each one is destroyed here.
		peer.destroy();
		if (api.getStatus() != 0) {
			api.logout();
			app.await("onLogout(101)");
		}
	}
}
