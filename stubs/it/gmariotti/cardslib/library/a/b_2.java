/*
 * Stand-in for the card library's card (kept under its obfuscated name), which no registry serves.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.ViewGroup;

public class b_2
{
    protected Context v;

    public b_2(Context context)
    {
        v = context;
    }

    /**
     * Adds the card's views to the view that shows it; a plain card has none.
     */
    public void addViewsTo(ViewGroup parent)
    {
    }
}
