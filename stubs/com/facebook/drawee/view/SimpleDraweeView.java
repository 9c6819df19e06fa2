/*
 * Stand-in for the image library's image view, which no registry serves: a resource image is
 * shown, a URL's Uri is kept in the controller without downloading it.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

public class SimpleDraweeView extends ImageView
{
    private c_2 controller;

    public SimpleDraweeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public c_2 getController()
    {
        return controller;
    }

    public void setController(c_2 controller)
    {
        this.controller = controller;
        if ("res".equals(controller.uri.getScheme()))
        {
            setImageResource(Integer.parseInt(controller.uri.getLastPathSegment()));
        }
    }
}
