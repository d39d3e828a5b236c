/*
 * Plugs the sabtnoskhe_main screen into DrugScreenTest through three overrides and adds one test
 * of the insurance spinner's entries.
 */
package ixsatec;

import static org.junit.Assert.assertEquals;

import Valretro.Parsita.DrugScreenTest;

import android.app.Activity;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The prescription screen against the DrugStore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SabtnoskheTest extends DrugScreenTest {

	@Override
	protected Class<? extends Activity> screenClass() {
		return sabtnoskhe_main.class;
	}

	@Override
	protected String suffix() {
		return "ixsatec";
	}

	@Override
	protected int chooseInsurance() {
		// Selects position 3 without animation; returning 3 keeps the reported code in step with
		// that entry, which ends in 3 in the list checked below.
		this.<Spinner>view("spi_inscode").setSelection(3, false);
		return 3;
	}

	@Test
	public void insuranceListComesFromDrugStoreLessHospitalAndComplementary() {
		Spinner insurances = view("spi_inscode");
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < insurances.getCount(); i++) {
			shown.add(insurances.getItemAtPosition(i).toString());
		}
		// Position 0 is a prompt, so each entry at index 1 to 4 ends with its own index.
		assertEquals(List.of("بیمه را انتخاب نمائید", "آزاد - 1", "تامین اجتماعی - 2", "خدمات درمانی - 3",
				"نیروهای مسلح - 4"), shown);
	}
}
