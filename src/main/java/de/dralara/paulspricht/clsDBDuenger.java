/*
 * Reads fertiliser entries of type "Duenger" from the shared JSON table and answers lookups by
 * number or name. fGetArr(DB) deserializes the rows into FArr and returns how many were loaded.
 * fGetArr() wraps that with its own connection opened on the static context from clsDBJSON_Type,
 * so that context must be set first. Each lookup helper builds a fresh instance and rereads the
 * whole table on every call.
 */
package de.dralara.paulspricht;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class clsDBDuenger extends clsDBJSON_Type{

    public clsFields F = new clsFields();
    public ArrayList<clsFields> FArr = new ArrayList<>();


    /**
     * Sorts in ascending order by paul_nr, using the difference of the two numbers.
     */
    public Comparator<clsFields> rank_nr = new Comparator<clsFields>() {
        public int compare(clsFields F1, clsFields F2) {
            return (F1.paul_nr - F2.paul_nr);
        }
    };

    public int fGetArr(cls_DB DB) {
        clsFields[] Arr = (clsFields[])super.fGetArr (DB, clsFields.class.getName(),F.typ);
        if (Arr != null) FArr = new ArrayList<>(Arrays.asList(Arr));
        // Returns 0 both when no rows match and when the base loader yields null; in the latter
        // case FArr keeps its previous contents.
        return Arr != null ? Arr.length : 0;
    }

    public int fGetArr() {
        cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
        DB.OpenDB(mContext);
        int len = fGetArr(DB);
        DB.CloseDB();
        return len;
    }

    public ArrayList<clsDBDuenger.clsFields> fFilter01(cls_DB DB) {
        // The list loads only while it is empty, and the match on "K" is case-sensitive, so "Kalk"
        // is kept but "kalk" is not.
        if (FArr.size() == 0)  fGetArr(DB);
        ArrayList<clsFields> FFilter = new ArrayList<>();
        for (int n = 0; n < FArr.size(); n++) {
            if (FArr.get(n).duenger.startsWith("K")) {
                FFilter.add(FArr.get(n));
            }
        }
        return FFilter;
    }

    public static String fGetNameForNr (int Nr){
        clsDBDuenger oD = new clsDBDuenger();
        oD.fGetArr();
        // Returns the name of the first entry with that paul_nr, or "" when none has it.
        for (clsFields oF : oD.FArr) if (oF.paul_nr == Nr) return oF.duenger;
        return "";
    }

    public static Boolean fNameExists(String sName) {
        // Both sides are lower-cased, so "HARNSTOFF" matches a stored "Harnstoff".
        String s = sName.toLowerCase();
        clsDBDuenger oD = new clsDBDuenger();
        oD.fGetArr();
        for (clsFields oF : oD.FArr) if (oF.duenger.toLowerCase().equals(s)) return true;
        return false;
    }

    public static int fGetID(String sName) {
        String s = sName.toLowerCase();
        clsDBDuenger oD = new clsDBDuenger();
        oD.fGetArr();
        for (clsFields oF : oD.FArr) if (oF.duenger.toLowerCase().equals(s)) return oF.paul_id;
        // 0 signals that no entry has that name.
        return 0;
    }

    public static boolean fExists() {
        clsDBDuenger oD = new clsDBDuenger();
        oD.fGetArr();
        return (oD.FArr.size() > 0);
    }

    public static void fCheckVersion() {
        clsDBDuenger oD = new clsDBDuenger();
        oD.fGetArr();
        Collections.sort(oD.FArr);
    }

    public static void fInitData(Activity act) {
        cls_REST.fUpdateDuenger(act);
    }

    public class clsFields extends clsDBJSON_Type.clsFields implements Comparable {
        public int paul_id;
        public int paul_nr;
        public String duenger;
        clsFields () {typ="Duenger"; version="1.0.0.1";}
        /**
         * Natural order is by name; Collections.sort relies on it.
         */
        public int compareTo(Object obj) {return duenger.compareTo(((clsFields)obj).duenger);}
    }

}
