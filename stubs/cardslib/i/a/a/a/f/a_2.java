// Stand-in for the card library (not served): a card with a header and a list of rows, each row
// inflated from the card's row layout and filled in by V; a tap on a row reaches its listener.
package i.a.a.a.f;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.LinearListView;

import java.util.List;

public abstract class a_2 extends i.a.a.a.e.a_2 {
    public interface d_2 {
        e getListener();
    }

    public interface e {
        void a(LinearListView list, View view, int position, d_2 row);
    }

    /** A row whose taps go to the listener given with b. */
    public static class b_2 implements d_2 {
        public final i.a.a.a.e.a_2 card;
        private e listener;

        public b_2(i.a.a.a.e.a_2 card) {
            this.card = card;
        }

        public void b(e listener) {
            this.listener = listener;
        }

        @Override
        public e getListener() {
            return listener;
        }
    }

    private i.a.a.a.e.d_2 header;
    private List<d_2> rows;

    public a_2(Context context) {
        super(context);
    }

    public Context q() {
        return context;
    }

    /** The row layout. */
    public abstract int E();

    public abstract i.a.a.a.e.d_2 N();

    public abstract List<d_2> O();

    public abstract View V(int position, d_2 row, View view, ViewGroup parent);

    /** Called once the card is built. */
    public abstract void M();

    /** Builds the header and the rows. */
    public void L() {
        header = N();
        rows = O();
        M();
    }

    @Override
    public View build(ViewGroup parent) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.addView(header.build(card));
        final LinearListView list = new LinearListView(context);
        for (int i = 0; i < rows.size(); i++) {
            final int position = i;
            final d_2 row = rows.get(i);
            View view = V(i, row, LayoutInflater.from(context).inflate(E(), list, false), list);
            view.setOnClickListener(v -> {
                if (row.getListener() != null) row.getListener().a(list, v, position, row);
            });
            list.addView(view);
        }
        card.addView(list);
        return card;
    }
}
