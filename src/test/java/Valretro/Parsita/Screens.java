package Valretro.Parsita;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/** What the tests share: this machine's address in the settings, and waiting for the screens. */
public final class Screens {

	private Screens() {
	}

	/** Writes 127.0.0.1 where the full program's settings screen keeps the server address. */
	public static void pointAtThisMachine(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase("data_seting.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS contacts (id INTEGER PRIMARY KEY, ip TEXT)");
		db.execSQL("INSERT INTO contacts (ip) VALUES (?)", new Object[] { "127.0.0.1" });
		db.close();
	}

	/** Idles the main looper until the condition holds, as background tasks post back to it. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
