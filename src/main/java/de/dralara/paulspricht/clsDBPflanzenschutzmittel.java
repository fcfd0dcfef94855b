/*
 * Reads plant protection products of type "Pflanzenschutzmittel" from the shared JSON table and
 * answers lookups by number or name, in the same way as clsDBDuenger. fGetArr(DB) fills FArr and
 * returns the count of loaded rows. fGetArr() opens and closes its own connection on the static
 * context from clsDBJSON_Type. Each lookup helper builds a fresh instance and reloads the full
 * list, so every lookup costs one table read.
 */
package de.dralara.paulspricht;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class clsDBPflanzenschutzmittel extends clsDBJSON_Type{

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
        // 0 covers both an empty result and a failed load; after a failure, FArr keeps its former
        // contents.
        return Arr != null ? Arr.length : 0;
    }

    public int fGetArr() {
        cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
        DB.OpenDB(mContext);
        int len = fGetArr(DB);
        DB.CloseDB();
        return len;
    }

    public ArrayList<clsDBPflanzenschutzmittel.clsFields> fFilter01(cls_DB DB) {
        // The list loads only while it is empty, and the "K" prefix test is case-sensitive.
        if (FArr.size() == 0)  fGetArr(DB);
        ArrayList<clsFields> FFilter = new ArrayList<>();
        for (int n = 0; n < FArr.size(); n++) {
            if (FArr.get(n).pflanzenschutzmittel.startsWith("K")) {
                FFilter.add(FArr.get(n));
            }
        }
        return FFilter;
    }

    public static String fGetNameForNr (int Nr){
        clsDBPflanzenschutzmittel oD = new clsDBPflanzenschutzmittel();
        oD.fGetArr();
        // The first entry with the given number wins; "" means there is no match.
        for (clsFields oF : oD.FArr) if (oF.paul_nr == Nr) return oF.pflanzenschutzmittel;
        return "";
    }

    public static Boolean fNameExists(String sName) {
        // Lower-casing both names makes the match case-insensitive, so "KUPFER" finds a stored
        // "Kupfer".
        String s = sName.toLowerCase();
        clsDBPflanzenschutzmittel oD = new clsDBPflanzenschutzmittel();
        oD.fGetArr();
        for (clsFields oF : oD.FArr) if (oF.pflanzenschutzmittel.toLowerCase().equals(s)) return true;
        return false;
    }

    public static boolean fExists() {
        clsDBPflanzenschutzmittel oD = new clsDBPflanzenschutzmittel();
        oD.fGetArr();
        return (oD.FArr.size() > 0);
    }

    public static int fGetID(String sName) {
        String s = sName.toLowerCase();
        clsDBPflanzenschutzmittel oD = new clsDBPflanzenschutzmittel();
        oD.fGetArr();
        for (clsFields oF : oD.FArr) if (oF.pflanzenschutzmittel.toLowerCase().equals(s)) return oF.paul_id;
        // 0 is returned when no entry carries the name.
        return 0;
    }

    public static void fCheckVersion() {
        clsDBPflanzenschutzmittel oD = new clsDBPflanzenschutzmittel();
        oD.fGetArr();
        Collections.sort(oD.FArr);
    }

    public static void fInitData(Activity act) {
        cls_REST.fUpdatePflanzenschutzmittel(act);
    }

    public class clsFields extends clsDBJSON_Type.clsFields implements Comparable {
        public int paul_id;
        public int paul_nr;
        public String pflanzenschutzmittel;
        clsFields () {typ="Pflanzenschutzmittel"; version="1.0.0.1";}
        /**
         * Natural order compares the product names.
         */
        public int compareTo(Object obj) {return pflanzenschutzmittel.compareTo(((clsFields)obj).pflanzenschutzmittel);}
    }

}
