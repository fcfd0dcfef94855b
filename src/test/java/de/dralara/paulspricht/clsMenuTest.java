/*
 * Drives the settings list behind the burger button, the learning mode and back navigation under
 * Robolectric, reading list rows through the adapter. Setup starts online and then reports the
 * network as gone. fBackNavigation turns the network back on only to let a new learning-mode entry
 * reach the loopback server. Changed settings are read back after a fresh activity start, so the
 * tests show that they are stored and not only displayed.
 */
package de.dralara.paulspricht;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static de.dralara.paulspricht.clsHost.fSay;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings list, learning mode, back navigation and the start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class clsMenuTest {
    private cls_Activity act;

    @Before
    public void fSetUp() throws Exception {
        clsHost.fPrepare(true);
        act = clsHost.fStart(true);
        clsHost.fSetOnline(false);
    }

    private ListView fOpenMenu() throws Exception {
        // The burger opens the settings list in place; idling lets the list fill before its view
        // is read.
        act.findViewById(R.id.id_imageBurger).performClick();
        clsHost.fIdle();
        return act.findViewById(R.id.id_PrefList);
    }

    // The row that the list shows for the given title
    private View fRow(ListView LV, String sTitle) {
        // Builds each row anew from the adapter and matches its title text, returning null when no
        // row has that title; callers use the result directly, so a missing title makes the test
        // fail with an exception.
        ListAdapter A = LV.getAdapter();
        for (int n = 0; n < A.getCount(); n++) {
            View row = A.getView(n, null, LV);
            if (((TextView) row.findViewById(R.id.id_preferences_child_Title)).getText().toString().equals(sTitle)) return row;
        }
        return null;
    }

    // The only row that shows its button
    private View fButtonRow(ListView LV) {
        // Returns the first row whose button is visible; the tests expect the learning-mode row to
        // be the only such row.
        for (int n = 0; n < LV.getAdapter().getCount(); n++) {
            View row = LV.getAdapter().getView(n, null, LV);
            if (row.findViewById(R.id.id_preferences_child_Button).getVisibility() == View.VISIBLE) return row;
        }
        return null;
    }

    private String fContent(ListView LV, String sTitle) {
        return ((TextView) fRow(LV, sTitle).findViewById(R.id.id_preferences_child_Content)).getText().toString();
    }

    private boolean fChecked(ListView LV, String sTitle) {
        // Asserts first that the checkbox is shown, so a row without one fails instead of reading
        // a hidden box.
        CheckBox CB = fRow(LV, sTitle).findViewById(R.id.id_preferences_child_CheckBox);
        assertEquals(View.VISIBLE, CB.getVisibility());
        return CB.isChecked();
    }

    @Test
    public void fBurgerOpensSettingsList() throws Exception {
        // A licence range stored as year-month-day is expected in the list as day.month.two-digit
        // year, joined by " - ".
        act.mGlob.fSetLizenzVon("2026-01-01");
        act.mGlob.fSetLizenzBis("2027-12-31");
        ListView LV = fOpenMenu();
        // 'Spracheingabe' is a section heading, so its content line is hidden.
        View divider = fRow(LV, "Spracheingabe");
        assertEquals(View.GONE, divider.findViewById(R.id.id_preferences_child_Content).getVisibility());
        assertNotNull(fRow(LV, "Paul spricht"));
        assertNotNull(fRow(LV, "Erfassung"));
        assertNotNull(fRow(LV, "Benutzerlogin"));
        assertEquals("Version 1.15", fContent(LV, "Programmversion"));
        assertEquals("01.01.26 - 31.12.27", fContent(LV, "Lizenz"));
        assertEquals(clsHost.C_DeviceID, fContent(LV, "Geräte-Nr."));
        assertEquals("Lernmodus", ((TextView) fButtonRow(LV).findViewById(R.id.id_preferences_child_Button)).getText().toString());
        // Defaults: date input is off; remark, free-text speech and password saving are on.
        assertFalse(fChecked(LV, "Datumseingabe"));
        assertTrue(fChecked(LV, "Bemerkung erfassen"));
        assertTrue(fChecked(LV, "Spracheingabe Fliesstext"));
        assertTrue(fChecked(LV, "Passwort speichern"));
        // While the list shows, the burger itself is hidden.
        assertEquals(View.GONE, act.findViewById(R.id.id_imageBurger).getVisibility());
    }

    @Test
    public void fCheckBoxesAreStoredAndHonoured() throws Exception {
        act.mGlob.fSetAlias_Kunde("hof");
        act.mGlob.fSetAlias_Mitarbeiter("anna");
        ListView LV = fOpenMenu();
        for (String s : new String[]{"Datumseingabe", "Bemerkung erfassen", "Spracheingabe Fliesstext", "Passwort speichern"}) {
            // Each click flips one of the four defaults, and the new activity must read the
            // flipped values back from storage.
            fRow(LV, s).findViewById(R.id.id_preferences_child_CheckBox).performClick();
        }
        act = clsHost.fStart(false);
        // With these settings the login field comes up empty, even though aliases were stored.
        assertEquals("", ((TextView) act.findViewById(R.id.id_editMitarbeiter)).getText().toString());
        LV = fOpenMenu();
        assertTrue(fChecked(LV, "Datumseingabe"));
        assertFalse(fChecked(LV, "Bemerkung erfassen"));
        assertFalse(fChecked(LV, "Spracheingabe Fliesstext"));
        assertFalse(fChecked(LV, "Passwort speichern"));

        // The booking dialogue then runs with the toggled settings.
        act.Inflate_M0200Input();
        clsHost.fIdle();
        String[] sAnswers = {"Düngung", "heute", "12", "nein", "Kali", "3", "nein"};
        for (String s : sAnswers) {
            // After each 1000 ms question sound, no recogniser has started; the microphone dialog
            // shows instead, and its mic button starts request 10.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
            assertNull(shadowOf(act).peekNextStartedActivityForResult());
            Dialog D = ShadowDialog.getLatestDialog();
            assertTrue(D instanceof clsDialogSpeechRecorder && D.isShowing());
            D.findViewById(R.id.id_mic).performClick();
            assertEquals(10, shadowOf(act).peekNextStartedActivityForResult().requestCode);
            fSay(act, s);
            // The date question follows the booking type because date input is now on.
            if (s.equals("Düngung")) assertEquals("Wann?", ((TextView) act.findViewById(R.id.id_wann).findViewById(R.id.id_label)).getText().toString());
        }
        assertEquals(View.VISIBLE, act.findViewById(R.id.id_btnBuchungSenden).getVisibility());
        // Send is offered, while the remark section stays hidden.
        assertEquals(View.GONE, act.findViewById(R.id.id_layout_bemerkung).getVisibility());
    }

    @Test
    public void fPauseRows() throws Exception {
        ListView LV = fOpenMenu();
        // Clicking a pause row's title or its content opens a chooser of five millisecond values;
        // index 4 is 10000 and index 0 is 500.
        fRow(LV, "Pause Sprechen").findViewById(R.id.id_preferences_child_Title).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pause Sprechen", shadowOf(dialog).getTitle().toString());
        assertArrayEquals(new CharSequence[]{"500", "1000", "1500", "2000", "10000"}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(4);
        LV = act.findViewById(R.id.id_PrefList);
        assertEquals("10000", fContent(LV, "Pause Sprechen"));
        fRow(LV, "Pause Verstehen").findViewById(R.id.id_preferences_child_Content).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        LV = act.findViewById(R.id.id_PrefList);
        assertEquals("500", fContent(LV, "Pause Verstehen"));
        // The choice is stored in the settings, and RecordSpeech passes both values to the
        // recogniser as the complete and possibly-complete silence lengths.
        assertEquals(10000, clsDBSettings.fGetSettings().pause_sprechen);

        act.RecordSpeech(null);
        ShadowActivity.IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(10000, r.intent.getIntExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 0));
        assertEquals(500, r.intent.getIntExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 0));
    }

    private String fWord() {
        return ((TextView) act.findViewById(R.id.id_lernwort)).getText().toString();
    }

    private boolean fZuordnen() {
        return act.findViewById(R.id.id_ButtonLernwortZuordnen).getVisibility() == View.VISIBLE;
    }

    @Test
    public void fLearningMode() throws Exception {
        ListView LV = fOpenMenu();
        // The only button row opens learning mode at the first word, 'ja', and going back from
        // there stays on it.
        fButtonRow(LV).findViewById(R.id.id_preferences_child_Button).performClick();
        assertEquals("ja", fWord());
        act.Lernmodus_zurueck(null);
        assertEquals("ja", fWord());
        String[] sWords = {"nein", "abbruch", "Düngung", "Pflanzenschutz", "Kalkammonsalpeter", "Harnstoff", "Gülle", "Kali",
                "Fungizid", "Herbizid", "Insektizid"};
        // Forward steps through the twelve words in order and stops at the last. Six steps back
        // from Insektizid, at position 11, land on position 5, Kalkammonsalpeter.
        for (String s : sWords) {
            act.Lernmodus_vor(null);
            assertEquals(s, fWord());
        }
        act.Lernmodus_vor(null);
        assertEquals("Insektizid", fWord());
        for (int n = 0; n < 6; n++) act.Lernmodus_zurueck(null);
        assertEquals("Kalkammonsalpeter", fWord());

        // Learning answers use request code 20. A word the app already maps, such as 'gespritzt',
        // is shown as its target and offers no assignment.
        act.RecordSpeechLernen(null);
        assertEquals(20, shadowOf(act).peekNextStartedActivityForResult().requestCode);
        fSay(act, "gespritzt");
        assertEquals("Pflanzenschutz", ((TextView) act.findViewById(R.id.id_erkannteslernwort)).getText().toString());
        assertFalse(fZuordnen());
        // Only an unknown phrase offers an assignment: the button shows after each "Kalk Ammon",
        // while an empty answer, a known word or a number hides it again.
        for (String s : new String[]{"Kalk Ammon", "", "Kalk Ammon", "Kalkammonsalpeter", "Kalk Ammon", "2,5", "Kalk Ammon"}) {
            act.RecordSpeechLernen(null);
            fSay(act, s);
            assertEquals(s.equals("Kalk Ammon"), fZuordnen());
        }
        // Assigning stores the phrase in lower case as a similar of the current word, after which
        // clsDBReplace turns the spoken phrase into Kalkammonsalpeter.
        act.Lernmodus_zuordnen(null);
        assertFalse(fZuordnen());
        TableLayout T = act.findViewById(R.id.id_tablesimilrars);
        assertEquals(1, T.getChildCount());
        assertEquals("kalk ammon", ((TextView) T.getChildAt(0).findViewById(R.id.id_rowsilimlartext)).getText().toString());
        assertEquals("Kalkammonsalpeter", new clsDBReplace().fReplace("Kalk Ammon"));

        // The second child of the table row is its delete control. Declining the confirmation
        // keeps the row; confirming removes it from the table and from storage.
        View delete = ((android.view.ViewGroup) T.getChildAt(0)).getChildAt(1);
        delete.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Zuordnung kalk ammon -> Kalkammonsalpeter wirklich löschen?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        clsHost.fIdle();
        assertEquals(1, T.getChildCount());
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        clsHost.fIdle();
        assertEquals(0, T.getChildCount());
        assertEquals(0, new clsDBReplace().fGetSimilarsForWord("Kalkammonsalpeter").size());
    }

    @Test
    public void fBackNavigation() throws Exception {
        act.mGlob.fSetAlias_Kunde("hof");
        act.Inflate_M0400Lernmodus();
        // A similar added while offline reaches the server once the network is back: back leaves
        // learning mode for login, and the server's replace list then holds exactly one entry.
        new clsDBReplace().fAddSimilar("Kali", "kalium", false, true);
        clsHost.fSetOnline(true);
        act.onBackPressed();
        clsHost.fIdle();
        assertNotNull(act.findViewById(R.id.id_editMitarbeiter));
        assertEquals(1, clsHost.oServer.mReplace.size());
        clsHost.fSetOnline(false);

        // Back closes the menu and returns to the screen beneath it, login or input; back on input
        // returns to login, and back on login finishes the activity.
        fOpenMenu();
        act.onBackPressed();
        assertNotNull(act.findViewById(R.id.id_editMitarbeiter));
        act.Inflate_M0200Input();
        fOpenMenu();
        act.onBackPressed();
        assertNotNull(act.findViewById(R.id.id_was));
        act.onBackPressed();
        assertNotNull(act.findViewById(R.id.id_editMitarbeiter));
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test
    public void fStartScreen() throws Exception {
        // The start screen puts one empty layout into the placeholder and shows no login field.
        act.Inflate_M0100Start();
        LinearLayout LL = act.findViewById(R.id.id_placeholder);
        assertEquals(1, LL.getChildCount());
        assertEquals(0, ((LinearLayout) LL.getChildAt(0)).getChildCount());
        assertNull(act.findViewById(R.id.id_editMitarbeiter));
    }
}
