/*
 * Logs an exception and its stack trace under tag ErrorHandler.
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorHandler
{
    public static void handle(Exception ex)
    {
        Log.e("ErrorHandler", String.valueOf(ex.getMessage()), ex);
    }
}
