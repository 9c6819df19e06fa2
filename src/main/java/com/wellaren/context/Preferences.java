/*
 * Wraps one private SharedPreferences file named "preferences", keying each value by a prefix plus
 * the account's module id, so every module keeps its own pair.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccount;

/**
 * Values kept between starts. A forum's token and secret are stored under the account's module id;
 * setting null removes them.
 */
public class Preferences
{
    private final SharedPreferences preferences;

    public Preferences(Context context)
    {
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public String getForumToken(ForumAccount account)
    {
        // Null when nothing is stored; module 1, for example, reads key forum_token_1.
        return preferences.getString("forum_token_" + account.moduleId, null);
    }

    public String getForumSecret(ForumAccount account)
    {
        return preferences.getString("forum_secret_" + account.moduleId, null);
    }

    public void setForumToken(ForumAccount account, String token)
    {
        // apply updates the in-memory map at once and writes to disk later, so a getter right
        // after sees the new value.
        preferences.edit().putString("forum_token_" + account.moduleId, token).apply();
    }

    public void setForumSecret(ForumAccount account, String secret)
    {
        preferences.edit().putString("forum_secret_" + account.moduleId, secret).apply();
    }
}
