package com.google.android.material.carousel;

/** Stand-in for Material's CarouselLayoutManager: refreshKeylineState is posted after the list is resized. */
public class CarouselLayoutManager {
    public Object keylineState;

    /**
     * Unlike Material, this requests no new layout.
     */
    public void refreshKeylineState() {
        // Dropped so the next layout works the keylines out again for the new size.
        keylineState = null;
    }
}
