/*
 * Stand-in for the support library's SearchView, which no registry here serves: the framework's
 * SearchView does the work, and the two listener types extend the framework's, so a listener of
 * this type is the one the search field calls.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView
{
    public SearchView(Context context)
    {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public interface OnCloseListener extends android.widget.SearchView.OnCloseListener
    {
    }

    public interface OnQueryTextListener extends android.widget.SearchView.OnQueryTextListener
    {
    }
}
