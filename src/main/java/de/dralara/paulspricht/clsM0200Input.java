/*
 * Runs voice-driven entry of one field booking: it loads a layout, builds a graph of spoken
 * questions in a story object and plays the first question. Recognised speech comes back through
 * fAnalyzeRecordedText, which advances the story and, once the story reports finished, replaces
 * the microphone with correction and send buttons. Sending validates the edit fields inside the
 * question rows, stores a booking row in the local database, starts a POST of bookings and shows
 * the saved state. The layout's edit fields are the shared state: the story, validation and saving
 * all read the same views by id.
 */
package de.dralara.paulspricht;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Date;

public class clsM0200Input
{
    /**
     * Kept for the whole screen's lifetime. fInitStory clears and refills it, and the analysis and
     * correction steps depend on its current item.
     */
    private clsStory Story;
    private cls_Activity activity;

    clsM0200Input(cls_Activity act)
    {
        activity = act;
        // The story must exist before Resume, because Resume fills it and starts it at once.
        Story = new clsStory(activity);
        Resume();
    }

    /**
     * Also used when the screen comes back. It clears and rebuilds the story, so the dialogue
     * restarts at ID_Was.
     */
    public void Resume()
    {
        activity.fShowHeader(R.drawable.paulsprichtneu_1);
        activity.fShowBurger(false);
        activity.fShowDynamicLayout(R.layout.a0200input);
        fInitStory();
    }

    /**
     * Each item ties an id to a banner, a question label, the row layout whose child id_edit
     * receives the answer, an audio prompt, answer-type flags and the ids of the items that may
     * follow. Items refer to each other only by these strings, so every id passed to fAddNext must
     * match a constructor id exactly.
     */
    public void fInitStory()
    {
        clsStory.clsStoryItem oItem;
        Story.fClear();

        // Was?
        oItem = Story.new clsStoryItem("ID_Was", Story);
        oItem.fSetBanner(R.drawable.paulsprichtneu_1);
        oItem.fSetQuestion("Was?", R.id.id_was, R.id.id_label);
        oItem.fSetAnswer(R.id.id_was, R.id.id_edit);
        oItem.iAudioQuestion = R.raw.was_hast_du_getan;
        // A subject option is offered as an expected answer only when its master table exists, so
        // with neither table the list stays empty.
        if (clsDBDuenger.fExists())
        {
            oItem.sArrExpectedAnswer.add("Düngung");
        }
        if (clsDBPflanzenschutzmittel.fExists())
        {
            oItem.sArrExpectedAnswer.add("Pflanzenschutz");
        }
        // With date input switched off, the Wann item is still registered but no path leads to it.
        // The date field then stays empty until fSaveBuchung fills in today.
        if (activity.mGlob.fGetDatumseingabe())
            oItem.fAddNext("ID_Wann");
        else oItem.fAddNext("ID_Wo");
        // bAutorecord follows the free-text speech setting on every item.
        oItem.bAutorecord = activity.mGlob.fGetSpracheingabeFliesstext();
        Story.fAddStoryItem(oItem);

        // Wann?
        oItem = Story.new clsStoryItem("ID_Wann", Story);
        oItem.fSetBanner(R.drawable.paulsprichtneu_10);
        oItem.fSetQuestion("Wann?", R.id.id_wann, R.id.id_label);
        oItem.fSetAnswer(R.id.id_wann, R.id.id_edit);
        oItem.iAudioQuestion = R.raw.und_wann_hast_du_es_getan;
        oItem.bIsDate = true;
        oItem.fAddNext("ID_Wo");
        oItem.bAutorecord = activity.mGlob.fGetSpracheingabeFliesstext();
        Story.fAddStoryItem(oItem);

        // Wo?
        oItem = Story.new clsStoryItem("ID_Wo", Story);
        oItem.fSetBanner(R.drawable.paulsprichtneu_2);
        oItem.fSetQuestion("Wo?", R.id.id_wo, R.id.id_label);
        oItem.fSetAnswer(R.id.id_wo, R.id.id_edit);
        oItem.iAudioQuestion = R.raw.welche_flaeche;
        // Wo and the yes/no item Weitere Fläche point at each other, so the dialogue can loop
        // between them. Both items answer into the same id_wo row.
        oItem.fAddNext("ID_Weitere_Flaeche");
        oItem.bIsInteger = true;
        oItem.bAutorecord = activity.mGlob.fGetSpracheingabeFliesstext();
        Story.fAddStoryItem(oItem);

        // Weitere Fläche?
        oItem = Story.new clsStoryItem("ID_Weitere_Flaeche", Story);
        oItem.fSetBanner(R.drawable.paulsprichtneu_3);
        oItem.fSetQuestion("Wo?", R.id.id_wo, R.id.id_label);
        oItem.fSetAnswer(R.id.id_wo, R.id.id_edit);
        oItem.iAudioQuestion = R.raw.weitere_flaeche;
        oItem.bIsYesNo = true;
        // A yes/no item gets two successors, registered in this order: back to Wo, or on to the
        // fertiliser question.
        oItem.fAddNext("ID_Wo");
        oItem.fAddNext("ID_Welchen_Duenger");
        oItem.bAutorecord = activity.mGlob.fGetSpracheingabeFliesstext();
        Story.fAddStoryItem(oItem);

        // Womit?
        oItem = Story.new clsStoryItemDuenger("ID_Welchen_Duenger", Story);
        oItem.fSetBanner(R.drawable.paulsprichtneu_4);
        oItem.fSetQuestion("Womit?", R.id.id_womit, R.id.id_label);
        oItem.fSetAnswer(R.id.id_womit, R.id.id_edit);
        oItem.iAudioQuestion = R.raw.welchen_duenger;
        oItem.fAddNext("ID_Welche_Menge");
        clsDBDuenger oDuenger = new clsDBDuenger();
        // fGetArr fills FArr, which the loop reads right after.
        oDuenger.fGetArr();
        for (int n=0;n<oDuenger.FArr.size();n++)
            oItem.sArrExpectedAnswer.add(oDuenger.FArr.get(n).duenger);
        oItem.bAutorecord = activity.mGlob.fGetSpracheingabeFliesstext();
        Story.fAddStoryItem(oItem);

        // Pflanzenschutz
        oItem = Story.new clsStoryItemPflanzenschutz("ID_Welches_Pflanzenschutzmittel", Story);
        oItem.fSetBanner(R.drawable.pflanzenschutz1);
        oItem.fSetQuestion("Womit?", R.id.id_womit, R.id.id_label);
        oItem.fSetAnswer(R.id.id_womit, R.id.id_edit);
        oItem.iAudioQuestion = R.raw.welches_pflanzenschutzmittel;
        oItem.fAddNext("ID_Welche_Menge");
        clsDBPflanzenschutzmittel oPflanzenschutz = new clsDBPflanzenschutzmittel();
        // Same loading step as for fertilisers, here from the plant-protection table.
        oPflanzenschutz.fGetArr();
        for (int n=0;n<oPflanzenschutz.FArr.size();n++)
            oItem.sArrExpectedAnswer.add(oPflanzenschutz.FArr.get(n).pflanzenschutzmittel);
        oItem.bAutorecord = activity.mGlob.fGetSpracheingabeFliesstext();
        Story.fAddStoryItem(oItem);

        // Menge?
        oItem = Story.new clsStoryItem("ID_Welche_Menge", Story);
        oItem.fSetBanner(R.drawable.paulsprichtneu_5);
        oItem.fSetQuestion("Wieviel? (Einheit pro ha)", R.id.id_wieviel, R.id.id_label);
        oItem.fSetAnswer(R.id.id_wieviel, R.id.id_edit);
        oItem.iAudioQuestion = R.raw.welche_menge;
        // Marks the quantity as decimal, which matches the fIsDouble check applied at send time.
        oItem.bIsDouble = true;
        oItem.fAddNext("ID_Weiterer_Duenger");
        oItem.bAutorecord = activity.mGlob.fGetSpracheingabeFliesstext();
        Story.fAddStoryItem(oItem);

        // Weiterer Dünger?
        oItem = Story.new clsStoryItem("ID_Weiterer_Duenger", Story);
        oItem.fSetBanner(R.drawable.paulsprichtneu_6);
        oItem.fSetQuestion("Womit?", R.id.id_womit, R.id.id_label);
        oItem.fSetAnswer(R.id.id_womit, R.id.id_edit);
        oItem.iAudioQuestion = R.raw.weiterer_duenger;
        oItem.bIsYesNo = true;
        oItem.fAddNext("ID_Welchen_Duenger");
        // sFinished is the sentinel that fAnalyzeRecordedText treats as the end of input.
        oItem.fAddNext(Story.sFinished);
        oItem.bAutorecord = activity.mGlob.fGetSpracheingabeFliesstext();
        Story.fAddStoryItem(oItem);

        // Weiteres Pflanzenschutzmittel?
        oItem = Story.new clsStoryItem("ID_Weiteres_Pflanzenschutzmittel", Story);
        oItem.fSetBanner(R.drawable.pflanzenschutz2);
        oItem.fSetQuestion("Womit?", R.id.id_womit, R.id.id_label);
        oItem.fSetAnswer(R.id.id_womit, R.id.id_edit);
        oItem.iAudioQuestion = R.raw.weiteres_pflanzenschutzmittel;
        oItem.bIsYesNo = true;
        oItem.fAddNext("ID_Welches_Pflanzenschutzmittel");
        oItem.fAddNext(Story.sFinished);
        oItem.bAutorecord = activity.mGlob.fGetSpracheingabeFliesstext();
        Story.fAddStoryItem(oItem);

        // The dialogue fills the answers. fKorrektur unlocks the fields later for manual edits.
        Story.fSetEditFieldsToEditable(false);
        Story.fSetStartItem("ID_Was");
        // Plays the first question. Each later question is played from fAnalyzeRecordedText after
        // an answer is recognised.
        Story.fRunStoryItem_toSound();

    }

    /**
     * Hands recognised speech to the story, which moves its current id. A real next item is asked
     * aloud, while the three sentinel ids each end the loop differently. Finished plays praise and
     * shows the summary buttons. Canceled returns to the login screen. Paused only shows a message
     * and leaves the story where it stopped.
     */
    public void fAnalyzeRecordedText(String S, boolean bOptimize)
    {
        Log.d("PSP", "---> recorded text:" + S);
        Story.fAnalyzeRecordedText(S, bOptimize);

        Log.d("PSP", "next:" + Story.fGetCurrentStoryID());
        if (!Story.fGetCurrentStoryID().equals(Story.sFinished)
                && !Story.fGetCurrentStoryID().equals(Story.sCanceled)
                    && !Story.fGetCurrentStoryID().equals(Story.sPaused))
        {
            Log.d("PSP", "2.next:" + Story.fGetCurrentStoryID());
            Story.fRunStoryItem_toSound();
        }
        if (Story.fGetCurrentStoryID().equals(Story.sFinished))
        {
            Story.fPlaySingleSound(R.raw.gut_gemacht);
            fAfterAllInput();
        }
        if (Story.fGetCurrentStoryID().equals(Story.sCanceled))
        {
            activity.Inflate_M0050Login();
        }
        if (Story.fGetCurrentStoryID().equals(Story.sPaused))
        {
            cls_Utils.MsgBox(activity, "Pause");
        }
    }

    /**
     * Switches to the summary state once all questions are answered. The remark box appears only
     * when that setting is on, the microphone is hidden, and the correction and send buttons are
     * shown.
     */
    private void fAfterAllInput()
    {
        activity.fShowHeader(R.drawable.paulsprichtneu_7);
        if (activity.mGlob.fGetBemerkungErfassen())
        {
            RelativeLayout RL = activity.findViewById(R.id.id_layout_bemerkung);
            RL.setVisibility(View.VISIBLE);
        }
        ImageView V = activity.findViewById(R.id.id_mic);
        V.setVisibility(View.GONE);
        Button BTN = activity.findViewById(R.id.id_btnKorrektur);
        BTN.setVisibility(View.VISIBLE);
        BTN = activity.findViewById(R.id.id_btnBuchungSenden);
        BTN.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the remark field, which fSaveBuchung later reads into bemerkung.
     */
    public void fSetBemerkung(String Bem)
    {
        EditText E = activity.findViewById(R.id.id_edit_bemerkung);
        E.setText(Bem);
    }

    /**
     * The button is a two-step toggle that reads its own label. The first press changes the
     * header, relabels the button VERWERFEN and unlocks the fields. A press while the label reads
     * verwerfen (compared in lower case) leaves for the login screen without saving.
     */
    public void fKorrektur(View v)
    {
        Button BTN = activity.findViewById(R.id.id_btnKorrektur);
        if (!BTN.getText().toString().toLowerCase().equals("verwerfen"))
        {
            activity.fShowHeader(R.drawable.paulsprichtneu_8);
            BTN.setText("VERWERFEN");
            cls_Utils.MsgBox(activity, "Die weißen Felder sind jetzt editierbar.");
            Story.fSetEditFieldsToEditable(true);
        } else
        {
            activity.Inflate_M0050Login();
        }
    }

    /**
     * Nothing is stored unless fValidation returns the empty string; otherwise its message is
     * shown and the screen stays as it is. On success the booking is written locally before the
     * POST starts, and then the buttons switch to the saved state.
     */
    public void fBuchungSenden(View v)
    {
        String sValidation = fValidation();
        if (sValidation.equals(""))
        {
            fSaveBuchung();
            activity.fUpdateAttention();
            cls_REST.QuickPOSTBuchungen(activity, false);
            fWeiter();

        } else cls_Utils.MsgBox(activity, sValidation);
    }

    /**
     * Checks the fields in a fixed order and returns the first error message, or "" when every
     * check passes.
     */
    private String fValidation()
    {
        LinearLayout L = activity.findViewById(R.id.id_was);
        EditText E = L.findViewById(R.id.id_edit);
        String sLower = E.getText().toString().toLowerCase();
        // The comparison is in lower case, so Düngung and düngung both pass. The same sLower later
        // selects the table for the product check.
        if (!sLower.equals("düngung") && !sLower.equals("pflanzenschutz"))
        {
            return "'Was' muss Düngung oder Pflanzenschutz lauten.";
        }

        L = activity.findViewById(R.id.id_wo);
        E = L.findViewById(R.id.id_edit);
        String S = E.getText().toString().toLowerCase();
        // Example: "QS-Nr. 12, 34" becomes "qs-nr. 12, 34", then " 12, 34", then "12,34". It
        // splits into 12 and 34, and each part must pass fIsInteger.
        S = S.replaceAll("qs-nr.","");
        S = S.replaceAll(" ","");
        String[] sArr = S.split(",");
        for (String s:sArr)
        {
            if (!cls_Utils.fIsInteger(s)) return "QS-Nr. muss numerisch sein.";
        }

        // Names are checked against the table chosen by the 'Was' field, as it is saved.
        L = activity.findViewById(R.id.id_womit);
        E = L.findViewById(R.id.id_edit);
        S = E.getText().toString().toLowerCase();
        sArr = S.split(",");
        // Counted before trimming. String.split drops trailing empty parts, so "a, b," counts 2.
        int iWomit = sArr.length;
        for (String s:sArr)
        {
            s = s.trim();
            if (sLower.equals("düngung") && !clsDBDuenger.fNameExists(s)) return "Dünger " + s + " ist unbekannt.";
            if (sLower.equals("pflanzenschutz") && !clsDBPflanzenschutzmittel.fNameExists(s)) return "Pflanzenschutzmittel " + s + " ist unbekannt.";
        }

        L = activity.findViewById(R.id.id_wieviel);
        E = L.findViewById(R.id.id_edit);
        S = E.getText().toString().toLowerCase();
        // Only spaces are removed here, so "10, 20" gives 10 and 20.
        S = S.replaceAll(" ","");
        sArr = S.split(",");
        int iWieviel = sArr.length;
        for (String s:sArr)
        {
            if (!cls_Utils.fIsDouble(s)) return "Menge muss numerisch sein.";
        }

        // Each product needs its own quantity, so "a, b" with "10" fails.
        if (iWomit != iWieviel) return "Anzahl 'womit' und Anzahl 'wieviel' muss gleich sein.";

        L = activity.findViewById(R.id.id_wann);
        E = L.findViewById(R.id.id_edit);
        // sLower is reused for the date. An empty date is allowed because fSaveBuchung substitutes
        // today.
        sLower = E.getText().toString().toLowerCase();
        if (!sLower.equals(""))
        {
            if (!cls_Utils.fIsDate(sLower)) return "Datumformat ist nicht korrekt.";
        }

        return "";
    }

    /**
     * Copies the raw field texts, not the lowercased forms used in validation, into a new booking
     * record. It adds the product ids and the employee id, then inserts the record through a
     * database opened and closed just for this write. It is called only after fValidation passed.
     */
    private void fSaveBuchung()
    {
        clsDBBuchung oD = new clsDBBuchung();
        LinearLayout L = activity.findViewById(R.id.id_was);
        EditText E = L.findViewById(R.id.id_edit);
        oD.F.was = E.getText().toString();
        L = activity.findViewById(R.id.id_wo);
        E = L.findViewById(R.id.id_edit);
        oD.F.wo = E.getText().toString();
        L = activity.findViewById(R.id.id_womit);
        E = L.findViewById(R.id.id_edit);
        oD.F.womit = E.getText().toString();
        // Must come after was and womit are set, because it reads them.
        oD.F.womit_paul_id = fGetWomitPaulId(oD.F.was, oD.F.womit);
        L = activity.findViewById(R.id.id_wieviel);
        E = L.findViewById(R.id.id_edit);
        oD.F.wieviel = E.getText().toString();
        L = activity.findViewById(R.id.id_wann);
        E = L.findViewById(R.id.id_edit);
        oD.F.wann = E.getText().toString();
        // An empty date becomes today's date in SQLite text form.
        if (oD.F.wann.equals("")) oD.F.wann = cls_DB.fDateToSQLite(new Date());
        E = activity.findViewById(R.id.id_edit_bemerkung);
        oD.F.bemerkung = E.getText().toString();
        oD.F.paul_id_mitarbeiter = activity.mGlob.fGetPaul_ID_Mitarbeiter();

        cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
        DB.OpenDB(activity);
        oD.F.fDBInsert(DB, true, false);
        DB.CloseDB();
    }

    /**
     * Maps each comma-separated product name to its table id and joins the ids with commas.
     * Example with ids 3 and 7: "A, B" gives "3,7," and the trailing comma is cut, leaving "3,7".
     * If was is neither subject, nothing matches and "" is returned.
     */
    private String fGetWomitPaulId(String was, String womit)
    {
        String[] womitArr = womit.split(",");
        String Result = "";
        if (was.toLowerCase().equals("düngung"))
        {
            for (String w:womitArr)
            {
                int i = clsDBDuenger.fGetID(w.trim());
                Result += i + ",";
            }
        }
        if (was.toLowerCase().equals("pflanzenschutz"))
        {
            for (String w:womitArr)
            {
                int i = clsDBPflanzenschutzmittel.fGetID(w.trim());
                Result += i + ",";
            }
        }
        // The length guard keeps substring from failing on an empty result.
        if (Result.length()>0) Result = Result.substring(0,Result.length()-1);

        return Result;
    }

    /**
     * Replaces the correction and send buttons with the saved tick plus the next and quit buttons,
     * so sending is no longer offered in this view.
     */
    private void fWeiter()
    {
        Button BTN = activity.findViewById(R.id.id_btnKorrektur);
        BTN.setVisibility(View.GONE);
        BTN = activity.findViewById(R.id.id_btnBuchungSenden);
        BTN.setVisibility(View.GONE);

        ImageView V = activity.findViewById(R.id.id_imgSendeResultat);
        V.setImageResource(R.drawable.haekchen_gespeichert);
        V.setVisibility(View.VISIBLE);
        BTN = this.activity.findViewById(R.id.id_btnWeiter);
        BTN.setVisibility(View.VISIBLE);
        BTN = this.activity.findViewById(R.id.id_btnBeenden);
        BTN.setVisibility(View.VISIBLE);
    }

}
