// Stand-in for the card library (not served): a card header inflated from a layout, with a title.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CardHeader {
    protected final Context context;
    public final int layout;
    /** The title given with setTitle. */
    public String mTitle;

    public CardHeader(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** Called with the inflated header, to fill it in. */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }

    public View build(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        setupInnerViewElements(parent, view);
        return view;
    }
}
