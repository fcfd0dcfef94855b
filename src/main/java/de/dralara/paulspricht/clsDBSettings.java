/*
 * Stores the app settings as database records of type "Settings", with F as a default record and
 * FArr as the loaded list. fGetSettings opens the database with the shared static context and
 * returns the first stored record, or F when there is none. fCheckVersion brings older records up
 * to the current schema one step at a time and saves after each step.
 */
package de.dralara.paulspricht;

import java.util.ArrayList;
import java.util.Arrays;

public class clsDBSettings extends clsDBJSON_Type {
    public class clsFields extends clsDBJSON_Type.clsFields {
        public int bemerkung_erfassen;
        public int datumseingabe;
        public int passwortspeichern;
        public int spracherkennung_online;
        public int spracheingabefliesstext;
        public int pause_sprechen;
        public int pause_verstehen;
        public String alias_kunde;
        public int id_kunde;
        public String alias_mitarbeiter;
        public int paul_id_mitarbeiter;
        public String lizenz_von;
        public String lizenz_bis;
        public String device_name;
        public String device_id;

        clsFields() {
            typ = "Settings";
            version = "1.0.0.3";
        }

        @Override
        public int compareTo(Object arg0) {
            return 1;
        }
    }

    public clsDBSettings.clsFields F = new clsDBSettings.clsFields();
    public ArrayList<clsDBSettings.clsFields> FArr = new ArrayList<clsDBSettings.clsFields>();

    public void fGetArr(cls_DB DB) {
        // A null result leaves the previous FArr in place.
        clsDBSettings.clsFields[] Arr = (clsDBSettings.clsFields[]) super.fGetArr(DB, clsDBSettings.clsFields.class.getName(), F.typ);
        if (Arr != null) {
            FArr = new ArrayList<clsDBSettings.clsFields>(Arrays.asList(Arr));
        }
    }

    public void fGetArr() {
        cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
        DB.OpenDB(mContext);
        fGetArr(DB);
        DB.CloseDB();
    }

    public static void fCheckVersion() {
        clsDBSettings oD = new clsDBSettings();
        oD.fGetArr();
        for (clsDBSettings.clsFields oF : oD.FArr) {
            if (oF.version.equals("1.0.0.0")) {
                oF.version = "1.0.0.1";
                oF.alias_kunde = "";
                oF.id_kunde = -1;
                oF.alias_mitarbeiter = "";
                oF.paul_id_mitarbeiter = -1;
                oF.lizenz_von = "";
                oF.lizenz_bis = "";
                oF.fSave(true);
            }
            if (oF.version.equals("1.0.0.1")) {
                oF.version = "1.0.0.2";
                oF.alias_kunde = "";
                oF.id_kunde = -1;
                oF.alias_mitarbeiter = "";
                oF.paul_id_mitarbeiter = -1;
                oF.lizenz_von = "";
                oF.lizenz_bis = "";
                oF.fSave(true);
            }
            if (oF.version.equals("1.0.0.2")) {
                oF.version = "1.0.0.3";
                oF.device_name = "";
                oF.device_id = "";
                oF.fSave(true);
            }
        }
    }

    /**
     * An empty table yields the fresh default F, whose strings such as alias_kunde are null and
     * whose ints are 0, so callers must check for null.
     */
    public static clsDBSettings.clsFields fGetSettings() {
        cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
        DB.OpenDB(mContext);
        clsDBSettings Settings = new clsDBSettings();
        Settings.fGetArr(DB);
        DB.CloseDB();
        if (Settings.FArr.size() > 0) {
            return Settings.FArr.get(0);
        }
        return Settings.F;
    }
}
