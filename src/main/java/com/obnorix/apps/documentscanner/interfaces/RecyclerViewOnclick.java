/*
 * Callback through which a list reports the adapter position that was tapped.
 */
package com.obnorix.apps.documentscanner.interfaces;

public interface RecyclerViewOnclick {
    void onclick(int position);
}
