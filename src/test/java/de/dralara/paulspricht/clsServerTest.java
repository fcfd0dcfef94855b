/*
 * Runs the app's network paths against the server object from clsHost.fPrepare(true) and checks
 * what it received through its mBuchungen and mReplace lists. Tests switch the connection with
 * clsHost.fSetOnline, restart the activity with clsHost.fStart, and call clsHost.fIdle after each
 * action before asserting. clsHost.fPortal sets up the sign-in-page cases. Local state is read
 * back through helpers that open and close their own cls_DB.
 */
package de.dralara.paulspricht;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import dds.clsDDSServer;

import static de.dralara.paulspricht.clsHost.fSayAll;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Everything that talks to the data server, against its stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class clsServerTest {
    /**
     * Reassigned before each test; the asserts read what the app sent from its lists.
     */
    private clsDDSServer oServer;

    @Before
    public void fSetUp() throws Exception {
        oServer = clsHost.fPrepare(true);
    }

    /**
     * Tests use the size of this list as the count of bookings still waiting for upload.
     */
    private static ArrayList<clsDBBuchung.clsFields> fPending(cls_Activity act) {
        cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
        DB.OpenDB(act);
        ArrayList<clsDBBuchung.clsFields> FArr = new clsDBBuchung().fFilter_Upload(DB);
        DB.CloseDB();
        return FArr;
    }

    /**
     * created_time is set after fDBInsert and written with fDBUpdate, so the row keeps the given
     * stamp, which later asserts compare with the server and the dialog.
     */
    private static void fInsertBuchung(cls_Activity act, String sCreated) {
        clsDBBuchung oD = new clsDBBuchung();
        cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
        DB.OpenDB(act);
        oD.F.was = "Düngung";
        oD.F.womit = "Kali";
        oD.F.fDBInsert(DB, true, false);
        oD.F.created_time = sCreated;
        oD.F.fDBUpdate(DB, false);
        DB.CloseDB();
    }

    /**
     * Calls Login with a null view in place of the button, then fIdle, so the answer is handled
     * before the caller asserts.
     */
    private static void fLogin(cls_Activity act, String sKunde, String sMitarbeiter) throws Exception {
        ((EditText) act.findViewById(R.id.id_editBetriebAlias)).setText(sKunde);
        ((EditText) act.findViewById(R.id.id_editMitarbeiter)).setText(sMitarbeiter);
        act.Login(null);
        clsHost.fIdle();
    }

    private static boolean fShows(cls_Activity act, int id) {
        return act.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void fStartFillsMasterDataAndResumeSyncs() throws Exception {
        // Offline, the master lists stay empty and nothing reaches the server. The online restart
        // is then expected to load four fertilisers and three plant-protection products, and to
        // upload the pending booking and replacement word.
        cls_Activity act = clsHost.fStart(false);
        assertEquals(0, new clsDBDuenger().fGetArr());
        act.mGlob.fSetAlias_Kunde("hof");
        fInsertBuchung(act, "2026-12-17 14:05:00");
        new clsDBReplace().fAddSimilar("Kali", "kalium", false, true);
        assertEquals(0, oServer.mBuchungen.size());

        act = clsHost.fStart(true);
        clsDBDuenger D = new clsDBDuenger();
        assertEquals(4, D.fGetArr());
        assertEquals(3, new clsDBPflanzenschutzmittel().fGetArr());
        assertEquals(104, clsDBDuenger.fGetID("Kali"));
        assertEquals("Herbizid", clsDBPflanzenschutzmittel.fGetNameForNr(5));
        assertEquals(1, oServer.mBuchungen.size());
        assertEquals("Kali", oServer.mBuchungen.get(0).get("womit").getAsString());
        // fFilter_Upload no longer selects the uploaded booking.
        assertEquals(0, fPending(act).size());
        assertEquals(1, oServer.mReplace.size());
        assertEquals("kalium", oServer.mReplace.get(0).get("similars").getAsString());
    }

    @Test
    public void fOnlineLogin() throws Exception {
        cls_Activity act = clsHost.fStart(true);
        fLogin(act, "hof", "zoe");
        // An unknown employee alias is refused and the stored employee id stays -1.
        assertEquals("Anmeldung ung\u00fcltig", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, clsDBSettings.fGetSettings().paul_id_mitarbeiter);

        new clsDBReplace().fAddSimilar("Harnstoff", "harn", false, true);
        // A valid login stores id 11 and sends the pending word. With the toast that no licence is
        // free, the login screen stays, and device_name gains '|' plus the alias.
        fLogin(act, "hof", "anna");
        assertEquals(11, clsDBSettings.fGetSettings().paul_id_mitarbeiter);
        assertEquals("harn", oServer.mReplace.get(0).get("similars").getAsString());
        assertEquals("keine Lizenz mehr frei", ShadowToast.getTextOfLatestToast());
        assertEquals("|anna", clsDBSettings.fGetSettings().device_name);
        assertNotNull(act.findViewById(R.id.id_editMitarbeiter));
        assertNull(act.findViewById(R.id.id_was));

        act = clsHost.fStart(true);
        // A second employee on the same device is appended to device_name, not put in its place.
        fLogin(act, "hof", "bernd");
        assertEquals("|anna|bernd", clsDBSettings.fGetSettings().device_name);

        // Offline, logging in with the saved data is expected to open the input screen, whose
        // first field is labelled 'Was?'.
        clsHost.fSetOnline(false);
        act = clsHost.fStart(false);
        act.Login(null);
        clsHost.fIdle();
        assertNotNull(act.findViewById(R.id.id_was));
        assertEquals("Was?", ((android.widget.TextView) act.findViewById(R.id.id_was).findViewById(R.id.id_label)).getText().toString());

        // a hotspot's sign-in page in place of the server: the login ends and its screen stays
        clsHost.fPortal();
        act = clsHost.fStart(true);
        fLogin(act, "hof", "anna");
        assertNotNull(act.findViewById(R.id.id_editMitarbeiter));
        // Expected to stay 12 rather than take the 11 this alias got from the server before.
        assertEquals(12, clsDBSettings.fGetSettings().paul_id_mitarbeiter);
    }

    @Test
    public void fSendBooking() throws Exception {
        cls_Activity act = clsHost.fStart(true);
        act.mGlob.fSetPaul_ID_Mitarbeiter(12);
        act.Inflate_M0200Input();
        clsHost.fIdle();
        // fSayAll feeds the answers in order; the product is expected to go out with womit_paul_id
        // 203 and the employee id set above.
        fSayAll(act, "Pflanzenschutz", "8", "nein", "Insektizid", "0,75", "nein");
        act.BuchungSenden(null);
        clsHost.fIdle();
        assertEquals(1, oServer.mBuchungen.size());
        JsonObject oSent = oServer.mBuchungen.get(0);
        assertEquals("Insektizid", oSent.get("womit").getAsString());
        assertEquals("203", oSent.get("womit_paul_id").getAsString());
        assertEquals(12, oSent.get("paul_id_mitarbeiter").getAsInt());
        // The server's upload_time is expected on the local booking too, together with the sent
        // tick and no attention icon.
        assertEquals(oSent.get("upload_time").getAsString(), clsHost.fBuchungen(act).get(0).upload_time);
        assertFalse(fShows(act, R.id.id_imageAttention));
        assertEquals(R.drawable.haekchen_gesendet,
                shadowOf(((ImageView) act.findViewById(R.id.id_imgSendeResultat)).getDrawable()).getCreatedFromResId());

        // Offline the second booking stays local: the server still holds one, one booking is
        // pending, and the attention icon shows.
        clsHost.fSetOnline(false);
        act.onClickWeiter(null);
        clsHost.fIdle();
        fSayAll(act, "Düngung", "8", "nein", "Gülle", "20", "nein");
        act.BuchungSenden(null);
        clsHost.fIdle();
        assertEquals(1, oServer.mBuchungen.size());
        assertEquals(1, fPending(act).size());
        assertTrue(fShows(act, R.id.id_imageAttention));

        // a hotspot's sign-in page in place of the server: the booking stays unsent, the dialog closes
        clsHost.fPortal();
        clsHost.fSetOnline(true);
        act.findViewById(R.id.id_imageAttention).performClick();
        // The positive button of the dialog that the icon click opened is its send action.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        clsHost.fIdle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, fPending(act).size());
    }

    @Test
    public void fAttentionListsAndSendsUnsentBookings() throws Exception {
        cls_Activity act = clsHost.fStart(false);
        fInsertBuchung(act, "2026-12-17 14:05:00");
        // fUpdateAttention is called directly after the insert so the icon reflects the new row.
        act.fUpdateAttention();
        assertTrue(fShows(act, R.id.id_imageAttention));

        clsHost.fSetOnline(true);
        act.findViewById(R.id.id_imageAttention).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists each unsent booking by its created time in display form, while the
        // server receives the stored form unchanged.
        assertArrayEquals(new CharSequence[]{"17.12.2026 14:05:00"}, shadowOf(dialog).getItems());
        assertEquals("jetzt senden", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        clsHost.fIdle();
        assertEquals(1, oServer.mBuchungen.size());
        assertEquals("2026-12-17 14:05:00", oServer.mBuchungen.get(0).get("created_time").getAsString());
        assertFalse(fShows(act, R.id.id_imageAttention));
    }

    @Test
    public void fReplaceWordsBothWays() throws Exception {
        cls_Activity act = clsHost.fStart(true);
        new clsDBReplace().fAddSimilar("Gülle", "jauche", false, true);
        cls_REST.QuickPOSTReplace(act, true);
        clsHost.fIdle();
        assertEquals(1, oServer.mReplace.size());
        // The word is sent in the case it was added in.
        assertEquals("Gülle", oServer.mReplace.get(0).get("word").getAsString());

        // another device changes "Düngung" after the newest local time
        String sLater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 60000));
        // A row as another device would send it, with a modified_time a minute ahead. It goes out
        // as HTTP POST, and the server routes it by _METHOD.
        JsonObject JO = new JsonObject();
        JO.addProperty("_METHOD", "PUT");
        JO.addProperty("id", "fremd1");
        JO.addProperty("created_time", sLater);
        JO.addProperty("modified_time", sLater);
        JO.addProperty("version", "1.0.0.1");
        JO.addProperty("word", "Düngung");
        JO.addProperty("similars", "gedüngt,düngen,mist gefahren");
        new cls_HttpRequest(act).performCall(System.getProperty("paulspricht.server") + "/dds/dds.php/replace",
                "POST", new HashMap<String, String>(), JO.toString());
        cls_REST.QuickPOSTReplace(act, true);
        clsHost.fIdle();
        clsDBReplace R = new clsDBReplace();
        int iRows = 0;
        // One local row for the word means the download replaced the existing row instead of
        // adding one. Its comma-separated similars become three entries, one of them two words
        // long.
        for (clsDBReplace.clsFields F : R.FArr) if (F.word.equals("Düngung")) iRows++;
        assertEquals(1, iRows);
        assertEquals("Düngung", R.fReplace("mist gefahren"));
        assertEquals(3, R.fGetSimilarsForWord("Düngung").size());

        // a local change older than the other device's is still sent
        R.fAddSimilar("Kali", "kalium", false, true);
        cls_REST.QuickPOSTReplace(act, true);
        clsHost.fIdle();
        boolean bSent = false;
        // Any position may match: the server drops a row with the same id and appends the new one.
        for (JsonObject o : oServer.mReplace) bSent |= o.get("word").getAsString().equals("Kali");
        assertTrue(bSent);
    }

    @Test
    public void fCheckConnection() throws Exception {
        cls_Activity act = clsHost.fStart(true);
        // Online the answer is the HTTP code, a space and the body; offline it is just 'offline'.
        assertEquals("200 {\"status\":200}", cls_REST.CheckConnection(act));
        clsHost.fSetOnline(false);
        assertEquals("offline", cls_REST.CheckConnection(act));
    }
}
