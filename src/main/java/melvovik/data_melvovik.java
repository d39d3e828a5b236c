package melvovik;

import android.content.Context;

import ixsatec.data_listdrug_temp;

/**
 * The visits shown in the list: data_melvovik.db, table contacts, in the order insertContact
 * takes them.
 */
public class data_melvovik extends data_listdrug_temp {

	public data_melvovik(Context context) {
		super(context, "data_melvovik.db", "contacts", "radif", "visitdate",
				"insname", "sickname", "doctor", "pricesicker", "pricedept",
				"pricetotal", "datepost", "timepost");
	}

	public void deleteContact() {
		deleteContactall();
	}
}
