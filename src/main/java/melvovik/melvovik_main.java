/*
 * Shows up to 50 visit rows from a SQL Server database reached over jTDS. On start it reads the
 * server host from data_seting.db, loads the insurer list for the filter spinner, then loads
 * today's visits; the refresh button reloads today's visits. The search button opens a dialog with
 * from and to Shamsi date pickers and an insurer spinner, and its filter button stores the choices
 * in fields and runs a parameterized query. Both loads insert the rows that pass a doctor and
 * insurer name check through db, then pighamha reads the local table back, newest first, into nid,
 * nl, nl2 and nl3 and hands them to a new Adapter_melvovik.
 */
package melvovik;

import Valretro.Parsita.R;

import garveria.miladitoshamsi;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Lists visits from the SQL Server database. Rows are first stored in the local SQLite store
 * through data_melvovik, then copied into the arrays shown by Adapter_melvovik.
 */
public class melvovik_main extends Activity {

	/**
	 * Lower date bound for the search, set by the filter button; "0" when no date was picked.
	 */
	private String asdatefil="";
	/**
	 * Upper date bound for the search; "15000000" when no date was picked.
	 */
	private String tadatefil="";
	/**
	 * Insurer name placed inside the LIKE pattern; empty gives "%%", which matches any non-null
	 * name.
	 */
	private String insfil="";
	/**
	 * Search SQL built by the filter button and run by getdatasearch; its three placeholders are
	 * the insurer pattern, the lower date and the upper date, in that order.
	 */
	private String querysear="";
	private Integer flagser=0;
	
	/**
	 * Spinner entries: the prompt string first, then one "name - code" entry per insurer added by
	 * getinscode.
	 */
	private ArrayList<String> catinsr;
	
	private data_melvovik db;
	
	private Button bt_search_listamar;
	private ImageButton bt_ref_melvovik;
	
	/**
	 * Next slot to fill in the display arrays while pighamha walks the cursor.
	 */
	private Integer rowIndex;
	/**
	 * Static reference read by Adapter_melvovik; it is replaced each time this activity is
	 * created.
	 */
	public static Context cnx;
	
	 private ListView listView1;
	
	/**
	 * Parallel display arrays with one slot per local row, rebuilt by pighamha: nid holds the row
	 * code, nl the patient and insurer, nl2 the doctor with post date and time, nl3 the two price
	 * shares.
	 */
	public String[] nid;
	public String[] nl;
	public String[] nl2;
	public String[] nl3;
	
	
	private Adapter_melvovik adapter;
	
	/**
	 * Local row count from db.getProfilesCount(), used to size the four display arrays.
	 */
	private Integer count;
	
	/**
	 * Stays null if reading the settings fails; the host part of every connection string then
	 * becomes "null".
	 */
	private String ipserver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.melvovik_f);

		// Must be set before any Adapter_melvovik is created, because the adapter reads this
		// field when it is built.
		cnx = melvovik_main.this;
		    	
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0a9abc"))); 
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE
				| ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
	
		 
	    
	 
		// Server address is the last row of the settings database
    	try {
    		SQLiteDatabase mydbst;
    		Cursor allrowsst;
    		mydbst = openOrCreateDatabase("data_seting.db",
    				Context.MODE_PRIVATE, null);
    		
    		allrowsst = mydbst.rawQuery("SELECT * FROM contacts", null);
    		// On an empty table moveToLast returns false and the getString calls throw, so
    		// ipserver is left unset.
    		allrowsst.moveToLast();
    		
    		allrowsst.getString(0).toString();
    		ipserver=allrowsst.getString(1).toString();
   
    		
    	
    		
    		mydbst.close();
    		
    		
          


		} catch (Exception e) {
		
		}

 
		
		
		
		// Created before getinscode fills it and before any search dialog binds it to the spinner.
		catinsr = new ArrayList<String>();
		
	  	db = new data_melvovik(melvovik_main.this);
	  	
		bt_search_listamar=(Button)findViewById(R.id.bt_search_melvovik);
		bt_ref_melvovik=(ImageButton)findViewById(R.id.bt_ref_melvovik);
		 
		 
	  	
	  	 listView1 = (ListView)findViewById(R.id.list_melvovik);
  
		
		 

			
			// Each click inflates a fresh filter dialog, so picks made in an earlier dialog are
			// not shown again, while the filter fields keep the last values used until the next
			// filter press.
			bt_search_listamar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					
					
					LayoutInflater li = LayoutInflater.from(melvovik_main.this);
					View promptsVieww = li.inflate(R.layout.filternosakh_f,
							null);
				
					AlertDialog.Builder alertDialogBuilderr = new AlertDialog.Builder(
							melvovik_main.this);

					alertDialogBuilderr.setView(promptsVieww);

					final EditText etasdate = (EditText) promptsVieww.findViewById(R.id.et_asdate_filternosakh);
					final EditText ettadate = (EditText) promptsVieww.findViewById(R.id.et_tadate_filternosakh);
					final Spinner spiins = (Spinner) promptsVieww.findViewById(R.id.spi_karbar_filternosakh);
					final Button btfil =(Button) promptsVieww.findViewById(R.id.bt_filter_filternosakh);
					
					final AlertDialog alertDialog = alertDialogBuilderr.create();

					alertDialog.show();

	
					
					try {
					
						final ArrayAdapter<String> dataadapter = new ArrayAdapter<String>(
								getApplicationContext(),
								android.R.layout.simple_spinner_item, catinsr);
						dataadapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spiins.setAdapter(dataadapter);

					} catch (Exception e) {
					}
					
					
					// Tapping the from-date field opens a Shamsi date picker preset to today; the
					// chosen date is written back into the field.
					etasdate.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							final Dialog d = new Dialog(melvovik_main.this);
							d.setTitle("از تاریخ : ");



							d.setContentView(R.layout.persian_date_picker);
							final NumberPicker day = (NumberPicker) d
									.findViewById(R.id.dayNumberPicker);
							final NumberPicker mon = (NumberPicker) d
									.findViewById(R.id.monthNumberPicker);
							final NumberPicker yer = (NumberPicker) d
									.findViewById(R.id.yearNumberPicker);

							final TextView txtval = (TextView) d
									.findViewById(R.id.txt_date_datepicker);
							Button sabt = (Button) d
									.findViewById(R.id.bt_sabt_datepicker);

							
							txtval.setText("امروز : " + miladitoshamsi.getCurrentShamsidate());
							mon.setMinValue(1);
							mon.setMaxValue(12);
							mon.setValue(Integer.parseInt(miladitoshamsi.getCurrentShamsimon()));

							// Years run from 1395 to the current Shamsi year, and the day range is
							// fixed at 1 to 31 for every month.
							yer.setMinValue(1395);
							yer.setMaxValue(Integer.parseInt(miladitoshamsi.getCurrentShamsiyer()));
							yer.setValue(Integer.parseInt(miladitoshamsi.getCurrentShamsiyer()));
							
							day.setMinValue(1);
							day.setMaxValue(31);
							day.setValue(Integer.parseInt(miladitoshamsi.getCurrentShamsiday()));

							sabt.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {

                                
									// Month and day are zero-padded like the stored dates, so year
									// 1399, month 5, day 3 gives "1399/05/03" and text order is date order.
									String dat = miladitoshamsi.shamsidate(yer.getValue(), mon.getValue(), day.getValue());

									etasdate.setText(dat);
									
									d.dismiss();
								}
							});

							d.show();

							
							
							
						}
					});
					
					// Same picker as above, writing its result into the to-date field.
					ettadate.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							final Dialog d = new Dialog(melvovik_main.this);
							d.setTitle("از تاریخ : ");



							d.setContentView(R.layout.persian_date_picker);
							final NumberPicker day = (NumberPicker) d
									.findViewById(R.id.dayNumberPicker);
							final NumberPicker mon = (NumberPicker) d
									.findViewById(R.id.monthNumberPicker);
							final NumberPicker yer = (NumberPicker) d
									.findViewById(R.id.yearNumberPicker);

							final TextView txtval = (TextView) d
									.findViewById(R.id.txt_date_datepicker);
							Button sabt = (Button) d
									.findViewById(R.id.bt_sabt_datepicker);

							
							txtval.setText("امروز : " + miladitoshamsi.getCurrentShamsidate());
							mon.setMinValue(1);
							mon.setMaxValue(12);
							mon.setValue(Integer.parseInt(miladitoshamsi.getCurrentShamsimon()));

							yer.setMinValue(1395);
							yer.setMaxValue(Integer.parseInt(miladitoshamsi.getCurrentShamsiyer()));
							yer.setValue(Integer.parseInt(miladitoshamsi.getCurrentShamsiyer()));
							
							day.setMinValue(1);
							day.setMaxValue(31);
							day.setValue(Integer.parseInt(miladitoshamsi.getCurrentShamsiday()));

							sabt.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {

                                
									String dat = miladitoshamsi.shamsidate(yer.getValue(), mon.getValue(), day.getValue());

									ettadate.setText(dat);
									
									d.dismiss();
								}
							});

							d.show();

							
							
							
						}
					});
					
					btfil.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							
							
							// Empty dates fall back to bounds that match every visit
							if (etasdate.getText().toString().length() > 2) {
								asdatefil= etasdate.getText().toString();
							}else{
								asdatefil= "0";
							}
								
							// The fallbacks are compared as text: "15000000" is greater than
							// "1399/05/03" at the second character, and "0" is lower than any date
							// starting with a digit from 1 to 9.
							if (ettadate.getText().toString().length() > 2) {
								tadatefil= ettadate.getText().toString();
							}else{
								tadatefil= "15000000";
							}
							
							
							
							// The spinner text is split at " - " and part 0 is kept, so "X - 12"
							// gives "X", the insurer name; the prompt entry has no separator and
							// stays whole.
							insfil=spiins.getSelectedItem().toString().split(" - ")[0]; 
							
					// The prompt entry means no insurer was chosen, so the filter is cleared to
					// match any insurer.
					if(insfil.equals("بیمه را انتخاب نمائید")){
						
						insfil="";
						
						
					}
					
					
					
					
					// Both bounds are inclusive; with no dates picked the range "0" to "15000000"
					// admits every visit.
					querysear="SELECT TOP 50 Radif,Visit_Date,Insurance_Code,Insurance_Name,Sicker_Name,"+
"Doctor_Code,Doctor_Name,Date_Post,Time_Post,Price_Sicker,Price_Dept,Price_Maximum,Price_Total "+
"FROM dbo.Parsita_Visit WHERE insurance_name like ?"+" and visit_date>=?"+" and visit_date<=?";
					
					

					
					
					// Runs on this thread before the dialog closes; a failing query shows a toast
					// instead of throwing.
					getdatasearch();
					alertDialog.dismiss();
					
						}
					});
					
				}
			});
	
		
   		// Insurers load first so the spinner list is ready, then today's visits are shown; both
   		// need ipserver from above.
   		getinscode(); 
   		 getdata();
		
  		   
  		 // Refresh reloads only today's visits and ignores the last search filter.
  		 bt_ref_melvovik.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					getdata();
					
				}
			});
  		   
  		   
	}
	
	
	
	   /**
	    * Compares the item's string form with the back label and closes the activity on a match;
	    * every item is reported as handled.
	    */
	   @Override
		public boolean onOptionsItemSelected(MenuItem item) {
		
			if (item.toString().equals("برگشت")) {

				finish();

			}

			return true;
		
		}
	
	   @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.main2, menu);
		
			return true;
		
		}
	
	/**
	 * Fills catinsr from the insurance table, keeping rows with Percent_Accept above zero whose
	 * names contain neither of the two listed words; it must run after ipserver is set.
	 */
	public void getinscode() {

		// Relaxes the thread policy so the network calls below are allowed on the UI thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Added first so the prompt is the spinner's default selection.
		catinsr.add("بیمه را انتخاب نمائید");
		
		
		try {
			Connection conn;
			

			String driver = "net.sourceforge.jtds.jdbc.Driver";
			// Loads the jTDS driver class so DriverManager can match the jtds URL.
			Class.forName(driver).newInstance();
	
			String connString = "jdbc:jtds:sqlserver://"+ipserver+":1433/DrugStore;user=sa;password=DB_PASSWORD";

			String username = "sa";
			String password = "DB_PASSWORD";

			conn = DriverManager.getConnection(connString, username, password);
			Statement stmt = conn.createStatement();

			
// Codes and names are trimmed on the server so the "name - code" text carries no padding.
ResultSet reset = stmt.executeQuery("SELECT RTRIM(LTRIM(Insurance_Code)) AS Insurance_Code,RTRIM(LTRIM(Insurance_Name)) AS Insurance_Name"+
" FROM dbo.Parsita_Insurance WHERE Percent_Accept>0 AND Insurance_Name NOT LIKE '%بستری%' AND Insurance_Name NOT LIKE '%تکمیلی%'");
			
			while (reset.next()) {
				
				String inscode=reset.getString(1);
				String insname=reset.getString(2);
			
				// Entries have the form "name - code"; the search filters on the name part.
				catinsr.add(insname+" - "+inscode);

			}

			conn.close();

		} catch (Exception e) {

			// Any failure, including an unreachable host, is shown as a long toast, and the
			// spinner keeps whatever entries were added before it.
			Toast.makeText(getApplicationContext(), e.toString(),
					Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Loads visits whose Visit_Date equals today's Shamsi date string, so the server's dates must
	 * use that same text form.
	 */
	public void getdata() {

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		 // Runs before connecting, so it happens even if the query then fails.
		 db.deleteContact();
		
		try {
			Connection conn;
			

			String driver = "net.sourceforge.jtds.jdbc.Driver";
			Class.forName(driver).newInstance();
	
			String connString = "jdbc:jtds:sqlserver://"+ipserver+":1433/DrugStore;user=sa;password=DB_PASSWORD";

			String username = "sa";
			String password = "DB_PASSWORD";

			conn = DriverManager.getConnection(connString, username, password);
			Statement stmt = conn.createStatement();

			
			
			
			String dat=miladitoshamsi.getCurrentShamsidate();

			ResultSet reset = stmt.executeQuery("SELECT TOP 50 Radif,Visit_Date,Insurance_Code,Insurance_Name,Sicker_Name,"+
"Doctor_Code,Doctor_Name,Date_Post,Time_Post,Price_Sicker,Price_Dept,Price_Maximum,Price_Total "+
"FROM dbo.Parsita_Visit WHERE Visit_Date='"+dat+"'");
  
			while (reset.next()) {
				
			String radif= reset.getString(1);
			String visitdate= reset.getString(2);
			String inscode=reset.getString(3);
			String indname=reset.getString(4);
			
			String sickname=reset.getString(5);
			String doctorcode=reset.getString(6);
			String doctorname=reset.getString(7);
			
			String datepost=reset.getString(8);
			String timepost=reset.getString(9);
			
			
			String pricesiker=reset.getString(10);
			String pricedept=reset.getString(11);
			String pricemax=reset.getString(12);
			String pricetotal=reset.getString(13);		
				
				
			// "NULL" and "null" text is stripped; a null column becomes "null" first, so that row is
			// skipped below.
			doctorname=String.valueOf(doctorname).replace("NULL", "");
			doctorname=doctorname.replace("null", "").trim();	
			
			// Rows are dropped when the stripped doctor name has 4 or fewer characters or the
			// insurer name has fewer than 2; "NULL" becomes "" and fails. A null insurer name
			// throws here and ends the load in the catch.
			if(doctorname.length()>4 && indname.length()>1){	
			// The ten values go in the order pighamha reads back as columns 0 to 9: code, visit
			// date, insurer, patient, doctor, patient share, organization share, total, post date,
			// post time.
			db.insertContact(radif,visitdate,indname,sickname,doctorname,pricesiker,pricedept,pricetotal,datepost,timepost);
			
			}
			}
			conn.close();

			  // The display is rebuilt only after the whole result set is stored; on an exception
			  // the list keeps its previous adapter.
			  pighamha();
		
		} catch (Exception e) {

			Toast.makeText(getApplicationContext(), e.toString(),
					Toast.LENGTH_SHORT).show();
		}

	}

	
	/**
	 * Same flow as getdata but runs querysear with the filter fields bound as parameters, so the
	 * filter button must have set querysear, insfil, asdatefil and tadatefil first.
	 */
	public void getdatasearch() {

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		 db.deleteContact();
		
		try {
			Connection conn;
			

			String driver = "net.sourceforge.jtds.jdbc.Driver";
			Class.forName(driver).newInstance();
	
			String connString = "jdbc:jtds:sqlserver://"+ipserver+":1433/DrugStore;user=sa;password=DB_PASSWORD";

			String username = "sa";
			String password = "DB_PASSWORD";

			conn = DriverManager.getConnection(connString, username, password);
			PreparedStatement stmt = conn.prepareStatement(querysear);
			// Wrapped in % so any insurer name containing insfil matches; "abc" becomes "%abc%".
			stmt.setString(1, "%"+insfil+"%");
			stmt.setString(2, asdatefil);
			stmt.setString(3, tadatefil);

			
	

			ResultSet reset = stmt.executeQuery();
   
			while (reset.next()) {
				
			String radif= reset.getString(1);
			String visitdate= reset.getString(2);
			String inscode=reset.getString(3);
			String indname=reset.getString(4);
			
			String sickname=reset.getString(5);
			String doctorcode=reset.getString(6);
			String doctorname=reset.getString(7);
			
			String datepost=reset.getString(8);
			String timepost=reset.getString(9);
			
			
			String pricesiker=reset.getString(10);
			String pricedept=reset.getString(11);
			String pricemax=reset.getString(12);
			String pricetotal=reset.getString(13);		
				
				
			doctorname=String.valueOf(doctorname).replace("NULL", "");
			doctorname=doctorname.replace("null", "").trim();	
			
			// Same row check as getdata.
			if(doctorname.length()>4 && indname.length()>1){	
			db.insertContact(radif,visitdate,indname,sickname,doctorname,pricesiker,pricedept,pricetotal,datepost,timepost);
			
			}
			}
			conn.close();

			  pighamha();
		
		} catch (Exception e) {

			Toast.makeText(getApplicationContext(), e.toString(),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Rebuilds the display arrays from the local data_melvovik.db table and installs a new
	 * adapter. The arrays are sized from db.getProfilesCount() before the cursor is read, so that
	 * count and the table's row count must agree.
	 */
	public void pighamha() {
	
		// Reset so filling starts at slot 0 on every rebuild.
		rowIndex=0;
		
		 count = db.getProfilesCount();

	
			
		
		 nid=new String[count];
		 nl=new String[count];
		 nl2=new String[count];
		 nl3=new String[count];

		
		
		try {
			
			
			SQLiteDatabase mydbh;
			Cursor allrowsh;
			mydbh = openOrCreateDatabase("data_melvovik.db",
					Context.MODE_PRIVATE, null);

			// The table is read directly by file name, and columns are taken by position in the
			// order getdata inserts them.
			allrowsh = mydbh.rawQuery("SELECT * FROM contacts", null);
			
			// Newest rows first
			if (allrowsh.moveToLast()) {
				
				// Walking backwards puts the cursor's last row in slot 0; with three rows, rows 3,
				// 2 and 1 fill slots 0, 1 and 2.
				do {
					
                
					// A null column throws on toString and ends the loop; slots not reached stay
					// null.
					String code = allrowsh.getString(0).toString();
					String visitdate = allrowsh.getString(1).toString();
					String insname = allrowsh.getString(2).toString();
					String name = allrowsh.getString(3).toString();
					String doctor = allrowsh.getString(4).toString();
					String sahmbimar = allrowsh.getString(5).toString();
					String sahmsazman = allrowsh.getString(6).toString();
					String tamam = allrowsh.getString(7).toString();
					String date = allrowsh.getString(8).toString();
					String time = allrowsh.getString(9).toString();
					
					
					insname=insname.trim();
					name=name.trim();
					doctor=doctor.trim();
					
					
					nid[rowIndex]=code;
					
					
					// Parts are joined with " - ", and nl2 shows the post date and time rather
					// than the visit date.
					nl[rowIndex]="نام بیمار : "+name+" - "+"بیمه : "+insname;
					nl2[rowIndex]="پزشک : "+doctor+" - "+"در تاریخ : "+date+" - "+time;
					nl3[rowIndex]="سهم بیمار : "+sahmbimar+" - "+"سهم سازمان : "+sahmsazman;
					
		



					rowIndex++;
					
				} while (allrowsh.moveToPrevious());

			}

			// Failures reading the table are ignored, and the adapter below is still built from
			// whatever slots were filled.
			mydbh.close();
			
			
		} catch (Exception e) {

		}

						
						// A new adapter is created on every rebuild and keeps references to these
						// arrays.
						adapter = new Adapter_melvovik(melvovik_main.this,nl,nl2,nl3,nid);
						listView1.setAdapter(adapter);
	}
	
}
