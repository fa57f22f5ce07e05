package com.raltevo.voicebutton;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.contacts.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class PlaceholderTest {
    @Test
    public void starts() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        ContactsProvider.add(r, "Ivan Petrov", "+7 916 123-45-67", 2);
        ContactsProvider.add(r, "Anna", "555-0101", 1);
        Cursor c = r.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "display_name like '%Ivan%'", null, null);
        assertEquals(1, c.getCount());
        Cursor l = r.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode("89161234567")),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        l.moveToFirst();
        System.out.println("LOOKUP " + l.getCount() + " " + (l.getCount() > 0 ? l.getString(0) : ""));
        Cursor l2 = r.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode("5550101")),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        assertEquals(1, l2.getCount());
    }
}
