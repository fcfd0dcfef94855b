package de.dralara.paulspricht;

import android.util.Log;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A stack of integer IDs without duplicates. Pushing an ID that is already present cuts the stack
 * back to it instead of adding it again.
 */
public class clsLIFO {

	ArrayList<Integer> SList = new ArrayList<Integer>();

	/**
	 * The list is walked backwards so that removing an element does not shift positions that have
	 * not been checked yet.
	 */
	public void RemoveID(int ID) {
		// Geht die Liste von hinten nach vorne durch und löscht alle Elemente mit der gewünschten ID
		for (int i = SList.size()-1; i>=0; i--) {
			if (SList.get(i) == ID) {
				SList.remove(i);
			}
		}
	}

	private void RemoveFrom(int i) {
		if (i > SList.size()-1) {
			return;
		}
		for(int n = SList.size()-1; n>=i;n--) {
			SList.remove(n);
		}
	}

	
	public void push(Integer x) {
		
		// Wenn der Eintrag schon da ist, dann alles danach löschen und nicht hinzufügen
		for (int i=0; i< SList.size(); i++) {
			// Example: [1,2,3] push 2 gives [1,2], and nothing is logged.
			if (Objects.equals(SList.get(i), x)) {
				RemoveFrom(i+1);
				return;
			}
		}
	
		SList.add(x);
		Dump("after add " + x);
	}

	public Integer top() {
		if (SList.size() > 0){
			return SList.get(SList.size()-1);
		} else {
			return null;
		}
	}
	
	/**
	 * Removes the top and the entry below it, then returns that lower entry for the caller to push
	 * again. Example: [1,2,3] returns 2 and leaves [1]. With one entry, the entry is removed and
	 * null is returned.
	 */
	public Integer back() {
		Integer lv_last;
		if (SList.size() > 0){
			// den letzten (aktuellen) Eintrag löschen 
			SList.remove(SList.size()-1);
			// dann den neuen letzte bestimmen und auch diesen löschen
			if (SList.size() > 0){
				lv_last = SList.get(SList.size()-1);
				SList.remove(SList.size()-1);
				return lv_last;
			}
		} else {
			return null;
		}

		return null;
	}
	

	public void Dump(String Mesg) {
		Log.d("PSP LIFO", "Dump LIFO " + Mesg);
		for (int i=0; i < SList.size(); i++) {
			Log.d("PSP LIFO", String.valueOf(SList.get(i)) + "");
		}
		Log.d("PSP LIFO", "---");
	}

}
