/*
 * Base fragment giving subclasses a short-toast helper that prints, rather than propagates, any
 * exception raised while building or showing the toast.
 */
package com.garrilia.whatsapp.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

public class PrimeBaseFragment extends Fragment {


    protected void showToast(String errorMessage) {
        try {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
