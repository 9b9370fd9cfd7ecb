// Stand-in for the dialog library's button names, written for this app from its callers.
package lib.ui.dialog;

public enum DialogButton {
    POSITIVE, NEUTRAL, NEGATIVE
}
