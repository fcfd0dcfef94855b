/*
 * Wraps the app's calls to one PHP endpoint on a remote server. Each method builds its URL from
 * HTTPPrefix(), the host in mBaseUrl and a selector path from cls_HttpRequest.getSelector. It
 * always sends an HTTP POST whose JSON body carries a "_METHOD" field naming the verb the server
 * should apply, then reads the JSON reply. The login and device checks block the caller on a
 * CountDownLatch until their worker thread finishes and return a status string. The other methods
 * run on a thread nobody waits for and write results into the local database or the activity's
 * global state (mGlob). Every method first checks connectivity through getOnline and does nothing,
 * or returns "offline", without a network.
 */
package de.dralara.paulspricht;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

public class cls_REST {
    /**
     * Host part of every URL. HTTPPrefix overwrites it on each call with the text after "://" of
     * the server setting, so this initial value is only seen before the first call.
     */
    private static String           mBaseUrl = "server.example";
    /**
     * Script path placed first in every selector handed to getSelector, so each endpoint path
     * starts with it.
     */
    private static String           mPhpBase = "dds/dds.php";
    private static Boolean          mOnline = null;

    public static  String           HTTPPrefix() {
        // The setting "paulspricht.server" (scheme://host[:port]) points all calls at another server
        String[] sServer = System.getProperty("paulspricht.server", "https://server.example").split("://");
        mBaseUrl = sServer[1];
        return sServer[0] + "://";
    }

    /**
     * Returns true only when an active network exists and reports itself connected. With no active
     * network, getActiveNetworkInfo gives null and the result is false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }
    static void setOnline(boolean bOnline) {mOnline = bOnline; }
    /**
     * Asks the system on every call, so the answer reflects current connectivity rather than any
     * stored flag.
     */
    static boolean getOnline(Context context) {
        return isOnline(context);
    }

    /**
     * Runs the request on the calling thread and returns "<HTTP status> <body>", for example "200
     * {...}". Without a network it returns "offline" and makes no request. The selector consists
     * of the script path and an empty segment.
     */
    static String CheckConnection(Context context) {
        if (getOnline(context)) {
            cls_HttpRequest oHttpRequest = new cls_HttpRequest(context);
            HashMap<String, String> hash = new HashMap<String, String>();
            String sSelector = cls_HttpRequest.getSelector(
                    new String[]{mPhpBase, ""});
            String sURL = HTTPPrefix() + mBaseUrl + "/" + sSelector;
            Log.d("PSP sURL", sURL);
            JsonObject JO = new JsonObject();
            // The transport verb is always POST; this field tells the server to treat the request
            // as GET.
            JO.addProperty("_METHOD", "GET");

            Gson gson = new Gson();
            String PostString = gson.toJson(JO);
            // The map passed here is empty, so no extra entries go with the request; the body is
            // the JSON string built just above.
            cls_HttpRequest.clsResponse oAnswer = oHttpRequest.performCall(sURL, "POST", hash, PostString);
            Log.d("PSP sURL", String.valueOf(oAnswer.HttpStatus)+" "+oAnswer.Message);
            return String.valueOf(oAnswer.HttpStatus)+" "+oAnswer.Message;
        }
        return "offline";
    }

    /**
     * Blocks the caller until the worker thread finishes. It returns "ok" and stores the employee
     * ID when the body status is 200. It returns "Anmeldung ungültig" for any other body status,
     * and "" when the HTTP status is not a success or the body can't be read. Without a network it
     * returns "offline".
     */
    static String fCheckAnmeldung(final cls_Activity act) {
        // Receives either the worker's answer or "offline".
        String s;
        if (getOnline(act)) {
            final ProgressDialog dialog = new ProgressDialog(act);
            dialog.setMessage("Anmeldung...");
            dialog.show();
            // A one-element array lets the anonymous thread write a result that this method reads
            // after the latch opens. It starts as "", so every path that sets nothing returns "".
            final String[] sAnswer = {""};
            // Count of one: the worker counts it down once at the end of run(), and the caller
            // waits on it.
            final CountDownLatch latch = new CountDownLatch(1);
            final Thread mThread = new Thread() {
                public void run() {
                    cls_HttpRequest oHttpRequest = new cls_HttpRequest(act);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    String sSelector = cls_HttpRequest.getSelector(
                            new String[]{mPhpBase, "mitarbeiter", "anmeldung"});
                    String sURL = HTTPPrefix() + mBaseUrl + "/" + sSelector;
                    Log.d("PSP sURL", sURL);
                    JsonObject JO = new JsonObject();
                    JO.addProperty("_METHOD", "GET");

                    Gson gson = new Gson();
                    String PostString = gson.toJson(JO);
                    cls_HttpRequest.clsResponse oAnswer = oHttpRequest.performCall(sURL, "POST", hash, PostString);
                    Log.d("PSP sURL", String.valueOf(oAnswer.HttpStatus)+" "+oAnswer.Message);

                    // A body that is empty, no JSON object or lacks a field leaves the answer "",
                    // as a failed HTTP status does, and the latch is still released.
                    try {
                        JO = new JsonParser().parse(oAnswer.Message).getAsJsonObject();
                        // The body is parsed before the HTTP status is checked. A non-JSON body
                        // with a failed status therefore lands in the catch, and a JSON body with
                        // a failed status skips both branches; either way the answer stays "".
                        if (cls_HttpRequest.bCodeSuccess(oAnswer.HttpStatus)) {
                            if (JO.get("status").getAsInt() == 200) {
                                // The employee ID is stored before "ok" is set, so a caller that
                                // sees "ok" finds the ID already in mGlob.
                                act.mGlob.fSetPaul_ID_Mitarbeiter(JO.get("paul_id_mitarbeiter").getAsInt());
                                sAnswer[0] = "ok";
                            } else {
                                sAnswer[0] = "Anmeldung ungültig";
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Dismissing the dialog and counting down run after the try/catch, so they
                    // happen even when parsing or a field lookup throws, and the waiting caller is
                    // released.
                    dialog.dismiss();
                    latch.countDown();
                }
            };
            mThread.start();
            try {
                // Blocks the calling thread until the worker counts down. If the wait is
                // interrupted, the stack trace is printed and the method returns whatever sAnswer
                // holds at that moment, possibly "" while the worker is still running.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            s = sAnswer[0];
        } else
            s = "offline";
        return s;
    }

    /**
     * Checks this device's licence against the server's device list and blocks the caller until
     * the worker finishes, as fCheckAnmeldung does. The answer starts as "ok". It becomes "nicht
     * aktiv" when the matching entry's aktiv_flag isn't 1, and "außerhalb des Lizenzzeitraums"
     * when today lies outside that entry's licence range. If the device is not listed, the answer
     * is "nehme freie Lizenz" when a free slot exists and "keine Lizenz mehr frei" when none does.
     * A reply that parses but has a failed HTTP status leaves "ok". Without a network the method
     * returns "offline".
     */
    static String fCheckDevices(final cls_Activity act) {
        String s;
        if (getOnline(act)) {
            final String[] sAnswer = {"ok"};
            final CountDownLatch latch = new CountDownLatch(1);
            final ProgressDialog dialog = new ProgressDialog(act);
            dialog.setMessage("Lizenz...");
            dialog.show();
            final Thread mThread = new Thread() {
                public void run() {
                    cls_HttpRequest oHttpRequest = new cls_HttpRequest(act);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    String sSelector = cls_HttpRequest.getSelector(
                            new String[]{mPhpBase, "device"});
                    String sURL = HTTPPrefix() + mBaseUrl + "/" + sSelector;
                    JsonObject JO = new JsonObject();
                    JO.addProperty("_METHOD", "GET");

                    Gson gson = new Gson();
                    String PostString = gson.toJson(JO);
                    cls_HttpRequest.clsResponse oAnswer = oHttpRequest.performCall(sURL, "POST", hash, PostString);
                    Log.d("PSP sURL", String.valueOf(oAnswer.HttpStatus)+" "+oAnswer.Message);

                    // The reply must be an object whose "items" object holds one array per column;
                    // the same index in each array describes the same device.
                    JO = new JsonParser().parse(oAnswer.Message).getAsJsonObject().getAsJsonObject("items");
                    if (cls_HttpRequest.bCodeSuccess(oAnswer.HttpStatus)) {
                        JsonArray ArrDeviceID = JO.get("id").getAsJsonArray();
                        JsonArray ArrDeviceTyp = JO.get("device_typ").getAsJsonArray();
                        JsonArray ArrDeviceNr = JO.get("device_nr").getAsJsonArray();
                        JsonArray ArrDeviceName = JO.get("device_name").getAsJsonArray();
                        JsonArray ArrAktivFlag = JO.get("aktiv_flag").getAsJsonArray();
                        JsonArray ArrLizenzGueltigVon = JO.get("lizenz_gueltig_von").getAsJsonArray();
                        JsonArray ArrLizenzGueltigBis = JO.get("lizenz_gueltig_bis").getAsJsonArray();

                        boolean bIDFound = false;
                        // Today's date is produced by the same cls_DB formatter used elsewhere for
                        // dates and is compared as a string with the licence bounds below.
                        String sToday = cls_DB.DateToSQLite_T(new Date());
                        int nFreieLizenz = -1;
                        String sMyID = cls_Utils.fGetDeviceID(act);
                        // The loop length comes from the device_typ array, and every other column
                        // array is read at the same index n.
                        for (int n = 0; n < ArrDeviceTyp.size(); n++) {
                            String sDeviceNr = cls_Utils.fToStringOrNull(ArrDeviceNr.get(n));
                            Log.d("PSP", sDeviceNr + " " + sMyID);
                            // String.equals returns false for a null argument, so entries with a
                            // null device_nr never match this device.
                            if (sMyID.equals(sDeviceNr)) {
                                bIDFound = true;
                                // The licence bounds are stored before the date check, which reads
                                // them back from mGlob.
                                act.mGlob.fSetLizenzVon(ArrLizenzGueltigVon.get(n).getAsString());
                                act.mGlob.fSetLizenzBis(ArrLizenzGueltigBis.get(n).getAsString());
                                act.mGlob.fSetDeviceId(ArrDeviceID.get(n).getAsString());
                                act.mGlob.fSetDeviceName(ArrDeviceName.get(n).getAsString());
                                if (ArrAktivFlag.get(n).getAsInt() != 1)
                                    sAnswer[0] = "nicht aktiv";
                                // If an entry is both inactive and out of range, this later
                                // assignment wins and the date message is returned.
                                if (sToday.compareTo(act.mGlob.fGetLizenzVon()) < 0 || sToday.compareTo(act.mGlob.fGetLizenzBis()) > 0)
                                    sAnswer[0] = "außerhalb des Lizenzzeitraums";
                                Log.d("PSP", "device found");
                            }
                            // Records only the first free slot, meaning the lowest index whose
                            // device_nr is null or empty. For example, device_nr values ["A", "",
                            // null] give nFreieLizenz = 1. A slot is recorded even when the device
                            // is also found, but it is used only when the device is not found.
                            if ((sDeviceNr == null || sDeviceNr.equals(""))) {
                                if (nFreieLizenz < 0) {
                                    nFreieLizenz = n;
                                }
                            }
                        }
                        if (!bIDFound) {
                            Log.d("PSP", "device not found");
                            if (nFreieLizenz >= 0) {
                                sAnswer[0] = "nehme freie Lizenz";
                                // Claims the free slot by posting this device under that slot's
                                // server id. fPostDevice starts its own thread and isn't awaited,
                                // so this method returns before the registration completes. In
                                // this branch the licence dates in mGlob are not set.
                                fPostDevice(act, ArrDeviceID.get(nFreieLizenz).getAsString());
                                act.mGlob.fSetDeviceId(ArrDeviceID.get(nFreieLizenz).getAsString());
                                act.mGlob.fSetDeviceName(ArrDeviceName.get(nFreieLizenz).getAsString());
                            } else {
                                sAnswer[0] = "keine Lizenz mehr frei";
                            }
                        }
                    }
                    dialog.dismiss();
                    latch.countDown();
                }
            };
            mThread.start();
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            s = sAnswer[0];
        } else
            s = "offline";
        return s;
    }



    /**
     * Registers this device on the server record id: the device ID is sent both as id_device and
     * as device_nr, the device type is fixed to "PSP-Android", and today's date is used as both
     * modified_time and lizenz_erstkontakt. The method returns immediately after starting the
     * thread. The reply is only logged, so a failed registration leaves no trace but the log.
     */
    static void fPostDevice(final cls_Activity act, final String id) {
        if (getOnline(act)) {
            final Thread mThread = new Thread() {
                public void run() {
                    String sToday = cls_DB.DateToSQLite_T(new Date());
                    String sDevice = cls_Utils.fGetDeviceID(act);
                    JsonObject JO = new JsonObject();
                    JO.addProperty("_METHOD", "POST");
                    JO.addProperty("id_device", sDevice);
                    JO.addProperty("id", id);
                    // The modifier fields and the device name are read from mGlob when the thread
                    // runs, not when the method is called.
                    JO.addProperty("modified_by", act.mGlob.fGetAlias_Mitarbeiter());
                    JO.addProperty("modified_time", sToday);
                    JO.addProperty("modified_userid", act.mGlob.fGetPaul_ID_Mitarbeiter());
                    JO.addProperty("device_nr", sDevice);
                    JO.addProperty("device_name", act.mGlob.fGetDeviceName());
                    JO.addProperty("device_typ", "PSP-Android");
                    JO.addProperty("lizenz_erstkontakt", sToday);
                    cls_HttpRequest oHttpRequest = new cls_HttpRequest(act);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    String sSelector = cls_HttpRequest.getSelector(
                            new String[]{mPhpBase, "device"});
                    String sURL = HTTPPrefix() + mBaseUrl + "/" + sSelector;

                    Gson gson = new Gson();
                    String PostString = gson.toJson(JO);
                    cls_HttpRequest.clsResponse oAnswer
                            = oHttpRequest.performCall(sURL, "POST", hash, PostString);
                    Log.d("PSP oAnswer", String.valueOf(oAnswer.HttpStatus)+" "+oAnswer.Message);

                }
            };
            mThread.start();
        }
    }

    /**
     * Sends only the name and modification fields for server record id, so the server's name
     * follows whatever mGlob.fGetDeviceName() holds when the thread runs. Like fPostDevice, it
     * returns immediately, and the reply is only logged.
     */
    static void fUpdateDeviceName(final cls_Activity act, final String id) {
        if (getOnline(act)) {
            final Thread mThread = new Thread() {
                public void run() {
                    String sToday = cls_DB.DateToSQLite_T(new Date());
                    JsonObject JO = new JsonObject();
                    JO.addProperty("_METHOD", "POST");
                    JO.addProperty("id", id);
                    JO.addProperty("modified_by", act.mGlob.fGetAlias_Mitarbeiter());
                    JO.addProperty("modified_time", sToday);
                    JO.addProperty("modified_userid", act.mGlob.fGetPaul_ID_Mitarbeiter());
                    JO.addProperty("device_name", act.mGlob.fGetDeviceName());
                    cls_HttpRequest oHttpRequest = new cls_HttpRequest(act);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    String sSelector = cls_HttpRequest.getSelector(
                            new String[]{mPhpBase, "device"});
                    String sURL = HTTPPrefix() + mBaseUrl + "/" + sSelector;

                    Gson gson = new Gson();
                    String PostString = gson.toJson(JO);
                    cls_HttpRequest.clsResponse oAnswer
                            = oHttpRequest.performCall(sURL, "POST", hash, PostString);
                    Log.d("PSP oAnswer", String.valueOf(oAnswer.HttpStatus)+" "+oAnswer.Message);

                }
            };
            mThread.start();
        }
    }


    /**
     * Replaces the local rows of clsDBDuenger's typ with the server's list on a background thread;
     * nothing waits for it.
     */
    static void fUpdateDuenger(final Activity act) {
        if (getOnline(act)) {
            final ProgressDialog dialog = new ProgressDialog(act);
            dialog.setMessage("Datentransfer");
            final Thread mThread = new Thread() {
                public void run() {
                    JsonObject JO = new JsonObject();
                    JO.addProperty("_METHOD", "GET");
                    cls_HttpRequest oHttpRequest = new cls_HttpRequest(act);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    String sSelector = cls_HttpRequest.getSelector(
                            new String[]{mPhpBase, "duenger"});
                    String sURL = HTTPPrefix() + mBaseUrl + "/" + sSelector;

                    Gson gson = new Gson();
                    String PostString = gson.toJson(JO);
                    cls_HttpRequest.clsResponse oAnswer
                            = oHttpRequest.performCall(sURL, "POST", hash, PostString);
                    Log.d("PSP oAnswer", String.valueOf(oAnswer.HttpStatus)+" "+oAnswer.Message);
                    // Only an exact HTTP 200 is accepted here, unlike the bCodeSuccess check used
                    // by the login call.
                    if (oAnswer.HttpStatus == HttpURLConnection.HTTP_OK) {
                        clsDBDuenger D = new clsDBDuenger();
                        // Local rows of this type are deleted only once the body status is 200 too.
                        // A missing "items" then leaves the local list empty.
                        // A reply that is no JSON object keeps the local list.
                        try {
                            JO = new JsonParser().parse(oAnswer.Message).getAsJsonObject();
                            if (JO.get("status").getAsInt() == 200) {
                                // Removal happens before "items" is read. An exception while
                                // reading the arrays or rows afterwards leaves the local list
                                // empty, or holding the rows inserted before the failure.
                                cls_DB.fRemoveTyp(act, D.F.typ);
                                JO = JO.getAsJsonObject("items");
                                if (JO != null) {
                                    // The four arrays are parallel, and the loop length comes from
                                    // the duenger array. A shorter array, or a paul_nr or paul_id
                                    // that isn't numeric, throws into the catch and stops the
                                    // loop.
                                    JsonArray ArrDuenger = JO.get("duenger").getAsJsonArray();
                                    JsonArray ArrModifiedTime = JO.get("modified_time").getAsJsonArray();
                                    JsonArray ArrPaul_Nr = JO.get("paul_nr").getAsJsonArray();
                                    JsonArray ArrPaul_Id = JO.get("paul_id").getAsJsonArray();
                                    // The database is opened only after fRemoveTyp, which takes
                                    // the activity rather than this handle.
                                    cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
                                    DB.OpenDB(act);
                                    for (int n = 0; n < ArrDuenger.size(); n++) {
                                        // The single field object D.F is overwritten and inserted
                                        // once per row, so every value is set again on each pass.
                                        D.F.duenger = ArrDuenger.get(n).getAsString();
                                        D.F.paul_nr = ArrPaul_Nr.get(n).getAsInt();
                                        D.F.paul_id = ArrPaul_Id.get(n).getAsInt();
                                        D.F.modified_time = cls_Utils.fToStringOrNull(ArrModifiedTime.get(n));
                                        D.F.fDBInsert(DB, true, false);
                                    }
                                    DB.CloseDB();
                                } else
                                    cls_Utils.MsgBoxInThread(act,"Keine Dünger vorhanden!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                }
            };
            mThread.start();
        }
    }

    /**
     * Does the same replacement as fUpdateDuenger for clsDBPflanzenschutzmittel's rows, and also
     * sends this device's ID in the request.
     */
    static void fUpdatePflanzenschutzmittel(final Activity act) {
        if (getOnline(act)) {
            final ProgressDialog dialog = new ProgressDialog(act);
            dialog.setMessage("Datentransfer");
            final Thread mThread = new Thread() {
                public void run() {
                    JsonObject JO = new JsonObject();
                    JO.addProperty("_METHOD", "GET");
                    JO.addProperty("id_device", cls_Utils.fGetDeviceID(act));
                    cls_HttpRequest oHttpRequest = new cls_HttpRequest(act);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    String sSelector = cls_HttpRequest.getSelector(
                            new String[]{mPhpBase, "pflanzenschutzmittel"});
                    String sURL = HTTPPrefix() + mBaseUrl + "/" + sSelector;

                    Gson gson = new Gson();
                    String PostString = gson.toJson(JO);
                    cls_HttpRequest.clsResponse oAnswer
                        = oHttpRequest.performCall(sURL, "POST", hash, PostString);
                    Log.d("PSP oAnswer", String.valueOf(oAnswer.HttpStatus)+" "+oAnswer.Message);
                    if (oAnswer.HttpStatus == HttpURLConnection.HTTP_OK) {
                        clsDBPflanzenschutzmittel D = new clsDBPflanzenschutzmittel();
                        // A reply that is no JSON object keeps the local list.
                        try {
                            JO = new JsonParser().parse(oAnswer.Message).getAsJsonObject();
                            if (JO.get("status").getAsInt() == 200) {
                                // Once the body status is 200, local rows are removed before
                                // "items" is read. A missing "items" then shows a message and
                                // leaves the local list empty.
                                cls_DB.fRemoveTyp(act, D.F.typ);
                                JO = JO.getAsJsonObject("items");
                                if (JO != null) {
                                    JsonArray ArrPflanzenschutzmittel = JO.get("pflanzenschutzmittel").getAsJsonArray();
                                    JsonArray ArrModifiedTime = JO.get("modified_time").getAsJsonArray();
                                    JsonArray ArrPaul_Nr = JO.get("paul_nr").getAsJsonArray();
                                    JsonArray ArrPaul_Id = JO.get("paul_id").getAsJsonArray();
                                    cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
                                    DB.OpenDB(act);
                                    // The loop length comes from the pflanzenschutzmittel array,
                                    // and the other three arrays are read at the same index.
                                    for (int n = 0; n < ArrPflanzenschutzmittel.size(); n++) {
                                        D.F.pflanzenschutzmittel = ArrPflanzenschutzmittel.get(n).getAsString();
                                        D.F.paul_nr = ArrPaul_Nr.get(n).getAsInt();
                                        D.F.paul_id = ArrPaul_Id.get(n).getAsInt();
                                        D.F.modified_time = cls_Utils.fToStringOrNull(ArrModifiedTime.get(n));
                                        D.F.fDBInsert(DB, true, false);
                                    }
                                    DB.CloseDB();
                                } else
                                    cls_Utils.MsgBoxInThread(act,"Keine Pflanzenschutzmittel vorhanden!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                }
            };
            mThread.start();
        }
    }

    //-------------------------------------
    // Buchungen
    //-------------------------------------
    static void QuickPOSTBuchungen(final cls_Activity act, final boolean bSilent) {
        // Uploads each booking chosen by fFilter_Upload as a separate PUT on a background thread.
        // When the server confirms a booking, its upload_time is stored locally, and afterwards
        // the upload indicator is refreshed on the UI thread.
        if (getOnline(act)) {
            final ProgressDialog dialog = new ProgressDialog(act);
            dialog.setMessage("Datentransfer");
            // bSilent only hides the dialog; the upload runs either way.
            if (!bSilent)
                dialog.show();
            final Thread mThread = new Thread() {
                public void run() {
                    clsDBBuchung oD = new clsDBBuchung();
                    cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
                    DB.OpenDB(act);
                    // fGetArr is called on the open database before fFilter_Upload picks the rows
                    // to send.
                    oD.fGetArr(DB);
                    ArrayList<clsDBBuchung.clsFields> FArr2 = oD.fFilter_Upload(DB);
                    for(clsDBBuchung.clsFields F:FArr2) {
                        // Each booking is serialized field by field and parsed back into a
                        // JsonObject so that "_METHOD" can be added to the same body.
                        String sJson = new Gson().toJson(F);
                        cls_HttpRequest oHttpRequest = new cls_HttpRequest(act);
                        HashMap<String, String> hash = new HashMap<String, String>();
                        String sSelector = cls_HttpRequest.getSelector(
                                new String[]{mPhpBase, "buchung"});
                        String sURL = HTTPPrefix() + mBaseUrl + "/" + sSelector;
                        JsonObject JO = new JsonParser().parse(sJson).getAsJsonObject();
                        JO.addProperty("_METHOD", "PUT");

                        Gson gson = new Gson();
                        String PostString = gson.toJson(JO);
                        cls_HttpRequest.clsResponse oAnswer
                                = oHttpRequest.performCall(sURL, "POST", hash, PostString);
                        Log.d("PSP oAnswer", String.valueOf(oAnswer.HttpStatus)+" "+oAnswer.Message);
                        // A reply that is no JSON object leaves the booking unsent and goes on.
                        if (oAnswer.HttpStatus == HttpURLConnection.HTTP_OK) {
                            try {
                                JsonObject JO1 = new JsonParser().parse(oAnswer.Message).getAsJsonObject();
                                if (JO1.get("status").getAsInt()==200) {
                                    // The upload time stored locally is the one the server
                                    // returns, not a local clock value. A booking whose reply
                                    // fails keeps its previous upload_time.
                                    F.upload_time = JO1.get("upload_time").getAsString();
                                    F.fDBUpdate(DB, true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The database is closed and the dialog dismissed only after every booking has
                    // been tried.
                    DB.CloseDB();
                    dialog.dismiss();
                    // View changes must run on the UI thread. The check-mark image is set only
                    // when fUploadRequired reports nothing left to send. It is skipped when the
                    // current layout has no such view.
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            act.fUpdateAttention();
                            if (!clsDBBuchung.fUploadRequired()) {
                                ImageView V = act.findViewById(R.id.id_imgSendeResultat);
                                if (V != null)
                                    V.setImageResource(R.drawable.haekchen_gesendet);
                            }
                        }
                    });

                }
            };
            mThread.start();
        }
    }


  //-------------------------------------
    // Replace
    //-------------------------------------
    static void QuickPOSTReplace(final Context context, final boolean bSilent) {
        // Two-phase sync of replacement words. First the server's latest modified_time is fetched,
        // and local entries changed since their last upload are sent as PUT. Then server rows newer
        // than the local maximum are downloaded, each replacing the local row with the same word.
        if (getOnline(context)) {
            // bSilent only decides whether this dialog is shown; the sync runs either way.
            final ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage("Datentransfer");
            if (!bSilent)
                dialog.show();
            final Thread mThread = new Thread() {
                public void run() {
                    // The same request object, map and Gson instance are reused for every call in
                    // this sync.
                    cls_HttpRequest oHttpRequest = new cls_HttpRequest(context);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    String sSelector = cls_HttpRequest.getSelector(
                            new String[]{mPhpBase, "replace","modified_time"});
                    String sURL = HTTPPrefix() + mBaseUrl + "/" + sSelector;
                    Log.d("PSP sURL", sURL);
                    JsonObject JO = new JsonObject();
                    JO.addProperty("_METHOD", "GET");

                    Gson gson = new Gson();
                    String PostString = gson.toJson(JO);
                    cls_HttpRequest.clsResponse oAnswer = oHttpRequest.performCall(sURL, "POST", hash, PostString);
                    Log.d("PSP oAnswer", String.valueOf(oAnswer.HttpStatus)+" "+oAnswer.Message);
                    if (oAnswer.HttpStatus == HttpURLConnection.HTTP_OK) {
                        // A reply that is no JSON object ends the sync; the dialog is still closed.
                        try {
                            JsonObject ojAnswer = new JsonParser().parse(oAnswer.Message).getAsJsonObject();
                            if (ojAnswer.get("status").getAsInt()==200) {
                                // The server's latest time is only logged; the upload filter below
                                // compares each entry with its own upload_time.
                                String smax_modified_time = ojAnswer.get("modified_time").getAsString();
                                Log.d("PSP smaxmodified", smax_modified_time);
                                clsDBReplace oR = new clsDBReplace();
                                cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
                                DB.OpenDB(context);
                                oR.fGetArr(DB);
                                sSelector = cls_HttpRequest.getSelector(new String[]{mPhpBase, "replace"});
                                sURL = HTTPPrefix() + mBaseUrl + "/" + sSelector;
                                // upload local entries changed since their last upload, also those older
                                // than the server's latest modification
                                for(clsDBReplace.clsFields oF: oR.FArr) {
                                    // A missing upload_time falls back to "", and any non-empty
                                    // modified_time compares greater than "", so entries never
                                    // uploaded are always sent. For example, modified_time "B"
                                    // with upload_time null gives "B".compareTo("") > 0. Entries
                                    // with a null modified_time are never sent.
                                    if (oF.modified_time!=null && oF.modified_time.compareTo(String.valueOf(cls_Utils.nz(oF.upload_time, "")))>0) {
                                        String sJson = new Gson().toJson(oF);
                                        JsonObject JO1 = new JsonParser().parse(sJson).getAsJsonObject();
                                        JO1.addProperty("_METHOD", "PUT");
                                        String PostString1 = gson.toJson(JO1);
                                        cls_HttpRequest.clsResponse oAnswer1 = oHttpRequest.performCall(sURL, "POST", hash, PostString1);
                                        Log.d("PSP oAnswer", String.valueOf(oAnswer1.HttpStatus)+" "+oAnswer1.Message);
                                        // the uploaded state is marked by its modified_time
                                        if (oAnswer1.HttpStatus == HttpURLConnection.HTTP_OK) {
                                            // Because upload_time now equals modified_time, the
                                            // comparison above is false on the next run until the
                                            // entry is modified again. A failed PUT leaves
                                            // upload_time unchanged, so that entry is retried next
                                            // time.
                                            oF.upload_time = oF.modified_time;
                                            oF.fDBUpdate(DB, false);
                                        }
                                    }
                                }
                                JO = new JsonObject();
                                JO.addProperty("_METHOD", "GET");
                                // The local maximum is taken after the upload loop, from the
                                // entries loaded at its start.
                                JO.addProperty("modified_time", oR.fGetMaxModifiedTime());
                                String PostString1 = gson.toJson(JO);
                                cls_HttpRequest.clsResponse oAnswer1 = oHttpRequest.performCall(sURL, "POST", hash, PostString1);
                                Log.d("PSP oAnswer", String.valueOf(oAnswer1.HttpStatus)+" "+oAnswer1.Message);
                                // A reply that is no JSON object ends the download; the database is still closed.
                                try {
                                    if (oAnswer1.HttpStatus == HttpURLConnection.HTTP_OK) {
                                        // "items" holds parallel arrays keyed by column. The row
                                        // count comes from the "id" array, and every other array
                                        // is read at the same index n, so a shorter array throws
                                        // and ends the download with the earlier rows kept.
                                        JsonObject ojAnswer1 =new JsonParser().parse(oAnswer1.Message).getAsJsonObject().getAsJsonObject("items");
                                        if (ojAnswer1 != null) {
                                            int iArrCount = ojAnswer1.get("id").getAsJsonArray().size();
                                            for (int n = 0; n < iArrCount; n++) {
                                                oR.F.id = ojAnswer1.get("id").getAsJsonArray().get(n).getAsString();
                                                // Every downloaded row gets the typ "Replace",
                                                // whatever the server sent.
                                                oR.F.typ = "Replace";
                                                oR.F.created_time = ojAnswer1.get("created_time").getAsJsonArray().get(n).getAsString();
                                                oR.F.created_by = ojAnswer1.get("created_by").getAsJsonArray().get(n).getAsString();
                                                oR.F.modified_time = ojAnswer1.get("modified_time").getAsJsonArray().get(n).getAsString();
                                                oR.F.modified_by = ojAnswer1.get("modified_by").getAsJsonArray().get(n).getAsString();
                                                oR.F.version = ojAnswer1.get("version").getAsJsonArray().get(n).getAsString();
                                                // Nullable columns (download_time, deleted_time and
                                                // category) go through fToStringOrNull. getAsString
                                                // on a JSON null throws, so the other columns must
                                                // always be present as values.
                                                oR.F.download_time = cls_Utils.fToStringOrNull(ojAnswer1.get("download_time").getAsJsonArray().get(n));
                                                oR.F.upload_time = ojAnswer1.get("upload_time").getAsJsonArray().get(n).getAsString();
                                                oR.F.deleted_time = cls_Utils.fToStringOrNull(ojAnswer1.get("deleted_time").getAsJsonArray().get(n));
                                                oR.F.word = ojAnswer1.get("word").getAsJsonArray().get(n).getAsString();
                                                oR.F.category = cls_Utils.fToStringOrNull(ojAnswer1.get("category").getAsJsonArray().get(n));
                                                // The similars arrive as one comma-joined string,
                                                // for example "a,b,c" becomes [a, b, c]. An empty
                                                // string yields a one-element list holding "".
                                                String arrSimilars[] = ojAnswer1.get("similars").getAsJsonArray().get(n).getAsString().split(",");
                                                oR.F.similars = new ArrayList<String>(Arrays.asList(arrSimilars));
                                                // Any local row with the same word is removed before
                                                // the insert, so a word changed on the server
                                                // replaces the local entry instead of adding a
                                                // second one.
                                                oR.fDeleteWordFromDB(DB, oR.F.word);
                                                oR.F.fDBInsert(DB, false, false);
                                                Log.d("PSP oAnswer", oR.F.toString());
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The database is closed after the inner try/catch, so it is
                                // closed even when the download reply fails to parse.
                                DB.CloseDB();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The dialog is dismissed on every path of run(), including a failed HTTP
                    // status on the first request.
                    dialog.dismiss();
                }

            };
            mThread.start();
        }
    }

}
