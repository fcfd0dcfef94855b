package de.dralara.paulspricht;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.speech.RecognizerIntent;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import dds.clsDDSServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start under Robolectric, as a phone would give it: a connected network (or
 * none), an ANDROID_ID, the microphone permission and media info for the raw sounds; beside it the
 * data server's stand-in on loopback, which the setting "paulspricht.server" points the app at.
 */
class clsHost {
    static final String C_DeviceID = "0123456789abcdef";
    static clsDDSServer oServer;
    static HttpServer oPortal;

    static clsDDSServer fPrepare(boolean bOnline) throws Exception {
        fIdle();
        if (oServer != null) oServer.fStop();
        if (oPortal != null) oPortal.stop(0);
        oServer = new clsDDSServer("stubs/dds/dds-data.json", 0).fStart();
        System.setProperty("paulspricht.server", "http://127.0.0.1:" + oServer.fGetPort());
        cls_Activity.LIFO = new clsLIFO();
        fSetOnline(bOnline);
        Context c = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, C_DeviceID);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        for (Field f : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + c.getPackageName() + "/" + f.getInt(null)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        return oServer;
    }

    // A network whose sign-in page answers every call in place of the data server, as a hotspot's does
    static void fPortal() throws Exception {
        oPortal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        oPortal.createContext("/", ex -> {
            byte[] b = "<html>WLAN-Anmeldung</html>".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        oPortal.start();
        System.setProperty("paulspricht.server", "http://127.0.0.1:" + oPortal.getAddress().getPort());
    }

    static void fSetOnline(boolean bOnline) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(bOnline ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    // Runs the UI thread and waits for the app's worker threads, also those that the UI thread starts,
    // until no worker is alive and the UI thread has nothing left to run
    static void fIdle() throws InterruptedException {
        boolean bBusy;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            bBusy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getClass().getName().startsWith("de.dralara.paulspricht.") && t.isAlive()) {
                    t.join(20000);
                    bBusy = true;
                }
            }
        } while (bBusy || !shadowOf(Looper.getMainLooper()).isIdle());
    }

    static cls_Activity fStart(boolean bOnline) throws InterruptedException {
        fSetOnline(bOnline);
        cls_Activity act = Robolectric.buildActivity(cls_Activity.class).setup().get();
        fIdle();
        return act;
    }

    // Lets the question's sound end, then answers the recogniser's request with the spoken text
    static ShadowActivity.IntentForResult fSay(cls_Activity act, String sText) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ShadowActivity.IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
        shadowOf(act).receiveResult(r.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(sText))));
        fIdle();
        return r;
    }

    static void fSayAll(cls_Activity act, String... sTexts) throws InterruptedException {
        for (String s : sTexts) fSay(act, s);
    }

    static ArrayList<clsDBBuchung.clsFields> fBuchungen(cls_Activity act) {
        clsDBBuchung oD = new clsDBBuchung();
        cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
        DB.OpenDB(act);
        oD.fGetArr(DB);
        DB.CloseDB();
        return oD.FArr;
    }

    static String fText(cls_Activity act, int iRow) {
        return ((android.widget.TextView) act.findViewById(iRow).findViewById(R.id.id_edit)).getText().toString();
    }
}
