/*
 * Screen that builds a list of catalog items from a remote SQL Server database, keeps it in a
 * local SQLite temp table, and posts it as one visit with detail rows. Typing in the name field
 * rebuilds the query in querydluglist, and getlistsrug runs it through the jTDS driver to fill the
 * autocomplete suggestions as "code - Drug_Name_Fa - Drug_Name_EN - price". The insert button
 * splits the chosen suggestion back into those parts, rejects repeats found in the temp table,
 * stores the row and redraws the list with pighamha. The submit button runs getradifvisit, which
 * fetches a new visit number and then calls insertvisit for the header and insertvisitdetail for
 * the rows, in that order, because each detail row carries RadifVisit. The server address is read
 * once in onCreate, and each remote call opens its own connection.
 */
package welribex;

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

/**
 * The instance fields act as shared state between the listeners and helper methods: querydluglist
 * and noeesearch are set by the text watcher and read by getlistsrug, and the DCode_p group is set
 * by the insert button before the row is stored.
 */
public class welribex_main extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welribex_f);
		
		cnx = this;
		
        catgorynoeedrug = new ArrayList<String>();
        catgorynoeesearch = new ArrayList<String>();
        catgorydrugname = new ArrayList<String>();
        
        // The temp table is emptied on every start, so the list and the later visit contain only
        // rows added in this run of the screen.
        dblistdrug = new data_listdrugfd_temp(this)  ;
        dblistdrug.deleteContactall();
        
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0a9abc")));
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        
        et_namebimar_fdasti = (EditText) findViewById(R.id.et_namebimar_fdasti) ;
        et_drugname_fdasti = (AutoCompleteTextView) findViewById(R.id.et_drugname_fdasti);
        et_drugsum_fdasti = (EditText) findViewById(R.id.et_drugsum_fdasti) ;
        spi_noeesearch_fdasti = (Spinner) findViewById(R.id.spi_noeesearch_fdasti);
        spi_noeedrug_fdasti = (Spinner) findViewById(R.id.spi_noeedrug_fdasti);
        bt_insertdrug_fdasti = (Button) findViewById( R.id.bt_insertdrug_fdasti) ;
        bt_fdasti_fdasti = (Button) findViewById( R.id.bt_fdasti_fdasti) ;
        bt_back_fdasti = (Button) findViewById( R.id.bt_back_fdasti) ;
        bt_camerabarcode_fdasti = (ImageButton) findViewById( R.id.bt_camerabarcode_fdasti) ;
        list_fdasti = (ListView) findViewById(R.id.list_fdasti);
        
       
      // Server IP from the settings database
     	try
     	{
     		// The server address is taken from column 1 of the last row in the settings table, so
     		// the most recently saved setting wins; if the read throws, the empty catch leaves
     		// ipserver null.
     		SQLiteDatabase mydbst = openOrCreateDatabase("data_seting.db", Context.MODE_PRIVATE, null);
            Cursor allrowsst = mydbst.rawQuery("SELECT * FROM contacts", null);
            
            allrowsst.moveToLast();
            
        	allrowsst.getString(0).toString();
        	ipserver = allrowsst.getString(1).toString() ;
        	
        	mydbst.close();
     	}
     	catch(Exception e)
        {
     		
        }
     	
        // Spinner lists
    	try
        {
		        //////////////  ********************** noee darooo
		         catgorynoeedrug = new ArrayList<String>();
		         // The third label here is compared literally in the insert button's duplicate
		         // check, so changing its text changes which type allows repeats.
		         catgorynoeedrug.add("عادی");
		         catgorynoeedrug.add("اصلی");
		         catgorynoeedrug.add("مشابه جایگزین");
		         catgorynoeedrug.add("آزاد");
		         catgorynoeedrug.add("لوازم بهداشتی");
		
		         ArrayAdapter<String> dataadapte=new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, catgorynoeedrug);
		         dataadapte.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		         spi_noeedrug_fdasti.setAdapter(dataadapte);
		         
		       //////////////  ********************** noee search
		         catgorynoeesearch = new ArrayList<String>();
		         // These two labels are matched verbatim in onTextChanged to choose between the
		         // "code" and "barcode" queries, so both places must keep the same text.
		         catgorynoeesearch.add("کد کاربر / نام دارو");
		         catgorynoeesearch.add("بارکد / نام دارو");
		
		         ArrayAdapter<String> dataadaptes=new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, catgorynoeesearch);
		         dataadaptes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		         spi_noeesearch_fdasti.setAdapter(dataadaptes);
        }
        catch(Exception e)
        {
        	 Toast.makeText(getApplicationContext(), "مشکل در اتصال به مرکز", Toast.LENGTH_SHORT).show();
        }

         et_drugname_fdasti.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
		        	 // The search mode is re-read from the spinner on every keystroke, so
		        	 // switching the spinner takes effect on the next edit without any extra
		        	 // listener.
		        	 if( spi_noeesearch_fdasti.getSelectedItem().toString().equals("کد کاربر / نام دارو") )
		        		 noeesearch = "code" ;
		        	else if(spi_noeesearch_fdasti.getSelectedItem().toString().equals("بارکد / نام دارو") )
		        		 noeesearch = "barcode" ;
		        	
		        	// quotes doubled so the text stays inside the SQL string literal
		        	String sget = s.toString().replace("'", "''") ; 
		        	
		        	// In code mode a row matches when either name contains the text or Code_P
		        	// starts with it; for example, typing 12 finds code 1234 but not 5123. TOP 10
		        	// caps the suggestions at ten rows.
		        	if(noeesearch.equals("code") )
		            {
						querydluglist = "SELECT TOP 10  Code_P , Price , RTRIM(LTRIM(Drug_Name_EN)) AS Drug_Name_EN," +
								"RTRIM(LTRIM(Drug_Name_Fa)) AS Drug_Name_Fa, Drug_Form_Fa ,Dos1 , Is_Health , Is_InGroup " +
								"FROM Parsita_Drugs " +
								"WHERE Not_InList = 0 " +
								"AND ( Drug_Name_Fa LIKE '%" + sget + "%' OR Drug_Name_EN LIKE '%" + sget + "%' OR Code_P LIKE '" + sget + "%') " +
								"ORDER BY [Rank] DESC , Drug_Name_Fa OPTION ( FAST 10 ); " ;	
		        		
		        		getlistsrug() ;
		            }
			        else if(noeesearch.equals("barcode") )
			        {
			        		// Barcode mode left-joins the barcode table, so items without a
			        		// barcode still match by name, and the barcode is matched anywhere in
			        		// its text. BarCode is selected as the ninth column because
			        		// getlistsrug reads it by that position.
			        		querydluglist = "SELECT TOP 10    PD.Code_P ,  Price , RTRIM(LTRIM(Drug_Name_EN)) AS Drug_Name_EN , " +
													" RTRIM(LTRIM(PD.Drug_Name_Fa)) AS Drug_Name_Fa,   PD.Drug_Form_Fa ,  PD.Dos1 , " +
													" PD.Is_Health ,  PD.Is_InGroup,BC.BarCode" +
													" FROM    Parsita_Drugs PD " +
													" LEFT JOIN DrugStore..Parsita_Drugs_BarCodes BC ON PD.Code_P = BC.Code_P" +
													" WHERE   Not_InList = 0 AND ( PD.Drug_Name_Fa LIKE '%" + sget + "%'" +
													" OR PD.Drug_Name_EN LIKE '%" + sget + "%'  OR BC.BarCode LIKE '%" + sget + "%' )" +
													" ORDER BY [Rank] DESC , Drug_Name_Fa OPTION  ( FAST 10 ); " ;	
			        		
			        		getlistsrug() ;
			        } 
					
					
				
			}
        	 
         });
         
         bt_insertdrug_fdasti.setOnClickListener(new View.OnClickListener()
	        {
	        	@Override
	        	public void onClick(View arg0) 
	        	{ 	
	        		try
	        		{
			        	// The suggestion text is split on " - " in the order getlistsrug built it;
			        	// for example, "1234 - A - B - 4500" gives code 1234 and price 4500. A
			        	// barcode suggestion has a fifth part, which is ignored here. Free text
			        	// with fewer than four parts throws, and the catch asks the user to choose
			        	// an item.
			        	String DNCode = et_drugname_fdasti.getText().toString() ;
			        	String[] separated = DNCode.split(" - ");
			        			        	
			        	DCode_p = separated[0] ; 
			        	DNameFa = separated[1] ; 
			        	DNameEn = separated[2] ; 
			        	DPrice = separated[3] ;
			        	
	        		}
	        		catch(Exception e)
	        		{
	        			Toast.makeText(getApplicationContext(), "دارو را انتخاب نمائید", Toast.LENGTH_SHORT).show();
	        			return;
	        		}
	        		
	        		try
	        		{
	        			
	        			String sum = et_drugsum_fdasti.getText().toString();
	        			String noee = spi_noeedrug_fdasti.getSelectedItem().toString() ;
	        			String date = miladitoshamsi.getCurrentShamsidate() ;
	        			String time = miladitoshamsi.getCurrentShamsiTime() ;
	        			
	        			
	        			// Compare with each drug already in the list
	        			flaghexist = 0 ;
	        			try
	        	        {
	        	            SQLiteDatabase mydbh = openOrCreateDatabase("data_listdrugfd_temp.db", Context.MODE_PRIVATE, null);
	        	            Cursor allrowsh = mydbh.rawQuery("SELECT * FROM contact", null);
	        	       
	        	                boolean fg = allrowsh.moveToLast();
	        	                // Rows are scanned from last to first and the loop stops at the
	        	                // first match. A row counts as a repeat only when its code matches
	        	                // and the chosen type is not the third type label, so that type
	        	                // may add the same code again.
	        	                while(fg && flaghexist == 0)
	        	                {        	                    		                   
	        	                                allrowsh.getString(0).toString();
	        	                                String codep = allrowsh.getString(1).toString();
	        	                                allrowsh.getString(5).toString();
	        	                               
	        	                         if(DCode_p.equals(codep) && !noee.equals("مشابه جایگزین") )
	        	                         {
	        	                        	Toast.makeText(getApplicationContext(), "این دارو قبلا ثبت شده است", Toast.LENGTH_SHORT).show();
	        	         			  	    et_drugsum_fdasti.setText("");
	        	         			  	    et_drugname_fdasti.setText("");
	        	         			  	    spi_noeedrug_fdasti.setSelection(0);
	        	         		        	flaghexist = 1 ;
	        	                         }
	        	                    
	        	                         fg = allrowsh.moveToPrevious();
	        	                }
	        	            
	        	                allrowsh.close();
	        	                mydbh.close();	                		
	        	        }
	        	        catch(Exception e)
	        	        {
	        	            Toast.makeText(getApplicationContext(),  e.toString(), Toast.LENGTH_LONG).show();
	        	        }
	        	                      
	        
	        		
	        			// Integer.parseInt throws on an empty or non-numeric quantity, and the
	        			// outer catch then shows the same message as the "< 1" branch; for
	        			// example, "0" is rejected by the branch and "" by the catch.
	        			if(flaghexist == 0)
	        			{
				        			if(Integer.parseInt(sum) < 1)
				        			{
				        				 Toast.makeText(getApplicationContext(), "تعداد را وارد نمائید", Toast.LENGTH_SHORT).show();
				        			}
				        			else
				        			{
				     		        // The first argument is the code with the quantity appended as
				     		        // text; for example, code 1234 and quantity 2 give "12342".
				     		        // The remaining values are stored in the column order that
				     		        // pighamha and insertvisitdetail later read by index.
				     		        dblistdrug.insertContact(DCode_p+sum, DCode_p, DNameFa, DNameEn, sum, noee, DPrice, date, time);
				     		        
				         	        // The list is rebuilt from the table after every insert
				         	        // instead of appending one item, so the shown order always
				         	        // follows the table.
				         	        pighamha() ;
				         	        
				         	        et_drugsum_fdasti.setText("");
					      	  	    et_drugname_fdasti.setText("");
					      	  	    spi_noeedrug_fdasti.setSelection(0);
				        			}
	        			}
	        			
	        		}
	        		catch(Exception e)
	        		{
	        			 Toast.makeText(getApplicationContext(), "تعداد را وارد نمائید", Toast.LENGTH_SHORT).show();
	        		}
	        	}
	        });
         
         bt_fdasti_fdasti.setOnClickListener(new View.OnClickListener()
	        {
	        	@Override
	        	public void onClick(View arg0) 
	        	{ 	
	        		// The whole submission runs synchronously from this click: new visit number,
	        		// then header insert, then detail inserts.
	        		getradifvisit() ;
	        	}
	        });
         
       	
    	bt_back_fdasti.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View arg0) 
        	{ 	
        		 welribex_main.this.finish();
        	}
        });
         
      
    	bt_camerabarcode_fdasti.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View arg0) 
        	{ 
        		
        	}
        });
    	
       

	}
	
	
	/**
	 * Only the item whose title equals the fixed string closes the screen; every item, matched or
	 * not, is reported as handled by returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.toString().equals("برگشت"))
		{
			finish();
		}
		
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main2, menu);
		return true;
	}
	
	
	//Function Alert Dialog
	public void ShowAlertDialogget()
    {
    	 // Both dialog buttons only dismiss the dialog; neither retries anything.
    	 AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    	  
    	  // Setting Dialog Title
    	  alertDialog.setTitle("عدم اتصال به اینترنت"); 		  
    	  // Setting Dialog Message
    	  alertDialog.setMessage("لطفا اینترنت سیستم خود را فعال نمایید");		  
    	  // On pressing retry button
    	  alertDialog.setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() { 
    	  @Override
    	  public void onClick(DialogInterface dialog,int which) {
    		  	
    		  dialog.cancel();

    	  }
    	  });
    	  // on pressing cancel button
    	  alertDialog.setNegativeButton("لغو ارسال", new DialogInterface.OnClickListener() {
    	  @Override
    	  public void onClick(DialogInterface dialog, int which) {
    	  dialog.cancel();
    	  }
    	  });

    		 		 
    	  // Showing Alert Message
    	  alertDialog.show();      	
    }
	
	private ListView list_fdasti;
	/**
	 * Parallel arrays filled by pighamha: index i of nid, nl, nl2 and nl3 describes the same
	 * stored row.
	 */
	public  String [] nid,nl,nl2,nl3;
	private Adapter_listdrugfdasti adapter ;
	private String querydluglist ;
	/**
	 * Static reference to the current activity, set in onCreate.
	 */
	public static Context  cnx ;
	private AutoCompleteTextView et_drugname_fdasti ;
	private EditText et_drugsum_fdasti,et_namebimar_fdasti ;
	private Spinner spi_noeedrug_fdasti,spi_noeesearch_fdasti ;
	private Button bt_insertdrug_fdasti,bt_fdasti_fdasti,bt_back_fdasti ;
	private ImageButton bt_camerabarcode_fdasti ;
	private ArrayList<String> catgorynoeedrug,catgorynoeesearch,catgorydrugname ;
	private data_listdrugfd_temp dblistdrug ;
	/**
	 * flaghexist is 0 or 1 and marks a duplicate found by the insert button's scan; count and il
	 * are the row total and the fill index used by pighamha.
	 */
	private Integer flaghexist = 0,count,il ;
	private String DCode_p = "",DNameFa = "",DNameEn = "", DPrice = "" ;
	private String noeesearch ;
	/**
	 * RadifVisit is written by getradifvisit and read by insertvisitdetail, so the detail rows are
	 * valid only after a visit number has been fetched. INSCode and INSName are fixed and go into
	 * every visit header.
	 */
	private String INSCode = "1", INSName = "آزاد", RadifVisit = "",QueryInsertVisit = "",QueryInsertVisitDetail = "",ipserver ;
	
	
	
	/**
	 * Sends one stored-procedure call per stored row, walking the temp table from last row to
	 * first. The success message and the clearing of the list and fields are reached only after
	 * every row has been sent without an exception.
	 */
	public void insertvisitdetail()
	{
	    // permitAll lifts the StrictMode thread checks, letting the JDBC network calls below run
	    // on the UI thread that invokes this method.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    StrictMode.setThreadPolicy(policy); 

		Integer counter = 0 ;
			try
	        {
	            SQLiteDatabase mydbh = openOrCreateDatabase("data_listdrugfd_temp.db", Context.MODE_PRIVATE, null);
	            Cursor allrowsh = mydbh.rawQuery("SELECT * FROM contact", null);
	       
					if(allrowsh.moveToLast())
					{
						do
						{
			                            allrowsh.getString(0).toString();
			                            String codep = allrowsh.getString(1).toString();
			                            String namefa = allrowsh.getString(2).toString();
			                            allrowsh.getString(3).toString();
			                            String tedad = allrowsh.getString(4).toString();
			                            allrowsh.getString(5).toString();
			                            String price = allrowsh.getString(6).toString();
			                            String date = allrowsh.getString(7).toString();
			                            allrowsh.getString(8).toString();
			                            
			                            // counter numbers the rows 1, 2, 3 in send order and is
			                            // passed as parameter 8.
			                            counter ++ ;
			                            // The line total is quantity times unit price as integers;
			                            // for example, quantity 3 at price 1500 gives "4500". A
			                            // price with a fractional part that getlistsrug did not
			                            // strip makes parseInt throw.
			                            String pricekol = String.valueOf(Integer.parseInt(tedad) * Integer.parseInt(price)) ;
			                    // Nine placeholders are bound below in order, and the literal 0
			                    // and 1 values sit between them at fixed positions, so adding a
			                    // parameter means renumbering every setString call after it.
			                    QueryInsertVisitDetail =  "EXECUTE [dbo].[Insert_Drug_Visit_Detail]  ?,?,0," +
										"?,?,?,?,?,0," +
													"?,?,0,1"; 
			                            
		                    	try
		        				{
		        					String driver="net.sourceforge.jtds.jdbc.Driver"; 
		        					Class.forName(driver).newInstance(); 
		        						    
		        					String connString = "jdbc:jtds:sqlserver://" +ipserver+":1433/DrugStore;user=sa;password=DB_PASSWORD";
		        					String username = "sa";   
		        					String password = "DB_PASSWORD"; 
		        							
		        					// A new connection is opened and closed for each row rather
		        					// than once for the whole loop.
		        					Connection conn = DriverManager.getConnection(connString, username, password); 
		        					PreparedStatement stmt = conn.prepareStatement(QueryInsertVisitDetail); 
		        					stmt.setString(1, RadifVisit);
		        					stmt.setString(2, date);
		        					stmt.setString(3, codep);
		        					stmt.setString(4, tedad);
		        					stmt.setString(5, namefa);
		        					stmt.setString(6, pricekol);
		        					stmt.setString(7, INSCode);
		        					stmt.setInt(8, counter);
		        					stmt.setString(9, date);
		        								    
		        					stmt.execute() ;  
		        					conn.close();
		        				}
		        				catch(Exception e)
		        				{
		        					// Wrapping the error stops the loop, and the outer catch turns
		        					// it into a toast; rows already sent stay on the server while
		        					// the local list is not cleared.
		        					throw new RuntimeException(e);
		        				}
		                    		
						}while (allrowsh.moveToPrevious()) ; 
					// This block runs only when the cursor had at least one row; with an empty
					// table nothing is sent and no message appears.
					Toast.makeText(getApplicationContext(), "نسخه با موفقیت ثبت گردید", Toast.LENGTH_LONG).show() ;
					
					// The temp table and the on-screen list are cleared together, so the next
					// visit starts empty.
					dblistdrug.deleteContactall();
			        list_fdasti.setAdapter(null); 
			        
							et_drugname_fdasti.setText("");
							et_drugsum_fdasti.setText("");
							et_namebimar_fdasti.setText("");
							spi_noeedrug_fdasti.setSelection(0);
							spi_noeesearch_fdasti.setSelection(0);
							
			        
    		            }

	                mydbh.close();	                		
	        }
	        catch(Exception e)
	        {
	            Toast.makeText(getApplicationContext(),  e.toString(), Toast.LENGTH_LONG).show();
	        }
        
	}
	
	/**
	 * Runs the header INSERT prepared in QueryInsertVisit by getradifvisit, so it must be called
	 * after that field is set. Failures are rethrown to the caller.
	 */
	public void insertvisit()
	{
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    StrictMode.setThreadPolicy(policy); 
        	try
					{
						String driver="net.sourceforge.jtds.jdbc.Driver"; 
						Class.forName(driver).newInstance(); 
						    
						String connString = "jdbc:jtds:sqlserver://" +ipserver+":1433/DrugStore;user=sa;password=DB_PASSWORD";
						String username = "sa";   
						String password = "DB_PASSWORD"; 
								
						Connection conn = DriverManager.getConnection(connString, username, password); 
						Statement stmt = conn.createStatement(); 
									    
						stmt.executeUpdate(QueryInsertVisit) ;  
						conn.close();
					}
					catch(Exception e)
					{
						throw new RuntimeException(e);
					}
	}
	
	
	/**
	 * Coordinates a submission: fetches the next visit number, builds the header INSERT, then
	 * calls insertvisit and insertvisitdetail in that order.
	 */
	public void getradifvisit()
	{
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    StrictMode.setThreadPolicy(policy); 
        
				try
				{
					String driver="net.sourceforge.jtds.jdbc.Driver"; 
					Class.forName(driver).newInstance(); 
					    
					String connString = "jdbc:jtds:sqlserver://" +ipserver+":1433/DrugStore;user=sa;password=DB_PASSWORD";
					String username = "sa";   
					String password = "DB_PASSWORD"; 
							
					Connection conn = DriverManager.getConnection(connString, username, password); 
					Statement stmt = conn.createStatement(); 
								    
			    // The server function New_ID is called with the current Shamsi date and 1, and the
			    // first column of its first row becomes RadifVisit.
			    ResultSet reset = stmt.executeQuery("SELECT [dbo].[New_ID]('"+miladitoshamsi.getCurrentShamsidate()+"',1)") ;  

					 reset.next() ;
					 
					 RadifVisit = reset.getString(1) ;
					 conn.close();
					 
					 // Doubling single quotes keeps a name such as O'Neil inside the quoted SQL
					 // literal below.
					 String name = et_namebimar_fdasti.getText().toString().replace("'", "''") ;
					 String date = miladitoshamsi.getCurrentShamsidate() ;
					 
					 
					 
					 // RadifVisit and INSCode are placed without quotes, so they are sent as
					 // numbers; the date, insurance name and patient name are quoted strings.
					 QueryInsertVisit = "INSERT INTO [dbo].[Parsita_Visit]" +
							 			"([Radif],[Visit_Date],[Insurance_Code],[Insurance_Name] ," +
							 			"[Sicker_Name],[Printed])" +
							 			" VALUES("+RadifVisit+",'"+date+"'," +INSCode+" ,'"+INSName+"'," +
							 					"'"+name+"',0)";
					 
					 // If the header insert throws, this catch shows it and insertvisitdetail is
					 // skipped, so no detail rows are sent without a header.
					 insertvisit() ;
					 
					 insertvisitdetail() ;
				}
				catch(Exception e)
				{
					Toast.makeText(getApplicationContext(), e.toString() , Toast.LENGTH_LONG).show() ;
				}
		
	}
	
	
	/**
	 * Runs querydluglist and turns each result row into one suggestion string for the autocomplete
	 * field; the insert button later splits that string on " - ", so the part order here must
	 * match its indexes.
	 */
	public void getlistsrug()
	{
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    StrictMode.setThreadPolicy(policy); 
        
	    // The shared list is cleared first so suggestions from the previous keystroke do not pile
	    // up.
	    catgorydrugname.clear() ;
				try
      			{
      				String driver="net.sourceforge.jtds.jdbc.Driver"; 
      				Class.forName(driver).newInstance(); 
      				    
      				String connString = "jdbc:jtds:sqlserver://" +ipserver+":1433/DrugStore;user=sa;password=DB_PASSWORD";
      				String username = "sa";   
      				String password = "DB_PASSWORD"; 
      						
      				Connection conn = DriverManager.getConnection(connString, username, password); 
      				Statement stmt = conn.createStatement(); 
      							    
      				ResultSet reset = stmt.executeQuery(querydluglist) ;  
      				
      		  
      					while (reset.next())
      				    {
      							String codep = reset.getString(1) ;
      							// Whitespace is removed from the code so it compares equal to the
      							// code stored in the temp table.
      							codep = codep.replace("\n","");
      							codep = codep.replace(" ","");
      							String drugprice = reset.getString(2) ;
      							drugprice = drugprice.replace("\n","");
      							drugprice = drugprice.replace("\t","");
      							// Trailing zeros after the decimal point are dropped so the price
      							// parses as an integer later; for example, "12000.00" becomes
      							// "12000", while "12.50" is kept as it is.
      							drugprice = drugprice.replaceAll("\\.0+$","");
      							String drugnameen = reset.getString(3) ;
      							drugnameen = drugnameen.replace("\n","");
      							drugnameen = drugnameen.replace("\t","");
      							String drugnamefa = reset.getString(4) ;
      							drugnamefa = drugnamefa.replace("\n","");
      							drugnamefa = drugnamefa.replace("\t","");
      							
      							// The mode decides whether a fifth part with the barcode is
      							// appended; the split in the insert button reads only the first
      							// four.
      							if(noeesearch.equals("code") )
      							 catgorydrugname.add( codep + " - " +drugnamefa+" - "+ drugnameen + " - " + drugprice  ) ;
      							else
      							{
      								// BC.BarCode is the ninth column of the barcode query
      								String barcode = reset.getString(9) ;
      								
      								 catgorydrugname.add( codep + " - " +drugnamefa+" - "+ drugnameen + " - " + drugprice +" - "+ barcode ) ;
      							} 
      							
      							
      				    }  
      				    conn.close();
      				    
      				    // A new adapter is set on each call, and threshold 1 makes the dropdown
      				    // appear after one typed character.
      				    ArrayAdapter<String> dataadapte=new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, catgorydrugname);
						et_drugname_fdasti.setAdapter(dataadapte) ;	
						et_drugname_fdasti.setThreshold(1);		 
							                		
      			}
      			catch(Exception e)
      			{
      				 Toast.makeText(getApplicationContext(),  e.toString(), Toast.LENGTH_LONG).show();	
      			}
	}

	/**
	 * Rebuilds the four display arrays from the temp table and attaches a new adapter to the list,
	 * so it has to be called after any change to the table.
	 */
	public void pighamha()
	{
		il = 0 ;
		// The arrays are sized from getProfilesCount before the query runs, so that count has to
		// match the rows the cursor returns or the writes at index il go past the end.
		count = dblistdrug.getProfilesCount();
		
		 nid = new String[count];
	     nl = new String[count] ;
	     nl2 = new String[count] ;
	     nl3 = new String[count] ;
				        try
				        {
				            SQLiteDatabase mydbh = openOrCreateDatabase("data_listdrugfd_temp.db", Context.MODE_PRIVATE, null);
				            Cursor allrowsh = mydbh.rawQuery("SELECT * FROM contact", null);
				       
				                // Rows are read from last to first, so the most recently inserted
				                // row is shown at index 0, at the top of the list.
				                if(allrowsh.moveToLast())
				                {
				                	do
				                	{
				                                String id = allrowsh.getString(0).toString();
				                                allrowsh.getString(1).toString();
				                                String namefa = allrowsh.getString(2).toString();
				                                String nameen = allrowsh.getString(3).toString();
				                                String tedad = allrowsh.getString(4).toString();
				                                String noee = allrowsh.getString(5).toString();
				                                String price = allrowsh.getString(6).toString();
				                                allrowsh.getString(7).toString();
				                                allrowsh.getString(8).toString();
				                                
				                              
				                               nid[il] = id ;
				                               // Each row is shown as type, then both names, on the
				                               // first line; quantity on the second; unit price and
				                               // line total on the third, for example unit 1500,
				                               // quantity 3 and total 4500.
				                               nl[il] = noee + " : "+namefa + " - "+ nameen ;
				                               nl2[il] = "تعداد : "+tedad ;
				                               nl3[il] = "قیمت واحد : "+price+
				                                       " قیمت کل : "+String.valueOf(Integer.parseInt(tedad) * Integer.parseInt(price)) ;
				                               
				                               il++ ;        	                    		                   
				                	}while (allrowsh.moveToPrevious()) ; 
				                		
				            	            }
				
				                allrowsh.close();
				                mydbh.close();	                		
				        }
				        catch(Exception e)
				        {
				            Toast.makeText(getApplicationContext(),  e.toString(), Toast.LENGTH_LONG).show();
				        }
		
				        // The adapter is built even when the read failed, so the list then shows
				        // the arrays as far as they were filled.
				        adapter = new Adapter_listdrugfdasti(this, nl, nl2, nl3,nid);
				        list_fdasti.setAdapter(adapter);
	}
}
