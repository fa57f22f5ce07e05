package stub.contacts;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. One in-memory SQLite table of phone rows answers the Phone queries with the caller's own
 * projection, selection and order, and PhoneLookup by comparing numbers. The start command and
 * the tests register it with Robolectric.setupContentProvider and fill it with add().
 */
public class ContactsProvider extends ContentProvider {
    private static final String TABLE = "data";
    /** PhoneLookup's column names over the Phone columns. */
    private static final String LOOKUP_VIEW = "(SELECT _id, contact_id, display_name, data1 AS number,"
            + " data2 AS type, data3 AS label, photo_uri, photo_thumb_uri FROM " + TABLE + ")";

    private SQLiteDatabase db;

    /** Adds one phone row of a new contact through the resolver, as a test or the start command does. */
    public static Uri add(ContentResolver resolver, String name, String number, int type) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, type);
        return resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " display_name TEXT, data1 TEXT, data2 INTEGER, data3 TEXT, photo_uri TEXT,"
                + " photo_thumb_uri TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0,"
                + " mimetype TEXT DEFAULT '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "')");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())) {
            return lookup(uri.getLastPathSegment(), projection);
        }
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** The rows whose number is the same phone number as the one asked for. */
    private Cursor lookup(String number, String[] projection) {
        Cursor all = db.query(LOOKUP_VIEW, projection, null, null, null, null, null);
        Cursor numbers = db.query(LOOKUP_VIEW, new String[]{"number"}, null, null, null, null, null);
        MatrixCursor found = new MatrixCursor(all.getColumnNames());
        while (all.moveToNext() && numbers.moveToNext()) {
            if (PhoneNumberUtils.compare(number, numbers.getString(0))) {
                Object[] row = new Object[all.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = all.getType(i) == Cursor.FIELD_TYPE_INTEGER ? all.getLong(i) : all.getString(i);
                }
                found.addRow(row);
            }
        }
        all.close();
        numbers.close();
        return found;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(TABLE, null, values);
        ContentValues contact = new ContentValues();
        contact.put("contact_id", id);
        db.update(TABLE, contact, "_id = ?", new String[]{String.valueOf(id)});
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
    }
}
