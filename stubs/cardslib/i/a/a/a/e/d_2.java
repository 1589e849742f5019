// Stand-in for the card library (not served): a card header inflated from a layout, with a title.
package i.a.a.a.e;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class d_2 {
    protected final Context context;
    public final int layout;
    /** The title given with h. */
    public String f_4;

    public d_2(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    public void h(String title) {
        f_4 = title;
    }

    /** Called with the inflated header, to fill it in. */
    public void m(ViewGroup parent, View view) {
    }

    public View build(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        m(parent, view);
        return view;
    }
}
