package de.dralara.paulspricht;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of cls_Activity: an AppCompat activity, so that the action bar can be hidden.
 */
public class cls_BaseActivity extends AppCompatActivity {
}
