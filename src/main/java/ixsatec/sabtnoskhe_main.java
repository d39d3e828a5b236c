/*
 * Builds and submits a prescription. As the user types, drug suggestions come from a SQL Server
 * over jTDS JDBC. Chosen drugs and their quantities are staged in a local SQLite temp table, and
 * on submit the screen writes one visit row plus one detail row per staged drug to the server. The
 * server address is read once in onCreate from the last row of a local settings database into
 * ipserver, and every server call uses it. Submitting runs getradifvisit, then insertvisit, then
 * insertvisitdetail, in that order, because the detail rows carry the visit id fetched first.
 * Staged rows are read back newest-first by pighamha for display.
 */
package ixsatec;

import Valretro.Parsita.R;

import garveria.miladitoshamsi;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class sabtnoskhe_main extends Activity {
private ListView list_ixsatec;
private ImageButton bt_camerabarcode_ixsatec;
/**
 * Static handle to the activity itself, set in onCreate and replaced each time the activity is
 * created.
 */
public static Context cnx;
private Spinner spi_inscode_ixsatec,spi_noeesearch_ixsatec,spi_noeedrug_ixsatec;
private AutoCompleteTextView et_drugname_ixsatec;
private EditText et_namebimar_ixsatec,et_drugsum_ixsatec;
private Button bt_insertdrug_ixsatec,bt_ixsatec_ixsatec,bt_back_ixsatec;
/**
 * Wrapper over the staged-drug temp table; it is emptied in onCreate and again after a successful
 * submit.
 */
private data_listdrug_temp dblistdrug;
private Adapter_listdrug adapter;
private Integer count, il;
/**
 * Parallel arrays rebuilt by pighamha: for each staged row at index il, nid holds the row id and
 * nl, nl2 and nl3 hold the three display lines.
 */
public String[] nid,nl,nl2,nl3;
private ArrayList<String>catgoryins,catgorynoeedrug,catgorynoeesearch,catgorydrugname;
/**
 * querydluglist is built by the drug-name text watcher and run by getlistsrug; noeesearch is
 * "code" or "barcode" depending on the search-mode spinner; ipserver is the server host read in
 * onCreate.
 */
private String querydluglist,noeesearch,ipserver;
/**
 * State shared across the click handlers. The drug fields come from the selected suggestion text,
 * the insurance fields from the insurance spinner, RadifVisit from the server, and
 * QueryInsertVisit is built in getradifvisit.
 */
private String DCode_p="",DNameFa="",DNameEn="",DPrice="",INSCode="",INSName="",RadifVisit="",QueryInsertVisit="",QueryInsertVisitDetail="";
/**
 * Duplicate flag for the add-drug handler; it is reset to 0 on every click before the temp table
 * is scanned.
 */
private Integer flaghexist=0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sabtnoskhe_f);
		cnx=sabtnoskhe_main.this;
	
		////// Intialize
		catgoryins=new ArrayList<String>();
		catgorynoeedrug=new ArrayList<String>();
		catgorynoeesearch=new ArrayList<String>();
		catgorydrugname=new ArrayList<String>();
		dblistdrug=new data_listdrug_temp(this);
		// Clears any rows left from an earlier screen, so every prescription starts empty.
		dblistdrug.deleteContactall();
		////// Action bar background color
		ActionBar actionBar=getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0a9abc")));
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
			
		////// Controler Link To Layout
		et_namebimar_ixsatec=(EditText)findViewById(R.id.et_namebimar_ixsatec);
		et_drugname_ixsatec=(AutoCompleteTextView)findViewById(R.id.et_drugname_ixsatec);		
		et_drugsum_ixsatec=(EditText)findViewById(R.id.et_drugsum_ixsatec);
		spi_inscode_ixsatec=(Spinner)findViewById(R.id.spi_inscode_ixsatec);
		spi_noeesearch_ixsatec=(Spinner)findViewById(R.id.spi_noeesearch_ixsatec);
		spi_noeedrug_ixsatec=(Spinner)findViewById(R.id.spi_noeedrug_ixsatec);
		bt_insertdrug_ixsatec=(Button)findViewById(R.id.bt_insertdrug_ixsatec);
		bt_ixsatec_ixsatec=(Button)findViewById(R.id.bt_ixsatec_ixsatec);
		bt_back_ixsatec=(Button)findViewById(R.id.bt_back_ixsatec);
		bt_camerabarcode_ixsatec=(ImageButton)findViewById(R.id.bt_camerabarcode_ixsatec);
		list_ixsatec=(ListView)findViewById(R.id.list_ixsatec);
		
		////// Get Ip From DB
		try
		{  
		SQLiteDatabase mydbst;
		Cursor allrowsst;
		// The host address is column 1 of the last row in the settings table. On any failure the
		// exception is swallowed and ipserver keeps its previous value, which is null on first
		// creation.
		mydbst = openOrCreateDatabase("data_seting.db", Context.MODE_PRIVATE, null); 	
		allrowsst=mydbst.rawQuery("SELECT * FROM contacts", null);
		allrowsst.moveToLast();
		allrowsst.getString(0).toString();ipserver=allrowsst.getString(1).toString();
		mydbst.close();
		}catch(Exception e){}
		
		////// Get Type Drug & Type Find Drug
    	try
		{		
		catgorynoeedrug=new ArrayList<String>();
		// The third label is the only drug type that the duplicate check further down allows to
		// repeat, so change this list and that comparison together.
		catgorynoeedrug.add("عادی");catgorynoeedrug.add("اصلی");catgorynoeedrug.add("مشابه جایگزین");catgorynoeedrug.add("آزاد");catgorynoeedrug.add("لوازم بهداشتی");
    	ArrayAdapter<String> dataadapte=new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, catgorynoeedrug);
    	dataadapte.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spi_noeedrug_ixsatec.setAdapter(dataadapte);
    	
    	catgorynoeesearch=new ArrayList<String>();
    	// The text watcher compares the selected item against these exact strings to choose the
    	// query, so both places must match.
    	catgorynoeesearch.add("کد کاربر / نام دارو");catgorynoeesearch.add("بارکد / نام دارو");
    	ArrayAdapter<String> dataadaptes=new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, catgorynoeesearch);
    	dataadaptes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spi_noeesearch_ixsatec.setAdapter(dataadaptes);
		}
		catch(Exception e)
		{
		// Notification
		Toast.makeText(getApplicationContext(), "مشکل در اتصال به مرکز", Toast.LENGTH_SHORT).show();
		}
		
    	////// Get INSCODE & Set data In spinner
		try
		{  getinscode();		
		}
		catch(Exception e)
		{
		// Notification
		Toast.makeText(getApplicationContext(), "مشکل در اتصال به مرکز", Toast.LENGTH_SHORT).show();
		}
		
		////// Get Drug List With Text
		et_drugname_ixsatec.addTextChangedListener(new TextWatcher()
		{public void afterTextChanged(Editable s) {}
	    public void beforeTextChanged(CharSequence s, int start,
	            int count, int after) {
	    }
	    public void onTextChanged(CharSequence s, int start,
	            int before, int count)
	    {
	    	// Maps the search-mode label to the mode key that getlistsrug also checks when it
	    	// formats the suggestions.
	    	if(spi_noeesearch_ixsatec.getSelectedItem().toString().equals("کد کاربر / نام دارو")){noeesearch="code";}
	    	else if(spi_noeesearch_ixsatec.getSelectedItem().toString().equals("بارکد / نام دارو")){noeesearch="barcode";}
					
			// Quotes are doubled so the text stays inside the SQL string literals
			String sget=s.toString().replace("'", "''");				 
			// Code mode matches the text anywhere in either drug name, or as a prefix of the drug
			// code. It returns at most 10 listed drugs, ordered by Rank.
			if(noeesearch.equals("code"))
			{  querydluglist= "SELECT TOP 10  Code_P , Price , RTRIM(LTRIM(Drug_Name_EN)) AS Drug_Name_EN,RTRIM(LTRIM(Drug_Name_Fa)) AS Drug_Name_Fa, Drug_Form_Fa ,Dos1 , Is_Health , Is_InGroup "+
		               "FROM Parsita_Drugs WHERE Not_InList = 0 AND ( Drug_Name_Fa LIKE '%"+sget+"%' OR Drug_Name_EN LIKE '%"+sget+"%' OR Code_P LIKE '"+sget+"%') "+
		               "ORDER BY [Rank] DESC , Drug_Name_Fa OPTION ( FAST 10 ); ";
			// The query runs synchronously on every keystroke, and its rows replace the previous
			// suggestions.
			getlistsrug();
			}
			else if(noeesearch.equals("barcode"))
			{  querydluglist= "SELECT TOP 10    PD.Code_P ,  Price , RTRIM(LTRIM(Drug_Name_EN)) AS Drug_Name_EN ,  RTRIM(LTRIM(PD.Drug_Name_Fa)) AS Drug_Name_Fa,   PD.Drug_Form_Fa ,"+
		               "  PD.Dos1 ,  PD.Is_Health ,  PD.Is_InGroup,BC.BarCode FROM    Parsita_Drugs PD  LEFT JOIN DrugStore..Parsita_Drugs_BarCodes BC ON PD.Code_P = BC.Code_P "+
		               "WHERE   Not_InList = 0 AND ( PD.Drug_Name_Fa LIKE '%"+sget+"%' OR PD.Drug_Name_EN LIKE '%"+sget+"%'  OR BC.BarCode LIKE '%"+sget+"%' ) ORDER BY [Rank] DESC , Drug_Name_Fa OPTION  ( FAST 10 ); ";
			getlistsrug();
			}
			 
	    }			 
		});
		
		////// Insert Drug To Temp Table For Prescription
		bt_insertdrug_ixsatec.setOnClickListener(new View.OnClickListener() 
		{public void onClick(View v)
		{ //// Get Selected Drug
		 try
		 {
		  // Suggestions have the form "code - nameFa - nameEn - price", as built by getlistsrug.
		  // For example, "1234 - A - B - 500" gives DCode_p "1234" and DPrice "500". Free text
		  // with fewer than four parts throws ArrayIndexOutOfBoundsException, which the catch
		  // reports as no drug being selected. The fifth part of a barcode suggestion is ignored.
		  String[] separated=et_drugname_ixsatec.getText().toString().split(" - ");
		  DCode_p=separated[0];DNameFa=separated[1];DNameEn=separated[2];DPrice=separated[3];
		 }
		 catch(Exception e){Toast.makeText(getApplicationContext(), "دارو را انتخاب نمائید", Toast.LENGTH_SHORT).show();return;}
		 
		 try
		 { 	 //// GetTime & Type Drug
			 // The date and time are taken in the Shamsi calendar through the helper class and
			 // stored with the staged row.
			 String sum=et_drugsum_ixsatec.getText().toString();String noee=spi_noeedrug_ixsatec.getSelectedItem().toString();String date=miladitoshamsi.getCurrentShamsidate();String time=miladitoshamsi.getCurrentShamsiTime();
			
			 //// Check Mostakrar
			 SQLiteDatabase mydbh;
				Cursor allrowsh;
				flaghexist=0;
				try{
				mydbh = openOrCreateDatabase("data_listdrug_temp.db", Context.MODE_PRIVATE, null);
				allrowsh = mydbh.rawQuery("SELECT * FROM contact", null);
				// Scans the temp table from the newest row back and stops at the first row whose
				// column 1 equals the selected code. A repeat is rejected unless the chosen type
				// is the third drug-type label. On rejection all inputs are cleared.
				boolean fg = allrowsh.moveToLast();
				while(fg && flaghexist==0)
				{  allrowsh.getString(0).toString();String codep=allrowsh.getString(1).toString();allrowsh.getString(5).toString();
					if(DCode_p.equals(codep) && !noee.equals("مشابه جایگزین")){Toast.makeText(getApplicationContext(), "این دارو قبلا ثبت شده است", Toast.LENGTH_SHORT).show();et_drugsum_ixsatec.setText("");et_drugname_ixsatec.setText("");spi_noeedrug_ixsatec.setSelection(0);flaghexist=1;}
					fg=allrowsh.moveToPrevious();
				} allrowsh.close();mydbh.close();}catch(Exception e){Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();}
			 
			 //// Insert to Temp Table
			 if(flaghexist==0)
			 {   if(Integer.parseInt(sum) < 1){ Toast.makeText(getApplicationContext(), "تعداد را وارد نمائید", Toast.LENGTH_SHORT).show();}
			 	else{
				// The first argument is the drug code with the quantity appended. Code "1234" with
				// quantity "2" gives "12342", which pighamha later reads back as the row id.
				dblistdrug.insertContact(DCode_p + sum, DCode_p, DNameFa, DNameEn, sum, noee, DPrice, date, time);
				// Rebuilds the list so the new row shows immediately, and only then clears the
				// inputs.
				pighamha();
				et_drugsum_ixsatec.setText("");et_drugname_ixsatec.setText("");spi_noeedrug_ixsatec.setSelection(0);
			 	}
			 }
		 } catch(Exception e){ Toast.makeText(getApplicationContext(), "تعداد را وارد نمائید", Toast.LENGTH_SHORT).show();}
		}});
			
		
		/////// Insert Visit
		bt_ixsatec_ixsatec.setOnClickListener(new View.OnClickListener()
		{public void onClick(View v)
		{  try
			{  String[] separated=spi_inscode_ixsatec.getSelectedItem().toString().split(" - ");
			   // Insurance items read "name - code", as built in getinscode. The placeholder item
			   // added first contains no " - ", so separated[1] throws and the catch asks the user
			   // to pick an insurance.
			   INSName=separated[0];INSCode=separated[1]; 
			    // Performs the whole submission: it fetches the visit id, inserts the visit and
			    // then inserts the detail rows.
			    getradifvisit();
			}catch(Exception e){Toast.makeText(getApplicationContext(), "بیمه را انتخاب نمائید", Toast.LENGTH_SHORT).show();}
		}});
		
		/////// Cancell Prescription
		bt_back_ixsatec.setOnClickListener(new View.OnClickListener()
		{public void onClick(View v)
		{  finish(); 	
		}});
		
		/////// Camera Barcode
		bt_camerabarcode_ixsatec.setOnClickListener(new View.OnClickListener()
		{public void onClick(View v)
		{  
		}});		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{ String he=item.toString();
		// The menu item is recognised by its title text, not by its id, so renaming the title in
		// main2 changes this match.
		if(he.equals("برگشت"))
		{finish();}
		return true;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{ getMenuInflater().inflate(R.menu.main2, menu);
		return true;
	}
	
	//// Alert
	public void ShowAlertDialogget()
	{ AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
	  // Both buttons only close the dialog.
	  alertDialog.setTitle("عدم اتصال به اینترنت");
	  alertDialog.setMessage("لطفا اینترنت سیستم خود را فعال نمایید");
	  alertDialog.setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
	  public void onClick(DialogInterface dialog,int which) { dialog.cancel(); }});
	  alertDialog.setNegativeButton("لغو ارسال", new DialogInterface.OnClickListener() {
	  public void onClick(DialogInterface dialog,int which){  dialog.cancel();}});
	  alertDialog.show();
	}
	
	
	/*         ************************************** Function *************************************        */
	public void insertvisitdetail()
	{ StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	  StrictMode.setThreadPolicy(policy);	
	  
			// One-based line number sent with each detail row. Because the loop walks from the
			// last row back, the newest staged drug gets 1.
			Integer counter=0;
	    try
		{ SQLiteDatabase mydbh;Cursor allrowsh;
			  mydbh = openOrCreateDatabase("data_listdrug_temp.db", Context.MODE_PRIVATE, null);
			  allrowsh = mydbh.rawQuery("SELECT * FROM contact", null);
			  boolean fg = allrowsh.moveToLast();
			  if(fg)
			  { do{
			  // Columns read here: 1 is the code, 2 the Persian name, 4 the quantity, 6 the unit
			  // price and 7 the date. The other reads are discarded.
			  allrowsh.getString(0).toString();String codep=allrowsh.getString(1).toString();String namefa=allrowsh.getString(2).toString();allrowsh.getString(3).toString();
			  String tedad=allrowsh.getString(4).toString();allrowsh.getString(5).toString();String price=allrowsh.getString(6).toString();String date=allrowsh.getString(7).toString();allrowsh.getString(8).toString();counter=counter+1;
			  // The line total is quantity times unit price. For example, "3" and "1500" give
			  // "4500". A price still holding a fraction would fail parseInt, which is why
			  // getlistsrug strips trailing ".0…" from prices.
			  String pricekol=String.valueOf(Integer.parseInt(tedad) * Integer.parseInt(price));
			  // Nine placeholders are bound below. The remaining procedure arguments are fixed
			  // literals in the call text.
			  QueryInsertVisitDetail="EXECUTE [dbo].[Insert_Drug_Visit_Detail]  ?,?,0,?,?,?,?,?,0,?,?,0,1";
				
			  try
			  { String driver = "net.sourceforge.jtds.jdbc.Driver";
			    // A new connection is opened and closed for each staged row.
			    Class.forName(driver).newInstance();
			    String connString = "jdbc:jtds:sqlserver://"+this.ipserver+":1433/DrugStore;user=sa;password=DB_PASSWORD";
			    String username = "sa"; String password = "DB_PASSWORD";
			    Connection conn = DriverManager.getConnection(connString, username, password);	
			    PreparedStatement pst=conn.prepareStatement(QueryInsertVisitDetail);
			    // Binding order: visit id, date, drug code, quantity, Persian name, line total,
			    // insurance code, line number, then date again.
			    pst.setString(1, this.RadifVisit); pst.setString(2, date); pst.setString(3, codep); pst.setString(4, tedad);
			    pst.setString(5, namefa); pst.setString(6, pricekol); pst.setString(7, INSCode); pst.setInt(8, counter); pst.setString(9, date);
			    pst.execute();conn.close();
			  }catch(Exception e){throw new RuntimeException(e);}
			 	  
			  }
			  while (allrowsh.moveToPrevious());
			  // This is reached only after every staged row has been sent. With an empty temp
			  // table nothing is sent and no success message appears.
			  Toast.makeText(getApplicationContext(), "نسخه با موفقیت ثبت گردید", Toast.LENGTH_LONG).show();
			  dblistdrug.deleteContactall();
			  list_ixsatec.setAdapter(null);
			  et_drugname_ixsatec.setText("");et_drugsum_ixsatec.setText("");et_namebimar_ixsatec.setText("");
			  spi_noeedrug_ixsatec.setSelection(0);spi_noeesearch_ixsatec.setSelection(0);spi_inscode_ixsatec.setSelection(0);
			  } mydbh.close();
		}catch(Exception e){Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();} 
	}
	
	/**
	 * Runs the visit insert that getradifvisit builds, so it must be called after that method. A
	 * failure is rethrown and caught in getradifvisit, so insertvisitdetail is then skipped.
	 */
	public void insertvisit()
	{ StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	  StrictMode.setThreadPolicy(policy);	
	  try
	  { 
	  	String driver = "net.sourceforge.jtds.jdbc.Driver";
	    Class.forName(driver).newInstance();
	    String connString = "jdbc:jtds:sqlserver://"+this.ipserver+":1433/DrugStore;user=sa;password=DB_PASSWORD";
	    String username = "sa"; String password = "DB_PASSWORD";
		Connection conn = DriverManager.getConnection(connString, username, password);	
		Statement st=conn.createStatement();
		// executeUpdate sends the prepared INSERT text as it is, and the connection is closed
		// right after it runs.
		st.executeUpdate(QueryInsertVisit);conn.close();
	  }catch(Exception e){throw new RuntimeException(e);}
	}
	
	/**
	 * Entry point of a submission. It needs INSCode and INSName to be set by the submit handler
	 * first.
	 */
	public void getradifvisit()
	{ StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	  StrictMode.setThreadPolicy(policy);	
	  
	  try
	  { String driver = "net.sourceforge.jtds.jdbc.Driver";
	    Class.forName(driver).newInstance();
	    String connString = "jdbc:jtds:sqlserver://"+this.ipserver+":1433/DrugStore;user=sa;password=DB_PASSWORD";
	    String username = "sa"; String password = "DB_PASSWORD";
	    Connection conn = DriverManager.getConnection(connString, username, password);	
	    Statement st=conn.createStatement();
	    // The server function New_ID, given today's Shamsi date and the insurance code, returns
	    // the id for the new visit.
	    ResultSet reset=st.executeQuery("SELECT [dbo].[New_ID]('"+miladitoshamsi.getCurrentShamsidate()+"',"+INSCode+")");
	    // The patient name has its quotes doubled so it stays inside the SQL string literal below.
	    reset.next();  this.RadifVisit=reset.getString(1);conn.close();String name=et_namebimar_ixsatec.getText().toString().replace("'", "''");String date=miladitoshamsi.getCurrentShamsidate();
	    // RadifVisit and INSCode are placed unquoted, so they are treated as numbers. Printed
	    // starts at 0.
	    this.QueryInsertVisit="INSERT INTO [dbo].[Parsita_Visit]([Radif],[Visit_Date],[Insurance_Code],[Insurance_Name] ,[Sicker_Name],[Printed]) VALUES"+
	    		               "("+this.RadifVisit+",'"+date+"',"+INSCode+" ,'"+INSName.replace("'", "''")+"','"+name+"',0)";
	    // The order matters: the visit row is inserted first, then the detail rows that reference
	    // RadifVisit.
	    insertvisit();insertvisitdetail();
	  }catch(Exception e){Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();}
	}
	
	public void getinscode()
	{ StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	  StrictMode.setThreadPolicy(policy);	
	  
	  String inscode,insname;	
	  // Placeholder kept as item 0. The submit handler relies on it failing the " - " split, and a
	  // successful submit resets the spinner to it.
	  catgoryins.add("بیمه را انتخاب نمائید");
	  try
	  { String driver = "net.sourceforge.jtds.jdbc.Driver";
	    Class.forName(driver).newInstance();
	    String connString = "jdbc:jtds:sqlserver://"+this.ipserver+":1433/DrugStore;user=sa;password=DB_PASSWORD";
	    String username = "sa"; String password = "DB_PASSWORD";
	    Connection conn = DriverManager.getConnection(connString, username, password);	
	    Statement st=conn.createStatement();
	    // Loads only insurers with a positive acceptance percent, excluding any whose name
	    // contains either of the two words.
	    ResultSet reset=st.executeQuery("SELECT RTRIM(LTRIM(Insurance_Code)) AS Insurance_Code,RTRIM(LTRIM(Insurance_Name)) AS Insurance_Name FROM dbo.Parsita_Insurance "+
	                                    "WHERE Percent_Accept>0 AND Insurance_Name NOT LIKE '%بستری%' AND Insurance_Name NOT LIKE '%تکمیلی%'");
	    
	    while (reset.next()){ inscode=reset.getString(1);insname=reset.getString(2);catgoryins.add(insname+" - "+inscode);}conn.close();	
	    
	    // The list is never cleared here, so each call appends to it; onCreate calls this method
	    // once.
	    ArrayAdapter<String> dataadapte=new ArrayAdapter<String>(getApplicationContext(),
	    android.R.layout.simple_spinner_item, catgoryins);dataadapte.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spi_inscode_ixsatec.setAdapter(dataadapte);  
	  }catch(Exception e){Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();}
	}
	
	public void getlistsrug()
	{ StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	  StrictMode.setThreadPolicy(policy);	
	  // Clears the old suggestions before the new query fills the list.
	  catgorydrugname.clear();String codep,namefa,nameen,price,barcode;	
	  try
	  {  String driver = "net.sourceforge.jtds.jdbc.Driver";
	     Class.forName(driver).newInstance();
	     String connString = "jdbc:jtds:sqlserver://"+this.ipserver+":1433/DrugStore;user=sa;password=DB_PASSWORD";
	     String username = "sa"; String password = "DB_PASSWORD";
	     Connection conn = DriverManager.getConnection(connString, username, password);	
	     Statement st=conn.createStatement();
	     ResultSet reset=st.executeQuery(this.querydluglist);
	     
	     while (reset.next()){ codep=reset.getString(1);codep=codep.replace("\n", "");codep=codep.replace(" ", "");price=reset.getString(2);price=price.replace("\n", "");price=price.replace("\t", "");price=price.replaceAll("\\.0+$", "");
	                          nameen=reset.getString(3);nameen=nameen.replace("\n", "");nameen=nameen.replace("\t", "");namefa=reset.getString(4);namefa=namefa.replace("\n", "");namefa=namefa.replace("\t", "");
	    	                  // Only the barcode query has a ninth column, so the barcode is read
	    	                  // only in that mode.
	    	                  if(this.noeesearch.equals("code"))
	    	                  { catgorydrugname.add(codep + " - " + namefa + " - " + nameen + " - " + price) ;}
	    	                  else{ barcode=reset.getString(9);catgorydrugname.add(codep +" - "+namefa+" - "+nameen+" - "+price+" - "+barcode);}
	         }
	    conn.close();
	    
	    ArrayAdapter<String> dataadapte=new ArrayAdapter<String>(getApplicationContext(),
	    android.R.layout.simple_list_item_1, catgorydrugname);
	    // A threshold of 1 shows suggestions from the first typed character.
	    et_drugname_ixsatec.setAdapter(dataadapte); et_drugname_ixsatec.setThreshold(1);
	    
	  }catch(Exception e){Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();}
	  
	}
	
	
	/**
	 * Rebuilds the on-screen list from the temp table. The arrays are sized by the row count taken
	 * before the cursor is read.
	 */
	public void pighamha()
	{ il=0;
	  count=dblistdrug.getProfilesCount();
	  nid=new String[count];nl=new String[count];nl2=new String[count];nl3=new String[count];
		  
	  // Drug List
	  try
	  { SQLiteDatabase mydbh;
	    Cursor allrowsh;
	    mydbh = openOrCreateDatabase("data_listdrug_temp.db", Context.MODE_PRIVATE, null);
	    allrowsh = mydbh.rawQuery("SELECT * FROM contact", null);
	    // Rows are read newest first, so index 0 holds the most recently added drug.
	    boolean fg = allrowsh.moveToLast();
	    if(fg)
	    { do
	    	{String id=allrowsh.getString(0).toString();allrowsh.getString(1).toString();String namefa=allrowsh.getString(2).toString();String nameen=allrowsh.getString(3).toString();
	        String tedad=allrowsh.getString(4).toString();String noee=allrowsh.getString(5).toString();String price=allrowsh.getString(6).toString();allrowsh.getString(7).toString();allrowsh.getString(8).toString();
	     			   
	        nid[il]=id; 
	        nl[il]=noee+" : "+namefa+" - "+nameen;
	        nl2[il]="تعداد : "+tedad;
	        // For example, quantity "2" and price "1500" give a total of 3000. A non-integer price
	        // throws, and the catch shows the error.
	        nl3[il]="قیمت واحد : "+price+" قیمت کل : "+String.valueOf(Integer.parseInt(tedad) * Integer.parseInt(price));
	      		   
	      il++;
	      }	  while(allrowsh.moveToPrevious());
	    }mydbh.close();
	  }  catch(Exception e){  Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();}
	  
	  // Show List
	  adapter=new Adapter_listdrug(this,nl,nl2,nl3,nid);
	  list_ixsatec.setAdapter(adapter);
	}
	
	
	
	
}
