/*
 * Shows a password field as asterisks by handing the view a wrapper over the real text: its length
 * follows the text, yet every position reads '*'.
 */
package de.dralara.paulspricht;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Masks every character with '*'.
 */
public class clsAsterikPasswordTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new clsAsterikCharSequence(source);
    }

    private static class clsAsterikCharSequence implements CharSequence {
        private final CharSequence mSource;

        clsAsterikCharSequence(CharSequence source) {
            mSource = source;
        }

        public char charAt(int index) {
            return '*';
        }

        public int length() {
            return mSource.length();
        }

        public CharSequence subSequence(int start, int end) {
            // Slices the real text and wraps the slice again, so a range of end minus start
            // characters still reads only '*'.
            return new clsAsterikCharSequence(mSource.subSequence(start, end));
        }

        @Override
        public String toString() {
            return "*".repeat(length());
        }
    }
}
