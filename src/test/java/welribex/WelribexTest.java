/*
 * Plugs welribex_main into DrugScreenTest with suffix fdasti.
 */
package welribex;

import Valretro.Parsita.DrugScreenTest;

import android.app.Activity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The over-the-counter screen against the DrugStore stand-in: insurance 1 «آزاد» always. */
@RunWith(RobolectricTestRunner.class)
public class WelribexTest extends DrugScreenTest {

	@Override
	protected Class<? extends Activity> screenClass() {
		return welribex_main.class;
	}

	@Override
	protected String suffix() {
		return "fdasti";
	}

	@Override
	protected int chooseInsurance() {
		// No spinner is touched here; insurance 1 is reported every time.
		return 1;
	}
}
