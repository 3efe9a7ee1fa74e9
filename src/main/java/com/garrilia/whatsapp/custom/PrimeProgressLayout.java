/*
 * A FrameLayout that only reads a spot count from XML attributes, or from the given default style,
 * falling back to 5. Every constructor leads to init, so the count is set before getSpotsCount can
 * be called.
 */
package com.garrilia.whatsapp.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garrilia.whatsapp.R;

public class PrimeProgressLayout extends FrameLayout {

    private static final int DEFAULT_COUNT = 5;

    private int spotsCount;
    public PrimeProgressLayout(@NonNull Context context) {
        this(context, null);
    }

    public PrimeProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrimeProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PrimeProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Resolves attributes through the theme so defStyleAttr and defStyleRes apply, then recycles
     * the TypedArray, which must not be used after that.
     */
    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Reads from the AlertDialog styleable set, at the index of its listItemLayout attribute.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.AlertDialog, defStyleAttr, defStyleRes);
        spotsCount = a.getInt(R.styleable.AlertDialog_listItemLayout, DEFAULT_COUNT);
        a.recycle();
    }

    /**
     * Gives the value resolved in init, or 5 when no attribute supplied one.
     */
    public int getSpotsCount() {
        return spotsCount;
    }
}
