// Stand-in for the card library (not served): a card with a header and a list of rows, each row
// inflated from the card's row layout and filled in by setupChildView; a tap on a row reaches its
// listener.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    public interface OnItemClickListener {
        void onItemClick(LinearListView list, View view, int position, ListObject row);
    }

    /** A row whose taps go to the listener given with setOnItemClickListener. */
    public static class DefaultListObject implements ListObject {
        public final Card card;
        private OnItemClickListener listener;

        public DefaultListObject(Card card) {
            this.card = card;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return listener;
        }
    }

    private CardHeader header;
    private List<ListObject> rows;

    public CardWithList(Context context) {
        super(context);
    }

    public Context getContext() {
        return context;
    }

    /** The row layout. */
    public abstract int getChildLayoutId();

    public abstract CardHeader initCardHeader();

    public abstract List<ListObject> initChildren();

    public abstract View setupChildView(int position, ListObject row, View view, ViewGroup parent);

    /** Called once the card is built. */
    public abstract void initCard();

    /** Builds the header and the rows. */
    public void init() {
        header = initCardHeader();
        rows = initChildren();
        initCard();
    }

    @Override
    public View build(ViewGroup parent) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.addView(header.build(card));
        final LinearListView list = new LinearListView(context);
        for (int i = 0; i < rows.size(); i++) {
            final int position = i;
            final ListObject row = rows.get(i);
            View view = setupChildView(i, row, LayoutInflater.from(context).inflate(getChildLayoutId(), list, false), list);
            view.setOnClickListener(v -> {
                if (row.getOnItemClickListener() != null) row.getOnItemClickListener().onItemClick(list, v, position, row);
            });
            list.addView(view);
        }
        card.addView(list);
        return card;
    }
}
