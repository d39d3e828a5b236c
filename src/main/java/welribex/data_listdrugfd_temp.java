package welribex;

import android.content.Context;

import ixsatec.data_listdrug_temp;

/** The drugs chosen for the over-the-counter sale: data_listdrugfd_temp.db, table contact. */
public class data_listdrugfd_temp extends data_listdrug_temp {

	public data_listdrugfd_temp(Context context) {
		super(context, "data_listdrugfd_temp.db", "contact", DRUG_COLUMNS);
	}
}
