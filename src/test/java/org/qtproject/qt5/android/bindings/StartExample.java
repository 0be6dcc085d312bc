/*
 * Launches QtActivity the way the launcher would and plays a short native-side session, printing
 * where the view ended up and what the native side got. QtActivityTest reuses its launch and
 * nativeCalls helpers.
 */
package org.qtproject.qt5.android.bindings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

// Starts the app from the manifest's launcher intent, then does the native side's part: mvn -q test -Dtest=StartExample
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	static QtActivity launch()
	{
		Context context = RuntimeEnvironment.getApplication();
		// Null if the manifest declares no launcher activity for the package.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() takes the activity through create, start and resume, so onCreate's layout and
		// folder exist on return.
		return Robolectric.buildActivity(QtActivity.class, launch).setup().get();
	}

	// What the native side got, from its stand-in's log.
	static List<String> nativeCalls()
	{
		// Messages come in the order they were logged; the tag must match the one the shadow logs
		// under.
		return ShadowLog.getLogsForTag("JavaToCPPCalls").stream().map(call -> call.msg).collect(Collectors.toList());
	}

	@Test
	public void start()
	{
		QtActivity activity = launch();
		activity.getDeviceToken();
		activity.createNewPokerView(1, 0);
		activity.attachPokerViewToMainLayout(1, 0, 10, 20, 300, 200);
		activity.loadHtmlAtWebView(1, "<h1>Table 1</h1>");
		View view = activity.getWindow().getDecorView().findViewWithTag(1);
		ViewGroup.MarginLayoutParams at = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// isShown is true only when the view is attached and it and all its parents are visible.
		System.out.println("Started " + activity.getLocalClassName() + ", snapshot folder made: "
				+ new File(activity.getFilesDir(), activity.pokerViewsSnapshotsDir).isDirectory()
				+ "; web view 1 in the main layout (" + view.getParent().getClass().getSimpleName() + ") at (" + at.leftMargin + ", " + at.topMargin
				+ "), " + at.width + "x" + at.height + ", shows: " + view.isShown() + "; the native side got " + nativeCalls());
	}
}
