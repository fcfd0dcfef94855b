/*
 * Builds a free-form German recognition intent that carries the caller's two silence lengths in
 * milliseconds, then starts it for a result under the given request code, which the activity uses
 * to route the answer. fPermitAudio asks for the microphone permission only when it is not
 * granted, under request code 1.
 */
package de.dralara.paulspricht;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.RecognizerIntent;

/**
 * Starts the system speech recogniser (German) for a result: request 10 input answer, 20 learning
 * mode, 30 remark. The result arrives in cls_Activity.onActivityResult.
 */
public class cls_SpeechRecorder {
    private cls_Activity mActivity;

    cls_SpeechRecorder(cls_Activity act) {
        mActivity = act;
    }

    public void fRecordSpeech(int iPauseSprechen, int iPauseVerstehen, int iRequestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "de-DE");
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, iPauseSprechen);
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, iPauseVerstehen);
        // Offline recognition is preferred exactly when the stored setting for online recognition
        // is off.
        intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, !mActivity.mGlob.fGetSpracherkennungOnline());
        mActivity.startActivityForResult(intent, iRequestCode);
    }

    public void fPermitAudio() {
        if (mActivity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            mActivity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }
}
