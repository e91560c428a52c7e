/*
 * Inflates the given layout without a parent and passes it to the subclass's setUIContent during
 * construction, before subclass field initializers run.
 */
package isi.technology.navigator.UI.CustomeView;

import android.content.Context;
import android.view.View;

/**
 * Abstract Class for custom view dynamic
 */

public abstract class BaseView {

    public BaseView(Context context, Integer layout)
    {
        View view = View.inflate(context, layout, null);
        setUIContent(view);
    }

    public abstract void setUIContent(View view);
}
