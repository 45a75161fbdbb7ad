/*
 * Search bar made of an inflated layout whose EditText is found by id. When built from XML, the
 * SearchBarView attributes fieldFocusable and fieldLongClickable, both defaulting to true, are
 * applied to that field, and the field is made clickable.
 */
package com.seldeno.next.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.seldeno.next.R;

public class SearchBarView extends LinearLayout {
    private EditText searchEdit;
    /**
     * Initial values act as the defaults passed to getBoolean when an attribute is absent.
     */
    private boolean focusable = true;
    private boolean longClickable = true;

    /**
     * This constructor reads no attributes and applies no flags, so the EditText keeps whatever
     * the layout gives it.
     */
    public SearchBarView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.search_bar_layout, this, true);
        bindViews(this);
    }

    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.search_bar_layout, this, true);
        bindViews(this);
        // The TypedArray is read and then recycled before its values are applied to the field.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SearchBarView);
        focusable = ta.getBoolean(R.styleable.SearchBarView_fieldFocusable, focusable);
        longClickable = ta.getBoolean(R.styleable.SearchBarView_fieldLongClickable, longClickable);
        ta.recycle();

        searchEdit.setFocusable(focusable);
        searchEdit.setLongClickable(longClickable);
        // Set to true whatever the attributes say, so the field takes clicks even when it is not
        // focusable.
        searchEdit.setClickable(true);
    }

    private void bindViews(View root) {
        searchEdit = (EditText) root.findViewById(R.id.search_using_edittext);
    }
}
