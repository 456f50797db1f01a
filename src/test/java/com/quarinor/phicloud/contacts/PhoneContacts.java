/*
 * Holds the test phone's contacts in an in-memory SQLite database that only add and rename change,
 * while the provider's insert, delete and update throw. query turns the first path segment of a
 * contacts URI into a table name and narrows data rows by MIME type. openAssetFile writes one
 * contact and its data rows as a vCard file. rename raises the raw contact's version and notifies
 * Contacts.CONTENT_URI, which is how an edit reaches observers.
 */
package com.quarinor.phicloud.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The phone's contacts for the tests: Robolectric has no contacts provider, so this one is registered
 * under the contacts authority. It keeps contacts, raw contacts (with VERSION) and phone / e-mail data
 * rows in SQLite, answers the queries the app makes, and serves each contact's vCard (2.1, non-ASCII
 * names in quoted-printable UTF-8, as the system exports them) at Contacts.CONTENT_VCARD_URI/lookup.
 */
public class PhoneContacts extends ContentProvider {
    /**
     * An in-memory database created in onCreate, so it is gone with the provider.
     */
    private SQLiteDatabase db;

    /** Registers a fresh, empty provider for this test. */
    public static PhoneContacts install() {
        // Robolectric creates the provider, calls onCreate and registers it, so every install
        // starts with empty tables.
        return Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER, lookup TEXT)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, version INTEGER)");
        // data1 holds the number or address and data2 its type, mirroring the columns the app
        // reads.
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER)");
        return true;
    }

    /** Adds a contact with a mobile number (null for none) and an optional home e-mail; returns its id. */
    public long add(String name, String mobile, String email) {
        ContentValues c = new ContentValues();
        c.put("display_name", name);
        // Set to 0 when mobile is null, so a contact without a number reports none.
        c.put("has_phone_number", mobile == null ? 0 : 1);
        long id = db.insert("contacts", null, c);
        c = new ContentValues();
        // The lookup key needs the row id, so it is written after the insert: id 3 gives lk3,
        // which openAssetFile looks up.
        c.put("lookup", "lk" + id);
        db.update("contacts", c, "_id=?", new String[]{String.valueOf(id)});
        c = new ContentValues();
        c.put("contact_id", id);
        // Every contact starts at version 1, and rename is what raises it.
        c.put("version", 1);
        db.insert("raw_contacts", null, c);
        if (mobile != null) {
            addData(id, Phone.CONTENT_ITEM_TYPE, mobile, Phone.TYPE_MOBILE);
        }
        if (email != null) {
            addData(id, Email.CONTENT_ITEM_TYPE, email, Email.TYPE_HOME);
        }
        return id;
    }

    private void addData(long contactId, String mime, String value, int type) {
        ContentValues c = new ContentValues();
        c.put("contact_id", contactId);
        c.put("mimetype", mime);
        c.put("data1", value);
        c.put("data2", type);
        db.insert("data", null, c);
    }

    /** Edits a contact as the user would: a new name, a higher raw-contact VERSION, observers told. */
    public void rename(long contactId, String name) {
        String[] id = {String.valueOf(contactId)};
        ContentValues c = new ContentValues();
        c.put("display_name", name);
        db.update("contacts", c, "_id=?", id);
        // Bumping the raw version and notifying the contacts URI are the two signs of an edit that
        // a reader of this provider can see.
        db.execSQL("UPDATE raw_contacts SET version = version + 1 WHERE contact_id=?", id);
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = path.get(0);
        if (table.equals("data")) {
            // data/phones selects phone rows. Any other second segment selects e-mail rows.
            String mime = path.get(1).equals("phones") ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE;
            // The caller's selection is wrapped in parentheses, so an OR inside it cannot escape
            // the MIME filter: a OR b becomes mimetype=... AND (a OR b).
            selection = "mimetype='" + mime + "'" + (selection == null ? "" : " AND (" + selection + ")");
        }
        // The first segment is used as the table name, so projections and selections must use this
        // schema's column names.
        return db.query(table, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        StringBuilder v = new StringBuilder();
        // The last path segment is the lookup key, such as lk3; an unknown key throws
        // FileNotFoundException.
        try (Cursor c = db.rawQuery("SELECT _id, display_name FROM contacts WHERE lookup=?",
                new String[]{uri.getLastPathSegment()})) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            String name = c.getString(1);
            String params = "";
            // A name with any non-ASCII character is encoded as a whole and gets the charset and
            // encoding parameters; Bob stays as it is.
            if (!name.matches("\\p{ASCII}*")) {
                name = qp(name);
                params = ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE";
            }
            v.append("BEGIN:VCARD\r\nVERSION:2.1\r\n")
                    .append("N").append(params).append(":;").append(name).append(";;;\r\n")
                    .append("FN").append(params).append(":").append(name).append("\r\n");
            try (Cursor d = db.rawQuery("SELECT mimetype, data1 FROM data WHERE contact_id=?",
                    new String[]{c.getString(0)})) {
                while (d.moveToNext()) {
                    // Any row that is not a phone row is written as a home e-mail.
                    v.append(Phone.CONTENT_ITEM_TYPE.equals(d.getString(0)) ? "TEL;CELL:" : "EMAIL;HOME:")
                            .append(d.getString(1)).append("\r\n");
                }
            }
            v.append("END:VCARD\r\n");
        }
        try {
            // The vCard is served from a temporary file opened read-only, with its length left
            // unknown.
            File f = File.createTempFile("vcard", ".vcf");
            Files.write(f.toPath(), v.toString().getBytes(StandardCharsets.UTF_8));
            return new AssetFileDescriptor(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY),
                    0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    private static String qp(String text) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            // Every UTF-8 byte becomes =XX, ASCII bytes included. The & 0xff keeps a byte such as
            // -24 from sign-extending, so it prints as =E8.
            out.append(String.format("=%02X", b & 0xff));
        }
        return out.toString();
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not supported through the resolver; tests change contacts only through add
        // and rename.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
