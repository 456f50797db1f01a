/*
 * Registered as a ContentObserver, it rescans every raw contact on each change notification and
 * sets AppConstants.contactsChanged when the scan finds a difference. The shared map
 * AppConstants.rawContactVersions is read and updated during the same scan, so each edit is
 * reported once: a second scan with no new edits returns false.
 */
package com.quarinor.phicloud.observer;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.util.AppConstants;

/**
 * Detects contact edits by comparing each raw contact's VERSION with the value last recorded in
 * AppConstants.rawContactVersions.
 */
public class ContactObserver extends ContentObserver {

    private long lastVersion = 0;

    public ContactObserver(Handler handler) {
        super(handler);
    }

    /**
     * Returns true if any raw contact id is missing from the map or has a different version, and
     * records the current version as it goes. Example: with map {5→2} and a row with id 5 and
     * version 3, the entry becomes 3 and the result is true. When the map is empty, every contact
     * counts as new. An exception is printed and the flag found so far is returned; the cursor is
     * closed in finally.
     */
    public boolean hasContactChanges() {
        Cursor cr = null;
        boolean hasChanges = false;
        try {
            ContentResolver resolver = BaseApplication.getInstance().getContentResolver();
            cr = resolver.query(RawContacts.CONTENT_URI, null, null, null, null);
            while (cr.moveToNext()) {
                Long id = cr.getLong(cr.getColumnIndex(RawContacts._ID));
                long version = cr.getLong(cr.getColumnIndex(RawContacts.VERSION));
                if (AppConstants.rawContactVersions.containsKey(id)) {
                    long oldVersion = AppConstants.rawContactVersions.get(id);
                    if (oldVersion != version) {
                        AppConstants.rawContactVersions.put(id, version);
                        hasChanges = true;
                    }
                } else {
                    AppConstants.rawContactVersions.put(id, version);
                    hasChanges = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return hasChanges;
    }

    @Override
    public void onChange(boolean selfChange) {

        super.onChange(selfChange);
        // The flag is set only when the scan finds a difference, and nothing here clears it.
        if (hasContactChanges()) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Log.i("ContactContentObserver", "更新了，");
                        AppConstants.contactsChanged = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }).start();
        }
    }

}
