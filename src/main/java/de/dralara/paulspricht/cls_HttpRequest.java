/*
 * Sends one request per performCall and returns its status code and body text in a clsResponse.
 * Each call reads the stored settings and the device id into three URL-encoded identification
 * headers, then sets the caller's headers, so a caller header with the same name replaces one of
 * them. Any exception is logged and ends the call, leaving HttpStatus 0 and Message empty, which
 * bCodeSuccess reports as failure.
 */
package de.dralara.paulspricht;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP calls to the data server. Every request names its caller in headers: the stored customer
 * alias, the stored employee alias and this device's id (URL-encoded).
 */
public class cls_HttpRequest {
    private Context mContext;

    public static class clsResponse {
        public int HttpStatus;
        public String Message = "";
    }

    public cls_HttpRequest(Context context) {
        mContext = context;
    }

    // {"dds/dds.php","mitarbeiter","anmeldung"} -> "dds/dds.php/mitarbeiter/anmeldung"
    public static String getSelector(String[] sParts) {
        return String.join("/", sParts);
    }

    public static boolean bCodeSuccess(int iCode) {
        // Only 2xx counts as success: 200 and 299 pass, while 199, 300 and the 0 left by a call
        // that threw do not.
        return iCode >= 200 && iCode < 300;
    }

    public clsResponse performCall(String sURL, String sMethod, HashMap<String, String> hHeaders, String sBody) {
        clsResponse oResponse = new clsResponse();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(sURL).openConnection();
            conn.setRequestMethod(sMethod);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            clsDBSettings.clsFields F = clsDBSettings.fGetSettings();
            conn.setRequestProperty("Alias-Kunde", URLEncoder.encode(String.valueOf(cls_Utils.nz(F.alias_kunde, "")), "UTF-8"));
            conn.setRequestProperty("Alias-Mitarbeiter", URLEncoder.encode(String.valueOf(cls_Utils.nz(F.alias_mitarbeiter, "")), "UTF-8"));
            conn.setRequestProperty("Id-Device", URLEncoder.encode(String.valueOf(cls_Utils.nz(cls_Utils.fGetDeviceID(mContext), "")), "UTF-8"));
            for (Map.Entry<String, String> header : hHeaders.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (sBody != null) {
                // Output must be enabled before the stream is taken; with a null body nothing is
                // written.
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(sBody.getBytes("UTF-8"));
                os.close();
            }
            oResponse.HttpStatus = conn.getResponseCode();
            // Error bodies come from getErrorStream, which can return null when the server sent no
            // body; Message then stays empty.
            InputStream is = bCodeSuccess(oResponse.HttpStatus) ? conn.getInputStream() : conn.getErrorStream();
            if (is != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads 4096-byte chunks until read returns -1 at the end of the stream.
                for (int n = is.read(buffer); n > 0; n = is.read(buffer)) bos.write(buffer, 0, n);
                is.close();
                oResponse.Message = bos.toString("UTF-8");
            }
            conn.disconnect();
        } catch (Exception e) {
            Log.d("PSP performCall", sURL + " " + e);
        }
        return oResponse;
    }
}
