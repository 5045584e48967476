package net.tr.moneywall;

import org.json.JSONObject;

/** Plain stand-in for the offer-wall SDK: one app of the list, shown by its name. */
public class MAdsApp {
	final String name;

	public MAdsApp(JSONObject json) {
		name = json.optString("n", json.optString("p"));
	}

	@Override
	public String toString() {
		return name;
	}
}
