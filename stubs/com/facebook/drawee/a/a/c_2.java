/*
 * Stand-in for the image library's controller builder (kept under its obfuscated name), which no
 * registry serves. The controller it builds holds the requested image's Uri; nothing is
 * downloaded.
 */
package com.facebook.drawee.a.a;

import android.net.Uri;

public class c_2
{
    public Uri uri;

    /** The image to show. */
    public c_2 a(Uri request)
    {
        uri = request;
        return this;
    }

    /** An animation option that the stand-in does not have. */
    public c_2 a(boolean option)
    {
        return this;
    }

    /** The view's previous controller, which the library could reuse; the stand-in makes anew. */
    public c_2 a(c_2 oldController)
    {
        return this;
    }

    /** Builds the controller. */
    public c_2 c()
    {
        c_2 controller = new c_2();
        controller.uri = uri;
        return controller;
    }
}
