/*
 * Builds the app-wide objects once at start: settings from assets first, then the forum client
 * that reads its URL from them, then preferences.
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.manager.ForumManager;
import com.wellaren.manager.MetadataManager;

public class ApplicationContext extends Application
{
    public MetadataManager metadataManager;
    public ForumManager	   forumManager;
    public Preferences	   preferences;

    @Override
    public void onCreate()
    {
        super.onCreate();
        metadataManager = new MetadataManager(this);
        forumManager = new ForumManager(metadataManager);
        preferences = new Preferences(this);
    }
}
