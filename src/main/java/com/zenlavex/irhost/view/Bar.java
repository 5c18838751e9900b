/*
 * Title bar view that inflates R.layout.bar into itself, takes its initial title from the bar
 * styleable attribute when present, and lets setTitle replace it later.
 */
package com.zenlavex.irhost.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.smartcontrol.R;

public class Bar extends RelativeLayout {

    private TextView title_tv;

    public Bar(Context context) {
        super(context);
        init(context, null);
    }

    public Bar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Bar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.bar);

        // With attachToRoot true, this layout becomes the parent, so rootView is this view and
        // title_tv is found among the inflated children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.bar, this, true);
        title_tv = (TextView) rootView.findViewById(R.id.title_tv);

        // The title is read from index 0, the first attribute of R.styleable.bar.
        if(ta != null){
            // 未设置标题属性时（如代码中创建）不设置文字
            CharSequence text = ta.getText(0);
            if (text != null) {
                String content = text.toString();

                title_tv.setText(content);
            }

            // The TypedArray is released once the title has been read.
            ta.recycle();
        }
    }

    public void setTitle(int textId){
        title_tv.setText(textId);
    }
    public void setTitle(String text) { title_tv.setText(text); }
}
