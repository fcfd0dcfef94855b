/*
 * Builds the app's selection and confirmation dialogs. The clsDBDuenger and
 * clsDBPflanzenschutzmittel pickers load their lists, sort them by rank_nr and show each entry as
 * paul_nr plus name. A selection writes the chosen name into the story item held in oStoryItem and
 * hands it to the activity's input analysis. Two further dialogs confirm the deletion of a
 * word-to-similar mapping and list the creation times of unsent bookings, offering to send them
 * while online.
 */
package de.dralara.paulspricht;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

public class clsDialoge {

    /**
     * Shared by both pickers and set just before each dialog is built, so a later fSelect call
     * also retargets any picker that is still open.
     */
    private static clsStory.clsStoryItem oStoryItem;

    private static AlertDialog fSelectDuengerCreate(final Activity act) { //Dialogfenster
        final clsDBDuenger oD = new clsDBDuenger();
        oD.fGetArr();
        // The listener reads oD.FArr.get(item), so the list must stay in this sorted order for the
        // tapped index to name the shown entry.
        Collections.sort(oD.FArr, oD.rank_nr);
        String[] sListe = new String[oD.FArr.size()];
        for (int n = 0; n < oD.FArr.size(); n++) {
            sListe[n] = oD.FArr.get(n).paul_nr + " " + oD.FArr.get(n).duenger;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setItems(sListe, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Stores the answer, makes this item the story's current one and clears its
                // failure flag before the analysis runs.
                oStoryItem.sAnswer = oD.FArr.get(item).duenger;
                oStoryItem.oStory.sCurrentStoryID = oStoryItem.sID;
                oStoryItem.bFailed= false;
                ((cls_Activity)act).am_M0200Input.fAnalyzeRecordedText(oStoryItem.sAnswer, false);
            }
        });
        return builder.create();
    }

    public static void fSelectDuenger(Activity act, clsStory.clsStoryItem _oStoryItem) {
        oStoryItem = _oStoryItem;
        AlertDialog SL = fSelectDuengerCreate(act);
        // The list view is available once create() has run, so the dividers can be styled before
        // show().
        ListView LV = SL.getListView();
        LV.setDivider(new ColorDrawable(Color.GRAY));
        LV.setDividerHeight(1);
        SL.setTitle("Bitte wählen Sie einen Dünger");
        SL.show();
    }

    private static AlertDialog fSelectPflanzenschutzmittelCreate(final Activity act) {
        final clsDBPflanzenschutzmittel oD = new clsDBPflanzenschutzmittel();
        oD.fGetArr();
        // Same ordering rule as the other picker: the tapped index reads from this sorted FArr.
        Collections.sort(oD.FArr, oD.rank_nr);
        String[] sListe = new String[oD.FArr.size()];
        for (int n = 0; n < oD.FArr.size(); n++) {
            sListe[n] = oD.FArr.get(n).paul_nr + " " + oD.FArr.get(n).pflanzenschutzmittel;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setItems(sListe, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Same story update as the other picker, but with the pflanzenschutzmittel name.
                oStoryItem.sAnswer = oD.FArr.get(item).pflanzenschutzmittel;
                oStoryItem.oStory.sCurrentStoryID = oStoryItem.sID;
                oStoryItem.bFailed= false;
                ((cls_Activity)act).am_M0200Input.fAnalyzeRecordedText(oStoryItem.sAnswer, false);
            }
        });
        return builder.create();
    }

    public static void fSelectPflanzenschutzmittel(Activity act, clsStory.clsStoryItem _oStoryItem) {
        oStoryItem = _oStoryItem;
        AlertDialog SL = fSelectPflanzenschutzmittelCreate(act);
        ListView LV = SL.getListView();
        LV.setDivider(new ColorDrawable(Color.GRAY));
        LV.setDividerHeight(1);
        SL.setTitle("Bitte wählen Sie ein Pflanzenschutzmittel");
        SL.show();
    }

    public static void fDeleteZuordnungWordSimilar(
            final Activity act, final String sWord, final String sSimilar, final clsDBReplace oReplace) {
        DialogInterface.OnClickListener dialogSimilarRowDelete = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons share this listener, and only "ja" removes the mapping and redraws
                // the table.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    oReplace.fRemoveSimilarForWord(sWord, sSimilar);
                    ((cls_Activity)act).am_M0400Lernmodus.fShowTable();
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage("Zuordnung " + sSimilar + " -> " + sWord + " wirklich löschen?");
        builder.setPositiveButton("ja", dialogSimilarRowDelete);
        builder.setNegativeButton("nein", dialogSimilarRowDelete);
        builder.show();
    }

    private static AlertDialog fShowUngesendeteDaten(final Activity act) {
        cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
        DB.OpenDB(act);
        final clsDBBuchung oD = new clsDBBuchung();
        // The unsent bookings are read first and the connection is closed before the list is
        // sorted and formatted.
        ArrayList<clsDBBuchung.clsFields> oFilter = oD.fFilter_Upload(DB);
        DB.CloseDB();
        Collections.sort(oFilter, oD.created_time);
        String[] sListe = new String[oFilter.size()];
        for (int n = 0; n < oFilter.size(); n++) {
            sListe[n] = cls_Utils.fTransformDate(oFilter.get(n).created_time);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        // Tapping an entry does nothing; the list only informs.
        builder.setItems(sListe, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            }
        });
        return builder.create();
    }

    public static void fSelectUngesendeteDaten(final cls_Activity act) {
        AlertDialog SL = fShowUngesendeteDaten(act);
        ListView LV = SL.getListView();
        LV.setDivider(new ColorDrawable(Color.GRAY));
        LV.setDividerHeight(1);
        SL.setTitle("Erfassungszeiten der bisher ungesendeten Daten:");
        // The send button is added only when online as the dialog opens, and the check is repeated
        // on tap because the connection may have dropped.
        if (cls_REST.isOnline(act)) {
            SL.setButton(DialogInterface.BUTTON_POSITIVE, "jetzt senden", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (cls_REST.isOnline(act)) {
                        cls_REST.QuickPOSTBuchungen(act, false);
                    } else {
                        cls_Utils.MsgBox(act, "Sie müssen online sein, um Daten zu senden.");
                    }
                }
            });
        }
        SL.show();
    }
}
