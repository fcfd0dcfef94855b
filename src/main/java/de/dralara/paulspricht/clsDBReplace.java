/*
 * Keeps canonical words, each with lower-cased similar spellings, as database records of type
 * "Replace", and uses them to normalise recognised speech text. Building an instance seeds fixed
 * mappings through fAddSimilar, which loads FArr from the database on first use and saves new or
 * extended entries, then reloads FArr. fReplace returns a canonical word when the whole input
 * matches one exactly, and otherwise falls back to substring replacement in fReplace2. Database
 * access goes through the shared context held by the base class.
 */
package de.dralara.paulspricht;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class clsDBReplace extends clsDBJSON_Type {
    /**
     * One stored mapping: word keeps its given casing, while fAddSimilar lower-cases every similar
     * before adding it.
     */
    public class clsFields extends clsDBJSON_Type.clsFields {
        public String word;
        public ArrayList<String> similars = new ArrayList<String>(Arrays.asList());
        public String category;
        public String id_device;
        public String id_kunde;

        clsFields() {
            typ = "Replace";
            version = "1.0.0.1";
        }

        @Override
        public int compareTo(Object arg0) {
            return 1;
        }
    }

    /**
     * Template record whose typ selects the records that fGetArr reads.
     */
    public clsDBReplace.clsFields F = new clsDBReplace.clsFields();
    /**
     * In-memory cache; the lazy methods treat an empty list as not yet loaded, so an empty table
     * is read again on each call.
     */
    public ArrayList<clsDBReplace.clsFields> FArr = new ArrayList<clsDBReplace.clsFields>();

    /**
     * Seeds silently and without a modified date; a similar that is already mapped is skipped, so
     * running this again on a filled database adds nothing. The final fGetArr replaces FArr with
     * what is stored.
     */
    clsDBReplace() {
        fAddSimilar("1", "eins", true, false);
        fAddSimilar("2", "zwei", true, false);
        fAddSimilar("3", "drei", true, false);
        fAddSimilar("4", "vier", true, false);
        fAddSimilar("5", "fünf", true, false);
        fAddSimilar("6", "sechs", true, false);
        fAddSimilar("7", "sieben", true, false);
        fAddSimilar("8", "acht", true, false);
        fAddSimilar("9", "neun", true, false);
        fAddSimilar("10", "x", true, false);
        fAddSimilar("11", "elf", true, false);
        fAddSimilar("12", "zwölf", true, false);
        fAddSimilar("Düngung", "gedüngt", true, false);
        fAddSimilar("Düngung", "düngen", true, false);
        fAddSimilar("Pflanzenschutz", "spritzen", true, false);
        fAddSimilar("Pflanzenschutz", "gespritzt", true, false);
        fGetArr();
    }

    public void fGetArr(cls_DB DB) {
        // A null result leaves the previous FArr in place.
        clsDBReplace.clsFields[] Arr = (clsDBReplace.clsFields[]) super.fGetArr(DB, clsDBReplace.clsFields.class.getName(), F.typ);
        if (Arr != null) {
            FArr = new ArrayList<clsDBReplace.clsFields>(Arrays.asList(Arr));
        }
    }

    public void fGetArr() {
        // Opens and closes its own connection, using the static context set elsewhere.
        cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
        DB.OpenDB(mContext);
        fGetArr(DB);
        DB.CloseDB();
    }

    /**
     * Keeps the lexically greatest non-null modified_time, starting from "", so it returns "" when
     * nothing is loaded or no entry has a time.
     */
    public String fGetMaxModifiedTime() {
        String sMax = "";
        if (FArr.size() == 0) {
            fGetArr();
        }
        for (int n = 0; n < FArr.size(); n++) {
            if ((FArr.get(n).modified_time != null) && (FArr.get(n).modified_time.compareTo(sMax) > 0)) {
                sMax = FArr.get(n).modified_time;
            }
        }
        return sMax;
    }

    /**
     * Returns the word of the first entry in FArr order that already owns the lower-cased similar,
     * or "" when none does.
     */
    public String fSimilarIsUnique(String sSimilar) {
        if (FArr.size() == 0) {
            fGetArr();
        }
        String s = sSimilar.toLowerCase();
        for (int n = 0; n < FArr.size(); n++) {
            if (FArr.get(n).similars.contains(s)) {
                return FArr.get(n).word;
            }
        }
        return "";
    }

    /**
     * Returns the cached list itself, so changes to it alter the loaded entry; matching is exact
     * and case-sensitive, and null means no such word.
     */
    public ArrayList<String> fGetSimilarsForWord(String sWord) {
        if (FArr.size() == 0) {
            fGetArr();
        }
        for (int n = 0; n < FArr.size(); n++) {
            if (FArr.get(n).word.equals(sWord)) {
                return FArr.get(n).similars;
            }
        }
        return null;
    }

    /**
     * Both strings must match exactly; the first hit is removed and saved with a modified date,
     * and the method stops there; no match does nothing.
     */
    public void fRemoveSimilarForWord(String sWord, String sSimilar) {
        if (FArr.size() == 0) {
            fGetArr();
        }
        for (int n = 0; n < FArr.size(); n++) {
            if (FArr.get(n).word.equals(sWord)) {
                for (int k = 0; k < FArr.get(n).similars.size(); k++) {
                    if (FArr.get(n).similars.get(k).equals(sSimilar)) {
                        FArr.get(n).similars.remove(k);
                        FArr.get(n).fSave(true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * A similar mapped to any word, including this one, is refused, with a message unless bSilent.
     * Example: ("Düngung", "Gedüngt") checks "gedüngt"; if no entry owns it and an entry "düngung"
     * exists, it is appended and saved, otherwise a new entry is created.
     */
    public void fAddSimilar(String sWord, String sSimilar, Boolean bSilent, Boolean bWithModifiedDate) {
        if (FArr.size() == 0) {
            fGetArr();
        }
        String sWordLower = sWord.toLowerCase();
        String s = sSimilar.toLowerCase();
        String sWd = fSimilarIsUnique(s);
        if (!sWd.equals("")) {
            if (!bSilent) {
                cls_Utils.MsgBox(mContext, s + " wurde bereits '" + sWd + "' zugeordnet");
            }
            return;
        }
        for (int n = 0; n < FArr.size(); n++) {
            if (FArr.get(n).word.toLowerCase().equals(sWordLower)) {
                if (!FArr.get(n).similars.contains(s)) {
                    FArr.get(n).similars.add(s);
                    FArr.get(n).fSave(bWithModifiedDate);
                }
                return;
            }
        }
        // The new entry is saved before it joins the cache.
        clsDBReplace.clsFields newWord = new clsDBReplace.clsFields();
        newWord.word = sWord;
        newWord.similars.add(s);
        newWord.fSave(bWithModifiedDate);
        FArr.add(newWord);
    }

    /**
     * Lower-cases the input and replaces each occurrence of every similar with its word, entry by
     * entry, so text produced by one replacement can feed a later one. Example: "Zwei Reihen"
     * becomes "2 reihen", while "Apfel" stays "Apfel".
     */
    private String fReplace2(String S)
    {
        String tmpS = S;
        S = S.toLowerCase();
        for (clsDBReplace.clsFields W : this.FArr) {
            for (String Aehnliches : W.similars) {
                S = S.replace(Aehnliches, W.word);
            }
        }
        // Equal lower-case text means nothing was replaced, so the original casing is restored.
        if (tmpS.toLowerCase().equals(S)) {
            S = tmpS;
        }
        Log.d("PSP Rep2", tmpS + " --> turns to: " + S);
        return S;
    }

    /**
     * Checks for a whole-input match, ignoring case, against each word and its similars, and
     * returns the stored word, e.g. "Gespritzt" gives "Pflanzenschutz"; otherwise it passes the
     * original input to fReplace2. It does not load FArr itself.
     */
    public String fReplace(String S)
    {
        String tmpS = S;
        S = S.toLowerCase();
        for (clsDBReplace.clsFields W : this.FArr) {
            if (W.word.toLowerCase().equals(S)) {
                Log.d("PSP Rep1", tmpS + " --> turns to: " + W.word);
                return W.word;
            }
            for (String Aehnliches : W.similars) {
                if (Aehnliches.equals(S)) {
                    Log.d("PSP Rep1", tmpS + " --> turns to: " + W.word);
                    return W.word;
                }
            }
        }
        S = fReplace2(tmpS);
        return S;
    }

    /**
     * Deletes every entry with exactly this word through the given connection; FArr itself is left
     * unchanged.
     */
    public void fDeleteWordFromDB(cls_DB DB, String sWord) {
        if (FArr.size() == 0) fGetArr();
        for (int n = 0; n < FArr.size(); n++) {
            if (FArr.get(n).word.equals(sWord)) {
                FArr.get(n).fDBDelete(DB);
            }
        }
    }

    public static void fCheckVersion() {
        clsDBDuenger oD = new clsDBDuenger();
        oD.fGetArr();
        ArrayList<String> oDArr = new ArrayList<String>();
        for (clsDBDuenger.clsFields oF : oD.FArr) {
            oDArr.add(oF.duenger);
        }
        clsDBReplace oR = new clsDBReplace();
        oR.fGetArr();
        for (clsDBReplace.clsFields oF : oR.FArr) {
            if (oF.version.equals("1.0.0.0")) {
                oF.version = "1.0.0.1";
                if (oDArr.contains(oF.word)) oF.category = "Dünger"; else oF.category = "";
                oF.fSave(true);
            }
        }
    }

    public static void fInitData(Activity act) {
        String sAlias_Kunde = clsDBSettings.fGetSettings().alias_kunde;
        // Posts only when a customer alias is set; a default settings record has a null alias.
        if (sAlias_Kunde != null && !sAlias_Kunde.equals("")) cls_REST.QuickPOSTReplace(act, true);
    }
}
