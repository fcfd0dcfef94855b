/*
 * Manages the generic table "Daten", in which each row holds an ID, a type, a Tag column and a
 * JSON document. fCreateJSONTable creates the table and seeds a default settings record when none
 * exists. fReadAll and its variants each open a connection, run a SELECT with a caller-supplied
 * clause and copy the cursor rows into arrays, and fReadAllJSON parses the stored text into Gson
 * objects. fCreateTableFromJsonObjects flattens such objects into a temporary table with one TEXT
 * column per key. The array readers return null rather than an empty array when nothing matches.
 */
package de.dralara.paulspricht;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class clsDBJSON {

    static String mTablename = "Daten";
    /**
     * The column order here fixes the cursor indices 0 to 3 that fReadAll reads by position.
     */
    static String sFullSelect = "SELECT ID, Typ, Tag, JSON FROM " + mTablename;

    static class clsFields {
        String ID;
        String Typ;
        String Tag;
        String JSON;
    }

    public String[] sIgnoreFields = {""};

    static class clsID{
        public String id;
    }

    public static void fCreateJSONTable() {
        cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
        DB.OpenDB(clsGlobals.context);
        // IF NOT EXISTS lets repeated calls leave an existing table and its rows untouched.
        String SQL = "CREATE TABLE IF NOT EXISTS '" + mTablename +
                "' (ID TEXT, Typ TEXT, Tag TEXT, JSON TEXT)";
        DB.execSQL(SQL);
        DB.CloseDB();

        // Initialisieren der Settings
        clsDBSettings Settings = new clsDBSettings();
        Settings.fGetArr();
        // Defaults are written only when no settings record exists, so repeated calls never
        // overwrite saved settings; fSave(true) inserts with a new ID and stores only if
        // clsDBJSON_Type has a context.
        if (Settings.FArr.size() == 0) {
            Settings.F.alias_kunde = "";
            Settings.F.id_kunde = -1;
            Settings.F.alias_mitarbeiter = "";
            Settings.F.paul_id_mitarbeiter = -1;
            Settings.F.passwortspeichern = 1;
            Settings.F.spracheingabefliesstext = 1;
            Settings.F.bemerkung_erfassen = 1;
            Settings.F.datumseingabe = 0;
            Settings.F.lizenz_von = "";
            Settings.F.lizenz_bis = "";
            Settings.F.fSave(true);
        }
    }

    static clsFields[] fReadAll(Context context, String sWhere) {
        int iMax = 0;

        cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
        DB.OpenDB(context);

        // sWhere is appended after a space and may hold WHERE and/or ORDER BY, or be empty to read
        // every row.
        Cursor c = DB.rawQuery(sFullSelect + " " + sWhere, null);
        clsFields H;
        clsFields[] HArr;
        iMax = c.getCount();
        if (iMax == 0) {
            HArr = null;
        }
        else {
            // The array is sized from the cursor count and filled in cursor order.
            HArr = new clsFields[c.getCount()];
            int i = 0, n;
            c.moveToFirst();

            while(!c.isAfterLast()) {
                H = new clsFields();
                n = 0;
                H.ID = c.getString(n++);
                H.Typ = c.getString(n++);
                H.Tag = c.getString(n++);
                H.JSON = c.getString(n++);

                HArr[i++] = H;

                c.moveToNext();
            }
        }

        c.close();

        DB.CloseDB();

        return HArr;
    }

    static clsID[] fReadAllID(Context context, String sTyp, String sWhere) {
        int iMax = 0;

        cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
        DB.OpenDB(context);

        // Only the ID column is selected, and the rows are filtered solely by sWhere.
        Cursor c = DB.rawQuery("SELECT ID FROM " + mTablename + " " + sWhere, null);
        clsID H;
        clsID[] HArr;
        iMax = c.getCount();
        if (iMax == 0) {
            HArr = null;
        }
        else {
            HArr = new clsID[c.getCount()];
            int i = 0, n;
            c.moveToFirst();

            while(!c.isAfterLast()) {
                H = new clsID();
                n = 0;
                H.id = c.getString(n++);

                HArr[i++] = H;

                c.moveToNext();
            }
        }

        c.close();

        DB.CloseDB();

        return HArr;
    }

    static boolean fDBHasTyp(Context context, String sTyp) {
        int iMax = 0;
        cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
        DB.OpenDB(context);
        Cursor c = DB.rawQuery("SELECT ID FROM '" + mTablename + "' WHERE Typ='" + sTyp + "'", null);
        iMax = c.getCount();
        c.close();
        DB.CloseDB();

        // True when at least one row carries that type.
        return iMax > 0;
    }

    // Liefert die JSON-Objekte zurueck. sWhere muss WHERE oder ORDER BY beinhalten.
    static JsonObject[] fReadAllJSON(Context context, String sWhere) {

        clsFields[] HArr = fReadAll(context, sWhere);
        // When no rows match, the result is null, not an empty array.
        if (HArr == null) return null;

        JsonParser JP = new JsonParser();
        JsonObject[] JArr = new JsonObject[HArr.length];

        for (int n = 0; n < HArr.length; n++) {
            // Each stored JSON must be an object, because Gson's getAsJsonObject throws for arrays
            // and primitives.
            JArr[n] = JP.parse(HArr[n].JSON).getAsJsonObject();
        }

        return JArr;
    }

    // Baut mit allen uebergebenen Objekten eine Tabelle auf
    static void fCreateTableFromJsonObjects(cls_DB DB, JsonObject[] JArr, String sTableName) {

        // The target is always the prefixed name, so "Buchung" becomes "tmpBuchung", and any
        // earlier table of that name is dropped first.
        String sTmpTableName = "tmp" + sTableName;

        // Alle Feldnamen aus den JSON-Objekten sammeln, jeweils als TEXT
        Map<String, String> FieldMap = new HashMap<String, String>();
        for (int n = 0; n < JArr.length; n++){
            Set<Map.Entry<String, JsonElement>> entries = JArr[n].entrySet();
            for (Map.Entry<String, JsonElement> entry : entries) {
                String sKey = entry.getKey();
                // The column set is the union of keys over all objects, with every column typed
                // TEXT; because it is a HashMap, the column order is not fixed.
                if (!FieldMap.containsKey(sKey)) FieldMap.put(sKey, "TEXT");
            }
        }

        for(Map.Entry<String, String> Field : FieldMap.entrySet()){
            Log.d("PSP Fields:", Field.getKey() + " -> " + Field.getValue());
        }

        if (DB.TableExists(sTmpTableName)) DB.execSQL("DROP TABLE '" + sTmpTableName+"'");

        String sFelder = "";
        for(Map.Entry<String, String> Field : FieldMap.entrySet()){
            sFelder = sFelder + Field.getKey() + " " + Field.getValue() + ", ";
        }
        if (sFelder.endsWith(", ")) sFelder = sFelder.substring(0, sFelder.length() - 2);

        String SQL = "CREATE TABLE '" + sTmpTableName + "' ( " + sFelder + " )";
        DB.execSQL(SQL);

        for (int n = 0; n < JArr.length; n++){

            // Each object inserts only its own keys, so columns for keys it lacks stay NULL.
            SQL = "INSERT INTO '" + sTmpTableName + "' (";
            String sValues = "";
            Set<Map.Entry<String, JsonElement>> entries = JArr[n].entrySet();
            for (Map.Entry<String, JsonElement> entry : entries) {
                String sKey = entry.getKey();
                SQL = SQL + sKey + ",";
                // A JSON string "abc" becomes 'abc', loses its outer quotes to abc and is then
                // wrapped as "abc". A number 5 becomes "5". A nested object keeps its braces, with
                // its inner double quotes turned into single ones.
                String sValue = entry.getValue().toString().replace("\"", "'");
                if (sValue.startsWith("'")) sValue = sValue.substring(1);
                if (sValue.endsWith("'")) sValue = sValue.substring(0, sValue.length() - 1);
                sValue = "\"" + sValue + "\"";
                sValues += sValue + ",";
            }

            // Trailing Comma loeschen
            SQL = SQL.substring (0, SQL.length() -1);
            sValues = sValues.substring(0,sValues.length()-1);

            SQL += ") VALUES (" + sValues + ")";
            Log.d("PSP insert:", SQL);
            DB.execSQL(SQL);
        }
    }

}
