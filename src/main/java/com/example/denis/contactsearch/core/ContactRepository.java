/*
 * Reads phone contacts from the contacts provider into ContactDetails and ranks them against a
 * spoken phrase. preload() may read the whole phone list ahead. The next findByName takes that
 * list and clears it, or reads the list itself if none is waiting. The phrase has each stored
 * pseudonym swapped for its contact name, is split into words, and scores each contact by how many
 * words DevideString.findString accepts. findByPhone instead asks the provider's phone lookup for
 * one number.
 */
package com.example.denis.contactsearch.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;

import com.example.denis.contactsearch.db.PseudonymsTable;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.queries.Query;
import com.raltevo.voicebutton.ContactDetails;
import com.raltevo.voicebutton.DevideString;
import com.raltevo.voicebutton.PsevdonimDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The phone contacts as ContactDetails. findByName first puts each pseudonym's name in place of
 * its spoken word, then gives the contacts whose name matches a word of the phrase
 * (DevideString.findString), most matched words first.
 */
@Singleton
@SuppressWarnings("unchecked")
public class ContactRepository<T> {

    /**
     * Order matters: read() takes columns 0 to 4 by position.
     */
    private static final String[] PHONE_PROJECTION = {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE,
            Phone.LABEL, Phone.PHOTO_URI, Phone.IS_SUPER_PRIMARY};
    /**
     * No IS_SUPER_PRIMARY here, so read() finds index -1 and every lookup result counts as not
     * default.
     */
    private static final String[] LOOKUP_PROJECTION = {PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER,
            PhoneLookup.TYPE, PhoneLookup.LABEL, PhoneLookup.PHOTO_URI};

    private final Context context;
    private final StorIOSQLite storage;
    /** Read ahead by preload, used by the next name search. */
    private volatile List<ContactDetails> preloaded;

    @Inject
    public ContactRepository(Context context, StorIOSQLite storage) {
        this.context = context;
        this.storage = storage;
    }

    /**
     * No cancellation signal is passed, so this read runs to the end. Its result serves only one
     * search.
     */
    public void preload() {
        preloaded = read(Phone.CONTENT_URI, PHONE_PROJECTION, null);
    }

    public List<T> findByPhone(String number, CancellationSignal signal) {
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        return (List<T>) read(uri, LOOKUP_PROJECTION, signal);
    }

    public List<T> findByName(String phrase, CancellationSignal signal) {
        // Taken and cleared together, so a second search reads the provider again instead of
        // reusing the stale list.
        List<ContactDetails> contacts = preloaded;
        preloaded = null;
        if (contacts == null) {
            contacts = read(Phone.CONTENT_URI, PHONE_PROJECTION, signal);
        }
        // An empty or blank phrase becomes a single "" word, which the isEmpty check skips, so
        // nothing matches and the result is empty.
        String[] words = replacePseudonyms(phrase).trim().split("\\s+");
        List<ContactDetails> found = new ArrayList<>();
        for (ContactDetails contact : contacts) {
            int chance = 0;
            for (String word : words) {
                if (!word.isEmpty() && DevideString.findString(contact.getName(), word)) {
                    chance++;
                }
            }
            if (chance > 0) {
                // Writes the score into the ContactDetails object itself, which is the one from
                // the list that was read or preloaded.
                contact.setChance(chance);
                found.add(contact);
            }
        }
        // Higher chance first. With equal chance, the super-primary number comes first, because
        // Boolean.compare(c2, c1) is positive when only c2 is default. Example: chances 2, 1, 1
        // where the second 1 is default gives the order 2, then the default 1, then the other 1.
        // The sort is stable, so remaining ties keep provider order.
        Collections.sort(found, new Comparator<ContactDetails>() {
            @Override
            public int compare(ContactDetails c1, ContactDetails c2) {
                if (c1.getChance() != c2.getChance()) {
                    return c2.getChance() - c1.getChance();
                }
                return Boolean.compare(c2.isDefaulNumber(), c1.isDefaulNumber());
            }
        });
        return (List<T>) found;
    }

    private String replacePseudonyms(String phrase) {
        // Reads every stored pseudonym, blocking, on each search.
        List<PsevdonimDetails> pseudonyms = storage.get()
                .listOfObjects(PsevdonimDetails.class)
                .withQuery(Query.builder().table(PseudonymsTable.TABLE).build())
                .prepare()
                .executeAsBlocking();
        for (PsevdonimDetails pseudonym : pseudonyms) {
            // (?iU) makes matching case-insensitive and makes \b work on non-ASCII letters.
            // quote() keeps pseudonym characters literal, and quoteReplacement keeps $ or \ in
            // names literal. Pseudonyms apply in storage order, so a later one can match text that
            // an earlier one inserted.
            phrase = phrase.replaceAll("(?iU)\\b" + Pattern.quote(pseudonym.getSinonim()) + "\\b",
                    Matcher.quoteReplacement(pseudonym.getNameOrig()));
        }
        return phrase;
    }

    private List<ContactDetails> read(Uri uri, String[] projection, CancellationSignal signal) {
        List<ContactDetails> contacts = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        // A cancelled signal makes the query throw OperationCanceledException. A null cursor gives
        // an empty list.
        Cursor cursor = resolver.query(uri, projection, null, null, null, signal);
        if (cursor == null) {
            return contacts;
        }
        try {
            // -1 when the projection lacks the column.
            int isDefault = cursor.getColumnIndex(Phone.IS_SUPER_PRIMARY);
            while (cursor.moveToNext()) {
                // The label in column 3 is only used when the type is custom; otherwise the type
                // number gives the built-in label.
                CharSequence type = Phone.getTypeLabel(context.getResources(), cursor.getInt(2), cursor.getString(3));
                contacts.add(new ContactDetails(cursor.getString(0), cursor.getString(1), "",
                        cursor.getString(4), "", type.toString(), isDefault >= 0 && cursor.getInt(isDefault) != 0));
            }
        } finally {
            // Closed even if reading a row throws.
            cursor.close();
        }
        return contacts;
    }
}
