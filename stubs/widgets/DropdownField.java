package widgets;

import android.widget.AutoCompleteTextView;

/** Stand-in for Material's DropdownMenuEndIconDelegate: updatePopup = setEndIconChecked, popupShowing = dropdownPopupDirty. */
public class DropdownField {
    public final AutoCompleteTextView input;
    public boolean popupShowing;
    public boolean endIconChecked;

    public DropdownField(AutoCompleteTextView input) {
        this.input = input;
    }

    public void updatePopup(boolean checked) {
        // Stores the flag only, without Material's icon animation.
        endIconChecked = checked;
    }
}
