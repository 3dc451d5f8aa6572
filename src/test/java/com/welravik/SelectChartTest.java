/*
 * Robolectric tests of the plan comparison. writePlans lays out an index and plan files under
 * external storage, start launches SelectChart and settles its list, and icon and tap read and
 * toggle a row's selection mark. The tests check which plans are listed, how picking works, which
 * totals go to ComparisonChart, when no chart starts, and, drawn natively into a bitmap, where
 * ComparisonChart paints its bars.
 */
package com.welravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectChartTest {
	/**
	 * The same directory SelectPlan keeps its index in: external storage plus WelraVik.
	 */
	private final File folder = new File(Environment.getExternalStorageDirectory(), "WelraVik");
	private SelectChart activity;
	private ListView allplans;

	// writes an index of the given plans, each a file whose total block holds costs and funds
	private void writePlans(String... names) throws Exception {
		// The directory may not exist yet, and Files.writeString does not create parent
		// directories.
		folder.mkdirs();
		String index = "<maintag>";
		// Plan i gets costs of 10*(i+1) and funds of i+0.5, so Home, Trip and Car carry 10.0/0.5,
		// 20.0/1.5 and 30.0/2.5.
		for (int i = 0; i < names.length; i++) {
			File plan = new File(folder, names[i] + ".xml");
			Files.writeString(plan.toPath(), "<maintag>" + WelraVikTest.entry("cost", "c", 10 * (i + 1), "")
					+ "<total><costs>" + 10 * (i + 1) + ".0</costs><funds>" + (i + 0.5) + "</funds></total></maintag>");
			index += "<file><name>" + names[i] + "</name><path>" + plan.getPath() + "</path></file>";
		}
		Files.writeString(new File(folder, "index.xml").toPath(), index + "</maintag>");
	}

	private void start() {
		activity = Robolectric.buildActivity(SelectChart.class).setup().get();
		allplans = (ListView) activity.findViewById(R.id.allplans);
		// Runs the work that setup left queued on the main looper before any row is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The resource id of the row's image is what tells selected from notselected.
	 */
	private int icon(int row) {
		ImageView image = (ImageView) allplans.getChildAt(row).findViewById(R.id.imgselected);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private void tap(int row) {
		allplans.performItemClick(allplans.getChildAt(row), row, row);
	}

	@Test
	public void listsThePlansOfTheIndex() throws Exception {
		writePlans("Home", "Trip");
		start();
		assertEquals(2, allplans.getAdapter().getCount());
		assertEquals("Trip", ((HashMap<?, ?>) allplans.getAdapter().getItem(1)).get("text"));
		assertEquals(R.drawable.notselected, icon(1));

		File index = new File(folder, "index.xml");
		// Appends an entry with no path, which must add no row after a restart, so the count stays
		// at 2.
		Files.writeString(index.toPath(), Files.readString(index.toPath()).replace("</maintag>", "<file><name>Lost</name></file></maintag>"));
		start();
		assertEquals(2, allplans.getAdapter().getCount());
	}

	@Test
	public void aFirstStartCreatesAnEmptyIndex() throws Exception {
		start();
		assertEquals(0, allplans.getAdapter().getCount());
		// With no index present, starting must still write one holding the root tag.
		assertTrue(Files.readString(new File(folder, "index.xml").toPath()).contains("<maintag>"));
	}

	@Test
	public void picksPlansOneByOneOrAll() throws Exception {
		writePlans("Home", "Trip", "Car");
		start();
		// Tapping toggles: a second tap on row 1 clears its mark, and selectall marks every row.
		tap(1);
		assertEquals(R.drawable.selected, icon(1));
		assertEquals(R.drawable.notselected, icon(0));
		tap(1);
		assertEquals(R.drawable.notselected, icon(1));
		activity.findViewById(R.id.selectall).performClick();
		for (int i = 0; i < 3; i++)
			assertEquals(R.drawable.selected, icon(i));
	}

	@Test
	public void drawsTheChartOfThePickedPlansTotals() throws Exception {
		writePlans("Home", "Trip", "Car");
		start();
		// Picking rows 0 and 2 sends Home's and Car's totals in list order: costs 10.0 and 30.0,
		// funds 0.5 and 2.5.
		tap(0);
		tap(2);
		activity.findViewById(R.id.drawchart).performClick();
		Intent chart = shadowOf(activity).getNextStartedActivity();
		assertEquals(ComparisonChart.class.getName(), chart.getComponent().getClassName());
		assertEquals(Arrays.asList(10.0, 30.0), chart.getSerializableExtra("costs"));
		assertEquals(Arrays.asList(0.5, 2.5), chart.getSerializableExtra("funds"));
	}

	@Test
	public void aPlanWithoutFileIsEmptyAndAnUnreadableOneIsNoChart() throws Exception {
		writePlans("Home", "Trip", "Car");
		// Trip loses its file, and Car's total loses its funds element.
		new File(folder, "Trip.xml").delete();
		Files.writeString(new File(folder, "Car.xml").toPath(), "<maintag><total><costs>5.0</costs></total></maintag>");
		start();
		tap(0);
		// A missing file counts as 0.0 for both totals, so Home and Trip still chart.
		tap(1);
		activity.findViewById(R.id.drawchart).performClick();
		Intent chart = shadowOf(activity).getNextStartedActivity();
		assertEquals(Arrays.asList(10.0, 0.0), chart.getSerializableExtra("costs"));
		assertEquals(Arrays.asList(0.5, 0.0), chart.getSerializableExtra("funds"));
		// Adding Car, whose total is incomplete, stops the chart and shows the read error.
		tap(2);
		activity.findViewById(R.id.drawchart).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.errreadingplan), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void oneOrNoPlanIsNoChart() throws Exception {
		writePlans("Home", "Trip");
		start();
		// A single picked plan is too few: nothing starts, and the two-plans message is shown.
		tap(0);
		activity.findViewById(R.id.drawchart).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.selecttwoplans), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theChartDrawsARedAndAGreenBarAPlan() {
		// Costs 100 and 0, funds 50 and 100, so the largest value is 100.
		Intent intent = new ComparisonChart().execute(RuntimeEnvironment.getApplication(),
				new ArrayList<Double>(Arrays.asList(100.0, 0.0)), new ArrayList<Double>(Arrays.asList(50.0, 100.0)));
		ComparisonChart chart = Robolectric.buildActivity(ComparisonChart.class, intent).setup().get();
		View view = ((ViewGroup) chart.findViewById(android.R.id.content)).getChildAt(0);
		// A height of 230 leaves 200 px for bars under the 30 px kept for labels: a value of 100
		// tops out at y 30, and 50 at y 130.
		Bitmap bitmap = Bitmap.createBitmap(600, 230, Bitmap.Config.ARGB_8888);
		view.layout(0, 0, 600, 230);
		view.draw(new Canvas(bitmap));
		// slots of 300 px: red from 50 to 150, green from 150 to 250; bars up to 200 px high
		assertEquals(Color.RED, bitmap.getPixel(100, 35));
		// Point (200,229) lies in the first plan's green bar of 50; point (200,125) lies above
		// that bar's top at 130.
		assertEquals(Color.GREEN, bitmap.getPixel(200, 229));
		assertEquals(Color.WHITE, bitmap.getPixel(200, 125));
		// The second plan's zero cost has no height, so the bottom of its red bar's place stays
		// white.
		assertEquals(Color.WHITE, bitmap.getPixel(400, 228));
		assertEquals(Color.GREEN, bitmap.getPixel(500, 35));
	}
}
