/*
 * Binds four parallel string arrays to list rows: row i shows name[i], name2[i], name3[i] and
 * id[i] in four TextViews of the list_itemam layout, all set in a font loaded from the app's
 * assets. The context comes from melvovik_main.cnx and the inflater is taken from it in the
 * constructor, so that static field must be set first. Clicking a row copies the text of its id
 * view into codeget.
 */
package melvovik;

import Valretro.Parsita.R;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Adapter_melvovik extends BaseAdapter{

	private String codeget;

	private String[] name;
	private String[] name2;
	private String[] name3;
	private String[] id;
	
	/**
	 * Read from the activity's static field when the adapter is built, so melvovik_main.cnx must
	 * already be set; onCreate sets it before any adapter exists.
	 */
	private Context contex = melvovik_main.cnx;
	private static LayoutInflater inflater = null;
	


	private TextView noeView;
	private TextView tedadView;
	private TextView ghimatView;	
	private TextView tvid;	

	/**
	 * The arrays are kept by reference; they must all be at least as long as name, since getCount
	 * uses name's length and getView indexes the other three by the same position.
	 */
	public Adapter_melvovik(melvovik_main onstage, String[] prgmNameList,
			String[] prgmNameList2,String[] prgmNameList3,String[] prgid) {
		 name = prgmNameList;
		 name2 = prgmNameList2; 
		name3 = prgmNameList3;
		id = prgid;
		// The inflater is static, so each new adapter replaces the one every instance uses.
		inflater = (LayoutInflater) contex
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		

		return name.length;
	}

	public Object getItem(int position) {
		// Returns the position itself, not the row's strings.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	
	
	
	public class Holder {
		TextView noeView;
		TextView tedadView;
		TextView ghimatView;
		TextView tvid;
	
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = new Holder();
		View rowview;

		rowview = inflater.inflate(R.layout.list_itemam, null);

		holder.noeView = (TextView) rowview.findViewById(R.id.txt_noee);
		holder.tedadView = (TextView) rowview.findViewById(R.id.txt_tedad);
		holder.ghimatView = (TextView) rowview.findViewById(R.id.txt_ghimat);
		holder.tvid = (TextView) rowview.findViewById(R.id.txt_codenp);
		
		
		
		
		
		
		holder.noeView.setText(name[position]);
		holder.tedadView.setText(name2[position]);
		holder.ghimatView.setText(name3[position]);
		holder.tvid.setText(id[position]);
		
    	// The font is loaded again for each row; if loading throws, the exception is swallowed and
    	// the views keep their default typeface.
    	try {
    		Typeface tf1 = Typeface.createFromAsset(contex.getAssets(), "Fonts/IRSANS.ttf");
			holder.noeView.setTypeface(tf1);
			holder.tedadView.setTypeface(tf1);
			holder.ghimatView.setTypeface(tf1);
			holder.tvid.setTypeface(tf1);
		} 
    	
        catch (Exception e) {}
    	
   
	
	rowview.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// The id is read back from the clicked row's txt_codenp view, which getView filled
			// with id[position], so codeget receives that row's id text.
			TextView code = (TextView) v
					.findViewById(R.id.txt_codenp);
			
	
			codeget = code.getText().toString();
			
	
		}
	});

	
		return rowview;
		
	}		

	
	}
