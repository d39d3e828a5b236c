/*
 * Runs a single-screen form that gathers fourteen text fields and one picture, checks a few field
 * lengths, and posts the fields and the picture to two HTTP endpoints. The submit button first
 * copies every EditText into the matching m* string field and fills mip. The background tasks then
 * read those fields, not the views. A picture comes from the camera or the gallery through
 * onActivityResult, which recompresses it to JPEG, stores it Base64 in ba1 and names it picname1.
 * uploadtoserverall starts the data task and then the image task only once ba1 holds a picture,
 * and the image task's success path clears the picture through the delete button.
 */
package garveria;

import Valretro.Parsita.R;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Activity whose shared state lives in fields: the m* strings written on submit, ba1 and picname1
 * written by onActivityResult, and getreturncode written by the image task.
 */
public class darjprice_main extends Activity {

	/**
	 * Fourteen inputs whose text is copied into the m* strings only when the submit button is
	 * pressed, so later edits reach the server only after another press.
	 */
	EditText etname, etnameen, etcode5, etcodeirc, etprice, ettamin,
			etkhdamat, etniro, etmes, etdarsadtamin, etdarsadkhadamat,
			etdarsadniro, etdarsadmes, ettolidi;
	/**
	 * Values posted by uploadToServerdata, plus minn, which holds the timestamp digits used for
	 * picname1. The defaults stay only if reading the views throws; mname's default has length 1,
	 * which fails the name check.
	 */
	String minn = "", mname = "a", mnameen = "", mcode5 = "0", mcodeirc = "0",
	 mprice = "0", mtamin = "-", mkhadamat = "",
			mniro = "", mmes = "", mdarsadtamin = "", mdarsadkh = "",
			mdarsadniro = "", mdarsadmes = "", mphone = "", datein = "",
			mtime = "", mip = "", mtolidi = "";
	List<String> catgorinoee;

	/**
	 * Four header rows each toggle a pair of detail rows, one for a value and one for its
	 * percentage.
	 */
	private RelativeLayout rlt_htamin_darjprice, rlt_tamin_darjprice,
			rlt_hkhadamat_darjprice, rlt_khadamat_darjprice,
			rlt_hniro_darjprice, rlt_niro_darjprice, rlt_hmes_darjprice,
			rlt_mes_darjprice, rlt_darsadtamin_darjprice,
			rlt_darsadkhadamat_darjprice, rlt_darsadniro_darjprice,
			rlt_darsadmes_darjprice;

	private ImageView imgv1;
	private ImageButton imgbt1;
	/**
	 * ba1 holds the Base64 JPEG and doubles as the "picture chosen" flag. A picture is accepted
	 * only while its length is under 2, and upload needs more than 5. The delete button and a
	 * finished upload empty it again.
	 */
	private String ba1 = "", picname1 = "";

	/**
	 * Request code for the camera intent; the gallery uses request code 1, and onActivityResult
	 * tells the two results apart by these numbers.
	 */
	private static final int CAMERA_REQUEST = 1888;
	private data_user_online dbuser;
	Context cnx;

	/**
	 * Written by uploadToServerimg on its background thread and returned as that task's result;
	 * null marks a failed upload.
	 */
	private String getreturncode = "";

	/**
	 * Binds the views, styles the action bar, hides the detail rows and wires seven listeners:
	 * four header toggles, submit, picture delete and picture choice.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.darjprice_f);
		cnx = this;
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#0a9abc")));
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar
				.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
						| ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		dbuser = new data_user_online(this);

		final Button btsabt = (Button) findViewById(R.id.bt_sabt_darjprice);
		final Button btax = (Button) findViewById(R.id.bt_entkh_baner_darjprice);

		imgv1 = (ImageView) findViewById(R.id.imagview1_image_darjprice);
		imgbt1 = (ImageButton) findViewById(R.id.imagbt1_hazf_darjprice);

		etname = (EditText) findViewById(R.id.et_name_darjprice);
		etnameen = (EditText) findViewById(R.id.et_nameen_darjprice);
		etcode5 = (EditText) findViewById(R.id.et_code5_darjprice);
		etcodeirc = (EditText) findViewById(R.id.et_codeirc_darjprice);
		etprice = (EditText) findViewById(R.id.et_price_darjprice);
		ettamin = (EditText) findViewById(R.id.et_tamin_darjprice);
		etkhdamat = (EditText) findViewById(R.id.et_khadamat_darjprice);
		etniro = (EditText) findViewById(R.id.et_niro_darjprice);
		etmes = (EditText) findViewById(R.id.et_mes_darjprice);
		etdarsadtamin = (EditText) findViewById(R.id.et_darsadtamin_darjprice);
		etdarsadkhadamat = (EditText) findViewById(R.id.et_darsadkhadamat_darjprice);
		etdarsadniro = (EditText) findViewById(R.id.et_darsadniro_darjprice);
		etdarsadmes = (EditText) findViewById(R.id.et_darsadmes_darjprice);
		ettolidi = (EditText) findViewById(R.id.et_tolidi_darjprice);

		rlt_htamin_darjprice = (RelativeLayout) findViewById(R.id.rlt_htamin_darjprice);
		rlt_tamin_darjprice = (RelativeLayout) findViewById(R.id.rlt_tamin_darjprice);
		rlt_hkhadamat_darjprice = (RelativeLayout) findViewById(R.id.rlt_hkhadamat_darjprice);
		rlt_khadamat_darjprice = (RelativeLayout) findViewById(R.id.rlt_khadamat_darjprice);
		rlt_hniro_darjprice = (RelativeLayout) findViewById(R.id.rlt_hniro_darjprice);
		rlt_niro_darjprice = (RelativeLayout) findViewById(R.id.rlt_niro_darjprice);
		rlt_hmes_darjprice = (RelativeLayout) findViewById(R.id.rlt_hmes_darjprice);
		rlt_mes_darjprice = (RelativeLayout) findViewById(R.id.rlt_mes_darjprice);
		rlt_darsadtamin_darjprice = (RelativeLayout) findViewById(R.id.rlt_darsadtamin_darjprice);
		rlt_darsadkhadamat_darjprice = (RelativeLayout) findViewById(R.id.rlt_darsadkhadamat_darjprice);
		rlt_darsadniro_darjprice = (RelativeLayout) findViewById(R.id.rlt_darsadniro_darjprice);
		rlt_darsadmes_darjprice = (RelativeLayout) findViewById(R.id.rlt_darsadmes_darjprice);

		// All eight detail rows start hidden. Each header listener below sets both rows of its
		// pair together, so the two rows of a pair always share one visibility.
		rlt_tamin_darjprice.setVisibility(RelativeLayout.GONE);
		rlt_darsadtamin_darjprice.setVisibility(RelativeLayout.GONE);

		rlt_khadamat_darjprice.setVisibility(RelativeLayout.GONE);
		rlt_darsadkhadamat_darjprice.setVisibility(RelativeLayout.GONE);

		rlt_niro_darjprice.setVisibility(RelativeLayout.GONE);
		rlt_darsadniro_darjprice.setVisibility(RelativeLayout.GONE);

		rlt_mes_darjprice.setVisibility(RelativeLayout.GONE);
		rlt_darsadmes_darjprice.setVisibility(RelativeLayout.GONE);

		// Tests only the value row's visibility and sets both rows from it; the other three header
		// listeners follow the same pattern.
		rlt_htamin_darjprice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (rlt_tamin_darjprice.getVisibility() == RelativeLayout.VISIBLE) {
					rlt_tamin_darjprice.setVisibility(RelativeLayout.GONE);
					rlt_darsadtamin_darjprice.setVisibility(RelativeLayout.GONE);
				} else {
					rlt_tamin_darjprice.setVisibility(RelativeLayout.VISIBLE);
					rlt_darsadtamin_darjprice
							.setVisibility(RelativeLayout.VISIBLE);
				}

			}
		});

		rlt_hkhadamat_darjprice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (rlt_khadamat_darjprice.getVisibility() == RelativeLayout.VISIBLE) {
					rlt_khadamat_darjprice.setVisibility(RelativeLayout.GONE);
					rlt_darsadkhadamat_darjprice
							.setVisibility(RelativeLayout.GONE);
				} else {
					rlt_khadamat_darjprice.setVisibility(RelativeLayout.VISIBLE);
					rlt_darsadkhadamat_darjprice
							.setVisibility(RelativeLayout.VISIBLE);
				}

			}
		});

		rlt_hniro_darjprice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (rlt_niro_darjprice.getVisibility() == RelativeLayout.VISIBLE) {
					rlt_niro_darjprice.setVisibility(RelativeLayout.GONE);
					rlt_darsadniro_darjprice.setVisibility(RelativeLayout.GONE);
				} else {
					rlt_niro_darjprice.setVisibility(RelativeLayout.VISIBLE);
					rlt_darsadniro_darjprice.setVisibility(RelativeLayout.VISIBLE);
				}

			}
		});

		rlt_hmes_darjprice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (rlt_mes_darjprice.getVisibility() == RelativeLayout.VISIBLE) {
					rlt_mes_darjprice.setVisibility(RelativeLayout.GONE);
					rlt_darsadmes_darjprice.setVisibility(RelativeLayout.GONE);
				} else {
					rlt_mes_darjprice.setVisibility(RelativeLayout.VISIBLE);
					rlt_darsadmes_darjprice.setVisibility(RelativeLayout.VISIBLE);
				}

			}
		});

		// Submit reads the network address, copies the fields, validates them in a fixed order and
		// only then checks connectivity. Only the first failing check shows its toast.
		btsabt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// mip prefers the Wi-Fi IPv4 address as "ip:a.b.c.d". If that throws, it falls
					// back to "mac:" plus the Wi-Fi MAC, and if that also throws it becomes "0".
					WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
					mip = "ip:"
							+ Formatter.formatIpAddress(wm.getConnectionInfo()
									.getIpAddress());
				} catch (Exception e) {
					try {

						WifiManager wimanager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						WifiInfo wInfo = wimanager.getConnectionInfo();
						mip = "mac:" + wInfo.getMacAddress();

					} catch (Exception ee) {

						mip = "0";
					}

				}
				// Copies all fourteen views into the m* fields the upload tasks read. An exception
				// here is swallowed and leaves the remaining earlier values in place.
				try {
					mname = etname.getText().toString();
					mnameen = etnameen.getText().toString();
					mcode5 = etcode5.getText().toString();
					mcodeirc = etcodeirc.getText().toString();
					mprice = etprice.getText().toString();

					mtamin = ettamin.getText().toString();
					mkhadamat = etkhdamat.getText().toString();
					mniro = etniro.getText().toString();
					mmes = etmes.getText().toString();

					mdarsadtamin = etdarsadtamin.getText().toString();
					mdarsadkh = etdarsadkhadamat.getText().toString();
					mdarsadniro = etdarsadniro.getText().toString();
					mdarsadmes = etdarsadmes.getText().toString();
					mtolidi = ettolidi.getText().toString();

				} catch (Exception ss) {
				}

				// Checks in order: name at least 3 characters, code5 of 5 to 8 characters, price
				// at least 4 characters ("999" fails, "1000" passes), then codeirc of 5 to 8
				// characters. Only lengths are tested, not whether the text is digits.
				if (mname.length() < 3) {
					Toast.makeText(getApplicationContext(),
							"نام را صحیح وارد نمایید", Toast.LENGTH_SHORT).show();

				} else if (mcode5.length() < 5 || mcode5.length() > 8) {
					Toast.makeText(getApplicationContext(),
							"کد پنج رقمی را صحیح وارد نمایید",
							Toast.LENGTH_SHORT).show();
				}

				else if (mprice.length() <= 3) {
					Toast.makeText(getApplicationContext(),
							"قیمت  را صحیح وارد نمایید", Toast.LENGTH_SHORT)
							.show();
				} else {

					if (mcodeirc.length() < 5 || mcodeirc.length() > 8) {
						Toast.makeText(getApplicationContext(),
								"کد IRC  را صحیح وارد نمایید",
								Toast.LENGTH_SHORT).show();
					} else {

						try {
							// Uploads only when the first two NetCheck tests pass and either the
							// mobile or the Wi-Fi test passes. An exception from any of them shows
							// a separate toast instead.
							if (NetCheck.isConnected(cnx)
									&& NetCheck.isConnectedFastt(cnx)
									&& (NetCheck.isConnectedMobile(cnx) || NetCheck
											.isConnectedWifi(cnx))) {

								uploadtoserverall();
							} else {
								Toast.makeText(getApplicationContext(),
										"عدم دستیابی به اینترنت",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception nd) {

							Toast.makeText(getApplicationContext(),
									"مشکل در دستبابی به اینترنت",
									Toast.LENGTH_SHORT).show();
						}

					}

				}

			}
		});

		// Emptying ba1 lets onActivityResult accept a new picture and makes uploadtoserverall
		// refuse to send until one is chosen. uploadToServerimg triggers this same listener after
		// a successful upload.
		imgbt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ba1 = "";
				picname1 = "";
				imgv1.setImageBitmap(null);
				imgbt1.setVisibility(ImageButton.GONE);
			}
		});

		// Offers the gallery (ACTION_PICK on external images, request code 1) or the camera
		// (CAMERA_REQUEST). The chosen picture arrives later in onActivityResult.
		btax.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						darjprice_main.this);
				alertDialog.setTitle("عکس آگهی");

				alertDialog
						.setMessage("آیا می خواهید عکس جدید بگیرید یا از گالری انتخاب نمایید؟");

				alertDialog.setPositiveButton("گالری",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								Intent photoPickerIntent = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

								startActivityForResult(photoPickerIntent, 1);
								dialog.cancel();
							}
						});

				alertDialog.setNegativeButton("دوربین",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								Intent cameraIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);

								startActivityForResult(cameraIntent,
										CAMERA_REQUEST);
								dialog.cancel();
							}
						});
				alertDialog.show();

			}
		});

	}

	/**
	 * Any item whose title is not the first compared string finishes the activity, since both
	 * inner branches call finish(). An item with that title does nothing here. The event is always
	 * reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!item.toString().equals("ارسال")) {

			if (item.toString().equals("برگشت")) {

				finish();
			} else {
				finish();
			}
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The items inflated from main2 are matched by their title text in onOptionsItemSelected,
		// not by id.
		getMenuInflater().inflate(R.menu.main2, menu);
		return true;
	}

	public void uploadtoserverall() {

		// ba1 longer than 5 characters holds only after a picture was accepted. Both tasks are
		// then started, each with its own progress dialog; otherwise an alert is shown and nothing
		// is sent.
		if (ba1.length() > 5) {
			new uploadToServerdata().execute();
			new uploadToServerimg().execute();
		} else {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(darjprice_main.this);
			alertDialog.setTitle("ثبت اطلاعات");

			alertDialog
					.setMessage("کاربر گرامی جهت ثبت اطلاعات دارویی باید یک عکس فاکتور هم انتخاب نمائید");
			alertDialog.setNeutralButton("رویت شد",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			alertDialog.show();

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes follow the same steps: compress to JPEG at quality 90, build a
		// timestamp name, and store the picture only when none is held yet.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {

			// ACTION_IMAGE_CAPTURE without an output URI returns a small thumbnail bitmap in the
			// "data" extra, so this path uploads that thumbnail.
			final Bitmap mphoto = (Bitmap) data.getExtras().get("data");

			try {

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				mphoto.compress(Bitmap.CompressFormat.JPEG, 90, stream);

				Calendar c = Calendar.getInstance();

				int day = c.get(Calendar.DAY_OF_WEEK);
				int dayom = c.get(Calendar.DAY_OF_MONTH);
				int dayoy = c.get(Calendar.DAY_OF_YEAR);

				int hour = c.get(Calendar.HOUR_OF_DAY);
				int min = c.get(Calendar.MINUTE);
				int sec = c.get(Calendar.SECOND);

				// Concatenates day of week, day of month, day of year, hour, minute and second,
				// with no separators or padding. Example: 3, 14, 45, 9, 5, 7 gives "31445957", and
				// picname1 becomes "131445957".
				minn = "" + day + dayom + dayoy + hour + min + sec;

				byte[] byte_arr = stream.toByteArray();

				if (ba1.length() < 2) {
					imgv1.setImageBitmap(mphoto);
					imgbt1.setVisibility(ImageButton.VISIBLE);
					// Base64.DEFAULT inserts line breaks. The form encoder escapes them in the POST body.
					ba1 = Base64.encodeToString(byte_arr, Base64.DEFAULT);
					picname1 = "1" + minn;
				} else {
					// A second picture while one is held is rejected, and the bytes just
					// compressed are discarded.
					Toast.makeText(getApplicationContext(),
							"شما بیشتر از 1عکس نمیتوانید انتخاب نمایید",
							Toast.LENGTH_LONG).show();
				}

			} catch (Exception ee) {
				// Both toasts run; the second shows the exception text behind the failed
				// compression or encoding.
				Toast.makeText(getApplicationContext(), "حجم عکس زیاد است",
						Toast.LENGTH_LONG).show();
				Toast.makeText(getApplicationContext(), "1" + ee.toString(),
						Toast.LENGTH_LONG).show();
			}

		}

		// Gallery result. The null check on data matters because the picked URI comes from
		// data.getData().
		if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Shows the file path from the MediaStore DATA column when the provider has one, and
			// decodes the picture from the content URI itself, which every provider serves.
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			String picturePath = null;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
				}
				cursor.close();
			}

			// picturePath is only shown to the user; nothing later reads it.
			if (picturePath != null)
				Toast.makeText(getApplicationContext(), picturePath,
						Toast.LENGTH_LONG).show();

			try {

				// A full-size decode can exhaust memory, so OutOfMemoryError is caught below along
				// with Exception. If decodeStream returns null for unreadable data, the compress
				// call throws and the same toast appears.
				Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver()
						.openInputStream(selectedImage));
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

				Calendar c = Calendar.getInstance();

				int day = c.get(Calendar.DAY_OF_WEEK);
				int dayom = c.get(Calendar.DAY_OF_MONTH);
				int dayoy = c.get(Calendar.DAY_OF_YEAR);

				int hour = c.get(Calendar.HOUR_OF_DAY);
				int min = c.get(Calendar.MINUTE);
				int sec = c.get(Calendar.SECOND);

				minn = "" + day + dayom + dayoy + hour + min + sec;

				byte[] byte_arr = stream.toByteArray();

				if (ba1.length() < 2) {
					// The preview shows the decoded bitmap. The upload uses the JPEG recompressed
					// above at quality 90.
					imgv1.setImageBitmap(bitmap);
					ba1 = Base64.encodeToString(byte_arr, Base64.DEFAULT);
					imgbt1.setVisibility(ImageButton.VISIBLE);
					picname1 = "1" + minn;

				} else {
					Toast.makeText(getApplicationContext(),
							"شما بیشتر از 1 عکس نمیتوانید انتخاب نمایید",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception | OutOfMemoryError ee) {
				Toast.makeText(getApplicationContext(), "حجم عکس زیاد است",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Posts the text fields. The server response is logged, and "Success" is returned only when the
	 * server answered 200.
	 */
	public class uploadToServerdata extends AsyncTask<Void, Void, String> {

		/**
		 * Shown in onPreExecute and dismissed in onPostExecute, both on the UI thread. The image
		 * task has its own dialog, so two can be up at once.
		 */
		private ProgressDialog pd = new ProgressDialog(
				darjprice_main.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("درحال بارگذاری اطلاعات...");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Builds the form body from the m* fields as they stand when the task runs, plus a
			// date from miladitoshamsi and the current time.
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int min = c.get(Calendar.MINUTE);

			// Hour and minute are not padded, so 9:05 becomes "9:5".
			String time = "" + hour + ":" + min;

			nameValuePairs.add(new BasicNameValuePair("name", mname));
			nameValuePairs.add(new BasicNameValuePair("nameen", mnameen));
			nameValuePairs.add(new BasicNameValuePair("code5", mcode5));
			nameValuePairs.add(new BasicNameValuePair("codeirc", mcodeirc));

			nameValuePairs.add(new BasicNameValuePair("tolidi", mtolidi));

			nameValuePairs.add(new BasicNameValuePair("price", mprice));
			nameValuePairs.add(new BasicNameValuePair("instamin", mtamin));
			nameValuePairs
					.add(new BasicNameValuePair("inskhadamat", mkhadamat));
			nameValuePairs.add(new BasicNameValuePair("insmosalah", mniro));
			nameValuePairs.add(new BasicNameValuePair("insmes", mmes));

			nameValuePairs.add(new BasicNameValuePair("darsadt", mdarsadtamin));
			nameValuePairs.add(new BasicNameValuePair("darsadkh", mdarsadkh));
			nameValuePairs
					.add(new BasicNameValuePair("darsadn", mdarsadniro));
			nameValuePairs.add(new BasicNameValuePair("darsadm", mdarsadmes));

			nameValuePairs.add(new BasicNameValuePair("date",
					miladitoshamsi.getCurrentShamsidate()));
			nameValuePairs.add(new BasicNameValuePair("time", time));
			// The phone parameter is always posted as an empty string.
			nameValuePairs.add(new BasicNameValuePair("phone", ""));
			nameValuePairs.add(new BasicNameValuePair("ip", mip));
			// picname1 goes without the ".jpg" suffix; the image task posts the same base name
			// with ".jpg" appended.
			nameValuePairs.add(new BasicNameValuePair("pic", picname1));

			try {
				HttpClient httpclient = new DefaultHttpClient();
				// http post

				HttpPost httppost = new HttpPost(
						"http://pricing.example/app/sent_dataprice_from_a.php");

				// Every value is encoded as UTF-8 and URL-encoded, so non-Latin text and line
				// breaks survive in the body.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));

				HttpResponse response = httpclient.execute(httppost);
				String st = EntityUtils.toString(response.getEntity());
				Log.v("log_tag", "In the try Loop" + st);
				// The result is the response body on a non-200 status, the exception text if the
				// request throws, and "Success" only on status 200.
				if (response.getStatusLine().getStatusCode() != 200)
					return st;

			} catch (Exception e) {
				Log.v("log_tag", "Error in http connection " + e.toString());
				return e.toString();
			}
			return "Success";

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.hide();
			pd.dismiss();

			// Any result other than the exact string "Success" shows the failure toast, including
			// a non-200 response body.
			if (!result.equals("Success")) {
				Toast.makeText(getApplicationContext(), "مشکل در اتصال به مرکز",
						Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(getApplicationContext(),
					"اطلاعات با موفقیت ثبت گردید", Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * Posts the Base64 picture under the name picname1 + ".jpg". It returns the server's response
	 * body, or null if the request throws or the server does not answer 200.
	 */
	public class uploadToServerimg extends AsyncTask<Void, Void, String> {

		/**
		 * Separate from the data task's dialog and shown for as long as the picture upload runs.
		 */
		private ProgressDialog pd = new ProgressDialog(
				darjprice_main.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("درحال بارگذاری عکس ها، کمی شکیبا باشید...");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// ba1 is read when this task runs, so clearing the picture before then would send an
			// empty value.
			nameValuePairs.add(new BasicNameValuePair("base641", ba1));
			nameValuePairs.add(new BasicNameValuePair("ImageName1", picname1
					+ ".jpg"));

			try {
				HttpClient httpclient = new DefaultHttpClient();
				// http post

				HttpPost httppost = new HttpPost(
						"http://pricing.example/app/sent_image_from_a.php");

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));

				HttpResponse response = httpclient.execute(httppost);
				// The body is stored before the status check. A 200 with an empty body therefore
				// yields "" rather than null and counts as success in onPostExecute.
				getreturncode = EntityUtils.toString(response.getEntity());
				Log.v("log_tag", "In the try Loop" + getreturncode);
				if (response.getStatusLine().getStatusCode() != 200)
					getreturncode = null;

			} catch (Exception e) {
				Log.v("log_tag", "Error in http connection " + e.toString());
				getreturncode = null;
			}
			return getreturncode;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.hide();
			pd.dismiss();
			// A non-null result means success; the picture is then cleared and a confirmation
			// dialog is shown. This runs apart from the data task, so the dialog does not reflect
			// whether the fields were stored.
			if (result == null) {
				Toast.makeText(getApplicationContext(), "مشکل در اتصال به مرکز",
						Toast.LENGTH_LONG).show();
				return;
			}
			// The picture is stored, so the next record needs a new one.
			imgbt1.performClick();
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(darjprice_main.this);
			alertDialog.setTitle("ثبت قیمت");

			alertDialog
					.setMessage("کاربر گرامی اطلاعات شما با موفقیت ثبت گردید ، با تشکر از شما ");

			alertDialog.setPositiveButton("رویت شد",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.cancel();

						}
					});
			alertDialog.show();
		}

	}
}
