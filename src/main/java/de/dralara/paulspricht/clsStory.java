/*
 * Runs a spoken question-and-answer dialogue as a graph of story items keyed by string IDs, with
 * sCurrentStoryID marking the active item. fRunStoryItem_toSound shows the current item's question
 * and plays its audio. fAnalyzeRecordedText then takes the recognized speech, lets the item
 * normalize it and pick the next ID, and appends accepted answers to the item's edit field. Items
 * link forward through their sArrNext lists, and the finished and canceled IDs make both entry
 * points return without acting. Two item subclasses handle unrecognized answers by looking the
 * answer up as a product number, then by opening a selection dialog.
 */
package de.dralara.paulspricht;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

public class clsStory {

    public ArrayList<clsStoryItem> oArrStoryItems = new ArrayList<>();
    /**
     * Sentinel IDs that sCurrentStoryID can hold in place of an item ID; the subclasses set paused
     * while their selection dialog is open.
     */
    public String sFinished = "ID_finished";
    public String sCanceled = "ID_canceled";
    public String sPaused = "ID_paused";
    private ArrayList<String> oHistory = new ArrayList<>();
    private String sStartID;
    /**
     * Empty until fSetStartItem; after each answer it is overwritten with the ID chosen by
     * fReactToAnswer.
     */
    public String sCurrentStoryID = "";
    private String sNextStoryID = "";
    private cls_Activity activity;
    private cls_AudioPlayer Player;

    clsStory(cls_Activity act) {
        activity = act;
        // One player is shared by all items, which is why every play call clears it before adding
        // the new resource.
        Player = new cls_AudioPlayer(activity);
    }

    /**
     * Case-insensitive substring test that returns false for a null haystack; s itself must be
     * non-null because it is lowercased. Example: "Ja, gerne" contains "ja", so it gives true.
     */
    private boolean fStringContains(String sArr, String s) {
        if (sArr == null) return false;
        s = s.toLowerCase();
        if (sArr.toLowerCase().contains(s)) return true;
        return false;
    }

    /**
     * Clears per-item results and the history but keeps the items, while fClear drops the items as
     * well.
     */
    private void fReset() {
        for (clsStoryItem si : oArrStoryItems) {
            si.sArrResult.clear();
        }
        oHistory.clear();
    }

    public void fClear() {
        oArrStoryItems.clear();
        oHistory.clear();
    }

    public void fSetStartItem(String sStartID) {
        this.sStartID = sStartID;
        // Also sets the current ID, so the next fRunStoryItem_toSound plays this item.
        sCurrentStoryID = sStartID;
    }

    public String fGetCurrentStoryID() {
        return sCurrentStoryID;
    }

    public void fAddStoryItem(clsStoryItem StoryItem) {
        oArrStoryItems.add(StoryItem);
    }

    public void fShowText(String sText, int iLayout, int iTextView) {
        // The text view is searched inside the given layout, so iTextView must belong to iLayout;
        // the layout is made visible only after the text is set.
        LinearLayout LL = activity.findViewById(iLayout);
        TextView TV = LL.findViewById(iTextView);
        TV.setText(sText);
        LL.setVisibility(View.VISIBLE);
    }

    public clsStoryItem fGetStoryItem(String sID) {
        // Linear search where the first match wins if IDs repeat; returns null when no item has
        // the ID, which includes the sentinel IDs unless an item uses one of them.
        for (clsStoryItem oSI : oArrStoryItems) {
            if (oSI.sID.equals(sID)) return oSI;
        }
        return null;
    }

    public void fRunStoryItem_toSound() {
        if (sCurrentStoryID.equals(sFinished)) return;
        if (sCurrentStoryID.equals(sCanceled)) return;

        clsStoryItem oSI = fGetStoryItem(sCurrentStoryID);
        if (oSI == null) {
            Log.e("PSP", "unknown Item:" + sCurrentStoryID);
            return;
        }

        // A banner of 0 (the default) leaves the header as it is.
        if (oSI.fGetBanner()>0) activity.fShowHeader(oSI.fGetBanner());

        fShowText(oSI.sQuestion, oSI.iQuestionLayout, oSI.iQuestionTextView);

        Player.fClear();
        Player.fAddSoundResource(oSI.iAudioQuestion);
        // bAutorecord and the activity are passed on so the player can start recording after the
        // question.
        Player.fPlayAudio(oSI.bAutorecord, activity);

        // Resets the failure flag for the new attempt; fAnalyzeRecordedText reads it to decide
        // whether to write the answer into the field.
        oSI.bFailed = false;
    }

    public void fPlaySingleSound(Integer ID) {
        Player.fClear();
        Player.fAddSoundResource(ID);
        // Plays one resource with autorecord off and no activity.
        Player.fPlayAudio(false, null);
    }

    public void fAnalyzeRecordedText(String sAnswer, Boolean bOptimize) {
        if (sCurrentStoryID.equals(sFinished)) return;
        if (sCurrentStoryID.equals(sCanceled)) return;

        clsStoryItem oSI = fGetStoryItem(sCurrentStoryID);
        String sOptimizedAnswer;
        if (bOptimize)
            sOptimizedAnswer = oSI.fOptimizeSpeech(sAnswer);
        else
            sOptimizedAnswer = sAnswer;

        clsReactToAnswer oRTA = new clsReactToAnswer();
        oRTA.sOptimizedAnswer = sOptimizedAnswer;
        // The item chooses the next ID and may rewrite the answer, for example the subclasses
        // replace a matched product number with its name.
        oRTA = oSI.fReactToAnswer(oRTA);
        // Stored on the item so later steps, such as the ID_Was check below, can read it.
        oSI.sAnswer = oRTA.sOptimizedAnswer;
        sCurrentStoryID = oRTA.sCurrentStoryID;

        // for plant protection the fertilizer questions are replaced by plant protection questions
        if (sCurrentStoryID.equals("ID_Welchen_Duenger"))
        {
            // Relies on the ID_Was item having been answered earlier, since its stored answer
            // decides the redirect.
            clsStoryItem oSI1 = fGetStoryItem("ID_Was");
            if (oSI1.sAnswer.equals("Pflanzenschutz")) {
                sCurrentStoryID = "ID_Welches_Pflanzenschutzmittel";
            }
        }

        if (sCurrentStoryID.equals("ID_Weiterer_Duenger"))
        {
            clsStoryItem oSI1 = fGetStoryItem("ID_Was");
            if (oSI1.sAnswer.equals("Pflanzenschutz")) {
                sCurrentStoryID = "ID_Weiteres_Pflanzenschutzmittel";
            }
        }

        // Reread after the reaction so a name substituted by a subclass is what gets displayed.
        sOptimizedAnswer = oRTA.sOptimizedAnswer;


        // Only accepted answers to non-yes/no items are written; after a failure the field is left
        // untouched.
        if ((oSI.bFailed==false) && (oSI.bIsYesNo==false)) {
            LinearLayout LL = activity.findViewById(oSI.iAnswerLayout);
            EditText TE = LL.findViewById(oSI.iAnswerTextEdit);
            // Appends to existing text with a comma: field "A" plus answer "B" becomes "A, B".
            if (TE.getText().length()>0) sOptimizedAnswer =  ", " + sOptimizedAnswer;
            TE.setText(TE.getText() + sOptimizedAnswer);
            ImageView HK = LL.findViewById(R.id.id_haekchen);
            HK.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enabling skips the id_was and id_womit answer fields, so they keep their current state; the
     * editable border is applied only when enabling.
     */
    public void fSetEditFieldsToEditable(boolean bOn) {
        for (clsStoryItem oSI : oArrStoryItems) {
            if (bOn && oSI.iAnswerLayout == R.id.id_was ) continue;
            if (bOn && oSI.iAnswerLayout == R.id.id_womit ) continue;
            LinearLayout LL = activity.findViewById(oSI.iAnswerLayout);
            EditText TE = LL.findViewById(oSI.iAnswerTextEdit);
            TE.setEnabled(bOn);
            if (bOn) TE.setBackgroundResource(R.drawable.border2_editable);
        }
        if (bOn) {
            EditText TE = activity.findViewById(R.id.id_edit_bemerkung);
            TE.setBackgroundResource(R.drawable.border2_editable);
        }
    }

 /**
  * Carries the answer into fReactToAnswer and brings back the chosen next ID and the possibly
  * rewritten answer.
  */
 class clsReactToAnswer {
     String sCurrentStoryID;
     String sOptimizedAnswer;
 }

    public class clsStoryItem {
        public String sID;
        public String sAnswer;
        public String sAudioAnswer;
        public String sEinheit;
        public boolean bFailed = false;
        public boolean bAutorecord=false;
        /**
         * Each item loads its own replacement table in the constructor through fGetArr.
         */
        private clsDBReplace oRep = new clsDBReplace();
        public ArrayList<String> sArrResult = new ArrayList<>();
        /**
         * Index 0 is the next ID for an accepted answer or "ja", and index 1 is the next ID for
         * "nein"; yes/no items need both entries.
         */
        public ArrayList<String> sArrNext = new ArrayList<>();
        public ArrayList<String> sArrExpectedAnswer = new ArrayList<>();
        public boolean bIsInteger;
        public boolean bIsDate;
        public boolean bIsYesNo;
        public clsStory oStory;
        private int iBanner;
        private int iAnswerLayout;
        private int iAnswerTextEdit;
        private int iQuestionLayout;
        private int iQuestionTextView;
        public int iAudioQuestion;
        public boolean bIsDouble=false;
        private String sQuestion;

        clsStoryItem(String sID, clsStory oStory) {
            this.sID=sID;
            oRep.fGetArr();
            this.oStory = oStory;
        }

        public String fOptimizeSpeech(String S) {
            // Replacements run first; an answer containing "abbruch" anywhere collapses to just
            // "abbruch" so fReactToAnswer cancels.
            String sOpt = oRep.fReplace(S);
            if (sOpt.toLowerCase().contains("abbruch")) return "abbruch";

            if (bIsInteger){
                Log.d("PSP numeric 1", sOpt);
                // Keeps only digits and dots: "12 Stück" becomes "12".
                sOpt  = sOpt.replaceAll("[^\\d.]", "");
                Log.d("PSP numeric 2", sOpt);
            }

            if (bIsDouble) {Log.d("PSP numeric 1",sOpt );
                // Keeps digits, dots and commas, then turns commas into dots: "2,5 kg" becomes
                // "2.5".
                sOpt  = sOpt.replaceAll("[^\\d.,]", "").replace(",", ".");
                Log.d("PSP numeric 2",sOpt );
            }

            if (bIsDate){
                // The relative words below must match the whole remaining text exactly.
                sOpt = sOpt.replace("am ","");
                if (sOpt.equals("heute")) {
                    return cls_Utils.fAddDays(new Date(), 0);
                }
                if (sOpt.equals("gestern")) {
                    return cls_Utils.fAddDays(new Date(), -1);
                }
                if (sOpt.equals("vorgestern")) {
                    return cls_Utils.fAddDays(new Date(), -2);
                }

                // Only lowercase month names are replaced.
                sOpt=sOpt.replace("januar","01");
                sOpt=sOpt.replace("februar","02");
                sOpt=sOpt.replace("m\u00e4rz","03");
                sOpt=sOpt.replace("april","04");
                sOpt=sOpt.replace("mai","05");
                sOpt=sOpt.replace("juni","06");
                sOpt=sOpt.replace("juli","07");
                sOpt=sOpt.replace("august","08");
                sOpt=sOpt.replace("september","09");
                sOpt=sOpt.replace("oktober","10");
                sOpt=sOpt.replace("november","11");
                sOpt=sOpt.replace("dezember","12");

                // Spaces and runs of dots collapse to single dots, each one-character part gets a
                // leading zero, and two parts get the current year appended. Example: "3 mai"
                // becomes "3 05", then "3.05", then "03.05.", then "03.05.<year>.", and the
                // trailing dot is removed last.
                sOpt=sOpt.replace(" ",".");
                sOpt=sOpt.replaceAll("\\.+",".");
                String[] sOptParts = sOpt.split("\\.");
                sOpt="";
                for ( int n=0 ; n<sOptParts.length ; n++) {
                    if (sOptParts[n].length()==1) sOptParts[n]="0"+sOptParts[n];
                    sOpt = sOpt + sOptParts[n]+ ".";
                }

                if (sOptParts.length==2) sOpt=sOpt+ cls_Utils.fCurrentYear() +".";

                if (sOpt.length()>0) sOpt=sOpt.substring(0,sOpt.length()-1);
            }

            return sOpt;
        }

        public boolean fAnswerOK(String sAnswer) {
            // The type flags are checked in the order integer, double, date, and the first one set
            // decides the result. Otherwise the CODE_NUMBER entry accepts any integer, and
            // anything else must equal an expected answer ignoring case. An empty expected list
            // gives false.
            String[] sAnswerParts = sAnswer.split("\\s+");

            if (bIsInteger) {
                return cls_Utils.fIsInteger(sAnswer);
            }

            if (bIsDouble) {
                return cls_Utils.fIsDouble(sAnswer);
            }

            if (bIsDate) {
                return cls_Utils.fIsDate(sAnswer);
            }


            if (sArrExpectedAnswer.contains("CODE_NUMBER")) {
                if (cls_Utils.fIsInteger(sAnswer)) return true;
            }


            String S = sAnswer.toLowerCase();
            for (String sEA : sArrExpectedAnswer) {
                sEA = sEA.toLowerCase();
                if (sEA.equals(S))
                    return true;
            }
            return false;
        }

        /**
         * "abbruch" cancels first. For yes/no items "ja" is tested before "nein", so an answer
         * containing both goes to index 0, and one containing neither falls through to fAnswerOK.
         */
        public clsReactToAnswer fReactToAnswer(clsReactToAnswer oRTA) {

            if (fStringContains(oRTA.sOptimizedAnswer, "abbruch")) {
                oRTA.sCurrentStoryID = sCanceled;
                return oRTA;
            }

            if (bIsYesNo) {
                if (fStringContains(oRTA.sOptimizedAnswer, "ja")) {
                    oRTA.sCurrentStoryID = sArrNext.get(0);
                    return oRTA;
                }
                if (fStringContains(oRTA.sOptimizedAnswer, "nein")) {
                    oRTA.sCurrentStoryID = sArrNext.get(1);
                    return oRTA;
                }
            }

            if (fAnswerOK(oRTA.sOptimizedAnswer)) {
                    oRTA.sCurrentStoryID = sArrNext.get(0);
                return oRTA;
            }

            bFailed = true;
            // Keeps the story on the same question and marks the item failed.
            oRTA.sCurrentStoryID=fGetCurrentStoryID();
            return oRTA;
        }

        public void fSetBanner(int IDBanner) {
            iBanner = IDBanner;
        }
        public int fGetBanner() {
            return iBanner;
        }


        public void fSetQuestion(String sQuestion, int iLayout, int iTextView) {
            this.sQuestion = sQuestion;
            this.iQuestionLayout = iLayout;
            this.iQuestionTextView = iTextView;
        }

        public void fSetAnswer(int iLayout, int iTextEdit) {
            this.iAnswerLayout = iLayout;
            this.iAnswerTextEdit = iTextEdit;
        }

        public void fAddNext(String sID) {
            sArrNext.add(sID);
        }

    }

    /**
     * Extends the base reaction: a failed integer answer is looked up as a fertilizer number, and
     * a non-empty name is accepted in place of the number. If that lookup also fails, a selection
     * dialog opens and the story is set to paused.
     */
    public class clsStoryItemDuenger extends clsStoryItem {
        clsStoryItemDuenger(String sID, clsStory oStory){
            super(sID,oStory);
        }

        @Override
        public clsReactToAnswer fReactToAnswer(clsReactToAnswer oRTA) {
            if (fStringContains(oRTA.sOptimizedAnswer, "abbruch")) {
                oRTA.sCurrentStoryID = sCanceled;
                return oRTA;
            }

            if (bIsYesNo) {
                if (fStringContains(oRTA.sOptimizedAnswer, "ja")) {
                    oRTA.sCurrentStoryID = sArrNext.get(0);
                    return oRTA;
                }
                if (fStringContains(oRTA.sOptimizedAnswer, "nein")) {
                    oRTA.sCurrentStoryID = sArrNext.get(1);
                    return oRTA;
                }
            }

            if (fAnswerOK(oRTA.sOptimizedAnswer)) {
                oRTA.sCurrentStoryID = sArrNext.get(0);
                return oRTA;
            }

            bFailed = true;
            if (cls_Utils.fIsInteger(oRTA.sOptimizedAnswer)) {
                int Nr = Integer.parseInt(oRTA.sOptimizedAnswer);
                String name = clsDBDuenger.fGetNameForNr(Nr);
                if (!name.equals("")) {
                    bFailed = false;
                    oRTA.sCurrentStoryID = sArrNext.get(0);
                    oRTA.sOptimizedAnswer = name;
                    return oRTA;
                }
            }
            // The dialog receives this item; the paused ID keeps fRunStoryItem_toSound from
            // replaying the question while it is open.
            clsDialoge.fSelectDuenger(activity, this);
            oRTA.sCurrentStoryID=sPaused;
            return oRTA;
        }
    }

    /**
     * Same fallback as the fertilizer item, but it uses the plant protection table and dialog.
     */
    public class clsStoryItemPflanzenschutz extends clsStoryItem {
        clsStoryItemPflanzenschutz(String sID, clsStory oStory){
            super(sID,oStory);
        }

        @Override
        public clsReactToAnswer fReactToAnswer(clsReactToAnswer oRTA) {
            if (fStringContains(oRTA.sOptimizedAnswer, "abbruch")) {
                oRTA.sCurrentStoryID = sCanceled;
                return oRTA;
            }

            if (bIsYesNo) {
                if (fStringContains(oRTA.sOptimizedAnswer, "ja")) {
                    oRTA.sCurrentStoryID = sArrNext.get(0);
                    return oRTA;
                }
                if (fStringContains(oRTA.sOptimizedAnswer, "nein")) {
                    oRTA.sCurrentStoryID = sArrNext.get(1);
                    return oRTA;
                }
            }

            if (fAnswerOK(oRTA.sOptimizedAnswer)) {
                oRTA.sCurrentStoryID = sArrNext.get(0);
                return oRTA;
            }

            bFailed = true;
            if (cls_Utils.fIsInteger(oRTA.sOptimizedAnswer)) {
                int Nr = Integer.parseInt(oRTA.sOptimizedAnswer);
                String name = clsDBPflanzenschutzmittel.fGetNameForNr(Nr);
                if (!name.equals("")) {
                    bFailed = false;
                    oRTA.sCurrentStoryID = sArrNext.get(0);
                    oRTA.sOptimizedAnswer = name;
                    return oRTA;
                }
            }
            clsDialoge.fSelectPflanzenschutzmittel(activity, this);
            oRTA.sCurrentStoryID=sPaused;
            return oRTA;
        }
    }

}
