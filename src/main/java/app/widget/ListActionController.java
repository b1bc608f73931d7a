package app.widget;

/**
 * The dropdown end icon of a text field (Material's DropdownMenuEndIconDelegate): a click shows or
 * hides the dropdown.
 */
public abstract class ListActionController {

    public abstract void performAction();
}
