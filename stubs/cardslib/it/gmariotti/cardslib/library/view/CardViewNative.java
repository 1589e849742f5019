// Stand-in for the card library (not served): a Material card view that shows one card.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.card.MaterialCardView;

import i.a.a.a.e.a_2;

public class CardViewNative extends MaterialCardView {
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public a_2 getCard() {
        return card;
    }

    public void setCard(a_2 card) {
        this.card = card;
        removeAllViews();
        addView(card.build(this));
    }

    /** Replaces the card shown. */
    public void m(a_2 card) {
        setCard(card);
    }
}
