/*
 * Converts text between Cyrillic and a Latin spelling using one ordered table of letter pairs that
 * the constructor fills. translitCyr replaces each Cyrillic letter with its Latin string.
 * translitLat walks the same table and replaces each Latin string with its letter. Both go through
 * the table in the order it was filled, so entry order decides the result. Each step is a
 * String.replaceAll call, so each key is read as a regular expression.
 */
package com.raltevo.voicebutton;

import java.util.ArrayList;

public class translitCyryl {

    /**
     * Pairs of one Cyrillic letter and its Latin string; the constructor fills it once and
     * afterwards it is only read.
     */
    private ArrayList<translitElement> translitArray = new ArrayList<>();

    translitCyryl ()
    {
        translitArray.clear();
        // These entries come first, so in translitLat "EH", "I", "i", "#" and "eh" become these
        // letters before later entries sharing the same strings are reached; for example "EH"
        // always comes back as Є, never Э.
        translitArray.add(new translitElement("Є", "EH"));
        translitArray.add(new translitElement("І", "I"));
        translitArray.add(new translitElement("і", "i"));
        translitArray.add(new translitElement("№", "#"));
        translitArray.add(new translitElement("є", "eh"));

        translitArray.add(new translitElement("Ю", "YU"));
        translitArray.add(new translitElement("Я", "YA"));
        translitArray.add(new translitElement("А", "A"));
        translitArray.add(new translitElement("Б", "B"));
        translitArray.add(new translitElement("В", "V"));
        translitArray.add(new translitElement("Г", "G"));
        translitArray.add(new translitElement("Д", "D"));
        translitArray.add(new translitElement("Е", "E"));
        translitArray.add(new translitElement("Ё", "JO"));
        // "ZH" is listed before "Z", so in translitLat the pair becomes Ж before a lone Z is
        // replaced. In the same way YU, YA, KH, CH, SHH and SH come before the letters they hold.
        translitArray.add(new translitElement("Ж", "ZH"));
        translitArray.add(new translitElement("З", "Z"));
        translitArray.add(new translitElement("И", "I"));
        translitArray.add(new translitElement("Й", "JJ"));
        translitArray.add(new translitElement("Х", "KH"));
        translitArray.add(new translitElement("Ч", "CH"));
        translitArray.add(new translitElement("Щ", "SHH"));
        translitArray.add(new translitElement("Ш", "SH"));
        translitArray.add(new translitElement("К", "K"));
        translitArray.add(new translitElement("Л", "L"));
        translitArray.add(new translitElement("М", "M"));
        translitArray.add(new translitElement("Н", "N"));
        translitArray.add(new translitElement("О", "O"));
        translitArray.add(new translitElement("П", "P"));
        translitArray.add(new translitElement("Р", "R"));
        translitArray.add(new translitElement("С", "S"));
        translitArray.add(new translitElement("Т", "T"));
        translitArray.add(new translitElement("У", "U"));
        translitArray.add(new translitElement("Ф", "F"));
        translitArray.add(new translitElement("Ц", "C"));
        // Upper-case Ъ keeps an apostrophe that translitLat turns back into Ъ. The empty strings
        // for Ь, ъ and ь make translitCyr simply delete those letters.
        translitArray.add(new translitElement("Ъ", "'"));
        translitArray.add(new translitElement("Ы", "Y"));
        translitArray.add(new translitElement("Ь", ""));
        translitArray.add(new translitElement("Э", "EH"));

        // replaceAll is case sensitive, so lower-case strings only match lower-case text; in
        // translitLat "Zh" gives "Зh", since no entry matches "Zh" or a lone "h".
        translitArray.add(new translitElement("ю", "yu"));
        translitArray.add(new translitElement("я", "ya"));
        translitArray.add(new translitElement("а", "a"));
        translitArray.add(new translitElement("б", "b"));
        translitArray.add(new translitElement("в", "v"));
        translitArray.add(new translitElement("г", "g"));
        translitArray.add(new translitElement("д", "d"));
        translitArray.add(new translitElement("е", "e"));
        translitArray.add(new translitElement("ё", "jo"));
        translitArray.add(new translitElement("ж", "zh"));
        translitArray.add(new translitElement("з", "z"));
        translitArray.add(new translitElement("и", "i"));
        translitArray.add(new translitElement("й", "jj"));
        translitArray.add(new translitElement("х", "kh"));
        translitArray.add(new translitElement("ч", "ch"));
        translitArray.add(new translitElement("щ", "shh"));
        translitArray.add(new translitElement("ш", "sh"));
        translitArray.add(new translitElement("к", "k"));
        translitArray.add(new translitElement("л", "l"));
        translitArray.add(new translitElement("м", "m"));
        translitArray.add(new translitElement("н", "n"));
        translitArray.add(new translitElement("о", "o"));
        translitArray.add(new translitElement("п", "p"));
        translitArray.add(new translitElement("р", "r"));
        translitArray.add(new translitElement("с", "s"));
        translitArray.add(new translitElement("т", "t"));
        translitArray.add(new translitElement("у", "u"));
        translitArray.add(new translitElement("ф", "f"));
        translitArray.add(new translitElement("ц", "c"));
        translitArray.add(new translitElement("ъ", ""));
        translitArray.add(new translitElement("ы", "y"));
        translitArray.add(new translitElement("ь", ""));
        translitArray.add(new translitElement("э", "eh"));
    }



    public String translitCyr(String word)
    {
        for (translitElement myTrEl :translitArray) {
            // Each letter is replaced across the whole string before the next entry is tried. The
            // output holds only Latin characters, so no letter is replaced twice. For example,
            // "Жук" becomes "ZHuk".
            word = word.replaceAll(myTrEl.getKyryl(),myTrEl.getLatin());
        }
        // An empty word comes back empty, and characters missing from the table pass through
        // unchanged.
        return word;
    }
    public String translitLat(String word)
    {
        for (translitElement myTrEl :translitArray) {
            // letters without a latin form cannot be restored
            if (myTrEl.getLatin().isEmpty()) continue;
            // For example, "ZHuk" gives "Жuk" from the ZH entry, which comes before Z, and then
            // "Жук" from the у and к entries.
            word = word.replaceAll(myTrEl.getLatin(),myTrEl.getKyryl());
        }
        return word;
    }


    /**
     * Holds one letter pair. It is a non-static inner class, so it is only created through a
     * translitCyryl instance, as the constructor does.
     */
    private class  translitElement {
        private String kyryl, latin;

        public String getKyryl() {
            return kyryl;
        }

        public void setKyryl(String kyryl) {
            this.kyryl = kyryl;
        }

        public String getLatin() {
            return latin;
        }

        public void setLatin(String latin) {
            this.latin = latin;
        }

        translitElement(String kyryl, String latin) {
            setKyryl(kyryl);
            setLatin(latin);
        }
    }

}
