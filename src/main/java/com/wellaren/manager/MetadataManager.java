/*
 * Loads the app's settings from assets/metadata.json once, in the constructor, into the public
 * metadata field that the rest of the app reads directly.
 */
package com.wellaren.manager;

import android.content.Context;

import com.wellaren.data.Metadata;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class MetadataManager
{
    public Metadata metadata;

    public MetadataManager(Context context)
    {
        try (InputStream in = context.getAssets().open("metadata.json"))
        {
            // With delimiter "\\A", next() returns the whole stream as one string.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            metadata = new Metadata();
            // getString and getLong throw JSONException on a missing key, so each of the four keys
            // is required.
            metadata.PrimaryBgColor = json.getString("PrimaryBgColor");
            metadata.ActionBarBgColor = json.getString("ActionBarBgColor");
            metadata.ForumModuleId = json.getLong("ForumModuleId");
            metadata.ForumUrl = json.getString("ForumUrl");
        }
        catch (IOException | JSONException ex)
        {
            // The app cannot run without its settings.
            throw new IllegalStateException("assets/metadata.json cannot be read", ex);
        }
    }
}
