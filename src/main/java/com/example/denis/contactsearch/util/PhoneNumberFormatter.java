package com.example.denis.contactsearch.util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * Formats a phone number for speech: the international form, its groups separated by pauses.
 * The incoming-call announcements of both versions speak numbers through this one method.
 */
public final class PhoneNumberFormatter {

    private PhoneNumberFormatter() {
    }

    public static String format(String Number) {
				    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
				    Phonenumber.PhoneNumber parsedNumber;
				    try {
				      // If parsing or formatting throws, Number keeps the raw input, and that
				      // unformatted string is returned.
				      parsedNumber = phoneUtil.parse(Number,Locale.getDefault().getCountry() );
				      
				      Number=phoneUtil.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
				    
				      // The replacements turn the formatted number into pause-separated groups for
				      // speech. For example, "+1 650-253-0000" becomes "+1 ,, 650,, 253,, 0,, 0,,
				      // 0,, 0". The longer zero runs must be replaced before "-0" and the bare
				      // "-". Otherwise a single "-0" would consume only the first zero of the run.
				      Number=Number.replace(" ", " ,, ");
				      Number=Number.replace("-000", ",, 0,, 0,, 0,, ");
				      Number=Number.replace("-00", ",, 0,, 0,, ");
				      Number=Number.replace("-0", ",, 0,, ");
				      Number=Number.replace("-", ",, ");
				  } catch (NumberParseException e) {
				      System.err.println("NumberParseException was thrown: " + e.toString());
				  }
        return Number;
    }
}
