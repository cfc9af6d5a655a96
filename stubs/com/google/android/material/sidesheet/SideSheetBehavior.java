package com.google.android.material.sidesheet;

import android.view.View;

import drag.DragHelper;

/** Stand-in for Material's SideSheetBehavior: its drag helper and state (2 = settling). */
public class SideSheetBehavior<V extends View> {
    public DragHelper viewDragHelper;
    public int state;

    /**
     * Unlike Material, this notifies no callbacks.
     */
    public void setStateInternal(int state) {
        this.state = state;
    }
}
