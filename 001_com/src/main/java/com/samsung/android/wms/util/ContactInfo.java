/*
 * Looks up the display name stored for a phone number through ContactsContract.PhoneLookup. It
 * falls back to the number itself when the query gives no cursor, no row or a null name. It falls
 * back to "No Name" when the resolver or number is null or the query throws
 * IllegalArgumentException.
 */
package com.samsung.android.wms.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactInfo {
	private static String TAG = ContactInfo.class.getSimpleName();

	public static String getCallerNameFromContact(Context mContext, String number){
		ContentResolver cr = mContext.getContentResolver();
		Cursor pCur = null;
		String CallerName = "No Name";
		
		if(cr != null && number != null){
			try{
				// The number is URI-encoded so characters such as '#' or '+' stay inside the path
				// segment.
				Uri uri = Uri.withAppendedPath (ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
				String[] columns = new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
				pCur = cr.query(uri, columns, null, null, null);
				
				if(pCur == null){
					CallerName = number;
				} else {
					String foundName = null;
					// Only the first matching row is read, even when several contacts share the
					// number.
					if (pCur.moveToFirst()) {
						foundName = pCur.getString(pCur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
					}

            		if(foundName == null) {
						foundName = number;
					}
					pCur.close();
					CallerName = foundName;
				}
			}catch( IllegalArgumentException e){
				Logger.w(TAG, e.getMessage());
			}
		}
		return CallerName;		
	}
}
