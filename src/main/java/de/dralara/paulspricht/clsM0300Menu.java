/*
 * Shows the settings screen: a list adapter fills id_PrefList with preference rows, and the
 * on...Click methods take clicks from row views. Each handler climbs from the clicked view to the
 * row layout, reads the ViewHolder in its tag and fetches the matching preference by the holder's
 * ID. Checkbox rows flip a flag and write it to the global settings object. The button row opens
 * learning mode. The two pause rows open a picker whose choice is stored before Resume rebuilds
 * the list.
 */
package de.dralara.paulspricht;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class clsM0300Menu
{
    private cls_Activity activity;
    /**
     * Replaced on every Resume. The click handlers look up preferences in whichever adapter is
     * current.
     */
    private clsPreferencesListAdapter adapter = null;
    private ListView MyListView = null;

    clsM0300Menu(cls_Activity act)
    {
        this.activity = act;
        Resume();
    }

    /**
     * Builds a fresh adapter each time, so the rows are recreated after a dialog choice.
     */
    public void Resume()
    {
    	activity.fShowHeader(R.drawable.paulsprichtneu_9);
		activity.fShowDynamicLayout(R.layout.a0300menu);
		activity.fShowBurger(false);

        adapter = new clsPreferencesListAdapter(activity);
        MyListView = activity.findViewById(R.id.id_PrefList);
        MyListView.setAdapter(adapter);
        MyListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

            }
        });
    }

    /**
     * The checkbox sits directly in the row LinearLayout whose tag holds the ViewHolder, and
     * VHPref.ID serves as the adapter position. Each case flips mChecked first and then stores the
     * new value, so the list item and the setting stay in step. Preferences without a case are
     * ignored.
     */
    public void onCheckBoxClick(View v)
    {
        LinearLayout Parent = (LinearLayout) v.getParent();
        clsPreferencesListAdapter.ViewHolder VHPref = (clsPreferencesListAdapter.ViewHolder) Parent.getTag();
        clsPreferencesListAdapter.clsPreference Pref = (clsPreferencesListAdapter.clsPreference) (adapter.getItem((int) VHPref.ID));
        Log.d("PSP CB", "clicked " + Pref.mPrefItem + " " + Pref.mChecked);
        switch (Pref.mPrefItem)
        {
            case Datumseingabe:
            {
                Pref.mChecked = !Pref.mChecked;
                activity.mGlob.fSetDatumseingabe(Pref.mChecked);
                break;
            }
            case BemerkungErfassen:
            {
                Pref.mChecked = !Pref.mChecked;
                activity.mGlob.fSetBemerkungErfassen(Pref.mChecked);
                break;
            }
            case SpracheingabeFliesstext:
            {
                Pref.mChecked = !Pref.mChecked;
                activity.mGlob.fSetSpracheingabeFliesstext(Pref.mChecked);
                break;
            }
            case PasswortSpeichern:
            {
                Pref.mChecked = !Pref.mChecked;
                activity.mGlob.fSetPasswortSpeichern(Pref.mChecked);
                break;
            }
            case SpracherkennungOnline:
            {
                Pref.mChecked = !Pref.mChecked;
                activity.mGlob.fSetSpracherkennungOnline(Pref.mChecked);
                break;
            }
        }
    }

    /**
     * Only Lernmodus reacts; it switches to the learning-mode screen.
     */
    public void onButtonClick(View v)
    {
        LinearLayout Parent = (LinearLayout) v.getParent();
        clsPreferencesListAdapter.ViewHolder VHPref = (clsPreferencesListAdapter.ViewHolder) Parent.getTag();
        clsPreferencesListAdapter.clsPreference Pref = (clsPreferencesListAdapter.clsPreference) (adapter.getItem((int) VHPref.ID));
        Log.d("PSP CB", "clicked " + Pref.mPrefItem);
        switch (Pref.mPrefItem)
        {
            case Lernmodus:
            {
                activity.Inflate_M0400Lernmodus();
               break;
            }
        }
    }
    /**
     * The text view is nested one layout deeper than the checkbox, so two getParent calls are
     * needed to reach the row that holds the ViewHolder tag.
     */
    public void onTextClick(View v)
    {
        LinearLayout Parent = (LinearLayout) v.getParent().getParent();
        clsPreferencesListAdapter.ViewHolder VHPref = (clsPreferencesListAdapter.ViewHolder) Parent.getTag();
        clsPreferencesListAdapter.clsPreference Pref = (clsPreferencesListAdapter.clsPreference) (adapter.getItem((int) VHPref.ID));
        switch (Pref.mPrefItem)
        {
            case PauseSprechen:
            {
                AlertDialog SL = SelectPauseSprechen(activity);
                SL.setTitle("Pause Sprechen");
                SL.show();
                break;
            }
            case PauseVerstehen:
            {
                AlertDialog SL = SelectPauseVerstehen(activity);
                SL.setTitle("Pause Verstehen");
                SL.show();
                break;
            }
        }
    }

    
    /**
     * The offered values are kept as strings. The tapped index picks one, Integer.parseInt
     * converts it for storage, and Resume redraws the menu. act is cast to cls_Activity to reach
     * mGlob.
     */
    private AlertDialog SelectPauseSprechen(final Activity act)
    {
        final String[] sListe = new String[5];
        sListe[0] = "500";
        sListe[1] = "1000";
        sListe[2] = "1500";
        sListe[3] = "2000";
        sListe[4] = "10000";
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setItems(sListe, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                ((cls_Activity) act).mGlob.fSetPauseSprechen(Integer.parseInt(sListe[item]));
                Resume();
            }
        });
        return builder.create();
    }
    /**
     * Same picker as SelectPauseSprechen, but it stores the value through fSetPauseVerstehen.
     */
    private AlertDialog SelectPauseVerstehen(final Activity act)
    {
        final String[] sListe = new String[5];
        sListe[0] = "500";
        sListe[1] = "1000";
        sListe[2] = "1500";
        sListe[3] = "2000";
        sListe[4] = "10000";
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setItems(sListe, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                ((cls_Activity) act).mGlob.fSetPauseVerstehen(Integer.parseInt(sListe[item]));
                Resume();
            }
        });
        return builder.create();
    }
}
