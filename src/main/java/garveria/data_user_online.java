package garveria;

import android.content.Context;

/** The signed-in user's store; the price screen only creates it. */
public class data_user_online {

	public data_user_online(Context context) {
	}
}
