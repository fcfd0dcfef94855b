/*
 * Hosts several screens in one activity by inflating their layouts into a shared placeholder. Each
 * visit pushes the screen's enum ordinal onto a static LIFO, and the back button pops it to show
 * the previous screen again. A screen object is created on its first visit and resumed on later
 * ones. Speech recognition results arrive in onActivityResult, where the request code picks the
 * handling screen. onCreate builds the database if its file is missing, loads globals and
 * reference data, sets the layout, requests audio permission and shows the login screen.
 */
package de.dralara.paulspricht;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

public class cls_Activity extends cls_BaseActivity
{
    /**
     * The ordinals of these constants are what the LIFO stores and compares, so their order
     * matters.
     */
    enum am { M0050Login, M0100Start, M0200Input, M0300Menu, M0400Lernmodus };
    /**
     * Static, so the navigation history is shared by every instance of this activity.
     */
    static clsLIFO LIFO = new clsLIFO();

    // Basis-Gui
    LinearLayout LL_dynamic = null;
    clsGlobals mGlob = new clsGlobals();
    Activity thisAct = null;

    //speech
    cls_SpeechRecorder oRecorder = new cls_SpeechRecorder(this);

    //Activities
    clsM0050Login am_M0050Login = null;
    clsM0100Start am_M0100Start = null;
    clsM0200Input am_M0200Input = null;
    clsM0300Menu am_M0300Menu = null;
    clsM0400Lernmodus am_M0400Lernmodus = null;

    /**
     * An ID of 0 hides the header image instead of setting it.
     */
    public void fShowHeader(int HeaderID) {
        ImageView iv = findViewById(R.id.imageView);
        if (HeaderID != 0) {
            iv.setImageResource(HeaderID);
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE );
        }
    }

    /**
     * The previous dynamic view is removed first, so the placeholder holds at most one screen
     * layout at a time.
     */
    public void  fShowDynamicLayout(int IDLayout) {
        if (LL_dynamic != null) {
            LinearLayout LL_placeholder = findViewById(R.id.id_placeholder);
            LL_placeholder.removeView(LL_dynamic);
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LL_dynamic = (LinearLayout) inflater.inflate(IDLayout, null);
        LinearLayout LL_placeholder = findViewById(R.id.id_placeholder);
        LL_placeholder.addView(LL_dynamic);
    }

    private void StopTop() {
        // Only logs the LIFO contents and its top entry; returns early when the top is null.
        LIFO.Dump("StopTop");
        Integer i = LIFO.top();
        if (i==null) return;
        Log.d("PSP Stop", ""+i);
    }

    @Override
    public void onBackPressed() {
        Log.d("PSP", "onBackPressed");

        StopTop();

        // Leaving learning mode posts the replacements and jumps straight to login, which pushes
        // login instead of popping.
        if (LIFO.top() == am.M0400Lernmodus.ordinal()) {
            cls_REST.QuickPOSTReplace(this, false);
            Inflate_M0050Login();
            return;
        }

        Integer i = LIFO.back();
        // A null from back means there is nothing left to return to, so the default back handling
        // runs.
        if (i==null) {
            super.onBackPressed();
            return;
        }

        if (i == am.M0050Login.ordinal())  Inflate_M0050Login();
        if (i == am.M0100Start.ordinal())  Inflate_M0100Start();
        if (i == am.M0200Input.ordinal())  Inflate_M0200Input();
        if (i == am.M0400Lernmodus.ordinal())  Inflate_M0400Lernmodus();
    }

    // Generic Button Handler ******************************************************************

    public void fShowBurger(boolean bShow) {
        View burger = findViewById(R.id.id_imageBurger);
        if (!bShow) burger.setVisibility(View.GONE);
        else burger.setVisibility(View.VISIBLE);
    }

    public void fUpdateAttention() {
        // The warning icon is visible only while clsDBBuchung reports that an upload is needed.
        Boolean bShow = clsDBBuchung.fUploadRequired();
        View att = findViewById(R.id.id_imageAttention);
        if (!bShow) att.setVisibility(View.GONE);
        else att.setVisibility(View.VISIBLE);
    }

    public void ShowBurgerMenu(View v) {
        Inflate_M0300Menu();
    }

    public void Header_Clicked(View v) {
    }

    public void onClick_Attention(View v) {
        Log.d("PSP", "onClick_Attention");
        clsDialoge.fSelectUngesendeteDaten(this);
    }

    public void onClickBeenden(View v) {
        Inflate_M0050Login();
    }

    public void onClickWeiter(View v) {
        Inflate_M0200Input();
    }

    // Login ******************************************************************
    public void Login(View v) {
        am_M0050Login.fCheckLogin();
    }

    // Lernung ******************************************************************
    public void Lernmodus_vor(View v) {
        am_M0400Lernmodus.fLernmodus_jump(v, 1);
    }
    public void Lernmodus_zurueck(View v) {
        am_M0400Lernmodus.fLernmodus_jump(v, -1);
    }
    public void Lernmodus_zuordnen(View v) {
        am_M0400Lernmodus.fZuordnen(v);
    }

    // INPUT ******************************************************************
    public void RecordSpeech_Bemerkung(View v) { oRecorder.fRecordSpeech(mGlob.fGetPauseSprechen(), mGlob.fGetPauseVerstehen(),30); }

    public void Korrektur(View v) {
        am_M0200Input.fKorrektur(v);
    }

    public void BuchungSenden(View v) {
        am_M0200Input.fBuchungSenden(v);
    }

    // Generic **************************************************************
    public void fPlaySound(int soundID) {
        // Each call creates its own player and releases it in the completion listener.
        MediaPlayer Player = MediaPlayer.create(this, soundID);
        Player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer Player) {
                Player.stop();
                Player.release();
                Log.d("PSP", "sound has been played");
            }
        });
        Player.start();
    }

    // Inflaters for different Dialog Views ******************************************************************
    public void Inflate_M0100Start() {
        StopTop();
        LIFO.push(am.M0100Start.ordinal());
        // Created on the first visit and resumed afterwards, so a screen object keeps its state
        // between visits.
        if (am_M0100Start == null) {
            am_M0100Start = new clsM0100Start(this);
        }
        else {
            am_M0100Start.Resume();
        }
    }
    public void Inflate_M0200Input() {
        StopTop();
        LIFO.push(am.M0200Input.ordinal());
        if (am_M0200Input == null) {
           am_M0200Input = new clsM0200Input(this);
        }
        else {
            am_M0200Input.Resume();
        }
    }

    /**
     * Request codes 10 and 20 (and 30 for the remark) select the matching case in
     * onActivityResult.
     */
    public void RecordSpeech(View v) { oRecorder.fRecordSpeech(mGlob.fGetPauseSprechen(), mGlob.fGetPauseVerstehen(),10); }
    public void RecordSpeechLernen(View v) { oRecorder.fRecordSpeech(mGlob.fGetPauseSprechen(), mGlob.fGetPauseVerstehen(),20); }

    //requestCode 10 = M0200, 20 = M0400, 30 = Bemerkung in M0200
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each case ignores cancelled results and results without data; only the first recognition
        // candidate is used.
        switch (requestCode) {
            case 10: {
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String S = result.get(0);
                    // Shows the recognized text before the input screen analyzes it with
                    // optimization on.
                    cls_Utils.MsgBox(this,S);
                    am_M0200Input.fAnalyzeRecordedText(S,true);
                }
                }
                break;

            case 20: {
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String S = result.get(0);
                    am_M0400Lernmodus.fSetErkanntesWort(S);
                }
                }
                break;

            case 30: {
                if (resultCode == RESULT_OK && null != data) {
                    am_M0200Input.fSetBemerkung(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0));
                }
                }
                break;
        }
    }

    public void Inflate_M0300Menu() {
        StopTop();
        LIFO.push(am.M0300Menu.ordinal());
        if (am_M0300Menu == null) {
            am_M0300Menu = new clsM0300Menu(this);
        } else {
            am_M0300Menu.Resume();
        }
    }

    public void onCheckBoxClick(View v){
        am_M0300Menu.onCheckBoxClick(v);
    }
    public void onTextClick(View v){
        am_M0300Menu.onTextClick(v);
    }
    public void onButtonClick(View v){
        am_M0300Menu.onButtonClick(v);
    }

    public void Inflate_M0400Lernmodus() {
        StopTop();
        LIFO.push(am.M0400Lernmodus.ordinal());
        if (am_M0400Lernmodus == null) {
            am_M0400Lernmodus= new clsM0400Lernmodus(this);
        } else {
            am_M0400Lernmodus.Resume();
        }
    }

    public void onSimilarRowDeleteClick(View v){
        am_M0400Lernmodus.onSimilarRowDeleteClick(v);
    }

    public void Inflate_M0050Login() {
        StopTop();
        LIFO.push(am.M0050Login.ordinal());
        if (am_M0050Login == null) {
            am_M0050Login = new clsM0050Login(this);
        } else {
            am_M0050Login.Resume();
        }
    }

    // App Lifecycle ******************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        thisAct = this;

        clsDBJSON_Type.fSetContext(this);
        // Static context references are set before any database class is used below.
        clsGlobals.context = this;

        //portrait only
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().hide();

        // Open DB **************************************************************
        cls_DB    DB = new cls_DB(cls_Const.C_DBFilename);
        File file = new File(DB.mFullFilename);

        // The database is rebuilt only when its file does not exist yet.
        boolean bRebuild = !file.exists();

        if (bRebuild) {
            DB.OpenDB(this);
            DB.RebuildDB();
            DB.CloseDB();
        }

        // Globals ******************************************************

        mGlob.fReadGlobalsFromSettings();

        clsDBDuenger.fInitData(this);
        clsDBPflanzenschutzmittel.fInitData(this);

        // Version checks run after the reference data has been initialized.
        clsDBSettings.fCheckVersion();
        clsDBReplace.fCheckVersion();
        clsDBDuenger.fCheckVersion();

        clsExamples.fGetMaxModifiedDate(this);

        // Must come before Inflate_M0050Login, because screen inflation looks up the placeholder
        // in this layout.
        setContentView(R.layout.activity);


        runOnUiThread(new Runnable() {
            public void run() {
                // Runtime audio permission is requested only on API 23 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    oRecorder.fPermitAudio();
                }
            }
        });

        Inflate_M0050Login();
    }

    // App Lifecycle: 2********************************************
    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate as well as on every return to the activity, so pending bookings are
        // posted and the warning icon is refreshed each time.
        cls_REST.QuickPOSTBuchungen(this,false);
        clsDBReplace.fInitData(this);
        fUpdateAttention();
    }

}// end class
