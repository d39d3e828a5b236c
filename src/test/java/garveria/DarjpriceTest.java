/*
 * Starts a PricingServer on port 80 for each test, storing into a fresh temporary folder, then
 * builds the price screen and types every FIELDS value into it. A picture is chosen through the
 * screen's dialog: the negative button takes a camera-style result carrying a "data" bitmap, and
 * the positive button takes a picked Uri. Network state is set on the shadow ConnectivityManager.
 * submitAndReadRecord posts on Wi-Fi, waits until both the record and the picture are stored, and
 * parses the record so each test can check what the server received.
 */
package garveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import Valretro.Parsita.R;
import Valretro.Parsita.Screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.PricingServer;

/** The price screen: its insurance rows, the picture, the submit checks and the two posts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DarjpriceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each row holds the view id, the key it is posted under, and a value that passes the submit
	 * checks. The keys do not always follow the ids, e.g. et_tamin is posted as instamin.
	 */
	private static final Object[][] FIELDS = {
			{ R.id.et_name_darjprice, "name", "آموکسی سیلین" },
			{ R.id.et_nameen_darjprice, "nameen", "Amoxicillin" },
			{ R.id.et_code5_darjprice, "code5", "12345" },
			{ R.id.et_codeirc_darjprice, "codeirc", "IRC5678" },
			{ R.id.et_tolidi_darjprice, "tolidi", "داروپخش" },
			{ R.id.et_price_darjprice, "price", "12000" },
			{ R.id.et_tamin_darjprice, "instamin", "9000" },
			{ R.id.et_khadamat_darjprice, "inskhadamat", "8000" },
			{ R.id.et_niro_darjprice, "insmosalah", "7000" },
			{ R.id.et_mes_darjprice, "insmes", "6000" },
			{ R.id.et_darsadtamin_darjprice, "darsadt", "70" },
			{ R.id.et_darsadkhadamat_darjprice, "darsadkh", "65" },
			{ R.id.et_darsadniro_darjprice, "darsadn", "90" },
			{ R.id.et_darsadmes_darjprice, "darsadm", "50" } };

	/** Plays MediaStore's part: answers the picked picture's path and serves the picture. */
	static class Gallery extends ContentProvider {
		/**
		 * The file path given back both as the query's value and as the file that openFile serves.
		 */
		private final String path;

		Gallery(String path) {
			this.path = path;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// The cursor uses the caller's columns and holds a single row with the path.
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opened read-only, which is enough for the screen to read the picture through the
			// content resolver.
			return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	private PricingServer server;
	private File data;
	private darjprice_main screen;

	@Before
	public void start() throws Exception {
		data = folder.newFolder("pricing");
		// Posts land in data, which starts empty in every test.
		server = PricingServer.start(80, data);
		screen = Robolectric.buildActivity(darjprice_main.class).setup().get();
		// Every field is valid before each test. The test that breaks fields restores each one
		// after use.
		for (Object[] field : FIELDS) {
			type((Integer) field[0], (String) field[2]);
		}
	}

	@After
	public void stop() {
		server.stop();
	}

	private void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private void network(int type) {
		// Wi-Fi gets subtype 0 and mobile gets subtype 2 (EDGE), so NetCheck.isConnectedFastt is
		// true for Wi-Fi and false for this mobile network.
		shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
						type == ConnectivityManager.TYPE_MOBILE ? 2 : 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Opens the picture dialog, picks one of its two buttons and hands back that activity's result. */
	private void choosePicture(int button, Intent result) {
		screen.findViewById(R.id.bt_entkh_baner_darjprice).performClick();
		// Picks the dialog button. Idling the main looper lets the start request that the click
		// posts run, so it can be taken next.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		// Answers that same request with RESULT_OK and the given intent as its data.
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, result);
	}

	private Bitmap picture() {
		return picture(40, 30);
	}

	private Bitmap picture(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		return bitmap;
	}

	private File records() {
		return new File(data, "records.txt");
	}

	/** Submits, waits for both posts and returns the stored record's fields. */
	private Map<String, String> submitAndReadRecord() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		screen.findViewById(R.id.bt_sabt_darjprice).performClick();
		// Two files in data mean records.txt and the picture. The success dialog's title confirms
		// the screen finished too. Waits at most about ten seconds.
		Screens.idleUntil(() -> data.list().length == 2
				&& "ثبت قیمت".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		Map<String, String> record = new HashMap<>();
		// The first line is form-encoded. Splitting on the first '=' only keeps any '=' inside a
		// value, and both halves are URL-decoded as UTF-8.
		for (String pair : Files.readAllLines(records().toPath()).get(0).split("&")) {
			String[] kv = pair.split("=", 2);
			record.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		for (Object[] field : FIELDS) {
			assertEquals(field[2], record.get(field[1]));
		}
		assertEquals(miladitoshamsi.getCurrentShamsidate(), record.get("date"));
		// Nineteen keys: the fourteen from FIELDS, date, pic and three more that are not checked
		// here.
		assertEquals(19, record.size());
		// pic names the stored .jpg without its extension. Its 40 by 30 size equals picture(), so
		// the picture is stored at its own size.
		Bitmap stored = BitmapFactory.decodeFile(new File(data, record.get("pic") + ".jpg").getPath());
		assertEquals(40, stored.getWidth());
		assertEquals(30, stored.getHeight());
		return record;
	}

	@Test
	public void cameraPictureIsPostedWithTheRecord() throws Exception {
		View delete = screen.findViewById(R.id.imagbt1_hazf_darjprice);
		// The 10 by 10 picture is deleted before the 40 by 30 one is taken. The stored size then
		// shows that only the second picture was posted.
		choosePicture(AlertDialog.BUTTON_NEGATIVE, new Intent().putExtra("data", picture(10, 10)));
		delete.performClick();
		assertEquals(View.GONE, delete.getVisibility());
		choosePicture(AlertDialog.BUTTON_NEGATIVE, new Intent().putExtra("data", picture()));
		assertEquals(View.VISIBLE, delete.getVisibility());
		submitAndReadRecord();
		assertEquals(View.GONE, delete.getVisibility()); // the next record takes a new picture
		choosePicture(AlertDialog.BUTTON_NEGATIVE, new Intent().putExtra("data", picture()));
		assertEquals(View.VISIBLE, delete.getVisibility());
	}

	@Test
	public void aPictureFromOutsideMediaStoreIsTaken() throws Exception {
		File jpeg = folder.newFile("shared.jpg");
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// A file: Uri, so the path comes from the Uri rather than from a MediaStore query.
		choosePicture(AlertDialog.BUTTON_POSITIVE, new Intent().setData(Uri.fromFile(jpeg)));
		submitAndReadRecord();
	}

	@Test
	public void aFailedPostIsNotShownAsSaved() throws Exception {
		choosePicture(AlertDialog.BUTTON_NEGATIVE, new Intent().putExtra("data", picture()));
		// The server is down before submit, so the posts cannot connect.
		server.stop();
		network(ConnectivityManager.TYPE_WIFI);
		ShadowToast.reset();
		screen.findViewById(R.id.bt_sabt_darjprice).performClick();
		// Waits for two toasts, the last of which must be the connection message rather than the
		// saved one.
		Screens.idleUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("مشکل در اتصال به مرکز", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowToast.showedToast("اطلاعات با موفقیت ثبت گردید"));
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertNotEquals("ثبت قیمت", shadowOf(shown).getTitle());
		}
		// The picture's delete button stays shown, so the chosen picture is kept after the failed
		// post.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.imagbt1_hazf_darjprice).getVisibility());
	}

	@Test
	public void galleryPictureIsPostedWithTheRecord() throws Exception {
		File jpeg = folder.newFile("picked.jpg");
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// A content Uri under MediaStore's image authority with id 7. The Gallery registered below
		// answers it with the JPEG's path.
		Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		Gallery gallery = new Gallery(jpeg.getPath());
		ProviderInfo info = new ProviderInfo();
		info.authority = picked.getAuthority();
		// attachInfo gives the provider its context and authority before it is registered for that
		// authority.
		gallery.attachInfo(screen, info);
		ShadowContentResolver.registerProviderInternal(picked.getAuthority(), gallery);
		choosePicture(AlertDialog.BUTTON_POSITIVE, new Intent().setData(picked));
		submitAndReadRecord();
	}

	@Test
	public void submitChecksFieldsThenNetworkThenPicture() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		// Each row holds a view id, a wrong value and the toast expected for it. The name is two
		// letters, the five-digit code has four digits, the price has three digits and the IRC
		// code has nine characters where the good one has seven.
		Object[][] wrong = { { R.id.et_name_darjprice, "آم", "نام را صحیح وارد نمایید" },
				{ R.id.et_code5_darjprice, "1234", "کد پنج رقمی را صحیح وارد نمایید" },
				{ R.id.et_price_darjprice, "120", "قیمت  را صحیح وارد نمایید" },
				{ R.id.et_codeirc_darjprice, "IRC567890", "کد IRC  را صحیح وارد نمایید" } };
		for (Object[] field : wrong) {
			EditText edit = screen.findViewById((Integer) field[0]);
			String good = edit.getText().toString();
			edit.setText((String) field[1]);
			screen.findViewById(R.id.bt_sabt_darjprice).performClick();
			assertEquals(field[2], ShadowToast.getTextOfLatestToast());
			// Restoring the good value makes the next field the only wrong one.
			edit.setText(good);
		}

		// With every field valid and Wi-Fi on, but no picture chosen, submit opens this dialog and
		// posts nothing.
		screen.findViewById(R.id.bt_sabt_darjprice).performClick();
		assertEquals("ثبت اطلاعات", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		choosePicture(AlertDialog.BUTTON_NEGATIVE, new Intent().putExtra("data", picture()));
		// No active network makes NetCheck.isConnected false.
		shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		screen.findViewById(R.id.bt_sabt_darjprice).performClick();
		assertEquals("عدم دستیابی به اینترنت", ShadowToast.getTextOfLatestToast());
		network(ConnectivityManager.TYPE_MOBILE); // subtype 2 is EDGE
		// Clearing the toasts makes the next assertion see only the toast from the mobile attempt.
		ShadowToast.reset();
		screen.findViewById(R.id.bt_sabt_darjprice).performClick();
		assertEquals("عدم دستیابی به اینترنت", ShadowToast.getTextOfLatestToast());
		// Gives any post started by mistake time to arrive before checking that no record was
		// written.
		Thread.sleep(300);
		assertFalse(records().exists());
	}

	@Test
	public void eachInsuranceHeaderOpensAndClosesItsTwoRows() {
		// Each row holds a header, then its price row and its percentage row.
		int[][] groups = {
				{ R.id.rlt_htamin_darjprice, R.id.rlt_tamin_darjprice, R.id.rlt_darsadtamin_darjprice },
				{ R.id.rlt_hkhadamat_darjprice, R.id.rlt_khadamat_darjprice, R.id.rlt_darsadkhadamat_darjprice },
				{ R.id.rlt_hniro_darjprice, R.id.rlt_niro_darjprice, R.id.rlt_darsadniro_darjprice },
				{ R.id.rlt_hmes_darjprice, R.id.rlt_mes_darjprice, R.id.rlt_darsadmes_darjprice } };
		for (int[] group : groups) {
			// The first click shows both rows and the second hides them, so each group starts
			// hidden.
			for (int visibility : new int[] { View.VISIBLE, View.GONE }) {
				screen.findViewById(group[0]).performClick();
				assertEquals(visibility, screen.findViewById(group[1]).getVisibility());
				assertEquals(visibility, screen.findViewById(group[2]).getVisibility());
			}
		}
	}
}
