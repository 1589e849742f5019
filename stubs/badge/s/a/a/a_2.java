// Stand-in for the badge view library (not served): the interface the home adapters hold a badge by.
package s.a.a;

import android.view.View;

public interface a_2 {
    a_2 z(int padding, boolean dp);

    a_2 h(float textSize, boolean dp);

    a_2 a(int textColor);

    a_2 d(int backgroundColor);

    a_2 g(boolean shadow);

    a_2 f(int offsetX, int offsetY, boolean dp);

    a_2 b(View target);

    a_2 c(String text);

    a_2 e(boolean animate);
}
