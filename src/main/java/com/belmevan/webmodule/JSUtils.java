/*
 * Finds the raw contact id for a phone number by checking every phone row with
 * PhoneNumberUtils.compare, so differently formatted numbers still match. It returns -1 on a null
 * context, an empty number, no match or any query failure.
 */
package com.belmevan.webmodule;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

// Contact helpers for the web bridge.
public class JSUtils {

    public static long getID(Context context, String number) {
        if (context == null || TextUtils.isEmpty(number)) return -1;
        try (Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.RAW_CONTACT_ID, Phone.NUMBER}, null, null, null)) {
            while (c != null && c.moveToNext()) {
                String n = c.getString(1);
                if (n != null && PhoneNumberUtils.compare(number, n)) return c.getLong(0);
            }
        } catch (Exception ignored) {
        }
        return -1;
    }
}
