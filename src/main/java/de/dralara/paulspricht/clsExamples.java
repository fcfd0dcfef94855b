/*
 * Gathers standalone usage examples for the database classes, each logging its results under a
 * "PSP" tag. They read settings, insert a clsDBReplace record into an empty table, sort and filter
 * clsDBDuenger records, round-trip a record through toString and Gson, build a table from stored
 * JSON, list the ids of a type and read the latest modified time. Every example that opens its own
 * connection closes it before returning.
 */
package de.dralara.paulspricht;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;

public class clsExamples {
    public static void fGetEinstellungen(Context context) {
        clsDBSettings.clsFields oS = clsDBSettings.fGetSettings();
        Log.d("PSP Example", oS.id);
    }

    public static void fInsert(Context context) {
        cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
        DB.OpenDB(context);
        clsDBReplace R1 = new clsDBReplace();
        // Reloads through the connection opened here, after the constructor has already loaded and
        // seeded FArr.
        R1.fGetArr(DB);
        // Inserts only when no record is loaded, then reloads so that FArr contains the new
        // record.
        if (R1.FArr.size() == 0) {
            R1.F.word = "Düngung";
            R1.F.similars.add("gedüngt");
            R1.F.similars.add("dünnung");
            R1.F.similars.add("dinger,1a");
            R1.F.fDBInsert(DB, true, false);
            Log.d("PSP Example1", "inserted");
            R1.fGetArr(DB);
        } else {
            Log.d("PSP Example1", "existing: -> not inserted");
        }
        DB.CloseDB();
    }

    static void fSort(Context context) {
        cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
        DB.OpenDB(context);
        clsDBDuenger D2 = new clsDBDuenger();
        D2.fGetArr(DB);
        for (int n = 0; n < D2.FArr.size(); n++) {
            Log.d("PSP FArr-ohneSort", n + ":" + D2.FArr.get(n).duenger + " " + D2.FArr.get(n).id);
        }
        // Sorts with the records' own compareTo; the logs before and after show the change in
        // order.
        Collections.sort(D2.FArr);
        for (int n = 0; n < D2.FArr.size(); n++) {
            Log.d("PSP FArr-mitSort", n + ":" + D2.FArr.get(n).duenger + " " + D2.FArr.get(n).id);
        }
        DB.CloseDB();
    }

    static void fFilter(Context context) {
        cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
        DB.OpenDB(context);
        clsDBDuenger D2 = new clsDBDuenger();
        D2.fGetArr(DB);
        for (int n = 0; n < D2.FArr.size(); n++) {
            Log.d("PSP FArr-ohneFilter", n + ":" + D2.FArr.get(n).duenger + " " + D2.FArr.get(n).id);
        }
        // The filtered list is logged apart from D2.FArr, so both orders can be compared.
        ArrayList<clsDBDuenger.clsFields> FArr2 = D2.fFilter01(DB);
        for (int n = 0; n < FArr2.size(); n++) {
            Log.d("PSP FArr-mitFilter", n + ":" + FArr2.get(n).duenger + " " + FArr2.get(n).id);
        }
        DB.CloseDB();
    }

    public static void fGetDBArrayElement(Context context) {
        clsDBReplace R1 = new clsDBReplace();
        R1.fGetArr();
        if (R1.FArr.size() > 0) {
            Gson g = new Gson();
            // The round trip relies on toString producing JSON that Gson can parse back into
            // clsFields.
            String sGson = R1.FArr.get(0).toString();
            if (R1.FArr.get(0).similars.size() > 0) Log.d("PSP Example1", R1.FArr.get(0).similars.get(0));
            Log.d("PSP Example2", sGson);
            clsDBReplace.clsFields oFieldsR1 = g.fromJson(sGson, clsDBReplace.clsFields.class);
            if (oFieldsR1.similars.size() > 0) {
                Log.d("PSP Example3", oFieldsR1.similars.get(0));
            }
        }
    }

    public static void fCreateInfoTable(Context context, String sTableName, String sWhere) {
        cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
        DB.OpenDB(context);
        // Reads every JSON object matching sWhere through the connection's context and builds
        // sTableName from them.
        JsonObject[] oJ = clsDBJSON.fReadAllJSON(DB.getContext(), sWhere);
        clsDBJSON.fCreateTableFromJsonObjects(DB, oJ, sTableName);
        DB.CloseDB();
    }

    static void fGetID(Context context, String sTyp) {
        // Passes "" as the third argument and logs each id found for sTyp.
        clsDBJSON.clsID[] oList = clsDBJSON.fReadAllID(context, sTyp, "");
        for (clsDBJSON.clsID oListItem : oList) {
            Log.d("PSP fGetID", sTyp + " "  + oListItem.id);
        }
    }

    static void fGetMaxModifiedDate(Context context) {
        clsDBReplace R1 = new clsDBReplace();
        // Sets the shared static context that fGetMaxModifiedTime needs if it has to reload FArr.
        clsDBReplace.fSetContext(context);
        Log.d("PSP fGetMaxModifiedDate", R1.fGetMaxModifiedTime());
    }
}
