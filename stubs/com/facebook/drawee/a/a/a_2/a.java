/*
 * Stand-in for the image library's entry point (kept under its obfuscated name), which no registry
 * serves.
 */
package com.facebook.drawee.a.a.a_2;

import com.facebook.drawee.a.a.c_2;

public class a
{
    /** A new controller builder. */
    public static c_2 b()
    {
        return new c_2();
    }
}
