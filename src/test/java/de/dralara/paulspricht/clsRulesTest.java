/*
 * Each test pins one helper's results with JUnit asserts. The two database tests first call
 * clsHost.fPrepare(false) and clsHost.fStart(false), so an activity and its database exist.
 */
package de.dralara.paulspricht;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The rules that booking and learning rest on: the screen stack, date texts, replacement words
 * and the shared database connection.
 */
@RunWith(RobolectricTestRunner.class)
public class clsRulesTest {

    @Test
    public void fScreenStack() {
        clsLIFO L = new clsLIFO();
        L.push(1);
        L.push(2);
        L.push(3);
        L.push(2);
        // After pushes of 1, 2, 3, 2, top() is expected to give 2, then back() gives 1, then top()
        // gives null; with only 4 pushed, back() gives null twice.
        assertEquals(Integer.valueOf(2), L.top());
        assertEquals(Integer.valueOf(1), L.back());
        assertNull(L.top());
        L.push(4);
        assertNull(L.back());
        assertNull(L.back());
    }

    @Test
    public void fDateTexts() {
        // Expects day-first dotted order with the time kept, a two-digit year from fShortDate, and
        // an empty result for an empty input.
        assertEquals("17.12.2026 14:05:00", cls_Utils.fTransformDate("2026-12-17 14:05:00"));
        assertEquals("31.12.27", cls_Utils.fShortDate("2027-12-31"));
        assertEquals("", cls_Utils.fShortDate(""));
        // Accepts a spelled-out German month or dotted digits; rejects a plain word, an
        // out-of-range day and month, and a date followed by more text.
        assertTrue(cls_Utils.fIsDate("1. Mai 2026"));
        assertTrue(cls_Utils.fIsDate("03.05.2026"));
        assertFalse(cls_Utils.fIsDate("gestern"));
        assertFalse(cls_Utils.fIsDate("32.13.2026"));
        assertFalse(cls_Utils.fIsDate("03.05.2026 abends"));
        assertEquals("036e539121677b03fb0c0fce7d993995", cls_Utils.fGetHash("anna9"));
    }

    @Test
    public void fReplacementWords() throws Exception {
        clsHost.fPrepare(false);
        clsHost.fStart(false);
        clsDBReplace R = new clsDBReplace();
        // Each word is looked up on its own: a mapped word becomes its group word, and an unmapped
        // one such as 'Mist' comes back unchanged.
        assertEquals("heute Düngung", R.fReplace("Heute gedüngt"));
        assertEquals("Pflanzenschutz", R.fReplace("Gespritzt"));
        assertEquals("Mist", R.fReplace("Mist"));
        // A similar already held by another group is refused with this toast, and the new word
        // then has no similars at all (null, not an empty list).
        R.fAddSimilar("Gülle", "Düngen", false, true);
        assertEquals("düngen wurde bereits 'Düngung' zugeordnet", ShadowToast.getTextOfLatestToast());
        assertNull(R.fGetSimilarsForWord("Gülle"));
        // Both spellings merge into one lower-cased entry that keeps the order of adding, and a
        // new clsDBReplace reads the same list back.
        R.fAddSimilar("gülle", "jauche", false, true);
        R.fAddSimilar("Gülle", "Brühe", false, true);
        assertEquals("[jauche, brühe]", new clsDBReplace().fGetSimilarsForWord("gülle").toString());
    }

    @Test
    public void fNestedOpensAndWorkerThreads() throws Exception {
        clsHost.fPrepare(false);
        cls_Activity act = clsHost.fStart(false);
        // The outer connection stays open while four threads save ten bookings each, so 40 rows
        // and no errors are expected.
        cls_DB outer = new cls_DB(cls_Const.C_DBFilename);
        outer.OpenDB(act);
        List<Thread> threads = new ArrayList<>();
        final List<Throwable> errors = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            Thread thread = new Thread(() -> {
                try {
                    for (int n = 0; n < 10; n++) {
                        clsDBBuchung oD = new clsDBBuchung();
                        oD.F.was = "Düngung";
                        oD.F.fSave(true);
                    }
                } catch (Throwable e) {
                    synchronized (errors) { errors.add(e); }
                }
            });
            threads.add(thread);
            thread.start();
        }
        for (Thread thread : threads) thread.join();
        android.database.Cursor c = outer.rawQuery("SELECT ID FROM Daten WHERE Typ='Buchung'", null);
        assertEquals(40, c.getCount());
        c.close();
        outer.CloseDB();
        assertEquals("[]", errors.toString());
    }
}
