package widgets;

/** Stand-in for a Material view with setExpanded (e.g. AppBarLayout), expanded by SwitchTask kind 3. */
public class ExpandableField {
    public boolean expanded;

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
