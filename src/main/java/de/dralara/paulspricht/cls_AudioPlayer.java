package de.dralara.paulspricht;

import android.media.MediaPlayer;

import java.util.ArrayList;

/**
 * Plays queued raw sounds one after the other. With an activity, the answer is recorded after the
 * last sound: at once with bAutorecord, else through the microphone dialog.
 */
public class cls_AudioPlayer {
    private cls_Activity mActivity;
    private ArrayList<Integer> mSounds = new ArrayList<>();
    private MediaPlayer mPlayer = null;

    cls_AudioPlayer(cls_Activity act) {
        mActivity = act;
    }

    // leert die Warteschlange und beendet einen laufenden Ton
    public void fClear() {
        mSounds.clear();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void fAddSoundResource(int rawId) {
        mSounds.add(rawId);
    }

    public void fPlayAudio(final boolean bAutorecord, final cls_Activity act) {
        if (mSounds.isEmpty()) {
            fAfterAudio(bAutorecord, act);
            return;
        }
        mPlayer = MediaPlayer.create(mActivity, mSounds.remove(0));
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer Player) {
                Player.release();
                mPlayer = null;
                fPlayAudio(bAutorecord, act);
            }
        });
        mPlayer.start();
    }

    private void fAfterAudio(boolean bAutorecord, cls_Activity act) {
        if (act == null) return;
        if (bAutorecord) {
            act.RecordSpeech(null);
        } else {
            clsDialogSpeechRecorder oDialog = new clsDialogSpeechRecorder(act);
            oDialog.fSetParameter(2, 10);
            oDialog.show();
        }
    }
}
