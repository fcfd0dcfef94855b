/*
 * Supplies the settings screen's list. The constructor builds a fixed, ordered list of
 * clsPreference entries from string resources and activity.mGlob values, and getView renders each
 * entry according to its e_PrefType. Divider entries head the groups for program info, learning
 * mode, input, speech input and login. IDs are counted up from 0 as entries are added, so each
 * entry's ID equals its position. The online speech recognition checkbox is added only below
 * Android 8.0 (API level O), which gives 16 entries there and 15 otherwise and shifts the IDs of
 * the two entries after it.
 */
package de.dralara.paulspricht;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class clsPreferencesListAdapter extends BaseAdapter {

	/**
	 * Row kind that getView checks to choose visibility and colours for a row.
	 */
	enum e_PrefType {Divider, Info, TextInput, CheckBox, Button, ListSelect}
	/**
	 * Identifies which setting an entry stands for; divider rows use none.
	 */
	enum e_PrefItem {Programmversion,
                    Lizenz, 
		            DeviceNr, 
		            Datumseingabe, 
		            SpracheingabeFliesstext,
		            PauseSprechen, 
		            PauseVerstehen,
		            PasswortSpeichern,		    
		            Lernmodus,
					SpracherkennungOnline,
		            BemerkungErfassen,
		            none};

    /**
     * Holds the child views of one inflated row in the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    static class ViewHolder
    {
        public long ID;
		LinearLayout ChildTexte;
        TextView Title;
        TextView Content;
        CheckBox CB;
        Button Butn;
    }  
    

	/**
	 * One list entry. mChecked is only displayed for CheckBox rows, and mContent is hidden for
	 * Divider rows.
	 */
	static class clsPreference
	{
		public long mID;
		public e_PrefType mPrefType;
		public e_PrefItem mPrefItem;
		public String mTitle;
		public String mContent;
		public boolean mChecked;
		
		clsPreference(long iID, e_PrefItem tPrefItem, String sTitle, String sContent, boolean bChecked, e_PrefType tPrefType)
		{
			mID = iID;
			mPrefItem = tPrefItem;
			mTitle = sTitle;
			mContent = sContent;
			mChecked = bChecked;
			mPrefType = tPrefType;
		}
		
	}

	private cls_Activity activity;

	private final LayoutInflater inflater;    
	private final List<clsPreference> Pref;
	
	public clsPreferencesListAdapter(cls_Activity activity) 
	{
		this.activity = activity;

		inflater = LayoutInflater.from(activity);

		Pref = new ArrayList<>();
		int ID = 0;
		// Each add takes the next ID, so the list order here is the display order and the ID
		// order.
		Pref.add(new clsPreference(ID++, e_PrefItem.none, activity.getResources().getString(R.string.txt_Programm), "", true, e_PrefType.Divider));

		// Fills the version number into the txt_Version format string; demo builds get a DEMO
		// prefix in front.
		String sAppVersion = String.format(activity.getResources().getString(R.string.txt_Version), "1.15");
		if (cls_Const.fIsDemo())
			sAppVersion = " DEMO " + sAppVersion;
		
		Pref.add(new clsPreference(ID++, e_PrefItem.Programmversion, activity.getResources().getString(R.string.txt_ProgrammVersion), sAppVersion, true, e_PrefType.Info));
		
		// Shows the licence period as its start and end dates in short form, joined by a dash.
		String sLizenz = cls_Utils.fShortDate(activity.mGlob.fGetLizenzVon()) + " - " + cls_Utils.fShortDate( activity.mGlob.fGetLizenzBis());
		Pref.add(new clsPreference(ID++, e_PrefItem.Lizenz, activity.getResources().getString(R.string.txt_Lizenz), sLizenz, true, e_PrefType.Info));
		
		Pref.add(new clsPreference(ID++, e_PrefItem.DeviceNr, activity.getResources().getString(R.string.txt_DeviceNr), cls_Utils.fGetDeviceID(activity), true, e_PrefType.Info));

		Pref.add(new clsPreference(ID++, e_PrefItem.none, activity.getResources().getString(R.string.txt_Lernmodus), "", true, e_PrefType.Divider));
		Pref.add(new clsPreference(ID++, e_PrefItem.Lernmodus, activity.getResources().getString(R.string.txt_Lernmodus), "", true, e_PrefType.Button));

		Pref.add(new clsPreference(ID++, e_PrefItem.none, activity.getResources().getString(R.string.txt_Erfassung), "", true, e_PrefType.Divider));
		Pref.add(new clsPreference(ID++, e_PrefItem.Datumseingabe, activity.getResources().getString(R.string.txt_Datumseingabe), "", activity.mGlob.fGetDatumseingabe(), e_PrefType.CheckBox));	
		Pref.add(new clsPreference(ID++, e_PrefItem.BemerkungErfassen, activity.getResources().getString(R.string.txt_Bemerkungseingabe), "", activity.mGlob.fGetBemerkungErfassen(), e_PrefType.CheckBox));
	
		Pref.add(new clsPreference(ID++, e_PrefItem.none, activity.getResources().getString(R.string.txt_Spracheingabe), "", true, e_PrefType.Divider));
		Pref.add(new clsPreference(ID++, e_PrefItem.SpracheingabeFliesstext, activity.getResources().getString(R.string.txt_SpracheingabeFliesstext), "", activity.mGlob.fGetSpracheingabeFliesstext(), e_PrefType.CheckBox));
		Pref.add(new clsPreference(ID++, e_PrefItem.PauseSprechen, activity.getResources().getString(R.string.txt_PauseSprechen), String.valueOf(activity.mGlob.fGetPauseSprechen()), true, e_PrefType.ListSelect));
		Pref.add(new clsPreference(ID++, e_PrefItem.PauseVerstehen, activity.getResources().getString(R.string.txt_PauseVerstehen), String.valueOf(activity.mGlob.fGetPauseVerstehen()), true, e_PrefType.ListSelect));
		// Below API level O this checkbox gets ID 13, and the login divider and PasswortSpeichern
		// get 14 and 15. From O on, the checkbox is skipped and those two become 13 and 14.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) 
			Pref.add(new clsPreference(ID++, e_PrefItem.SpracherkennungOnline, activity.getResources().getString(R.string.txt_SpracherkennungOnline), "", activity.mGlob.fGetSpracherkennungOnline(), e_PrefType.CheckBox));

		Pref.add(new clsPreference(ID++, e_PrefItem.none, activity.getResources().getString(R.string.txt_Benutzerlogin), "", true, e_PrefType.Divider));
		Pref.add(new clsPreference(ID++, e_PrefItem.PasswortSpeichern, activity.getResources().getString(R.string.txt_PasswortSpeichern), "", activity.mGlob.fGetPasswortSpeichern(), e_PrefType.CheckBox));

	}

	@Override
	public int getCount() 
	{
		return Pref.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return Pref.get(position);
	}

	/**
	 * Returns the stored ID, which equals position because of how the constructor counts.
	 */
	@Override
	public long getItemId(int position) 
	{
		return Pref.get(position).mID;
	}

	/**
	 * Reuses convertView when one is passed in. A recycled view keeps whatever its previous row
	 * set, so every text, visibility and colour below is set in both branches of each condition.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.act_preferences_child, parent, false);
	        holder = new ViewHolder();
	        holder.ChildTexte = convertView.findViewById(R.id.id_preferences_child_Texte);
            holder.Title = convertView.findViewById(R.id.id_preferences_child_Title);
            holder.Content = convertView.findViewById(R.id.id_preferences_child_Content);
            holder.CB = convertView.findViewById(R.id.id_preferences_child_CheckBox);
            holder.Butn = convertView.findViewById(R.id.id_preferences_child_Button);
            convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Colours are read from the parent's context resources.
		Context context = parent.getContext();
		
		clsPreference P = (clsPreference)getItem(position);
		holder.Title.setText(P.mTitle);
		// The title goes to both the text view and the button, so Button rows show it as the
		// button label.
		holder.Butn.setText(P.mTitle);

        holder.Content.setText(P.mContent);
        // Keeps the entry's ID on the holder, refreshed on each bind because holders move between
        // rows.
        holder.ID = P.mID;
        
        if (P.mPrefType == e_PrefType.CheckBox)
        {
            holder.CB.setChecked(P.mChecked);
            holder.CB.setVisibility(CheckBox.VISIBLE);
        }
        else
        {
        	holder.CB.setVisibility(CheckBox.GONE);
        }

        // Button rows hide the whole title and content block and show only the button.
        if (P.mPrefType == e_PrefType.Button)
        {
            holder.Butn.setVisibility(Button.VISIBLE);
            holder.ChildTexte.setVisibility(LinearLayout.GONE);
        }
        else
        {
        	holder.Butn.setVisibility(Button.GONE);
        	holder.ChildTexte.setVisibility(LinearLayout.VISIBLE);
        }

        
        // Only TextInput and ListSelect content gets the editable colour; Info and CheckBox
        // content is drawn as not editable.
        if ((P.mPrefType == e_PrefType.TextInput) || (P.mPrefType == e_PrefType.ListSelect))
			holder.Content.setTextColor(context.getResources().getColor(R.color.color_editable));
        else
        	holder.Content.setTextColor(context.getResources().getColor(R.color.color_noteditable));
        
		// Divider rows show only their title on the divider colour. Other rows restore the normal
		// title colour and content, which a recycled divider view would have changed.
		if (P.mPrefType == e_PrefType.Divider)
        {
			holder.Title.setBackgroundColor(context.getResources().getColor(R.color.color_devider));
        	holder.Content.setVisibility(TextView.GONE);
        }
        else
        {
			holder.Title.setBackgroundColor(context.getResources().getColor(R.color.color_PrefTitle));
			holder.Content.setVisibility(TextView.VISIBLE);
        }
	


        
		return convertView;
	}
}
