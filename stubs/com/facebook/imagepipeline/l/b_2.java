/*
 * Stand-in for the image library's request builder (kept under its obfuscated name), which no
 * registry serves. A request is the image's Uri; a resource id becomes res:///id.
 */
package com.facebook.imagepipeline.l;

import android.net.Uri;

public class b_2
{
    private final Uri uri;

    private b_2(Uri uri)
    {
        this.uri = uri;
    }

    public static b_2 a(Uri uri)
    {
        return new b_2(uri);
    }

    public static b_2 a(int resId)
    {
        return new b_2(Uri.parse("res:///" + resId));
    }

    /** Builds the request. */
    public Uri a()
    {
        return uri;
    }
}
