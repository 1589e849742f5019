// Stand-in for the card library (not served): a card that builds its own view.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class Card {
    protected final Context context;

    public Card(Context context) {
        this.context = context;
    }

    /** The card's view, made for the given card view. */
    public abstract View build(ViewGroup parent);
}
