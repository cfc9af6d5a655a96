package com.google.android.material.sidesheet;

import android.view.View;

import drag.DragHelper;

/** Stand-in for Material's SideSheetBehavior: i = viewDragHelper, h = state (2 = settling), r = setStateInternal. */
public class SideSheetBehavior<V extends View> {
    public DragHelper i;
    public int h;

    public void r(int state) {
        h = state;
    }
}
