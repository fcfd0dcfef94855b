package de.dralara.paulspricht;

/**
 * Constants of the app: database file, access type of this client and the demo flag.
 */
public class cls_Const {
    public static final String C_DBFilename = "paulspricht.db";
    // Zugangsart dieses Clients, steht in modified_by
    public static final String C_Zugangsart = "PSP-Android";
    public static final String C_ZugangsartPasswort = "PSP-Android-";

    private static final boolean C_Demo = false;

    public static boolean fIsDemo() {
        return C_Demo;
    }
}
