package com.google.android.material.carousel;

/** Stand-in for Material's CarouselLayoutManager: l0 = refreshKeylineState, posted after the list is resized. */
public class CarouselLayoutManager {
    public Object keylineState;

    public void l0() {
        // Dropped so the next layout works the keylines out again for the new size.
        keylineState = null;
    }
}
