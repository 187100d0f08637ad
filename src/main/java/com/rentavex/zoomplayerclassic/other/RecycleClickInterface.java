/*
 * Callback that an adapter calls with the adapter position of a tapped or long-pressed row.
 */
package com.rentavex.zoomplayerclassic.other;

public interface RecycleClickInterface {
    public void onItemClick(int position);
    void onLongItemClick(int position);
}
