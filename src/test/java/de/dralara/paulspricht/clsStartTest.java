/*
 * Checks an offline start: the login screen, the database built on first run, offline login and
 * clsExamples.fCreateInfoTable. Each test starts from clsHost.fPrepare(false) and relaunches with
 * clsHost.fStart(false) to see what a later start reads back. The helpers open their own cls_DB
 * and close it before returning.
 */
package de.dralara.paulspricht;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class clsStartTest {

    @Before
    public void fSetUp() throws Exception {
        clsHost.fPrepare(false);
    }

    /**
     * Returns the text as drawn, so a masked field is compared against asterisks below.
     */
    private static String fShown(EditText E) {
        return E.getTransformationMethod().getTransformation(E.getText(), E).toString();
    }

    @Test
    public void fStartShowsLoginScreen() throws Exception {
        cls_Activity act = clsHost.fStart(false);
        // The aliases are saved and the activity restarted, so the fields are expected to be
        // refilled from storage and masked with one asterisk per character.
        act.mGlob.fSetAlias_Kunde("hof");
        act.mGlob.fSetAlias_Mitarbeiter("anna");
        act = clsHost.fStart(false);
        ImageView header = act.findViewById(R.id.imageView);
        assertEquals(R.drawable.paulappheader3, shadowOf(header.getDrawable()).getCreatedFromResId());
        EditText kunde = act.findViewById(R.id.id_editBetriebAlias);
        EditText mitarbeiter = act.findViewById(R.id.id_editMitarbeiter);
        assertEquals("hof", kunde.getText().toString());
        assertEquals("***", fShown(kunde));
        assertEquals("****", fShown(mitarbeiter));
        assertEquals(View.VISIBLE, act.findViewById(R.id.id_imageBurger).getVisibility());
        assertFalse(act.getSupportActionBar().isShowing());
    }

    private static int fSettingsRows(cls_Activity act) {
        cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
        DB.OpenDB(act);
        Cursor c = DB.rawQuery("SELECT JSON FROM Daten WHERE Typ='Settings'", null);
        int iRows = c.getCount();
        c.close();
        DB.CloseDB();
        return iRows;
    }

    @Test
    public void fFirstStartBuildsDatabaseSecondKeepsIt() throws Exception {
        // A first start writes exactly one settings row with these defaults and seeds the
        // replacement table, which also maps number words to digits.
        cls_Activity act = clsHost.fStart(false);
        assertEquals(1, fSettingsRows(act));
        clsDBSettings.clsFields F = clsDBSettings.fGetSettings();
        assertEquals(1, F.passwortspeichern);
        assertEquals(1, F.bemerkung_erfassen);
        assertEquals(1, F.spracheingabefliesstext);
        assertEquals(0, F.datumseingabe);
        clsDBReplace R = new clsDBReplace();
        // Clearing FArr and calling fGetArr makes the lookups read the stored table, not entries
        // left in memory.
        R.FArr.clear();
        R.fGetArr();
        assertEquals("Düngung", R.fReplace("gedüngt"));
        assertEquals("3", R.fReplace("drei"));

        // A changed setting survives a restart without adding a second settings row.
        act.mGlob.fSetDatumseingabe(true);
        act = clsHost.fStart(false);
        assertTrue(act.mGlob.fGetDatumseingabe());
        assertEquals(1, fSettingsRows(act));

        // a file without a settings row still starts
        cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
        DB.OpenDB(act);
        DB.execSQL("DELETE FROM Daten WHERE Typ='Settings'");
        DB.CloseDB();
        // Expected to start with an empty customer alias.
        act = clsHost.fStart(false);
        assertEquals("", act.mGlob.fGetAlias_Kunde());
    }

    @Test
    public void fOfflineLogin() throws Exception {
        cls_Activity act = clsHost.fStart(false);
        ((EditText) act.findViewById(R.id.id_editBetriebAlias)).setText("hof");
        ((EditText) act.findViewById(R.id.id_editMitarbeiter)).setText("anna");
        // Offline, the first press shows 'offline' and the second is refused; the input screen
        // never opens.
        act.Login(null);
        assertEquals("offline", ShadowToast.getTextOfLatestToast());
        assertNotNull(act.findViewById(R.id.id_editMitarbeiter));

        act.Login(null);
        assertEquals("Anmeldung ung\u00fcltig", ShadowToast.getTextOfLatestToast());
        assertNotNull(act.findViewById(R.id.id_editMitarbeiter));
        assertNull(act.findViewById(R.id.id_was));
    }

    @Test
    public void fCreateInfoTable() throws Exception {
        cls_Activity act = clsHost.fStart(false);
        // Expected to build a table named tmp plus the given name from the rows the WHERE clause
        // picks, with columns such as passwortspeichern; the single settings row gives '1'.
        clsExamples.fCreateInfoTable(act, "Settings", "WHERE Typ='Settings'");
        cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
        DB.OpenDB(act);
        assertTrue(DB.TableExists("tmpSettings"));
        Cursor c = DB.rawQuery("SELECT typ, passwortspeichern FROM tmpSettings", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Settings", c.getString(0));
        assertEquals("1", c.getString(1));
        c.close();
        DB.CloseDB();
    }
}
