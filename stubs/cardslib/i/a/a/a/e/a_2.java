// Stand-in for the card library (not served): a card that builds its own view.
package i.a.a.a.e;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class a_2 {
    protected final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    /** The card's view, made for the given card view. */
    public abstract View build(ViewGroup parent);
}
