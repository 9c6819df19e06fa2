/*
 * Hosts the forum account screen. On create it tints the action bar from the loaded settings, and
 * on a fresh start only it adds a ForumAccountFragment for the configured forum module as the
 * whole content.
 */
package com.wellaren.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Metadata;
import com.wellaren.ui.forum.ForumAccountFragment;

public class MainActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast requires ApplicationContext as the app's Application class, whose onCreate has
        // already read the settings.
        Metadata metadata = ((ApplicationContext) getApplication()).metadataManager.metadata;
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(metadata.ActionBarBgColor)));

        // After a recreation the fragment manager restores the fragment itself, so adding one here
        // would stack a second copy.
        if (savedInstanceState == null)
        {
            Bundle args = new Bundle();
            args.putLong("ARG_MODULE_ID", metadata.ForumModuleId);
            ForumAccountFragment fragment = new ForumAccountFragment();
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /**
     * Re-creates the options menu, so that what it offers follows the sign-in state.
     */
    public void refreshNavigation()
    {
        invalidateOptionsMenu();
    }
}
