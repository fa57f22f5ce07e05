/*
 * Tests ContactRepository against a stub contacts provider and a StorIO pseudonyms table backed by
 * DbOpenHelper. Three contacts are added, and the pseudonym "boss" is stored for Mary Smith.
 * findByName drops words that match no contact, replaces pseudonyms with the real name, and orders
 * contacts by how many query words they match. findByPhone looks a contact up by its number.
 */
package com.example.denis.contactsearch.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.ContactsContract;

import com.example.denis.contactsearch.db.DbOpenHelper;
import com.example.denis.contactsearch.db.PseudonymsTable;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;
import com.raltevo.voicebutton.ContactDetails;
import com.raltevo.voicebutton.PsevdonimDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stub.contacts.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class ContactRepositoryTest {

    @Test
    public void namesRankByMatchedWordsAfterPseudonymsAreReplaced() {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContactsProvider.add(app.getContentResolver(), "John Brown", "101", 2);
        ContactsProvider.add(app.getContentResolver(), "Mary Smith", "102", 2);
        ContactsProvider.add(app.getContentResolver(), "John Smith", "103", 2);
        StorIOSQLite storage = DefaultStorIOSQLite.builder().sqliteOpenHelper(new DbOpenHelper(app))
                .addTypeMapping(PsevdonimDetails.class, PseudonymsTable.MAPPING).build();
        PsevdonimDetails boss = new PsevdonimDetails();
        boss.setNameOrig("Mary Smith");
        boss.setSinonim("boss");
        // The pseudonym row is written synchronously, so the repository sees it on its first
        // query.
        storage.put().object(boss).prepare().executeAsBlocking();
        ContactRepository<ContactDetails> repository = new ContactRepository<>(app, storage);

        // For "call John Smith", John Smith matches two words and comes first. John Brown and Mary
        // Smith match one word each, giving three results. "call" matches no one.
        List<ContactDetails> found = repository.findByName("call John Smith", null);
        assertEquals(3, found.size());
        assertEquals("John Smith", found.get(0).getName());
        // "Boss" is replaced by "Mary Smith" despite the different case. Mary Smith then matches
        // both words and John Smith matches one, giving two results.
        found = repository.findByName("my Boss", null);
        assertEquals(2, found.size());
        assertEquals("Mary Smith", found.get(0).getName());
        // A query that matches nothing gives an empty list.
        assertEquals(0, repository.findByName("nobody", null).size());
        assertEquals("103", repository.findByPhone("103", null).get(0).getTelNumber());
    }
}
