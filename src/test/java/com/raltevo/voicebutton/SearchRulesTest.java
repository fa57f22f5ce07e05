package com.raltevo.voicebutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {
    private static final String[] TYPES = {"Home", "Mobile", "Work"};

    @Test
    public void devideStringSplitsWordsDigitsAndType() {
        DevideString d = new DevideString("call  Ivan 8 916 mobile", TYPES);
        assertEquals(Arrays.asList("call", "Ivan", "mobile"), d.getStr());
        assertEquals("8916", d.getClearDig());
        assertEquals("%8916%", d.getDig());
        assertTrue(d.isPhoneType() && d.isHaveDigit() && d.isHaveString());
        assertEquals("Mobile", d.getPhoneType());
        assertEquals(2, d.getNumbType());

        d = new DevideString("+ 7", TYPES);
        assertFalse(d.isHaveString() || d.isPhoneType());
        assertEquals("+7", d.getClearDig());
    }

    @Test
    public void devideStringMatchesWords() {
        assertTrue(DevideString.findString("Алёна", "алена"));       // е and ё are one letter
        assertTrue(DevideString.findString("Petrov", "Petrovich"));  // first five letters
        assertTrue(DevideString.findString("Anna", "Annas"));        // without the last letter
        assertFalse(DevideString.findString("Anna", "Anya"));
        DevideString d = new DevideString("", TYPES);
        assertFalse(d.findArrayString("Anna Petrova", new ArrayList<>(Arrays.asList("anna", "ivanova"))));
        assertEquals("display_name like '%O''Neil%'", d.sqlFormatReqwest("O'Neil"));
        assertEquals("display_name like '%петя%' OR display_name like '%Петя%' OR display_name like '%ПЕТЯ%'"
                + " OR display_name like '%Пётя%'", d.sqlFormatReqwest("петя"));
        translitCyryl t = new translitCyryl();
        assertEquals("ZHuk", t.translitCyr("Жук"));
        assertEquals("Жук", t.translitLat("ZHuk"));
    }

    @Test
    public void selectContactPromptsAndPicks() {
        ArrayList<ContactDetails> list = new ArrayList<>();
        list.add(new ContactDetails("Anna", "555-0101", "", "", "", "Mobile", false));
        list.add(new ContactDetails("Boris", "555-0202", "", "", "", "Home", false));
        SelectContact select = new SelectContact();
        select.setmContext(RuntimeEnvironment.getApplication());
        select.setArrayContactDetails(list);
        assertEquals("Dial the number of  Boris, Home", select.getSaySelect());
        list.add(new ContactDetails("Clara", "555-0303", "", "", "", "Work", false));
        select.setArrayContactDetails(list);
        assertEquals("Boris:   Home,:   скажите  1;,,   Clara:   Work,:   скажите  2;,,   ", select.getSaySelect());
        assertEquals("Clara", select.findContact("2").getName());
        assertEquals("Boris", select.findContact("0202").getName()); // not an index: digits of a number
        assertNull(select.findContact("two"));
        select.setArrayContactDetails(new ArrayList<>(list.subList(0, 1)));
        assertEquals("", select.getSaySelect());
    }

    @Test
    public void comparatorsOrderByChanceThenLastCall() {
        ContactDetails old = new ContactDetails("A", "1", "", "", "1600000000000", "Home", false);
        ContactDetails recent = new ContactDetails("B", "2", "", "", "1700000000000", "Home", false);
        ContactDetails best = new ContactDetails("C", "3", "", "", "", "Home", false);
        best.setChance(2);
        old.setChance(1);
        recent.setChance(1);
        ArrayList<ContactDetails> list = new ArrayList<>(Arrays.asList(old, best, recent));
        Collections.sort(list, new CompForChanceAndTime());
        assertEquals(Arrays.asList(best, recent, old), list);
        Collections.sort(list, new CompForTime());
        assertEquals(Arrays.asList(recent, old, best), list);
    }
}
