package com.pelmetra.bff.photo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.graph.GraphServer;

/**
 * Runs the app's screens under Robolectric against the Graph stand-in, started in-process with
 * the seed that each test makes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

	static final String ME = "100000000001001";
	static final String FRIEND = "100000000001002";

	GraphServer graph;
	String token;

	/** Starts the Graph stand-in with this seed and signs the seed's user in. */
	void seed(String json) throws Exception {
		graph = new GraphServer(json.replace('\'', '"'));
		System.setProperty(FbApp.GRAPH_PROPERTY, graph.start());
		token = graph.signIn();
	}

	@After
	public void stopGraph() {
		if (graph != null) {
			graph.stop();
		}
	}

	/** The extras a signed-in screen passes on. */
	Intent signedIn() {
		return new Intent().putExtra("SESSION", token).putExtra("ACCESS_TOKEN", token)
				.putExtra("API_KEY", BffApp.FACEBOOK_APP_ID)
				.putExtra("API_SECRET", BffApp.FACEBOOK_APP_SECRET).putExtra("USER_ID", ME);
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen that from started, found the way Android resolves its intent. */
	static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		String name = intent.getComponent() != null ? intent.getComponent().getClassName()
				: from.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		return start(Class.forName(name).asSubclass(Activity.class), intent);
	}

	/** Runs the main looper until done holds, while background tasks go on. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000; i++) {
			ShadowLooper.idleMainLooper();
			if (done.call()) {
				return;
			}
			Thread.sleep(10);
		}
		assertTrue("timed out", false);
	}

	/**
	 * Hands the result that screen finished with back to caller, which started it for a result
	 * (found by its intent: receiveResult misses intents that next resolved).
	 */
	static void returnTo(Activity caller, Activity screen) {
		ShadowActivity.IntentForResult started;
		do {
			started = shadowOf(caller).getNextStartedActivityForResult();
		} while (started.intent != screen.getIntent());
		shadowOf(caller).callOnActivityResult(started.requestCode, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	/** Runs the main looper until the list's adapter holds this many rows. */
	static void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
	}

	static void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens the screen's options menu and picks the item with this title. */
	static void menu(Activity screen, String title) {
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(title)) {
				screen.onOptionsItemSelected(menu.getItem(i));
				return;
			}
		}
		assertTrue("no menu item " + title, false);
	}

	/** The texts of each row that the list's adapter makes, joined with " | ". */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	static String texts(View row) {
		if (row instanceof TextView) {
			return ((TextView) row).getText().toString();
		}
		String text = "";
		for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
			String child = texts(((ViewGroup) row).getChildAt(i));
			text += (text.length() > 0 && child.length() > 0 ? " | " : "") + child;
		}
		return text;
	}

	/** What the Graph stand-in answers to a read, as the signed-in user. */
	JSONObject graphGet(String path) throws Exception {
		URL url = new URL(FbApp.graphUrl() + path + (path.contains("?") ? "&" : "?")
				+ "access_token=" + token);
		return new JSONObject(new String(url.openStream().readAllBytes(), "UTF-8"));
	}
}
