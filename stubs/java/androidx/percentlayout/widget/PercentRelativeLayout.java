package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

// Stands in for androidx.percentlayout's PercentRelativeLayout: a RelativeLayout, without the
// percentage sizes the library adds to it.
public class PercentRelativeLayout extends RelativeLayout {
    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
