/*
 * Checks, under Robolectric, the contact-search rules: splitting a spoken phrase into words,
 * digits and a phone type, matching names and building SQL patterns, transliteration, the spoken
 * choice between contacts, the default-number mark on list rows, and the three comparators that
 * order candidates.
 */
package com.raltevo.voicebutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.raltevo.voicebutton2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {
    /**
     * The type names DevideString looks for; the expected getNumbType is one more than the matched
     * name's index here, so Mobile gives 2.
     */
    private static final String[] TYPES = {"Home", "Mobile", "Work"};

    @Test
    public void devideStringSplitsWordsDigitsAndType() {
        // The doubled space yields no empty word, the groups 8 and 916 join into 8916, and mobile
        // stays among the words while also setting the type.
        DevideString d = new DevideString("call  Ivan 8 916 mobile", TYPES);
        assertEquals(Arrays.asList("call", "Ivan", "mobile"), d.getStr());
        assertEquals("8916", d.getClearDig());
        assertEquals("%8916%", d.getDig());
        assertTrue(d.isPhoneType() && d.isHaveDigit() && d.isHaveString());
        assertEquals("Mobile", d.getPhoneType());
        assertEquals(2, d.getNumbType());

        // A lone plus sign is kept with the digits, and a phrase of only digits has no words and
        // no type.
        d = new DevideString("+ 7", TYPES);
        assertFalse(d.isHaveString() || d.isPhoneType());
        assertEquals("+7", d.getClearDig());
        assertEquals("%+79161234567%", new DevideString("+7 916 123 45 67", TYPES).getDig()); // no 00 to drop
    }

    @Test
    public void devideStringMatchesWords() {
        assertTrue(DevideString.findString("Алёна", "алена"));       // е and ё are one letter
        assertTrue(DevideString.findString("Petrov", "Petrovich"));  // first five letters
        assertTrue(DevideString.findString("Anna", "Annas"));        // without the last letter
        assertFalse(DevideString.findString("Anna", "Anya"));
        DevideString d = new DevideString("", TYPES);
        // False although anna is in the name, since ivanova is not.
        assertFalse(d.findArrayString("Anna Petrova", new ArrayList<>(Arrays.asList("anna", "ivanova"))));
        // The apostrophe is doubled so the value stays one SQL string literal.
        assertEquals("display_name like '%O''Neil%'", d.sqlFormatReqwest("O'Neil"));
        // A Cyrillic word gives four alternatives joined by OR: as typed, capitalised, upper case,
        // and with е written as ё.
        assertEquals("display_name like '%петя%' OR display_name like '%Петя%' OR display_name like '%ПЕТЯ%'"
                + " OR display_name like '%Пётя%'", d.sqlFormatReqwest("петя"));
        translitCyryl t = new translitCyryl();
        // Two-letter Latin groups such as ZH, CH, KH, SHH, YU and YA stand for single Cyrillic
        // letters.
        assertEquals("ZHuk", t.translitCyr("Жук"));
        assertEquals("Жук", t.translitLat("ZHuk"));
        assertEquals("Чехов Хохлов Саша Щука Юля Яков", t.translitLat("CHekhov KHokhlov Sasha SHHuka YUlya YAkov"));
    }

    @Test
    public void selectContactPromptsAndPicks() {
        ArrayList<ContactDetails> list = new ArrayList<>();
        list.add(new ContactDetails("Anna", "555-0101", "", "", "", "Mobile", false));
        list.add(new ContactDetails("Boris", "555-0202", "", "", "", "Home", false));
        SelectContact select = new SelectContact();
        select.setmContext(RuntimeEnvironment.getApplication());
        select.setArrayContactDetails(list);
        // With two contacts the prompt names only the second, Boris.
        assertEquals("Dial the number of  Boris, Home", select.getSaySelect());
        list.add(new ContactDetails("Clara", "555-0303", "", "", "", "Work", false));
        select.setArrayContactDetails(list);
        // With three, entries after the first are numbered from 1, so Anna gets no number and
        // saying 2 picks Clara.
        assertEquals("Boris:   Home,:   скажите  1;,,   Clara:   Work,:   скажите  2;,,   ", select.getSaySelect());
        assertEquals("Clara", select.findContact("2").getName());
        assertEquals("Boris", select.findContact("0202").getName()); // not an index: digits of a number
        assertNull(select.findContact("two"));
        select.setArrayContactDetails(new ArrayList<>(list.subList(0, 1)));
        assertEquals("", select.getSaySelect());

        list.add(0, new ContactDetails("Dan", "555-0404", "", "", "", "Home", true)); // the default number
        ItemListBaseAdapter rows = new ItemListBaseAdapter(RuntimeEnvironment.getApplication(), list);
        View row = rows.getView(0, null, null);
        ImageView mark = row.findViewById(R.id.defaulNumber);
        assertNotNull(mark.getDrawable());
        // Reusing the row for a contact that is not the default clears the mark, so a recycled
        // view never keeps it.
        rows.getView(1, row, null);
        assertNull(mark.getDrawable());
    }

    @Test
    public void comparatorsOrderByChanceThenLastCall() {
        ContactDetails old = new ContactDetails("A", "1", "", "", "1600000000000", "Home", false);
        ContactDetails recent = new ContactDetails("B", "2", "", "", "1700000000000", "Home", false);
        ContactDetails best = new ContactDetails("C", "3", "", "", "", "Home", false);
        best.setChance(10);
        old.setChance(9);
        recent.setChance(9);
        ArrayList<ContactDetails> list = new ArrayList<>(Arrays.asList(old, best, recent));
        Collections.sort(list, new CompForChanceAndTime());
        // Higher chance first; on equal chance 9 the larger time puts recent before old.
        assertEquals(Arrays.asList(best, recent, old), list);
        Collections.sort(list, new CompForDefaultAndChanceAndTime());
        assertEquals(Arrays.asList(best, recent, old), list);
        Collections.sort(list, new CompForTime());
        // By time alone recent comes before old, and best, with an empty time, comes last.
        assertEquals(Arrays.asList(recent, old, best), list);
    }
}
