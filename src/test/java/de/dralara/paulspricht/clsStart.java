/*
 * A manual probe rather than a check: it builds the activity with Robolectric against the server
 * from clsHost.fPrepare(true) and waits with clsHost.fIdle. It then prints the header image's
 * resource name, each login field as drawn with its hint, and whether the menu and unsent-booking
 * icons show. It asserts nothing, so only an exception makes it fail.
 */
package de.dralara.paulspricht;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host, with the data server's stand-in on loopback, and
 * prints what the screen shows: mvn -q test -Dtest=clsStart
 */
@RunWith(RobolectricTestRunner.class)
public class clsStart {
    @Test
    public void fStart() throws Exception {
        clsHost.fPrepare(true);
        cls_Activity act = Robolectric.buildActivity(cls_Activity.class).setup().get();
        clsHost.fIdle();
        ImageView header = act.findViewById(R.id.imageView);
        System.out.println("Kopfbild:   " + act.getResources().getResourceEntryName(shadowOf(header.getDrawable()).getCreatedFromResId()));
        for (int id : new int[]{R.id.id_editBetriebAlias, R.id.id_editMitarbeiter}) {
            EditText E = act.findViewById(id);
            // Applying the transformation method prints the text as the field draws it, so a
            // masked field shows its mask.
            System.out.println(act.getResources().getResourceEntryName(id) + ": '"
                    + E.getTransformationMethod().getTransformation(E.getText(), E) + "' (" + E.getHint() + ")");
        }
        System.out.println("Menü:       " + (act.findViewById(R.id.id_imageBurger).getVisibility() == View.VISIBLE ? "sichtbar" : "verborgen"));
        System.out.println("Ungesendet: " + (act.findViewById(R.id.id_imageAttention).getVisibility() == View.VISIBLE ? "ja" : "nein"));
    }
}
