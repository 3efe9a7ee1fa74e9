/*
 * Callback a pager page gets when it becomes the selected page.
 */
package com.garrilia.whatsapp.utility;

public interface PrimeFragmentInterface {
    void fragmentBecameVisible();
}
