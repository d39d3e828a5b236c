/*
 * Finds the launcher entries by asking the package manager for MAIN and LAUNCHER activities in
 * this package, and expects four of them. For each entry it builds the activity with that same
 * intent and checks that the action bar is shown and that the title equals the entry's label. It
 * lets the screen fill a real menu, whose first item must be the back item, draws the window into
 * a PNG, then selects that item and expects the screen to finish.
 */
package Valretro.Parsita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts every screen the way the device's launcher does, through its launcher entry in the
 * manifest, saves a picture of each to target/screens, and closes it from its menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherTest {

	@Test
	public void eachLauncherEntryOpensItsScreenAndItsMenuClosesIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The settings address is written once, before any screen is built.
		Screens.pointAtThisMachine(context);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		List<ResolveInfo> entries = context.getPackageManager().queryIntentActivities(launcher, 0);
		assertEquals(4, entries.size());
		File dir = new File("target/screens");
		dir.mkdirs();
		for (ResolveInfo entry : entries) {
			Intent start = new Intent(launcher).setClassName(context, entry.activityInfo.name);
			Activity screen = Robolectric.buildActivity(
					Class.forName(entry.activityInfo.name).asSubclass(Activity.class), start).setup().get();
			assertTrue(screen.getActionBar().isShowing());
			assertEquals(entry.loadLabel(context.getPackageManager()).toString(), screen.getTitle().toString());
			// The menu the screen builds, in a real menu whose items say their title as the screens read it
			Menu menu = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
			screen.onCreateOptionsMenu(menu);
			assertEquals("برگشت", menu.getItem(0).getTitle().toString());

			View decor = screen.getWindow().getDecorView();
			// The window size follows the configured qualifier: 360 by 640 dp at xhdpi's two
			// pixels per dp.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			// Keeps what follows the first dot, e.g. garveria.darjprice_main is saved as
			// darjprice_main.png.
			String name = entry.activityInfo.name.substring(entry.activityInfo.name.indexOf('.') + 1);
			try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// Selecting the first item must finish the screen, the same as the back button in the
			// other screens.
			screen.onOptionsItemSelected(menu.getItem(0));
			assertTrue(screen.isFinishing());
		}
	}
}
