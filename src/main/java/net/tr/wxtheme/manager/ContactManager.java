/*
 * A plain holder of a contact's mobile number and name, read and written through getters and
 * setters, with no checks on either value.
 */
package net.tr.wxtheme.manager;

/** Holds the contact rows that DatabaseHelper syncs. */
public class ContactManager {

	public static class ContactInfo {
		String mobile, name;

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
