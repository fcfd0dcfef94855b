/*
 * Drives the input screen by voice under Robolectric. Each fSay lets the question's sound end,
 * answers the recogniser and waits until the app is idle; the tests then read the fields, the
 * header image, dialogs, toasts and the stored bookings. Setup starts online, sets the employee id
 * and then reports the network as gone. The cases cover the fertiliser and plant-protection
 * dialogues, unexpected answers, the date question, cancelling, correcting, the validation
 * messages and a saved booking with a spoken remark.
 */
package de.dralara.paulspricht;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static de.dralara.paulspricht.clsHost.fSay;
import static de.dralara.paulspricht.clsHost.fSayAll;
import static de.dralara.paulspricht.clsHost.fText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The input screen behind the licence check: opened directly, with master data from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class clsInputTest {
    private cls_Activity act;

    @Before
    public void fSetUp() throws Exception {
        clsHost.fPrepare(true);
        act = clsHost.fStart(true);
        // A saved booking must carry this id, 11, as paul_id_mitarbeiter.
        act.mGlob.fSetPaul_ID_Mitarbeiter(11);
        clsHost.fSetOnline(false);
    }

    private void fOpenInput() throws Exception {
        act.Inflate_M0200Input();
        // Idling lets the screen's opening work and threads finish before the first answer is
        // given.
        clsHost.fIdle();
    }

    private int fHeader() {
        // The resource id that the header image was made from shows which step of the dialogue is
        // on screen.
        return shadowOf(((ImageView) act.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId();
    }

    private boolean fShows(int id) {
        return act.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String fLabel(int iRow) {
        return ((android.widget.TextView) act.findViewById(iRow).findViewById(R.id.id_label)).getText().toString();
    }

    @Test
    public void fFertiliserBookingByVoice() throws Exception {
        fOpenInput();
        assertEquals("Was?", fLabel(R.id.id_was));
        ShadowActivity.IntentForResult r = fSay(act, "gedüngt");
        // Input answers use request code 10, and the recogniser is asked for German.
        assertEquals(10, r.requestCode);
        assertEquals("de-DE", r.intent.getStringExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE));
        // The spoken verb form is mapped to the booking type, and the row shows its tick.
        assertEquals("Düngung", fText(act, R.id.id_was));
        assertTrue(fShows(R.id.id_was) && act.findViewById(R.id.id_was).findViewById(R.id.id_haekchen).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.paulsprichtneu_2, fHeader());
        // 'ja' asks for a further field and 'nein' ends the list, so the answers "Fläche 12",
        // "ja", "34", "nein" yield "12, 34".
        fSayAll(act, "Fläche 12", "ja", "34", "nein");
        assertEquals("12, 34", fText(act, R.id.id_wo));
        assertEquals(R.drawable.paulsprichtneu_4, fHeader());
        // After the first product and its amount, 'ja' asks for another product. The answer "1"
        // picks the first entry of the fertiliser list, Kalkammonsalpeter, and the spoken "2,5" is
        // stored with a decimal point.
        fSayAll(act, "Harnstoff", "2,5", "ja", "1", "3", "nein");
        assertEquals("Harnstoff, Kalkammonsalpeter", fText(act, R.id.id_womit));
        assertEquals("2.5, 3", fText(act, R.id.id_wieviel));
        assertEquals(R.drawable.paulsprichtneu_7, fHeader());
        // Once all answers are in, the microphone hides and the correction, send and remark
        // controls appear.
        assertFalse(fShows(R.id.id_mic));
        assertTrue(fShows(R.id.id_btnKorrektur) && fShows(R.id.id_btnBuchungSenden) && fShows(R.id.id_layout_bemerkung));
        // the closing sound starts no recogniser
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(shadowOf(act).getNextStartedActivityForResult());
    }

    @Test
    public void fPlantProtectionTakesItsOwnQuestions() throws Exception {
        fOpenInput();
        // 'gespritzt' selects plant protection; "5" and "nein" fill a single field before the
        // product is asked for.
        fSayAll(act, "gespritzt", "5", "nein", "Fungizid");
        assertEquals("Pflanzenschutz", fText(act, R.id.id_was));
        assertEquals("Fungizid", fText(act, R.id.id_womit));
        // After the amount the header shows pflanzenschutz2, and after 'ja' for a further product
        // it returns to pflanzenschutz1.
        fSayAll(act, "1,5");
        assertEquals(R.drawable.pflanzenschutz2, fHeader());
        fSayAll(act, "ja");
        assertEquals(R.drawable.pflanzenschutz1, fHeader());
        // A second product by number, then its amount, then 'nein' closes the list, and the
        // booking can be sent.
        fSayAll(act, "5", "2", "nein");
        assertEquals("Fungizid, Herbizid", fText(act, R.id.id_womit));
        assertTrue(fShows(R.id.id_btnBuchungSenden));
    }

    @Test
    public void fUnexpectedAnswersAndProductDialog() throws Exception {
        fOpenInput();
        // An answer that fits no booking type leaves the field empty and the question unchanged.
        fSay(act, "Banane");
        assertEquals("", fText(act, R.id.id_was));
        assertEquals("Was?", fLabel(R.id.id_was));
        // The answers "Fläche" and "7" yield just "7" as the field.
        fSayAll(act, "Düngung", "Fläche", "7", "nein");
        assertEquals("7", fText(act, R.id.id_wo));
        fSay(act, "Zaubertrank");
        // An unknown product opens a numbered list of the four fertilisers instead of filling
        // womit. Clicking index 3 picks "4 Kali", and the dialogue moves on to the amount
        // question.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        assertArrayEquals(new CharSequence[]{"1 Kalkammonsalpeter", "2 Harnstoff", "3 Gülle", "4 Kali"}, items);
        assertEquals("", fText(act, R.id.id_womit));
        shadowOf(dialog).clickOnItem(3);
        clsHost.fIdle();
        assertEquals("Kali", fText(act, R.id.id_womit));
        assertEquals("Wieviel? (Einheit pro ha)", fLabel(R.id.id_wieviel));
    }

    @Test
    public void fDateQuestion() throws Exception {
        // With date input switched on, 'Wann?' is asked right after the booking type.
        act.mGlob.fSetDatumseingabe(true);
        fOpenInput();
        fSay(act, "Düngung");
        assertEquals("Wann?", fLabel(R.id.id_wann));
        // 'heute' gives today, 'gestern' the day before, and "3 mai" gives day 3 of month 5 in the
        // current year, each as dd.MM.yyyy. Each fOpenInput starts a fresh booking.
        fSay(act, "heute");
        SimpleDateFormat sF = new SimpleDateFormat("dd.MM.yyyy");
        assertEquals(sF.format(new Date()), fText(act, R.id.id_wann));
        fOpenInput();
        fSayAll(act, "Düngung", "gestern");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        assertEquals(sF.format(cal.getTime()), fText(act, R.id.id_wann));
        fOpenInput();
        fSayAll(act, "Düngung", "3 mai");
        assertEquals("03.05." + Calendar.getInstance().get(Calendar.YEAR), fText(act, R.id.id_wann));
    }

    @Test
    public void fAbbruchReturnsToLogin() throws Exception {
        fOpenInput();
        // 'abbruch' in the middle of the dialogue drops the booking: the login field returns and
        // the input rows are gone.
        fSayAll(act, "Düngung", "abbruch");
        assertNotNull(act.findViewById(R.id.id_editMitarbeiter));
        assertNull(act.findViewById(R.id.id_was));
    }

    private void fBookByVoice() throws Exception {
        fOpenInput();
        // One field and one product with one amount make the shortest complete fertiliser booking.
        fSayAll(act, "Düngung", "12", "nein", "Harnstoff", "2,5", "nein");
    }

    @Test
    public void fKorrektur() throws Exception {
        fBookByVoice();
        // Fields filled by voice stay locked until a correction is asked for.
        assertFalse(act.findViewById(R.id.id_wo).findViewById(R.id.id_edit).isEnabled());
        // The first call unlocks the field and amount rows but not booking type and product, and
        // relabels the button; the second call discards the booking and returns to login.
        act.Korrektur(null);
        assertEquals("VERWERFEN", ((android.widget.Button) act.findViewById(R.id.id_btnKorrektur)).getText().toString());
        assertTrue(act.findViewById(R.id.id_wo).findViewById(R.id.id_edit).isEnabled());
        assertTrue(act.findViewById(R.id.id_wieviel).findViewById(R.id.id_edit).isEnabled());
        assertFalse(act.findViewById(R.id.id_was).findViewById(R.id.id_edit).isEnabled());
        assertFalse(act.findViewById(R.id.id_womit).findViewById(R.id.id_edit).isEnabled());
        act.Korrektur(null);
        assertNotNull(act.findViewById(R.id.id_editMitarbeiter));
    }

    private void fSet(int iRow, String s) {
        ((EditText) act.findViewById(iRow).findViewById(R.id.id_edit)).setText(s);
    }

    @Test
    public void fValidationRules() throws Exception {
        fBookByVoice();
        // Changing 'Was' to Pflanzenschutz makes Harnstoff an unknown plant-protection product,
        // and "2.5, 3" gives two amounts for one product.
        String[][] cases = {
                {"" + R.id.id_was, "Ernte", "'Was' muss Düngung oder Pflanzenschutz lauten."},
                {"" + R.id.id_wo, "12, Acker", "QS-Nr. muss numerisch sein."},
                {"" + R.id.id_womit, "Zaubertrank", "Dünger zaubertrank ist unbekannt."},
                {"" + R.id.id_was, "Pflanzenschutz", "Pflanzenschutzmittel harnstoff ist unbekannt."},
                {"" + R.id.id_wieviel, "viel", "Menge muss numerisch sein."},
                {"" + R.id.id_wieviel, "2.5, 3", "Anzahl 'womit' und Anzahl 'wieviel' muss gleich sein."},
                {"" + R.id.id_wann, "irgendwann", "Datumformat ist nicht korrekt."}};
        // Each pass changes one row, sends, expects the toast and still no stored booking, then
        // restores the row so the next case starts from the valid booking.
        for (String[] c : cases) {
            int iRow = Integer.parseInt(c[0]);
            String sBefore = fText(act, iRow);
            fSet(iRow, c[1]);
            act.BuchungSenden(null);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertEquals(0, clsHost.fBuchungen(act).size());
            fSet(iRow, sBefore);
        }
    }

    @Test
    public void fValidBookingIsSavedWithSpokenRemark() throws Exception {
        fBookByVoice();
        // The remark microphone starts the recogniser with request code 30; peek leaves that
        // request for fSay to answer.
        act.findViewById(R.id.id_layout_bemerkung).findViewById(R.id.id_mic_bemerkung).performClick();
        ShadowActivity.IntentForResult r = shadowOf(act).peekNextStartedActivityForResult();
        assertEquals(30, r.requestCode);
        fSay(act, "Boden war nass");
        assertEquals("Boden war nass", ((EditText) act.findViewById(R.id.id_edit_bemerkung)).getText().toString());
        act.BuchungSenden(null);

        // Sending stores the booking locally even while offline: wann holds today's date in its
        // first ten characters, and the employee id comes from setup.
        assertEquals(1, clsHost.fBuchungen(act).size());
        clsDBBuchung.clsFields F = clsHost.fBuchungen(act).get(0);
        assertEquals("Düngung", F.was);
        assertEquals("12", F.wo);
        assertEquals("Harnstoff", F.womit);
        assertEquals("102", F.womit_paul_id);
        assertEquals("2.5", F.wieviel);
        assertEquals(cls_DB.DateToSQLite_T(new Date()), F.wann.substring(0, 10));
        assertEquals("Boden war nass", F.bemerkung);
        assertEquals(11, F.paul_id_mitarbeiter);
        // After saving, Weiter and Beenden replace the send button, and the saved-tick image
        // appears.
        assertTrue(fShows(R.id.id_btnWeiter) && fShows(R.id.id_btnBeenden) && !fShows(R.id.id_btnBuchungSenden));
        assertEquals(R.drawable.haekchen_gespeichert,
                shadowOf(((ImageView) act.findViewById(R.id.id_imgSendeResultat)).getDrawable()).getCreatedFromResId());

        // Weiter clears the form for the next booking; Beenden returns to login.
        act.findViewById(R.id.id_btnWeiter).performClick();
        clsHost.fIdle();
        assertEquals("", fText(act, R.id.id_was));
        assertEquals("Was?", fLabel(R.id.id_was));
        act.findViewById(R.id.id_btnBeenden).performClick();
        assertNotNull(act.findViewById(R.id.id_editMitarbeiter));
    }
}
