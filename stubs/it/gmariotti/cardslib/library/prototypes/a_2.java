/*
 * Stand-in for the card library's card with a list (kept under its obfuscated names), which no
 * registry serves: a header above one row a list item, each row inflated from d(), bound by
 * a(row, view), and a tap on it handed to the row's listener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2
{
    private i		  header;
    private List<c_2> rows;

    public a_2(Context context)
    {
        super(context);
    }

    /** The header. */
    protected abstract i a();

    /** Sets the card up before its rows are made. */
    protected abstract void b();

    /** The rows. */
    protected abstract List<c_2> c();

    /** The layout of a row. */
    public abstract int d();

    /** Binds a row to its inflated layout. */
    public abstract View a(c_2 row, View convertView);

    /** A display option of the library's card that the stand-in does not have. */
    public void a(boolean option)
    {
    }

    /** Makes the header and the rows. */
    public void w()
    {
        header = a();
        b();
        rows = c();
    }

    @Override
    public void addViewsTo(ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(v);
        View headerView = inflater.inflate(header.layoutResId, parent, false);
        header.a(headerView);
        parent.addView(headerView);
        for (final c_2 row : rows)
        {
            View rowView = a(row, inflater.inflate(d(), parent, false));
            rowView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (row instanceof a_3 && ((a_3) row).listener != null)
                    {
                        ((a_3) row).listener.a(row);
                    }
                }
            });
            parent.addView(rowView);
        }
    }

    /** A row. */
    public interface c_2
    {
    }

    /** A row of a card, with a click listener. */
    public static class a_3 implements c_2
    {
        private d_2 listener;

        /** The stand-in's rows need nothing of their card. */
        public a_3(b_2 parentCard)
        {
        }

        public void a(d_2 listener)
        {
            this.listener = listener;
        }
    }

    /** Called with the row tapped. */
    public interface d_2
    {
        void a(c_2 row);
    }
}
