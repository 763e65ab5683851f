package com.pelmetra.bff.photo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.graph.GraphServer;

/**
 * The start command (see the README): runs the app from its launcher activity under Robolectric,
 * against the Graph stand-in serving stubs/graph-seed.json, signs in, opens the main tabs and
 * prints what each screen shows (using the screen helpers of the tests' AppRun). Not a test: surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		GraphServer graph = GraphServer.fromFile(new File("stubs/graph-seed.json"));
		System.setProperty(FbApp.GRAPH_PROPERTY, graph.start());

		FbLoginActivity login = Robolectric.buildActivity(FbLoginActivity.class).setup().get();
		show(login);
		System.out.println("> tap Login");
		login.findViewById(R.id.Login).performClick();

		BFFPhotoTab tabs = Robolectric.buildActivity(BFFPhotoTab.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		final ListView friends = (ListView) tabs.findViewById(R.id.FriendList);
		AppRun.waitFor(() -> friends.getAdapter() != null);
		System.out.println("== " + tabs.getTitle());
		String[] names = { "Photos", "Friends", "Upload", "Shoot" };
		int[] contents = { R.id.LinearLayout01, R.id.LinearLayout04, R.id.LinearLayout02,
				R.id.LinearLayout06 };
		for (int tab = 0; tab < names.length; tab++) {
			System.out.println("> tab " + names[tab]);
			print(tabs.findViewById(contents[tab]), "  ");
		}
		graph.stop();
	}

	/** Prints the screen's title, its texts and buttons, and each visible list's rows. */
	static void show(Activity activity) {
		System.out.println("== " + activity.getTitle());
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ListView) {
			for (String row : AppRun.rows((ListView) view)) {
				System.out.println(indent + "- " + row);
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
