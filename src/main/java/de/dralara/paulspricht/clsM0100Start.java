package de.dralara.paulspricht;

/**
 * Shows the start layout in the activity when created and on Resume.
 */
public class clsM0100Start{
	private cls_Activity activity;

	clsM0100Start(cls_Activity act){
		activity = act;
		Resume();
	}

	public void Resume(){
		activity.fShowDynamicLayout(R.layout.a0100start);
	}

	
}
