/*
 * Stand-in for the card library's card header (kept under its obfuscated name), which no registry
 * serves: a layout, a title, and a hook that fills the inflated layout.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i
{
    public final int layoutResId;
    public String	 A;

    public i(Context context, int layoutResId)
    {
        this.layoutResId = layoutResId;
    }

    /**
     * Fills the header's inflated layout.
     */
    public void a(View view)
    {
    }
}
