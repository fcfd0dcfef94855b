/*
 * Provides the base record type for everything stored as JSON in the "Daten" table, together with
 * a reflective loader. A record serializes itself with Gson, subclass fields included. It is
 * inserted with a new GUID when its id is null and updated by ID otherwise, and an insert stamps
 * creation data from the current settings. fGetArr reads all rows of one type and deserializes
 * them into an array of the named class. The no-argument save and the subclasses' own connections
 * open the database with the static context set by fSetContext.
 */
package de.dralara.paulspricht;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Array;
import java.util.Date;

public class clsDBJSON_Type {

    /**
     * This stays null until fSetContext is called, and until then fSave(boolean) writes nothing.
     */
    static Context mContext = null;
    static String mTablename = "Daten";

    public String[] sIgnoreFields = {};

    public class clsFields implements Comparable {
        public String id = null;
        public String created_by;
        public String created_time;
        public int created_userid;
        public String modified_by;
        public String modified_time;
        public int modified_userid;
        public String typ;
        public String version;
        public String deleted_time;
        public String upload_time;
        public String download_time;

        clsFields () {}

        public int compareTo(Object obj) {return 1;}

        public String toString(){
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        public void fSave(cls_DB DB, boolean bWithModifiedDate) {
            // A null id is what marks a record as not yet stored.
            if (id == null) fDBInsert(DB, true, bWithModifiedDate);
            else fDBUpdate(DB, bWithModifiedDate);
        }

        public void fSave(boolean bWithModifiedDate) {
            if (mContext != null) {
                cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
                DB.OpenDB(mContext);
                fSave(DB, bWithModifiedDate);
                DB.CloseDB();
            }
        }

        public void fDBInsert(cls_DB DB, boolean create_id, boolean bWithModifiedDate) {
            // The creator name and user id come from the current settings record.
            clsDBSettings.clsFields F = clsDBSettings.fGetSettings();

            this.created_time = cls_DB.fDateToSQLite(new Date());
            this.created_by = F.alias_mitarbeiter;
            this.created_userid = F.paul_id_mitarbeiter;
            if (create_id) this.id = cls_Utils.fCreateGUID();
            if (bWithModifiedDate) {
                // With bWithModifiedDate, the modified fields mirror the creation stamp, so a new
                // record starts with equal created and modified times.
                modified_time = created_time;
                modified_by = created_by;
                modified_userid = F.paul_id_mitarbeiter;
            }

            String SQL = "INSERT INTO '" + clsDBJSON.mTablename + "' (ID, Typ, Tag, JSON) VALUES ";
            String sJSON = this.toString();
            // All three values go through sqlEscapeString, and the Tag column is always stored as
            // an empty string.
            SQL += "(" + DatabaseUtils.sqlEscapeString(String.valueOf(id)) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(typ)) + ",'',"
                    + DatabaseUtils.sqlEscapeString(sJSON) + ")";
            DB.execSQL(SQL);
        }

        public void fDBUpdate(cls_DB DB, Boolean bWithModifiedDate) {
            if (bWithModifiedDate) modified_time = cls_DB.fDateToSQLite(new Date());
            // Each update overwrites modified_by with the constant, while modified_time changes
            // only when bWithModifiedDate is true.
            modified_by = cls_Const.C_Zugangsart;
            String sJSON = this.toString();
            ContentValues newValues = new ContentValues();
            newValues.put("JSON", sJSON);
            // Only the JSON column is rewritten; ID, Typ and Tag keep their inserted values.
            DB.Update(mTablename, newValues, "ID=" + DatabaseUtils.sqlEscapeString(String.valueOf(id)));
        }

        public void fDBDelete(cls_DB DB) {
            DB.Delete(mTablename, "ID=" + DatabaseUtils.sqlEscapeString(String.valueOf(id)));
        }
    }

    public static void fSetContext(Context context){mContext = context;}

    public Object fGetArr(cls_DB DB, String sClassName, String sFieldsType) {
        try {
            Class clsObj = null;
            // sClassName must be a binary class name as returned by getName(), which for an inner
            // class contains '$'.
            clsObj = Class.forName(sClassName);
            Object instObj = null;

            Gson gson = new Gson();

            clsDBJSON.clsFields[] oFields = clsDBJSON.fReadAll(DB.getContext(), "WHERE Typ='" + sFieldsType + "'");
            // When no rows match, the result is an empty array of the class; null is returned only
            // when loading or parsing throws, after the exception is logged.
            if (oFields == null) instObj = Array.newInstance(clsObj, 0);
            else {
                instObj = Array.newInstance(clsObj, oFields.length);
                for (int n = 0; n < oFields.length; n++)
                    Array.set(instObj, n, gson.fromJson(oFields[n].JSON, clsObj));
            }
            return instObj;
        }catch (Exception ex) {
            Log.d("PSP fGetArr ex", String.valueOf(ex));
        }
        return null;
    }

}
