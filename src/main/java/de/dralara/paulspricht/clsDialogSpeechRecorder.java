/*
 * Shows a dialog without a title bar that holds a microphone image. Tapping the image closes the
 * dialog, and when fSetParameter has set the mode to 2 it also starts speech recording on the
 * owning activity, passing the activity's pause settings and the stored request code.
 */
package de.dralara.paulspricht;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class clsDialogSpeechRecorder extends Dialog implements View.OnClickListener {

    private cls_Activity act;
    private int mModus;
    private int mRequestCode;

    public clsDialogSpeechRecorder(Activity a) {
        super(a);
        // The cast fails for any activity that is not a cls_Activity.
        act = (cls_Activity) a;
    }

    public void fSetParameter(int iModus, int iRequestCode) {
        mModus = iModus;
        mRequestCode = iRequestCode;
    }

    public void fShowMicro(Boolean b) {
        // The view exists only after onCreate has set the layout, so call this once the dialog has
        // been shown.
        ImageView iv = findViewById(R.id.id_mic);
        if (b) {
            iv.setVisibility(View.VISIBLE);
        }else {
            iv.setVisibility(View.INVISIBLE);
        }
    }

    public void fSetBackground(int id) {
        LinearLayout L = findViewById(R.id.id_layout_speech_recorder);
        L.setBackgroundResource(id);
    }

    /** Called when the dialog is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //entfernt die Titelbar
        setContentView(R.layout.speechrecorder);
        ImageView iv = findViewById(R.id.id_mic);
        iv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_mic) {
            dismiss();
            // Only mode 2 records; for any other mode the tap just closes the dialog.
            if (mModus == 2) act.oRecorder.fRecordSpeech(act.mGlob.fGetPauseSprechen(), act.mGlob.fGetPauseVerstehen(), mRequestCode);
        }
        dismiss();
    }

}
