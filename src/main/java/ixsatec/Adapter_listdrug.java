/*
 * Shows drug records from four parallel string arrays, one row per entry, and on a tap looks that
 * row's id up in the contact table of a private SQLite database to show its details in a dialog.
 * The constructor stores the arrays and the database file name. getView builds each row and adds a
 * click listener that opens the database, scans every record and builds the dialog text from the
 * matching one.
 */
package ixsatec;

import Valretro.Parsita.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

public class Adapter_listdrug extends BaseAdapter {
	private Context contex;
	private String dbname;
	private String[] name;
	private String[] name2;
	private String[] name3;
	private String[] id;

	private String codeget;
	private String toz;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tvid;
	private static LayoutInflater inflater = null;
	private data_listdrug_temp db;

	public Adapter_listdrug(sabtnoskhe_main onstage, String[] prgmNameList,
			String[] prgmNameList2, String[] prgmNameList3,String[] prgid ) {
		// Uses the static context held by sabtnoskhe_main rather than the passed screen, with
		// data_listdrug_temp.db as the database file.
		this(sabtnoskhe_main.cnx, "data_listdrug_temp.db", prgmNameList,
				prgmNameList2, prgmNameList3, prgid);
	}

	/** The same list for another screen, over that screen's own copy of the contact table. */
	protected Adapter_listdrug(Context context, String dbname,
			String[] prgmNameList, String[] prgmNameList2,
			String[] prgmNameList3, String[] prgid) {
		contex = context;
		this.dbname = dbname;
		name = prgmNameList;
		name2 = prgmNameList2;
		name3 = prgmNameList3;
		id=prgid;
		db = new data_listdrug_temp(contex);

		// The inflater is static, so each new adapter replaces the one shared by all instances.
		inflater = (LayoutInflater) contex
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public class Holder {
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tvid;
	}

	@Override
	public int getCount() {
		// Only the first array sets the row count, so the other three must be at least as long:
		// with name of length 3 and name2 of length 2, getView(2) throws
		// ArrayIndexOutOfBoundsException.
		return name.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		View rowView;

		// A fresh row is inflated on every call; convertView is ignored and the Holder is not kept
		// on the row.
		rowView = inflater.inflate(R.layout.list_itemam, null);
		holder.tv1 = (TextView) rowView.findViewById(R.id.txt_noee);
		holder.tv2 = (TextView) rowView.findViewById(R.id.txt_tedad);
		holder.tv3 = (TextView) rowView.findViewById(R.id.txt_ghimat);
		holder.tvid = (TextView) rowView.findViewById(R.id.txt_codenp);

		holder.tv1.setText(name[position]);
		holder.tv2.setText(name2[position]);
		holder.tv3.setText(name3[position]);
		holder.tvid.setText(id[position]);

		// The font is loaded from assets for each row; if loading fails, the exception is
		// swallowed and the default font stays.
		try {
			Typeface tf = Typeface.createFromAsset(contex.getAssets(),
					"Fonts/IRSANS.ttf");

			holder.tv1.setTypeface(tf);
			holder.tv2.setTypeface(tf);
			holder.tv3.setTypeface(tf);
			holder.tvid.setTypeface(tf);
		} catch (Exception e) {
		}
		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				TextView code = (TextView) v.findViewById(R.id.txt_codenp);

				// The row's txt_codenp view holds id[position], which is what the lookup matches.
				codeget = code.getText().toString();
				// Reset so that text from an earlier tap cannot be shown when this tap finds no
				// record.
				toz = null;

				try {
					SQLiteDatabase mydbh = contex.openOrCreateDatabase(
							dbname, Context.MODE_PRIVATE, null);
					Cursor allrowsh = mydbh.rawQuery(
							"SELECT * FROM contact", null);

					// Walk the records from last to first and build the details of the clicked one
					if (allrowsh.moveToLast()) {

						do {

							// Columns are read by index, so the table must keep this column order.
							// A null cell makes toString throw, which ends up in the catch below.
							String id = allrowsh.getString(0).toString();	
							String codep = allrowsh.getString(1).toString();
							String namefa = allrowsh.getString(2).toString();
							String nameen = allrowsh.getString(3).toString();
							String tedad = allrowsh.getString(4).toString();
							String noee = allrowsh.getString(5).toString();
							String ghimat = allrowsh.getString(6).toString();
							String date = allrowsh.getString(7).toString();
							String time = allrowsh.getString(8).toString();
							// The walk does not stop at a match, so if several records share the
							// id, the one nearest the start of the table sets the text.
							if(codeget.equals(id)){
								toz = "نام دارو : " + namefa
										+ "\nنام لاتین : " + nameen
										+ "\nکد دارو : " + codep
										+ "\nنوع دارو : " + noee
										+ "\nتعداد : " + tedad
										+ "\nقیمت واحد : " + ghimat
										+ "\nتاریخ ثبت : " + date
										+ "\nساعت ثبت : " + time;

							}
						} while (allrowsh.moveToPrevious());
					}

					allrowsh.close();
					mydbh.close();
				} catch (Exception e) {
					// Shown when the database, the table or a column read fails.
					Toast.makeText(contex, "هیچ اطلاعاتی ذخیره نشده است",
							Toast.LENGTH_SHORT).show();
				}

				// Any matched record builds text far longer than 5 characters, so this shows the
				// dialog whenever this tap found its record.
				if (toz != null && toz.length() > 5) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							contex);
					alertDialog.setTitle("اطلاعات آمار انتخاب شده");
					alertDialog.setMessage(toz);
					// None of the three buttons does more than dismiss the dialog.
					alertDialog.setPositiveButton("حذف",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.cancel();
								}
							});

					alertDialog.setNegativeButton("ویرایش",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.cancel();
								}
							});
					alertDialog.setNeutralButton("بستن",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.cancel();
								}
							});

					alertDialog.show();
				}

			}
		});

		return rowView;
	}

}
