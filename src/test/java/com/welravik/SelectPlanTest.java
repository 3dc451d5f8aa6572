/*
 * Robolectric tests of the launcher screen, started from the package's launch intent as a device
 * starts it. They check that a blank name is refused without writing anything; that a new name is
 * trimmed, listed, written to the index with XML escaping and opened in WelraVik; that index
 * entries without a path are skipped, so tapped positions map to the remaining plans; and that
 * compare starts SelectChart.
 */
package com.welravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectPlanTest {
	private final File folder = new File(Environment.getExternalStorageDirectory(), "WelraVik");
	private Activity activity;
	private ListView plans;

	// starts the activity that the manifest names as launcher, as a device would
	private void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.welravik");
		// The class comes from the manifest, so these tests follow whichever activity it names as
		// launcher.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		activity = Robolectric.buildActivity(launcher, launch).setup().get();
		plans = (ListView) activity.findViewById(R.id.plans);
	}

	private String rows() {
		// Ends each row's text with a semicolon, so two plans read as "Home;Trip;" and none as an
		// empty string.
		String rows = "";
		for (int i = 0; i < plans.getAdapter().getCount(); i++)
			rows += ((HashMap<?, ?>) plans.getAdapter().getItem(i)).get("text") + ";";
		return rows;
	}

	private Intent started(Class<?> expected) {
		// Takes the next started intent and checks its target before handing it back for its
		// extras.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void makesANewPlanOnAFirstStartAndOpensIt() throws Exception {
		start();
		assertEquals("", rows());
		((EditText) activity.findViewById(R.id.planname)).setText("  ");
		activity.findViewById(R.id.newplan).performClick();
		assertEquals(activity.getString(R.string.enternameplan), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(folder, "index.xml").exists());

		((EditText) activity.findViewById(R.id.planname)).setText(" Home & car ");
		activity.findViewById(R.id.newplan).performClick();
		assertEquals("Home & car;", rows());
		String path = new File(folder, "Home & car.xml").getPath();
		assertEquals(path, started(WelraVik.class).getStringExtra("filepath"));
		String index = Files.readString(new File(folder, "index.xml").toPath());
		assertTrue(index.contains("<file>\n\t\t<name>Home &amp; car</name>\n\t\t<path>" + path.replace("&", "&amp;") + "</path>"));
	}

	@Test
	public void opensTheTappedPlan() throws Exception {
		folder.mkdirs();
		// The middle entry has no path, so it is dropped and position 1 becomes Trip.
		Files.writeString(new File(folder, "index.xml").toPath(), "<maintag><file><name>Home</name><path>/p/home.xml</path></file>"
				+ "<file><name>Lost</name></file><file><name>Trip</name><path>/p/trip.xml</path></file></maintag>");
		start();
		assertEquals("Home;Trip;", rows());
		// A null view is enough, because the listener uses only the position.
		plans.performItemClick(null, 1, 1);
		assertEquals("/p/trip.xml", started(WelraVik.class).getStringExtra("filepath"));
	}

	@Test
	public void opensTheComparison() throws Exception {
		start();
		activity.findViewById(R.id.compare).performClick();
		started(SelectChart.class);
	}
}
