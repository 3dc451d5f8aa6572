/*
 * Robolectric tests of the plan screen. Each test opens WelraVik on one plan file in external
 * storage, written beforehand from entry strings or left absent. Helpers read back list rows,
 * total texts, bar bitmap widths and the saved file; others drive the entry dialog, a tap on a
 * row, and a long press that is confirmed or declined. The tests cover totals and bars on opening,
 * adding, refusing, showing, editing and deleting entries, a plan that cannot be read, and a plan
 * saved and reopened under another time zone.
 */
package com.welravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelraVikTest {
	private final File file = new File(Environment.getExternalStorageDirectory(), "plan.xml");
	private WelraVik activity;

	/**
	 * The value prints as a double, so 20 becomes 20.0, and every entry carries the same date;
	 * SelectChartTest reuses this for its plan files.
	 */
	static String entry(String tag, String name, double value, String detail) {
		return "<" + tag + "><name>" + name + "</name><value>" + value + "</value><detail>" + detail
				+ "</detail><date>Mon Jan 05 10:00:00 UTC 2026</date></" + tag + ">";
	}

	private void open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelraVik.class);
		activity = Robolectric.buildActivity(WelraVik.class, intent.putExtra("filepath", file.getPath())).setup().get();
	}

	private void open(String entries) throws Exception {
		// The file is written before setup, since the lists are checked as soon as setup returns.
		Files.writeString(file.toPath(), "<maintag>" + entries + "</maintag>");
		open();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String rows(int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		String rows = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows += ((HashMap<?, ?>) list.getAdapter().getItem(i)).get("text") + ";";
		return rows;
	}

	private int barWidth(int id) {
		// Each bar is an image whose bitmap width holds its share.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	private String saved() throws Exception {
		return Files.readString(file.toPath());
	}

	private Dialog openEntryDialog(int buttonId) {
		activity.findViewById(buttonId).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private void fillAndSave(Dialog dialog, String name, String value, String detail) {
		((EditText) dialog.findViewById(R.id.costnametext)).setText(name);
		((EditText) dialog.findViewById(R.id.costvalueText)).setText(value);
		((EditText) dialog.findViewById(R.id.detailstext)).setText(detail);
		// button2 saves the entry; the refusal test uses button1 to cancel.
		dialog.findViewById(R.id.button2).performClick();
	}

	private Dialog tap(int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		list.performItemClick(null, position, position);
		return ShadowDialog.getLatestDialog();
	}

	// a long press, then the confirmation's answer
	private void longPress(int listId, int position, int answer) {
		ListView list = (ListView) activity.findViewById(listId);
		// The listener must return true, which consumes the long press.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, position, position));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
		// Runs the work the answer posted to the main looper before the lists are checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensAPlanWithItsTotalsBarsAndLists() throws Exception {
		// Costs of 20 + 10 = 30 against funds of 70, so the total reads 70 - 30 = 40.
		open(entry("cost", "Rent", 20, "") + entry("fund", "Salary", 70, "May") + entry("cost", "Food", 10, ""));
		assertEquals("Rent;Food;", rows(R.id.costsList));
		assertEquals("Salary;", rows(R.id.fundslist));
		assertEquals("30.0 ", text(R.id.coststext));
		assertEquals("70.0 ", text(R.id.fondstext));
		assertEquals("Total funds: 40.0", text(R.id.totaltext));
		// Both bars split half the display less 50 px by each side's part of costs plus funds: on
		// a 480 px display, 190 px gives red 190*30/100 = 57 and green 133.
		int bar = activity.getWindowManager().getDefaultDisplay().getWidth() / 2 - 50;
		assertEquals(bar * 30 / 100, barWidth(R.id.redimg));
		assertEquals(bar * 70 / 100, barWidth(R.id.greenimg));
	}

	@Test
	public void barsKeepOnePixelWhenAShareIsNothing() throws Exception {
		open();
		assertEquals("", rows(R.id.costsList));
		// With no file, the total keeps a plain 0 and both bars stay one pixel wide.
		assertEquals("Total funds: 0", text(R.id.totaltext));
		assertEquals(1, barWidth(R.id.redimg));
		assertEquals(1, barWidth(R.id.greenimg));

		open(entry("fund", "Gift", 5, ""));
		assertEquals("Total funds: 5.0", text(R.id.totaltext));
		// A lone fund leaves costs a zero share, yet the red bar still measures one pixel.
		assertEquals(1, barWidth(R.id.redimg));
	}

	@Test
	public void addsACostAndSavesIt() throws Exception {
		open();
		Dialog dialog = openEntryDialog(R.id.addcostbutton);
		// Outer spaces are trimmed from the name, and the cost turns the total negative: 0 - 12.5.
		fillAndSave(dialog, " Rent ", "12.5", "monthly");
		assertFalse(dialog.isShowing());
		assertEquals("Rent;", rows(R.id.costsList));
		assertEquals("12.5 ", text(R.id.coststext));
		assertEquals("Total funds: -12.5", text(R.id.totaltext));
		assertTrue(saved().contains("<name>Rent</name>"));
	}

	@Test
	public void addsAFundAndSavesIt() throws Exception {
		open();
		fillAndSave(openEntryDialog(R.id.addfundsbutton), "Salary", "100", "");
		assertEquals("Salary;", rows(R.id.fundslist));
		assertEquals("100.0 ", text(R.id.fondstext));
		assertTrue(saved().contains("<fund>"));
	}

	@Test
	public void entriesWithoutNameOrValueAreRefused() throws Exception {
		open();
		Dialog dialog = openEntryDialog(R.id.addcostbutton);
		// A blank name is refused with the cost message; a blank value and a lone dot are refused
		// too, and the dialog stays open.
		fillAndSave(dialog, "  ", "5", "");
		assertEquals(activity.getString(R.string.enternamecost), ShadowToast.getTextOfLatestToast());
		fillAndSave(dialog, "Rent", " ", "");
		fillAndSave(dialog, "Rent", ".", "");
		assertTrue(dialog.isShowing());
		// An empty value on a fund brings the fund message.
		fillAndSave(openEntryDialog(R.id.addfundsbutton), "Gift", "", "");
		assertEquals(activity.getString(R.string.enternamefond), ShadowToast.getTextOfLatestToast());
		Dialog cancelled = openEntryDialog(R.id.addcostbutton);
		((EditText) cancelled.findViewById(R.id.costnametext)).setText("Rent");
		((EditText) cancelled.findViewById(R.id.costvalueText)).setText("5");
		// Cancelling adds nothing, and since no entry was ever saved, the file is never created.
		cancelled.findViewById(R.id.button1).performClick();
		assertEquals("", rows(R.id.costsList) + rows(R.id.fundslist));
		assertFalse(file.exists());
	}

	@Test
	public void showsAnEntrysDetails() throws Exception {
		open(entry("cost", "Rent", 20, "") + entry("fund", "Salary", 70, "May"));
		Dialog details = tap(R.id.fundslist, 0);
		assertEquals("Salary", ((TextView) details.findViewById(R.id.nametext)).getText().toString());
		assertEquals("70.0", ((TextView) details.findViewById(R.id.valuetext)).getText().toString());
		assertEquals("May", ((TextView) details.findViewById(R.id.detailstext)).getText().toString());
		assertTrue(((TextView) details.findViewById(R.id.datetext)).getText().toString().contains("2026"));
	}

	@Test
	public void editsAnEntryInPlace() throws Exception {
		open(entry("cost", "Rent", 20, "") + entry("cost", "Food", 10, "") + entry("fund", "Salary", 70, "May"));
		tap(R.id.costsList, 0).findViewById(R.id.bedit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("Rent", ((EditText) edit.findViewById(R.id.costnametext)).getText().toString());
		// The edit dialog opens filled in, with the value printed as a double.
		assertEquals("20.0", ((EditText) edit.findViewById(R.id.costvalueText)).getText().toString());
		fillAndSave(edit, "Rent", "", "");
		assertEquals(activity.getString(R.string.enternamecost), ShadowToast.getTextOfLatestToast());
		fillAndSave(edit, "Flat", "25", "new");
		// The edited cost keeps its first place, and the total becomes 25 + 10 = 35.
		assertEquals("Flat;Food;", rows(R.id.costsList));
		assertEquals("35.0 ", text(R.id.coststext));

		tap(R.id.fundslist, 0).findViewById(R.id.bedit).performClick();
		fillAndSave(ShadowDialog.getLatestDialog(), "Wage", "80", "");
		assertEquals("Wage;", rows(R.id.fundslist));
		assertTrue(saved().contains("<name>Wage</name>") && saved().contains("<name>Flat</name>"));
	}

	@Test
	public void deletesAnEntryOnlyWhenConfirmed() throws Exception {
		open(entry("cost", "Rent", 20, "") + entry("cost", "Food", 10, "") + entry("fund", "Salary", 70, ""));
		// Declining keeps both costs; confirming removes the pressed one from the list and from
		// the saved file.
		longPress(R.id.costsList, 0, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Rent;Food;", rows(R.id.costsList));
		longPress(R.id.costsList, 0, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Food;", rows(R.id.costsList));
		longPress(R.id.fundslist, 0, DialogInterface.BUTTON_POSITIVE);
		assertEquals("", rows(R.id.fundslist));
		assertFalse(saved().contains("Rent") || saved().contains("Salary"));
	}

	@Test
	public void anUnreadablePlanIsNotOpenedAndKept() throws Exception {
		// The nameless second cost makes the plan unreadable: the activity finishes with the read
		// error, and the file, with the fund that follows, is not rewritten.
		open(entry("cost", "Rent", 20, "") + entry("cost", "", 10, "") + entry("fund", "Salary", 70, ""));
		assertTrue(activity.isFinishing());
		assertEquals(activity.getString(R.string.errreadingplan), ShadowToast.getTextOfLatestToast());
		assertTrue(saved().contains("Salary"));
	}

	@Test
	public void keepsThePlanAcrossOpenings() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Sets a non-UTC default zone for this test only and restores the earlier one in finally,
		// so the dates are saved and read back under it while other tests keep the old zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		try {
			open();
			// The ampersand and angle brackets must survive saving and reopening as the same name.
			fillAndSave(openEntryDialog(R.id.addcostbutton), "Tea & <cake>", "2.5", "");
			fillAndSave(openEntryDialog(R.id.addcostbutton), "Bus", "2.5", "ticket");
			fillAndSave(openEntryDialog(R.id.addfundsbutton), "Pay", "10", "");
			// Two costs of 2.5 make 5.0 in the saved total block, next to funds of 10.0.
			assertTrue(saved().contains("<costs>5.0</costs>") && saved().contains("<funds>10.0</funds>"));
			open();
			assertEquals("Tea & <cake>;Bus;", rows(R.id.costsList));
			assertEquals("Pay;", rows(R.id.fundslist));
			// The first cost was saved with an empty detail, and that detail reads back empty.
			assertEquals("", ((TextView) tap(R.id.costsList, 0).findViewById(R.id.detailstext)).getText().toString());
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
