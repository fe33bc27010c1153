/*
 * Brings up the free and then the premium Solritro activity through Robolectric's full setup. For
 * each one it prints the activity's class, the class of the first content view, and the certs
 * file's path and size.
 */
package com.solritro;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the app as the phone would: Robolectric, standing in for the host, creates, starts and
 * resumes the free and then the premium activity, and this prints what came up.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		show(Robolectric.buildActivity(com.solritro.Solritro.Solritro.class).setup().get());
		show(Robolectric.buildActivity(com.solritro.SolritroPremium.Solritro.class).setup().get());
	}

	private static void show(Activity activity) throws Exception {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// This is invoked with a null receiver, so getCertsPath must be a public static method on
		// each activity class. A path with no file behind it prints 0 bytes.
		String certs = (String) activity.getClass().getMethod("getCertsPath").invoke(null);
		System.out.println(activity.getClass().getName() + " is up");
		System.out.println("  content view: " + content.getChildAt(0).getClass().getName());
		System.out.println("  certs: " + certs + " (" + new File(certs).length() + " bytes)");
	}
}
