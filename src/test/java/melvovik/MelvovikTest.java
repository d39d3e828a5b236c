/*
 * Runs the melvovik_main visits list under Robolectric against a DrugStoreServer loaded from the
 * sample SQL file, inserting extra visits into its H2 database and reading each list row's
 * txt_noee text. Each test starts a fresh server, calls Screens.pointAtThisMachine, then builds
 * the screen, and stops the server afterwards; refresh and search are driven through button clicks
 * and the search dialog's pickers.
 */
package melvovik;

import static org.junit.Assert.assertEquals;

import Valretro.Parsita.R;
import Valretro.Parsita.Screens;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import garveria.miladitoshamsi;
import stubs.DrugStoreServer;

/** The visits list against the DrugStore stand-in and its sample data. */
@RunWith(RobolectricTestRunner.class)
public class MelvovikTest {

	private static final String ALI = "نام بیمار : علی رضایی - بیمه : تامین اجتماعی";
	private static final String MARYAM = "نام بیمار : مریم کریمی - بیمه : آزاد";

	private DrugStoreServer server;
	private melvovik_main screen;

	@Before
	public void open() throws Exception {
		// start gives every call its own in-memory database, so visits added in one test are gone
		// in the next.
		server = DrugStoreServer.start(1433, "DB_PASSWORD", "stubs/drugstore-sample.sql");
		Screens.pointAtThisMachine(RuntimeEnvironment.getApplication());
		// Built only once the server is up, since the list already holds today's visits on opening
		// without any click.
		screen = Robolectric.buildActivity(melvovik_main.class).setup().get();
	}

	@After
	public void stop() {
		// Frees port 1433 for the next test's start and drops the database.
		server.stop();
	}

	/** Each row's first line, as the list shows them. */
	private List<String> rows() {
		ListView list = screen.findViewById(R.id.list_melvovik);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing no view to reuse makes the adapter build each row, so rows off screen are
			// read too.
			rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.txt_noee)).getText().toString());
		}
		return rows;
	}

	private void addTodaysVisit(int radif, String insurance, String patient, String doctor) throws Exception {
		// Dated miladitoshamsi.getCurrentShamsidate(), the value the server puts in for ${today}
		// in the sample file, so the row counts as today's; JDBC connections auto-commit by
		// default, so the screen sees it at once.
		PreparedStatement insert = server.database().prepareStatement(
				"INSERT INTO Parsita_Visit (Radif, Visit_Date, Insurance_Name, Sicker_Name, Doctor_Name) VALUES (?, ?, ?, ?, ?)");
		insert.setInt(1, radif);
		insert.setString(2, miladitoshamsi.getCurrentShamsidate());
		insert.setString(3, insurance);
		insert.setString(4, patient);
		insert.setString(5, doctor);
		insert.execute();
	}

	@Test
	public void opensWithTodaysVisitsThatHaveADoctor() {
		assertEquals(List.of(MARYAM, ALI), rows());
	}

	@Test
	public void refreshShowsVisitsAddedSince() throws Exception {
		addTodaysVisit(7, "نیروهای مسلح", "نرگس امینی", "دکتر رضا نیک");
		screen.findViewById(R.id.bt_ref_melvovik).performClick();
		assertEquals(List.of("نام بیمار : نرگس امینی - بیمه : نیروهای مسلح", MARYAM, ALI), rows());
	}

	@Test
	public void skipsVisitsWithAShortDoctorOrInsuranceName() throws Exception {
		// Only radif 10 should stay, with a two-letter insurance and a six-character doctor,
		// against radif 7's four-character doctor, radif 8's spaced null text, radif 9's
		// one-letter insurance and radif 11's missing doctor.
		addTodaysVisit(7, "آزاد", "دکتر چهار حرفی", "دکتر");
		addTodaysVisit(8, "آزاد", "دکتر نال", " null ");
		addTodaysVisit(9, "آ", "بیمه یک حرفی", "دکتر رضا نیک");
		addTodaysVisit(10, "آز", "مرز هر دو", "دکتر ا");
		addTodaysVisit(11, "آزاد", "بی پزشک", null);
		screen.findViewById(R.id.bt_ref_melvovik).performClick();
		assertEquals(List.of("نام بیمار : مرز هر دو - بیمه : آز", MARYAM, ALI), rows());
	}

	private void pickDate(View dialog, int field, int year, int month, int day) {
		EditText date = dialog.findViewById(field);
		date.performClick();
		// The date field opens its picker as a dialog of its own, so the latest dialog is the
		// picker, not the search form.
		Dialog picker = ShadowDialog.getLatestDialog();
		NumberPicker years = picker.findViewById(R.id.yearNumberPicker);
		assertEquals(miladitoshamsi.getCurrentShamsiyer(), String.valueOf(years.getValue())); // today's year is offered
		years.setValue(year);
		((NumberPicker) picker.findViewById(R.id.monthNumberPicker)).setValue(month);
		((NumberPicker) picker.findViewById(R.id.dayNumberPicker)).setValue(day);
		picker.findViewById(R.id.bt_sabt_datepicker).performClick();
		// Month and day are zero-padded: 1399, 5, 1 must read 1399/05/01.
		assertEquals(String.format("%d/%02d/%02d", year, month, day), date.getText().toString());
	}

	/** Searches and returns the insurance chosen. */
	private Object search(int[] from, int[] to, int insurancePosition) {
		screen.findViewById(R.id.bt_search_melvovik).performClick();
		View form = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		pickDate(form, R.id.et_asdate_filternosakh, from[0], from[1], from[2]);
		pickDate(form, R.id.et_tadate_filternosakh, to[0], to[1], to[2]);
		Spinner insurance = form.findViewById(R.id.spi_karbar_filternosakh);
		insurance.setSelection(insurancePosition, false);
		form.findViewById(R.id.bt_filter_filternosakh).performClick();
		return insurance.getSelectedItem();
	}

	@Test
	public void searchesByDatesAndInsurance() {
		// Position 4 holds the entry ending in 4; just one such visit is expected in month 5 of
		// 1399.
		assertEquals("نیروهای مسلح - 4", search(new int[] { 1399, 5, 1 }, new int[] { 1399, 5, 30 }, 4));
		assertEquals(List.of("نام بیمار : زهرا محمدی - بیمه : نیروهای مسلح"), rows());
		search(new int[] { 1399, 5, 4 }, new int[] { 1399, 10, 1 }, 0); // one- and two-digit months, every insurance
		assertEquals(List.of("نام بیمار : مهدی حسینی - بیمه : خدمات درمانی"), rows());
	}
}
