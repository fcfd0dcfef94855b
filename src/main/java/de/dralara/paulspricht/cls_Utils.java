/*
 * Static helpers with no shared state: they show toast messages, read the device ID and make
 * random IDs, convert SQL-style "yyyy-MM-dd" strings into dotted day-first dates, test strings for
 * integer, double or German date form, and build a prefixed MD5 hex hash. Each method stands
 * alone, so they can be called in any order.
 */
package de.dralara.paulspricht;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonElement;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class cls_Utils {

    static void MsgBox(Context oContext, String sMessage){
        Toast.makeText(oContext, sMessage,Toast.LENGTH_LONG).show();
    }

    /**
     * Posts the toast to the activity's UI thread, so background threads can call this where
     * MsgBox would need the UI thread.
     */
    static void MsgBoxInThread(final Activity act, final String ms) {
        act.runOnUiThread(new Runnable(){
            public void run() {
                Toast.makeText(act, ms, Toast.LENGTH_LONG).show();
            }});
    }


    static String fGetDeviceID(Context c) {
        String sID = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        return (sID);
    }

    /**
     * A random UUID without its four hyphens gives 32 hex characters.
     */
    public static String fCreateGUID() {
        return UUID.randomUUID().toString().replace("-","");
    }

    public static String fCurrentYear() {
        Calendar calendar = Calendar.getInstance();

        int lCurrentYear = calendar.get(Calendar.YEAR);

        return (Integer.toString(lCurrentYear));
    }
    /**
     * Calendar.add carries over month and year, so adding 3 days to 30 December gives 02.01 of the
     * next year. Negative values count backwards.
     */
    public static String fAddDays(Date date, int lAddDays) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, lAddDays);
        SimpleDateFormat sF = new SimpleDateFormat("dd.MM.yyyy");
        return sF.format(cal.getTime());
    }



    /**
     * Text with a decimal point, such as "12.0", or a value beyond int range, such as
     * "3000000000", returns false.
     */
    public static boolean fIsInteger(String S) {
        try {
            Integer.parseInt(S);
            return (true);
        } catch (NumberFormatException n) {
            return (false);
        }
    }

    /**
     * Anything Double.parseDouble accepts passes, including "1e3" and "NaN".
     */
    public static boolean fIsDouble(String S) {
        try {
            Double.parseDouble(S);
            return (true);
        } catch (NumberFormatException n) {
            return (false);
        }
    }

    /**
     * S must not be null, since replace is called on it. Formats are tried in order and the first
     * one that parses the whole string returns true.
     */
    public static  boolean fIsDate(String S) {


        Log.d("PSP Date", S);

        // Spaces become dots and repeated dots collapse, so "1. Mai 2020" can match "d.MMMM.yyyy"
        String SReplaced = S.replace(" ", ".").replaceAll("\\.+", ".");

        Log.d("PSP DateRep", SReplaced);


        ArrayList<String> formatList = new ArrayList<String>();
        formatList.add("dd.MM.yyyy");
        formatList.add("dd.M.yyyy");
        formatList.add("d.MM.yyyy");
        formatList.add("d.M.yyyy");
        formatList.add("dd.MMMM.yyyy");
        formatList.add("d.MMMM.yyyy");

        for (String sFormat : formatList) {
            try {
                DateFormat dateFormat = new SimpleDateFormat(sFormat, Locale.GERMAN);
                // Strict: no day 32 or month 13, and no text after the date
                dateFormat.setLenient(false);
                ParsePosition oPos = new ParsePosition(0);
                // parse with a ParsePosition returns null instead of throwing, so failure and
                // leftover text are both turned into an exception for the catch below.
                if (dateFormat.parse(SReplaced, oPos) == null || oPos.getIndex() < SReplaced.length()) throw new ParseException(SReplaced, oPos.getIndex());
                Log.d("PSP DateFomat ok ", sFormat);
                return (true);
            } catch (Exception e) {
                Log.d("PSP DateFomat err ", sFormat);
            }
        }
        return (false);
    }

    // yyyy-MM-dd[rest] -> dd.MM.yyyy[rest]
    public static String fTransformDate(String SQL_Date) {
        StringBuilder newDate = new StringBuilder();

        newDate.append(SQL_Date.substring(8,10));
        newDate.append(".");
        newDate.append(SQL_Date.substring(5,7));
        newDate.append(".");
        newDate.append(SQL_Date.substring(0,4));
        newDate.append(SQL_Date.substring(10));

        return (newDate.toString());
    }

    // yyyy-MM-dd... -> dd.MM.yy
    public static String fShortDate(String SQL_Date) {
        // Input shorter than 10 characters gives an empty string. "2020-05-01" gives "01.05.20".
        if(SQL_Date.length() >= 10) {
            StringBuilder newDate = new StringBuilder();

            newDate.append(SQL_Date.substring(8, 10));
            newDate.append(".");
            newDate.append(SQL_Date.substring(5, 7));
            newDate.append(".");
            newDate.append(SQL_Date.substring(2, 4));
            return (newDate.toString());
        }
        else{
            return("");
        }


    }

    public static  Object nz(Object obj, Object _default) {
        Object ret = null;

        if(obj == null) {
            ret = _default;
        }
        else {
            ret = obj;
        }

        return(ret);
    }

    /**
     * je itself must not be null. Only a JSON null maps to null; other elements go through
     * getAsString.
     */
    public static  String fToStringOrNull(JsonElement je) {

        if(je.isJsonNull()) {
            return(null);
        }
        else {
            return(je.getAsString());
        }

    }

    public static  String fGetHash(String S) {

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            // The constant is prepended before hashing, and the bytes use the platform's default
            // charset.
            byte[] b = md5.digest((cls_Const.C_ZugangsartPasswort + S).getBytes());
            // The signum 1 keeps the number positive, and %032x pads with leading zeros to 32
            // lowercase hex digits.
            String result = String.format("%032x", new BigInteger(1,b));

            return(result);
        }
        catch(Exception e) {
            return("");
        }
    }
}
