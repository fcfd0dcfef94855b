/*
 * Stand-in for the data server (dds/dds.php), which can't be had here. A small HTTP server on a
 * loopback port that serves the calls the app makes, from the data file dds-data.json beside this
 * file: the login check of the caller named in the headers, the fertiliser and plant-protection
 * lists, the licence rows, and the bookings and replacement words it is sent (kept in memory).
 * Its licence part always refuses: every licence row belongs to another device and none is given.
 * Start: new clsDDSServer("stubs/dds/dds-data.json", port).fStart(), then run the app with
 * -Dpaulspricht.server=http://127.0.0.1:<port>.
 */
package dds;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class clsDDSServer {
    private static final String C_Base = "/dds/dds.php";
    private static final String[] C_ReplaceColumns = {"id", "created_time", "created_by", "modified_time",
            "modified_by", "version", "download_time", "upload_time", "deleted_time", "word", "category", "similars"};

    private final JsonObject mData;
    private final HttpServer mServer;
    public final List<JsonObject> mBuchungen = new ArrayList<>();
    public final List<JsonObject> mReplace = new ArrayList<>();

    public clsDDSServer(String sDataFile, int iPort) throws IOException {
        mData = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(sDataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), iPort), 0);
        mServer.createContext(C_Base, this::fHandle);
    }

    public clsDDSServer fStart() {
        mServer.start();
        return this;
    }

    public void fStop() {
        mServer.stop(0);
    }

    public int fGetPort() {
        return mServer.getAddress().getPort();
    }

    private static String fNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String fHeader(HttpExchange ex, String sName) {
        String s = ex.getRequestHeaders().getFirst(sName);
        return s == null ? "" : URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private synchronized void fHandle(HttpExchange ex) throws IOException {
        JsonObject oAnswer;
        int iHttp = 200;
        try {
            String sPath = ex.getRequestURI().getPath().substring(C_Base.length()).replaceAll("^/+|/+$", "");
            JsonObject oBody = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String sRoute = oBody.get("_METHOD").getAsString() + " " + sPath;
            switch (sRoute) {
                case "GET ":
                    oAnswer = fStatus(200);
                    break;
                case "GET mitarbeiter/anmeldung":
                    oAnswer = fAnmeldung(fHeader(ex, "Alias-Kunde"), fHeader(ex, "Alias-Mitarbeiter"));
                    break;
                case "GET device":
                    oAnswer = fDevices(fHeader(ex, "Alias-Kunde"));
                    break;
                case "POST device":
                    // licence stand-in: no row is ever claimed or changed
                    oAnswer = fStatus(403);
                    break;
                case "GET duenger":
                case "GET pflanzenschutzmittel":
                    oAnswer = fList(sPath);
                    break;
                case "PUT buchung":
                    oBody.remove("_METHOD");
                    oBody.addProperty("upload_time", fNow());
                    mBuchungen.add(oBody);
                    oAnswer = fStatus(200);
                    oAnswer.addProperty("upload_time", oBody.get("upload_time").getAsString());
                    break;
                case "GET replace/modified_time":
                    oAnswer = fStatus(200);
                    oAnswer.addProperty("modified_time", fMaxModifiedTime());
                    break;
                case "PUT replace":
                    oAnswer = fPutReplace(oBody);
                    break;
                case "GET replace":
                    oAnswer = fGetReplace(oBody.has("modified_time") ? oBody.get("modified_time").getAsString() : "");
                    break;
                default:
                    iHttp = 404;
                    oAnswer = fStatus(404);
            }
        } catch (RuntimeException e) {
            iHttp = 400;
            oAnswer = fStatus(400);
            oAnswer.addProperty("message", String.valueOf(e.getMessage()));
        }
        byte[] b = new Gson().toJson(oAnswer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(iHttp, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static JsonObject fStatus(int iStatus) {
        JsonObject o = new JsonObject();
        o.addProperty("status", iStatus);
        return o;
    }

    private JsonObject fKunde(String sAlias) {
        for (JsonElement e : mData.getAsJsonArray("kunden")) {
            if (e.getAsJsonObject().get("alias").getAsString().equals(sAlias)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject fAnmeldung(String sKunde, String sMitarbeiter) {
        JsonObject oKunde = fKunde(sKunde);
        if (oKunde != null) {
            for (JsonElement e : oKunde.getAsJsonArray("mitarbeiter")) {
                if (e.getAsJsonObject().get("alias").getAsString().equals(sMitarbeiter)) {
                    JsonObject o = fStatus(200);
                    o.add("paul_id_mitarbeiter", e.getAsJsonObject().get("paul_id_mitarbeiter"));
                    return o;
                }
            }
        }
        return fStatus(401);
    }

    // Rows as parallel column arrays under "items"
    private static JsonObject fColumns(Iterable<? extends JsonElement> oRows, String[] sColumns) {
        JsonObject oItems = new JsonObject();
        for (String sColumn : sColumns) oItems.add(sColumn, new JsonArray());
        for (JsonElement e : oRows) {
            for (String sColumn : sColumns) {
                JsonElement v = e.getAsJsonObject().get(sColumn);
                oItems.getAsJsonArray(sColumn).add(v == null ? JsonNull.INSTANCE : v);
            }
        }
        JsonObject o = fStatus(200);
        o.add("items", oItems);
        return o;
    }

    private JsonObject fDevices(String sKunde) {
        JsonObject oKunde = fKunde(sKunde);
        return fColumns(oKunde == null ? new JsonArray() : oKunde.getAsJsonArray("device"), new String[]{"id",
                "device_typ", "device_nr", "device_name", "aktiv_flag", "lizenz_gueltig_von", "lizenz_gueltig_bis"});
    }

    private JsonObject fList(String sList) {
        return fColumns(mData.getAsJsonArray(sList), new String[]{sList, "modified_time", "paul_nr", "paul_id"});
    }

    private String fMaxModifiedTime() {
        String sMax = "";
        for (JsonObject o : mReplace) {
            String s = o.get("modified_time").getAsString();
            if (s.compareTo(sMax) > 0) sMax = s;
        }
        return sMax;
    }

    private JsonObject fPutReplace(JsonObject oBody) {
        JsonObject oRow = new JsonObject();
        for (String sColumn : C_ReplaceColumns) {
            JsonElement v = oBody.get(sColumn);
            oRow.add(sColumn, v == null ? JsonNull.INSTANCE : v);
        }
        for (String sColumn : new String[]{"created_by", "modified_by"}) {
            if (oRow.get(sColumn).isJsonNull()) oRow.addProperty(sColumn, "");
        }
        if (oRow.get("similars").isJsonArray()) {
            List<String> sSimilars = new ArrayList<>();
            for (JsonElement e : oRow.getAsJsonArray("similars")) sSimilars.add(e.getAsString());
            oRow.addProperty("similars", String.join(",", sSimilars));
        }
        oRow.addProperty("upload_time", fNow());
        mReplace.removeIf(o -> o.get("id").equals(oRow.get("id")));
        mReplace.add(oRow);
        JsonObject o = fStatus(200);
        o.add("upload_time", oRow.get("upload_time"));
        return o;
    }

    private JsonObject fGetReplace(String sModifiedTime) {
        List<JsonObject> oRows = new ArrayList<>();
        for (JsonObject o : mReplace) {
            if (o.get("modified_time").getAsString().compareTo(sModifiedTime) > 0) {
                o.addProperty("download_time", fNow());
                oRows.add(o);
            }
        }
        return fColumns(oRows, C_ReplaceColumns);
    }
}
