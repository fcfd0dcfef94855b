/*
 * Drives a learning screen where the user steps through a fixed word list and links recognized
 * text to each word. The list is five fixed words followed by all entries of clsDBDuenger and
 * clsDBPflanzenschutzmittel, and idxWortliste selects the word shown. Recognized text is mapped
 * through oReplace. If the result is unknown, non-numeric and differs from the shown word, an
 * assign button appears; pressing it stores the pair in oReplace and rebuilds the table of stored
 * alternatives. The table always reads its word from the displayed TextView, so the word must be
 * shown before fShowTable runs.
 */
package de.dralara.paulspricht;

import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public class clsM0400Lernmodus 
{
	ArrayList<String> WortListe = new ArrayList<>();
	/**
	 * Index into WortListe of the word shown; fLernmodus_jump only moves it within the list
	 * bounds.
	 */
	int idxWortliste = 0;
    
	clsDBReplace oReplace = new clsDBReplace();
	private cls_Activity activity;

	/**
	 * Initializes the clsDBReplace data for the activity before Resume loads oReplace's array and
	 * builds the screen.
	 */
	clsM0400Lernmodus(cls_Activity act)
	{
		activity = act;

		clsDBReplace.fInitData(activity);
		Resume();
	}
	
	/**
	 * Rebuilds the whole screen. fShowCurrentWord has to run before fShowTable because the table
	 * looks up alternatives for the text in id_lernwort. idxWortliste is kept, so the same word
	 * reappears.
	 */
	public void Resume()
	{
		activity.fShowDynamicLayout(R.layout.a0400lernmodus);
		oReplace.fGetArr();
		
		fFillWortListe();
		fShowCurrentWord();
		fShowZuordnungsButton(false);
		fShowTable();
	}
	
	
	//-------------------------
	private void fFillWortListe()
	{
		// Wortliste füllen
		WortListe.clear();

       	// The five fixed words come first, so index 0 exists even when both tables are empty;
       	// table names follow in their fetched order.
       	WortListe.add("ja");
       	WortListe.add("nein");
       	WortListe.add("abbruch");
       	WortListe.add("Düngung");
       	WortListe.add("Pflanzenschutz");
       	
       	clsDBDuenger D = new clsDBDuenger();
       	D.fGetArr();
       	for (int n=0; n<D.FArr.size(); n++) 
       		WortListe.add(D.FArr.get(n).duenger);
       	
       	clsDBPflanzenschutzmittel P = new clsDBPflanzenschutzmittel();
       	P.fGetArr();
       	for (int n=0; n<P.FArr.size(); n++) 
       		WortListe.add(P.FArr.get(n).pflanzenschutzmittel);

	}

	public void fShowCurrentWord()
	{
        TextView TV = activity.findViewById(R.id.id_lernwort);
        TV.setText(WortListe.get(idxWortliste));
	}
	
	private void fShowZuordnungsButton(Boolean _on)
	{
        Button B = activity.findViewById(R.id.id_ButtonLernwortZuordnen);
        if (_on) B.setVisibility(View.VISIBLE);
        else B.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Shows the mapped text and hides the assign button. The button is shown again only if the
	 * mapped text is non-empty, is not an exact (case-sensitive) entry of WortListe, is not
	 * accepted by fIsDouble once commas become dots, and differs from the shown word ignoring
	 * case. Example: with shown word "ja", a result mapped to "Ja" passes the list check but
	 * matches ignoring case, so the button stays hidden; "2,5" is tested as "2.5".
	 */
	public void fSetErkanntesWort(String S)
	{
        TextView TV1 = activity.findViewById(R.id.id_lernwort);
        TextView TV2 = activity.findViewById(R.id.id_erkannteslernwort);
		
        String sReplace = oReplace.fReplace(S);
        TV2.setText(sReplace);
        fShowZuordnungsButton(false);
        
        if (sReplace.equals("") == false)
        {
            if (WortListe.contains(sReplace) == false)
            {
                if (cls_Utils.fIsDouble(sReplace.replace(",", ".")) == false)
                {
                	// Zuordnungs button sichtbar machen
                	Boolean bEqual = (TV1.getText().toString().toLowerCase().equals(sReplace.toLowerCase()));
                	fShowZuordnungsButton(!bEqual);
                }
           }
        }

	}
	
	/**
	 * Moves by count only if the target index stays inside the list; otherwise the word stays the
	 * same, e.g. at index 0 a count of -1 does nothing. The recognized text is reset to "..."
	 * either way, so fZuordnen cannot pair an old result with the new word.
	 */
	public void fLernmodus_jump(View v, int count)
	{
		if ((idxWortliste + count >= 0) && 
			(idxWortliste + count < WortListe.size()))
			idxWortliste += count;
			
		fShowCurrentWord();
		
        TextView TV2 = activity.findViewById(R.id.id_erkannteslernwort);
        TV2.setText("...");
		
		fShowZuordnungsButton(false);
		
		fShowTable();
	}
	
	/**
	 * Pairs the shown word with the recognized text currently displayed, then hides the button and
	 * redraws the table so the new entry appears.
	 */
	public void fZuordnen(View v)
	{
        TextView TV1 = activity.findViewById(R.id.id_lernwort);
        TextView TV2 = activity.findViewById(R.id.id_erkannteslernwort);
        
		oReplace.fAddSimilar(TV1.getText().toString(), TV2.getText().toString(), false, true);
		fShowZuordnungsButton(false);
		
		fShowTable();
	}
	
	/**
	 * Clears the table first so rows never pile up between calls; when oReplace returns null the
	 * table stays empty.
	 */
	public void fShowTable()
	{
        TextView TV1 = activity.findViewById(R.id.id_lernwort);

		TableLayout Tab = activity.findViewById(R.id.id_tablesimilrars);
		Tab.removeAllViews();
		
		String sWord = TV1.getText().toString();
		ArrayList<String> simList = oReplace.fGetSimilarsForWord(sWord);
		if (simList == null) return;
		
		for (String similar : simList)
		{
			TableRow TR = (TableRow)TableRow.inflate(activity, R.layout.rowsimilar, null);
			
			TextView T = TR.findViewById(R.id.id_rowsilimlartext);
			T.setText(similar);
			
			Tab.addView(TR);
		}
	}
	
	/**
	 * Expects v to sit directly inside a rowsimilar TableRow; confirming and deleting are left to
	 * clsDialoge.
	 */
	public void onSimilarRowDeleteClick(View v)
	{
		TableRow TR = (TableRow)v.getParent(); 
		
        TextView T = TR.findViewById(R.id.id_rowsilimlartext);
		String sSimilar = T.getText().toString();
		
		clsDialoge.fDeleteZuordnungWordSimilar(activity, WortListe.get(idxWortliste), sSimilar, oReplace);
	}

	
}
