/*
 * Keeps an in-memory copy of the user and app settings and writes each change through to the
 * settings record from clsDBSettings.fGetSettings(), which is then saved with fSave(true). Each
 * setter assigns its field first and then persists the value. The string setters save only when
 * the stored value is null or differs, while the int and flag setters save on every call. Flags
 * are stored as 1 or 0 and read back as true only for exactly 1. fReadGlobalsFromSettings reloads
 * every field from the record, so the field initializers below apply only until it is called.
 */
package de.dralara.paulspricht;

import android.content.Context;

public class clsGlobals {

        /**
         * Static, so one value is shared by all instances of this class; it stays null until
         * assigned from outside.
         */
        public static Context context;                // reguläres Context für Toast-Meldungen


	// =========================================================================
	// globale Variablen (Spiegel der Eintraege in der Tabelle settings)
	// =========================================================================
	private String 		sAlias_Kunde = "";					// Benutzer Betrieb (Alias)
	private String 		sAlias_Mitarbeiter = "";			// Benutzer Mitarbeiter (Alias)
	/**
	 * The value -1 means no ID has been assigned; the offline path of the login check rejects the
	 * login while this is still -1.
	 */
	private int 			iPaul_ID_Mitarbeiter = -1;		// von Paul vergebene eindeutige ID des Mitarbeiters des Logins
	private Boolean bDatumseingabe = false;							// Einstellung fuer die Datumseingabe per Spracherkennung
	private Boolean 	bSpracheingabeFliesstext = true;				// bei der Eingabe einer Bemerkung Spracheingabe erwarten
	private Boolean 	bPasswortSpeichern = true;					// Passwoerter sollen gespeichert werden
	private int			iPauseSprechen = 1500;						// Pause fuer den Sprachoutput
	private int			iPauseVerstehen = 1500;						// Pause fuer die Spracherkennung
	private Boolean 	bSpracherkennungOnline = false;				// Internetverbindung zur Spracherkennung benutzen
	private Boolean 	bBemerkungErfassen = true;					// Benutzer soll am Ende einer Erfassungsmaske immer aufgefordert werden, eine Bemerkung zu sprechen oder zu nciht
	private String			sLizenzVon = "";							// Lizenz laeuft ab diesem Datum
	private String			sLizenzBis = "";							// .... bis einschliesslich
	private String			sDeviceName = "";							// Name des verwendeten Device
	private String			sDeviceId = "";							// ID des verwendeten Device
													

	// =========================================================================
	// Hilfsfunktionen
	// =========================================================================

	// ------------------------------------------------------------
	// ------------------------------------------------------------
	void fSetAlias_Kunde(String sAlias_Kunde) {
		// The field is assigned before the empty check, so an empty alias is held in memory even
		// though it is never written to the database.
		this.sAlias_Kunde = sAlias_Kunde;
		
		// wenn zu setzender Wert leer, nicht speichern
		if (sAlias_Kunde.equals("")) {
			// The stored alias keeps its previous value here, so a later fReadGlobalsFromSettings
			// brings the old alias back, replacing the empty one held in memory.
			return;
		}
		
		// Wert speichern
		clsDBSettings.clsFields F = clsDBSettings.fGetSettings();
		// The null test comes first so that equals is never called on a null stored value; saving
		// only on a real change avoids a database write when the alias is unchanged.
		if (F.alias_kunde == null || !F.alias_kunde.equals(sAlias_Kunde)) {
			F.alias_kunde = sAlias_Kunde;
			F.fSave(true);
		}
	}

	String fGetAlias_Kunde() {
		return sAlias_Kunde;
	}

	// ------------------------------------------------------------
	// ------------------------------------------------------------
	void fSetAlias_Mitarbeiter(String sAlias_Mitarbeiter) {
		// This setter has no empty-string guard, so an empty employee alias is written to the
		// settings record.
		this.sAlias_Mitarbeiter = sAlias_Mitarbeiter;

		// Wert speichern
		clsDBSettings.clsFields F = clsDBSettings.fGetSettings();
		if (F.alias_mitarbeiter == null || !F.alias_mitarbeiter.equals(sAlias_Mitarbeiter)) {
			F.alias_mitarbeiter = sAlias_Mitarbeiter;
			F.fSave(true);
		}
	}

	String fGetAlias_Mitarbeiter() {
		return sAlias_Mitarbeiter;
	}
	
	// ------------------------------------------------------------
	// ------------------------------------------------------------
	void fSetPaul_ID_Mitarbeiter(int id) {
		iPaul_ID_Mitarbeiter = id;
		
		// Wert speichern
		clsDBSettings.clsFields F = clsDBSettings.fGetSettings();
		// The ID is written and saved on every call, even when it equals the stored value.
		F.paul_id_mitarbeiter = id;
		F.fSave(true);
	}

	int fGetPaul_ID_Mitarbeiter() {
		return iPaul_ID_Mitarbeiter;
	}

	// ------------------------------------------------------------
	// ------------------------------------------------------------
	void fSetDatumseingabe(Boolean datumseingabe) {
		// Passing null here throws NullPointerException when the flag is unboxed for the 1/0
		// conversion. By then the field has already been set, so memory and database disagree.
		bDatumseingabe = datumseingabe;
		
		// Wert speichern
		clsDBSettings.clsFields F = clsDBSettings.fGetSettings();
		// The flag becomes an integer for storage, so true is saved as 1 and false as 0.
		F.datumseingabe = (datumseingabe? 1 : 0);
		F.fSave(true);
	}

	Boolean fGetDatumseingabe() {
		return bDatumseingabe;
	}

	// ------------------------------------------------------------
	// ------------------------------------------------------------
	void fSetSpracheingabeFliesstext(Boolean spracheingabefliesstext) {
		bSpracheingabeFliesstext = spracheingabefliesstext;

		// Wert speichern
		clsDBSettings.clsFields F = clsDBSettings.fGetSettings();
		F.spracheingabefliesstext = (spracheingabefliesstext? 1 : 0);
		F.fSave(true);
	}

	Boolean fGetSpracheingabeFliesstext() {
		return bSpracheingabeFliesstext; 
	}

	// ------------------------------------------------------------
	// ------------------------------------------------------------
	void fSetPasswortSpeichern(Boolean passwortspeichern) {
		bPasswortSpeichern = passwortspeichern;

		// Wert speichern
		clsDBSettings.clsFields F = clsDBSettings.fGetSettings();
		F.passwortspeichern = (passwortspeichern? 1 : 0);
		F.fSave(true);
	}

	Boolean fGetPasswortSpeichern() {
		return bPasswortSpeichern; 
	}

	// ------------------------------------------------------------
	// ------------------------------------------------------------
	void fSetPauseSprechen(int ps) {
		iPauseSprechen = ps;

		// Wert speichern
		clsDBSettings.clsFields F = clsDBSettings.fGetSettings();
		// Any int is accepted and stored as given; no range check is made here.
		F.pause_sprechen = ps;
		F.fSave(true);
	}

	int fGetPauseSprechen() {
		return iPauseSprechen; 
	}

	// ------------------------------------------------------------
	// ------------------------------------------------------------
	void fSetPauseVerstehen(int pv) {
		iPauseVerstehen = pv;

		// Wert speichern
		clsDBSettings.clsFields F = clsDBSettings.fGetSettings();
		F.pause_verstehen = pv;
		F.fSave(true);
	}

	int fGetPauseVerstehen() {
		return iPauseVerstehen; 
	}

	// ------------------------------------------------------------
	// ------------------------------------------------------------
	void fSetSpracherkennungOnline(Boolean ol) {
		bSpracherkennungOnline = ol;

		// Wert speichern
		clsDBSettings.clsFields F = clsDBSettings.fGetSettings();
		F.spracherkennung_online = (ol ? 1 : 0);
		F.fSave(true);
	}

	Boolean fGetSpracherkennungOnline() {
		return bSpracherkennungOnline; 
	}

	// ------------------------------------------------------------
	// ------------------------------------------------------------
	void fSetBemerkungErfassen(Boolean bBE) {
		bBemerkungErfassen = bBE;

		// Wert speichern
		clsDBSettings.clsFields F = clsDBSettings.fGetSettings();
		F.bemerkung_erfassen = (bBE ? 1 : 0);
		F.fSave(true);
	}

	Boolean fGetBemerkungErfassen() {
		return bBemerkungErfassen; 
	}

	// ------------------------------------------------------------
	// ------------------------------------------------------------
	void fSetLizenzVon(String sLV) {
		sLizenzVon = sLV;

		// Wert speichern
		clsDBSettings.clsFields F = clsDBSettings.fGetSettings();
		// The field was just set from the parameter, so comparing against it is the same as
		// comparing against sLV.
		if (F.lizenz_von == null || !F.lizenz_von.equals(sLizenzVon)) {
			F.lizenz_von = sLizenzVon;
			F.fSave(true);
		}
	}

	String fGetLizenzVon() {
		return sLizenzVon; 
	}

	// ------------------------------------------------------------
	// ------------------------------------------------------------
	void fSetLizenzBis(String sLB) {
		sLizenzBis = sLB;

		// Wert speichern
		clsDBSettings.clsFields F = clsDBSettings.fGetSettings();
		if (F.lizenz_bis == null || !F.lizenz_bis.equals(sLizenzBis)) {
			F.lizenz_bis = sLizenzBis;
			F.fSave(true);
		}
	}

	String fGetLizenzBis() {
		return sLizenzBis; 
	}


	// ------------------------------------------------------------
	// ------------------------------------------------------------
	void fSetDeviceName(String sDN) {
		sDeviceName = sDN;

		// Wert speichern
		clsDBSettings.clsFields F = clsDBSettings.fGetSettings();
		// The stored name is compared with the new one, so calling this again with a name already
		// saved does not trigger a write.
		if (F.device_name == null || !F.device_name.equals(sDN)) {
			F.device_name = sDN;
			F.fSave(true);
		}
	}

	String fGetDeviceName() {
		return sDeviceName; 
	}

	// ------------------------------------------------------------
	// ------------------------------------------------------------
	void fSetDeviceId(String sDI) {
		sDeviceId = sDI;

		// Wert speichern
		clsDBSettings.clsFields F = clsDBSettings.fGetSettings();
		// Works the same way as fSetDeviceName: a save happens only if no ID is stored yet or the
		// ID differs.
		if (F.device_id == null || !F.device_id.equals(sDI)) {
			F.device_id = sDI;
			F.fSave(true);
		}
	}

	String fGetDeviceId() {
		return sDeviceId; 
	}


	// -------------------------------------------------------------------
	// globale Variablen aus der DB lesen
	// -------------------------------------------------------------------
	void fReadGlobalsFromSettings() {
		// Nothing is saved here; the fields are only overwritten from the current settings record.
		clsDBSettings.clsFields F = clsDBSettings.fGetSettings();
		
		// Null strings from the record become "". This keeps the equals calls made by callers on
		// the getter results from failing on null.
		if (F.alias_kunde == null) {
			sAlias_Kunde = "";
		} else {
			sAlias_Kunde = F.alias_kunde;
		}

		if (F.alias_mitarbeiter == null) {
			sAlias_Mitarbeiter = "";
		} else {
			sAlias_Mitarbeiter = F.alias_mitarbeiter;
		}

		// The int values are copied unchanged, so -1 or any other stored number passes straight
		// through to the getters.
		iPaul_ID_Mitarbeiter = F.paul_id_mitarbeiter;
		// Only exactly 1 gives true. A stored 1 reads as true, while 0, or any other number such
		// as 2, reads as false.
		bDatumseingabe = (F.datumseingabe == 1);
		bSpracheingabeFliesstext = (F.spracheingabefliesstext == 1);
		bPasswortSpeichern = (F.passwortspeichern == 1);
		iPauseSprechen= F.pause_sprechen;
		iPauseVerstehen= F.pause_verstehen;
		bSpracherkennungOnline = (F.spracherkennung_online == 1);
		bBemerkungErfassen = (F.bemerkung_erfassen == 1);

		if (F.lizenz_von == null){
			sLizenzVon = "";
		} else {
			sLizenzVon = F.lizenz_von;
		}

		if (F.lizenz_bis == null){
			sLizenzBis = "";
		} else {
			sLizenzBis = F.lizenz_bis;
		}

		if (F.device_name == null){
			sDeviceName = "";
		} else {
			sDeviceName = F.device_name;
		}

		if (F.device_id == null){
			sDeviceId = "";
		} else {
			sDeviceId = F.device_id;
		}
	}


}
