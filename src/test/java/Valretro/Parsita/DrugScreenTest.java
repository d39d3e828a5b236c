package Valretro.Parsita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import garveria.miladitoshamsi;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.DrugStoreServer;

/**
 * The jobs the prescription and over-the-counter screens share, run against the DrugStore
 * stand-in: drug search, the local drug list, its rules and the registration.
 */
public abstract class DrugScreenTest {

	/**
	 * Static, so rows that one test registers stay in the server's tables for the later tests of
	 * the same run. The registration test gives each screen its own patient name so that its query
	 * finds only its own visit.
	 */
	protected static DrugStoreServer server;
	protected Activity screen;

	@BeforeClass
	public static void startDrugStore() throws Exception {
		server = DrugStoreServer.start(1433, "DB_PASSWORD", "stubs/drugstore-sample.sql");
	}

	@AfterClass
	public static void stopDrugStore() {
		server.stop();
	}

	protected abstract Class<? extends Activity> screenClass();

	/** The ending of the screen's view ids, as in et_drugname_ixsatec. */
	protected abstract String suffix();

	/** Chooses the insurance of the visit as a person would and returns its code. */
	protected abstract int chooseInsurance();

	@Before
	public void open() {
		Screens.pointAtThisMachine(RuntimeEnvironment.getApplication());
		screen = Robolectric.buildActivity(screenClass()).setup().get();
	}

	/**
	 * Joins the name and the suffix, e.g. "et_drugname" and "ixsatec" give
	 * R.id.et_drugname_ixsatec, and reads that static int by reflection. An id that does not exist
	 * fails the test with AssertionError.
	 */
	protected <T extends View> T view(String name) {
		try {
			return screen.findViewById(R.id.class.getField(name + "_" + suffix()).getInt(null));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Reads the adapter right after setText, without idling the looper, so it sees only what the
	 * screen has put there by then. Each item's toString is the whole suggestion line.
	 */
	private List<String> suggestionsFor(String typed) {
		AutoCompleteTextView drug = view("et_drugname");
		drug.setText(typed);
		List<String> found = new ArrayList<>();
		for (int i = 0; i < drug.getAdapter().getCount(); i++) {
			found.add(drug.getAdapter().getItem(i).toString());
		}
		return found;
	}

	/**
	 * type is the spinner position. Position 2 is the one the repeat rule lets through, and
	 * setSelection's false skips the animation.
	 */
	private void addDrug(String chosen, String count, int type) {
		this.<TextView>view("et_drugname").setText(chosen);
		this.<TextView>view("et_drugsum").setText(count);
		this.<Spinner>view("spi_noeedrug").setSelection(type, false);
		view("bt_insertdrug").performClick();
	}

	/**
	 * Suggestion lines are code, Persian name, Latin name and unit price joined by " - ". The
	 * tests type these exact texts to stand for a chosen suggestion.
	 */
	private static final String ACETAMINOPHEN = "10011 - استامینوفن ۳۲۵ - Acetaminophen 325mg Tab - 12000";
	private static final String OMEPRAZOLE = "10063 - امپرازول ۲۰ - Omeprazole 20mg Cap - 96000";

	/** Each row's first line, newest first as the screen shows them. */
	private List<String> rows() {
		// After a registration the list has no adapter, and the null check then gives an empty
		// list.
		ListAdapter adapter = this.<ListView>view("list").getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, view("list"));
			rows.add(((TextView) row.findViewById(R.id.txt_noee)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.txt_tedad)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.txt_ghimat)).getText());
		}
		return rows;
	}

	@Test
	public void findsDrugsAsOneTypesByNameCodeOrBarcode() {
		assertEquals(List.of(ACETAMINOPHEN, "10012 - استامینوفن کدئین - Acetaminophen Codeine Tab - 35000"),
				suggestionsFor("استامینوفن"));
		// Searching by "1002" returns only code 10025, not 10011 or 10012.
		assertEquals(List.of("10025 - آموکسی سیلین ۵۰۰ - Amoxicillin 500mg Cap - 48000"), suggestionsFor("1002"));
		assertEquals(List.of(), suggestionsFor("Ranitidine"));
		// Search-type position 1 searches by barcode, and each of its suggestions ends with " - "
		// and the barcode.
		this.<Spinner>view("spi_noeesearch").setSelection(1, false);
		assertEquals(List.of(OMEPRAZOLE + " - 6260004440063"), suggestionsFor("6260004440063"));
	}

	@Test
	public void addsTheChosenDrugWithItsCountAndType() {
		addDrug(ACETAMINOPHEN, "2", 1);
		// The total is unit price times count: 12000 × 2 = 24000.
		assertEquals(List.of("اصلی : استامینوفن ۳۲۵ - Acetaminophen 325mg Tab | تعداد : 2 | قیمت واحد : 12000 قیمت کل : 24000"),
				rows());
		assertEquals("", this.<TextView>view("et_drugname").getText().toString());
	}

	@Test
	public void refusesARepeatedDrugUnlessASubstituteACountUnderOneAndAnUnlistedName() {
		addDrug(ACETAMINOPHEN, "2", 0);
		// Same drug, same type 0, so this one is refused.
		addDrug(ACETAMINOPHEN, "1", 0);
		assertEquals("این دارو قبلا ثبت شده است", ShadowToast.getTextOfLatestToast());
		// Type 2 lets the same drug in again, giving two rows.
		addDrug(ACETAMINOPHEN, "1", 2);
		assertEquals(2, rows().size());
		// A count of 0 and an empty count are both refused with the same toast.
		addDrug(OMEPRAZOLE, "0", 0);
		assertEquals("تعداد را وارد نمائید", ShadowToast.getTextOfLatestToast());
		// Clearing the toasts makes the next assertion see a toast from the empty-count attempt
		// and not the one left by the count-0 attempt.
		ShadowToast.reset();
		addDrug(OMEPRAZOLE, "", 0);
		assertEquals("تعداد را وارد نمائید", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows().size());
		addDrug(OMEPRAZOLE, "1", 0);
		addDrug(ACETAMINOPHEN, "3", 0); // not the last one added
		assertEquals("این دارو قبلا ثبت شده است", ShadowToast.getTextOfLatestToast());
		addDrug("Acetaminophen", "1", 2); // typed, no suggestion chosen
		assertEquals("دارو را انتخاب نمائید", ShadowToast.getTextOfLatestToast());
		// Rows are two acetaminophen and one omeprazole. Every refused attempt left the count
		// unchanged.
		assertEquals(3, rows().size());
	}

	@Test
	public void tappingADrugRowShowsThatDrugsDetails() {
		addDrug(ACETAMINOPHEN, "2", 0);
		addDrug(OMEPRAZOLE, "3", 0);
		ListView list = view("list");
		// Rows are newest first, so position 1 is the acetaminophen added before omeprazole.
		list.getAdapter().getView(1, null, list).performClick();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		String details = shadowOf(shown).getMessage().toString();
		assertTrue(details, details.startsWith("نام دارو : استامینوفن ۳۲۵\nنام لاتین : Acetaminophen 325mg Tab\n"
				+ "کد دارو : 10011\nنوع دارو : عادی\nتعداد : 2\nقیمت واحد : 12000\nتاریخ ثبت : "
				+ miladitoshamsi.getCurrentShamsidate()));

		Robolectric.buildActivity(screenClass()).setup(); // a second copy of the screen empties the drug table
		// The row's record is gone from the table, so tapping it opens no new dialog and the
		// latest dialog is still the earlier one.
		list.getAdapter().getView(0, null, list).performClick();
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void registersTheVisitAndOneDetailRowPerDrug() throws Exception {
		// The server's open connections before the test. By the end they must be back to this
		// number or fewer.
		int open = server.openConnections();
		String patient = "بیمار " + suffix();
		this.<TextView>view("et_namebimar").setText(patient);
		addDrug(ACETAMINOPHEN, "2", 0);
		addDrug(OMEPRAZOLE, "1", 0);
		addDrug(ACETAMINOPHEN, "1", 0); // refused as a repeat
		int insurance = chooseInsurance();
		// The register button's id is bt_ followed by the suffix alone.
		view("bt_" + suffix()).performClick();

		assertEquals("نسخه با موفقیت ثبت گردید", ShadowToast.getTextOfLatestToast());
		// A successful registration removes the list's adapter and clears the patient name.
		assertNull(this.<ListView>view("list").getAdapter());
		assertEquals("", this.<TextView>view("et_namebimar").getText().toString());
		ResultSet visit = server.database().createStatement().executeQuery(
				"SELECT Radif, Visit_Date, Insurance_Code FROM dbo.Parsita_Visit WHERE Sicker_Name = '" + patient + "'");
		assertTrue(visit.next());
		assertEquals(miladitoshamsi.getCurrentShamsidate(), visit.getString(2));
		assertEquals(insurance, visit.getInt(3));
		ResultSet details = server.database().createStatement().executeQuery(
				"SELECT Code_P, Drug_Count, Price_Total, Row_No FROM dbo.Parsita_Visit_Detail WHERE Radif = "
						+ visit.getInt(1) + " ORDER BY Row_No");
		List<String> found = new ArrayList<>();
		while (details.next()) {
			found.add(details.getString(1) + " " + details.getInt(2) + " " + details.getLong(3) + " " + details.getInt(4));
		}
		// Row_No follows the list's newest-first order, so omeprazole is row 1. Acetaminophen
		// keeps count 2 and 2 × 12000 = 24000, because the repeat was refused.
		assertEquals(List.of("10063 1 96000 1", "10011 2 24000 2"), found);

		addDrug(OMEPRAZOLE, "1", 0); // the list starts again
		assertEquals(1, rows().size());
		// Waits at most 200 rounds of 50 ms, about ten seconds.
		Screens.idleUntil(() -> server.openConnections() <= open);
		assertTrue(server.openConnections() <= open); // each search and each step of the registration closed its connection
	}

	@Test
	public void aVisitOrDrugRowTheServerRefusesKeepsTheListAndShowsNoSuccess() throws Exception {
		this.<TextView>view("et_namebimar").setText("بیمار رد شده");
		addDrug(ACETAMINOPHEN, "2", 0);
		addDrug(OMEPRAZOLE, "1", 0);
		chooseInsurance();
		Statement db = server.database().createStatement();
		// Each pair is a table and a condition that this visit breaks. The first pass refuses the
		// visit itself, and the second lets the visit in but refuses the acetaminophen detail row.
		String[][] refusals = { { "Parsita_Visit", "Sicker_Name <> 'بیمار رد شده'" }, { "Parsita_Visit_Detail", "Code_P <> '10011'" } };
		for (String[] refusal : refusals) {
			db.execute("ALTER TABLE " + refusal[0] + " ADD CONSTRAINT refused CHECK (" + refusal[1] + ") NOCHECK");
			view("bt_" + suffix()).performClick();
			// The constraint is dropped right after each click so that it does not reach the next
			// pass.
			db.execute("ALTER TABLE " + refusal[0] + " DROP CONSTRAINT refused");
			assertFalse(ShadowToast.showedToast("نسخه با موفقیت ثبت گردید"));
			assertEquals(2, rows().size());
		}
		// Catches the first pass's case, where detail rows would be stored for a visit that the
		// server refused.
		ResultSet orphans = db.executeQuery("SELECT COUNT(*) FROM Parsita_Visit_Detail d "
				+ "WHERE NOT EXISTS (SELECT 1 FROM Parsita_Visit v WHERE v.Radif = d.Radif)");
		orphans.next();
		assertEquals(0, orphans.getInt(1)); // no drug rows of a visit that was not stored
	}

	@Test
	public void backButtonCloses() {
		// Resolved as bt_back plus the suffix, like every view here.
		view("bt_back").performClick();
		assertTrue(screen.isFinishing());
	}
}
