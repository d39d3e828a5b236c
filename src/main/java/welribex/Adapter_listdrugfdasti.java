/*
 * Shows the over-the-counter drug list through Adapter_listdrug, reading data_listdrugfd_temp.db.
 */
package welribex;

import ixsatec.Adapter_listdrug;

/** The over-the-counter screen's drug list, over data_listdrugfd_temp.db. */
public class Adapter_listdrugfdasti extends Adapter_listdrug {

	public Adapter_listdrugfdasti(welribex_main onstage, String[] prgmNameList,
			String[] prgmNameList2, String[] prgmNameList3, String[] prgid) {
		// The context comes from the static welribex_main.cnx, and the onstage argument is not
		// passed on.
		super(welribex_main.cnx, "data_listdrugfd_temp.db", prgmNameList,
				prgmNameList2, prgmNameList3, prgid);
	}
}
