package net.tr.moneywall;

import android.app.Activity;

/**
 * Plain stand-in for the offer-wall ad SDK that the app finds by reflection (ads are not
 * rebuilt): its presence turns the walls on, and the show calls open nothing.
 */
public class MoneyWallManager {
	static final MoneyWallManager instance = new MoneyWallManager();

	public static MoneyWallManager get() {
		return instance;
	}

	public void init(Activity activity, String userId) {
	}

	public void destroy(Activity activity) {
	}

	public void showWanPu() {
	}

	public void showDuoMeng() {
	}

	public void showQuMi() {
	}

	public void showDianLe() {
	}

	public void showYouMi() {
	}
}
