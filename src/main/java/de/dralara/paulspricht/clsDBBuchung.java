/*
 * Loads booking records of type "Buchung" from the shared JSON table into a list and picks out the
 * ones not yet uploaded. fGetArr fills FArr through the base class's reflective Gson loader, and
 * fFilter_Upload loads lazily and then filters that list. The static fUploadRequired opens its own
 * connection on the context stored in clsDBJSON_Type, so that context must be set before calling
 * it.
 */
package de.dralara.paulspricht;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class clsDBBuchung extends clsDBJSON_Type {

    public clsFields F = new clsFields();

    public ArrayList<clsFields> FArr = new ArrayList<>();

    /**
     * Orders records by lexicographic comparison of their stored created_time strings.
     */
    public Comparator<clsFields> created_time = new Comparator<clsFields>() {
        public int compare(clsFields F1, clsFields F2) {
            return F1.created_time.compareTo(F2.created_time);
        }
    };

    public void fGetArr(cls_DB DB) {
        // F.typ, set by the clsFields constructor, is the Typ value that the rows are selected by.
        clsFields[] Arr = (clsFields[]) super.fGetArr(DB, clsFields.class.getName(), F.typ);
        if (Arr != null) FArr = new ArrayList<>(Arrays.asList(Arr));
    }

    // Buchungen ohne Upload-Zeitpunkt
    public ArrayList<clsFields> fFilter_Upload(cls_DB DB) {
        // FArr serves as a cache and is read from the database only while it is empty.
        if (FArr.size() == 0) fGetArr(DB);
        ArrayList<clsFields> FFilter = new ArrayList<>();
        for (int n = 0; n < FArr.size(); n++) {
            // A record counts as pending when upload_time is null or an empty string.
            if (FArr.get(n).upload_time == null || FArr.get(n).upload_time.equals("")) {
                FFilter.add(FArr.get(n));
            }
        }
        return FFilter;
    }

    public static boolean fUploadRequired() {
        clsDBBuchung oD = new clsDBBuchung();
        cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
        DB.OpenDB(mContext);
        ArrayList<clsDBBuchung.clsFields> FArr = oD.fFilter_Upload(DB);
        DB.CloseDB();
        return FArr.size() > 0;
    }

    public class clsFields extends clsDBJSON_Type.clsFields implements Comparable {
        public int paul_id_mitarbeiter;
        public String bemerkung;
        public String womit_paul_id;
        public String womit;
        public String wieviel;
        public String was;
        public String wo;
        public String wann;

        clsFields() {
            typ = "Buchung";
            version = "1.0.0.1";
        }

        public int compareTo(Object obj) {
            return 1;
        }
    }


}
