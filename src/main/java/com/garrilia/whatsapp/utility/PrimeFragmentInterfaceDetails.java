/*
 * Callbacks a page implements to learn it was shown or hidden.
 */
package com.garrilia.whatsapp.utility;

public interface PrimeFragmentInterfaceDetails {
    void fragmentBecameVisible();

    void fragmentBecameHide();
}
