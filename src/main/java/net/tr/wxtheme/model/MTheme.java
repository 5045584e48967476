package net.tr.wxtheme.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A theme as the server lists it (keys id, name, cover, screenshots, support_ver, description,
 * size, author, cost, cost_vip, flag, like_cnt), or a DIY theme that DIYManager builds locally.
 * Passed between screens as the Parcelable extra "themeInfo".
 */
public class MTheme implements Parcelable {

	/** DIY_THEME marks a theme whose package is the local zip of getDiyZipFile. */
	public enum ThemeTypes {
		DIY_THEME
	}

	/** The server's verdict on using a DIY theme; any code it does not list is UNKNOWN. */
	public enum StatusDIY {
		INVALID("0"), NOT_THIS_THEME("1"), CURRENT_VERSION("2"), USEABLE("3"), HAVE_USED("4"), UNKNOWN(null);

		final String code;

		StatusDIY(String code) {
			this.code = code;
		}

		public static StatusDIY getStatusByCode(String code) {
			for (StatusDIY s : values()) {
				if (s.code != null && s.code.equals(code)) {
					return s;
				}
			}
			return UNKNOWN;
		}
	}

	String id, name, cover, screenshots, support_ver, description, size, author;
	int cost, costVip = -1, flag, likeCnt;
	String diyId, diyZipFile;
	ThemeTypes type;

	public MTheme() {
	}

	public MTheme(JSONObject json) throws JSONException {
		id = json.getString("id");
		name = json.optString("name");
		cover = json.optString("cover");
		screenshots = json.optString("screenshots", "[]");
		support_ver = json.optString("support_ver");
		description = json.optString("description");
		size = json.optString("size");
		author = json.optString("author");
		cost = json.optInt("cost");
		// A theme without a VIP price has cost_vip below 0; 0 means free for VIP users.
		costVip = json.optInt("cost_vip", -1);
		flag = json.optInt("flag");
		likeCnt = json.optInt("like_cnt");
	}

	public static List parse(JSONArray array) throws JSONException {
		List list = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			list.add(new MTheme(array.getJSONObject(i)));
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCover() {
		return cover;
	}

	/** The screenshot URLs as the text of a JSON array. */
	public String getScreenshots() {
		return screenshots;
	}

	public String getSupport_ver() {
		return support_ver;
	}

	public String getDescription() {
		return description;
	}

	public String getSize() {
		return size;
	}

	public String getAuthor() {
		return author;
	}

	public int getCost() {
		return cost;
	}

	public int getCostVip() {
		return costVip;
	}

	/** 1 marks a new theme. */
	public int getFlag() {
		return flag;
	}

	public int getLikeCnt() {
		return likeCnt;
	}

	public String getDiyId() {
		return diyId;
	}

	public void setDiyId(String diyId) {
		this.diyId = diyId;
	}

	public String getDiyZipFile() {
		return diyZipFile;
	}

	public void setDiyZipFile(String diyZipFile) {
		this.diyZipFile = diyZipFile;
	}

	public ThemeTypes getType() {
		return type;
	}

	public void setType(ThemeTypes type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeStringArray(new String[] { id, name, cover, screenshots, support_ver, description, size, author,
				diyId, diyZipFile, type == null ? null : type.name() });
		out.writeIntArray(new int[] { cost, costVip, flag, likeCnt });
	}

	public static final Parcelable.Creator<MTheme> CREATOR = new Parcelable.Creator<MTheme>() {
		@Override
		public MTheme createFromParcel(Parcel in) {
			MTheme t = new MTheme();
			String[] s = in.createStringArray();
			int[] n = in.createIntArray();
			t.id = s[0];
			t.name = s[1];
			t.cover = s[2];
			t.screenshots = s[3];
			t.support_ver = s[4];
			t.description = s[5];
			t.size = s[6];
			t.author = s[7];
			t.diyId = s[8];
			t.diyZipFile = s[9];
			t.type = s[10] == null ? null : ThemeTypes.valueOf(s[10]);
			t.cost = n[0];
			t.costVip = n[1];
			t.flag = n[2];
			t.likeCnt = n[3];
			return t;
		}

		@Override
		public MTheme[] newArray(int size) {
			return new MTheme[size];
		}
	};
}
