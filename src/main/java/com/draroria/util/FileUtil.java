/*
 * Reads the first phone number of a picked contact. It takes the contact id from the given
 * cursor's first row and, if the contact has a number, queries the phone table by that id.
 */
package com.draroria.util;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class FileUtil {
	// 选中联系人的第一个电话号码，没有时返回""
	public static String getContactInfo(Intent data, Cursor cursor, ContentResolver resolver) {
		String phoneNumber = "";
		// An empty cursor or a contact without phones returns "".
		if (cursor.moveToFirst()) {
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			int hasPhone = cursor.getInt(cursor
					.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			if (hasPhone > 0) {
				Cursor phones = resolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?",
						new String[] { contactId }, null);
				if (phones.moveToFirst()) {
					phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
				}
				// Closes only the phones cursor it opened; the cursor passed in is left for the
				// caller to close.
				phones.close();
			}
		}
		return phoneNumber;
	}
}
