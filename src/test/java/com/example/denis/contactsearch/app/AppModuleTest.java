package com.example.denis.contactsearch.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.example.denis.contactsearch.db.PseudonymsTable;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.queries.Query;
import com.raltevo.voicebutton.PsevdonimDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppModuleTest {

    @Test
    public void putGetDeleteByNameAndPseudonym() {
        Context app = RuntimeEnvironment.getApplication();
        StorIOSQLite storage = new AppModule(app).provideStorIOSQLite(app);
        storage.put().object(pseudonym("Ivan Petrov", "boss")).prepare().executeAsBlocking();
        storage.put().object(pseudonym("Ivan Petrov", "boss")).prepare().executeAsBlocking();
        storage.put().object(pseudonym("Ivan Petrov", "vanya")).prepare().executeAsBlocking();
        storage.delete().object(pseudonym("Ivan Petrov", "boss")).prepare().executeAsBlocking();
        List<PsevdonimDetails> rows = storage.get().listOfObjects(PsevdonimDetails.class)
                .withQuery(Query.builder().table(PseudonymsTable.TABLE).build()).prepare().executeAsBlocking();
        assertEquals(1, rows.size());
        assertEquals("Ivan Petrov", rows.get(0).getNameOrig());
        assertEquals("vanya", rows.get(0).getSinonim());
        assertEquals(true, rows.get(0).isEnabled);
    }

    private static PsevdonimDetails pseudonym(String name, String word) {
        PsevdonimDetails p = new PsevdonimDetails();
        p.setNameOrig(name);
        p.setSinonim(word);
        return p;
    }
}
