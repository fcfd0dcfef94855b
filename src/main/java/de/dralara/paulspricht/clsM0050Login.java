package de.dralara.paulspricht;

import android.util.Log;
import android.widget.EditText;

import java.util.Arrays;

public class clsM0050Login{
	private EditText MitarbeiterAlias;
	private EditText KundeAlias;
	private cls_Activity activity;
	
	
	clsM0050Login(cls_Activity act){
		activity = act;
		Resume();
	}

	public void Resume(){
		activity.fShowHeader(R.drawable.paulappheader3);
		activity.fShowDynamicLayout(R.layout.a0050login);

		MitarbeiterAlias = activity.findViewById(R.id.id_editMitarbeiter);
		KundeAlias = activity.findViewById(R.id.id_editBetriebAlias);

		// Both aliases are shown masked, like passwords.
		KundeAlias.setTransformationMethod(new clsAsterikPasswordTransformationMethod());
		MitarbeiterAlias.setTransformationMethod(new clsAsterikPasswordTransformationMethod());

		KundeAlias.setText(activity.mGlob.fGetAlias_Kunde());
		
		// The customer alias is always prefilled. The employee alias is prefilled only if saving
		// passwords is switched on.
		if (activity.mGlob.fGetPasswortSpeichern()) {
			MitarbeiterAlias.setText(activity.mGlob.fGetAlias_Mitarbeiter());
		} 

		activity.fShowBurger(true);
	}
	
	public void fCheckLogin() {

		// die eingegebenen Daten
		String sAntwort;
		Boolean b = false;

		Log.d("PSP", "fCheckLogin");

		// den Kunden- und den Mitarbeiteralias speichern
		Boolean bFehler = false;
		String sKundeAlias = KundeAlias.getText().toString();
		String sMitarbeiterAlias = MitarbeiterAlias.getText().toString();

		// in den globalen Variablen speichern
		// Kunde und Mitarbeiter sollen gespeichert werden
		// Variable bFehler klaert, ob nochmals online abgefagt werden muss
		if (!activity.mGlob.fGetAlias_Kunde().equals(sKundeAlias)){
			activity.mGlob.fSetAlias_Kunde(sKundeAlias);
			bFehler = true;
		}
		if (!activity.mGlob.fGetAlias_Mitarbeiter().equals(sMitarbeiterAlias)) {
			activity.mGlob.fSetAlias_Mitarbeiter(sMitarbeiterAlias);
			bFehler = true;
		}

		// Keine Aenderung und offline: gueltig, wenn schon eine Mitarbeiter-ID vergeben wurde
		if (!bFehler && !cls_REST.getOnline(activity)){
			b = activity.mGlob.fGetPaul_ID_Mitarbeiter() != -1 && !bFehler;
			if (!b) {
				cls_Utils.MsgBox(activity, "Anmeldung ung\u00fcltig");
			}

		} else {

			// An dieser Stelle wird online geprueft, ob der angegebene Alias schon registriert ist
			sAntwort = cls_REST.fCheckAnmeldung(activity);
			Log.d("PSP", sAntwort);

			if (sAntwort.equals("ok")) {
				// alle Stammdaten aus den Web-Services holen!!
				clsDBDuenger Duenger = new clsDBDuenger();
				// Master data is copied in full only when fGetArr returns 0.
				if (Duenger.fGetArr() == 0){
					// zu Beginn also einmal die Duenger kopieren (falls noch nicht komplett geschehen)
					clsDBDuenger.fInitData(activity);
				}
				clsDBPflanzenschutzmittel PSM = new clsDBPflanzenschutzmittel();
				if (PSM.fGetArr() == 0){
					// den PSM-Stamm nur einmal komplett aktualisieren
					clsDBPflanzenschutzmittel.fInitData(activity);
				}
				cls_REST.QuickPOSTReplace(activity, true);

				// Pruefen, ob das Geraet freigegeben ist
				sAntwort = cls_REST.fCheckDevices(activity);

				// Wenn der Mitarbeiter zum ersten Mal auf diesem Geraet angemeldet wird,
				// wird sein Name an den Geraetenamen angehaengt
				String sDeviceName = activity.mGlob.fGetDeviceName();
				// Entries are separated by "|"; the alias must match one entry whole.
				if(!Arrays.asList(sDeviceName.split("\\|")).contains(sMitarbeiterAlias)){
					sDeviceName = sDeviceName + "|" + sMitarbeiterAlias;
					activity.mGlob.fSetDeviceName(sDeviceName);
					// Online ein Update auf dem Geraeteeintrag machen
					cls_REST.fUpdateDeviceName(activity, activity.mGlob.fGetDeviceId());
				}

				if (sAntwort.equals("ok") ) {
					b = true;
				} else {
					cls_Utils.MsgBox(activity, sAntwort);
				}

				// wenn eine freie Lizenz vergeben wurde, trotzdem weitermachen
				if (sAntwort.contains("nehme freie Lizenz")){
					b = true;
				}

			} else {
				cls_Utils.MsgBox(activity, sAntwort);
			}
		}
		// The input screen opens only on success. Otherwise the login screen stays.
		if (b) {
			// Ansicht zeichnen

			activity.Inflate_M0200Input();
		}

	}


}
