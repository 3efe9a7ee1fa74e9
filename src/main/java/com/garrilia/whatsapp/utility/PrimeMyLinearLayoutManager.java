/*
 * LinearLayoutManager subclass that only passes the context through and adds no behaviour.
 */
package com.garrilia.whatsapp.utility;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class PrimeMyLinearLayoutManager extends LinearLayoutManager {

    public PrimeMyLinearLayoutManager(Context context) {
        super(context);
    }
}
