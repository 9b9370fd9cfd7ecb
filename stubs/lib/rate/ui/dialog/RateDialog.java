// Stand-in for the rate prompt library, written for this app from its callers: a builder for a
// PopupDialog from resource ids. A button is shown only when its text was set (in the order
// neutral, negative, positive); its tap calls its callback.
package lib.rate.ui.dialog;

import android.content.Context;

import lib.ui.dialog.DialogButton;
import lib.ui.dialog.PopupDialog;

public class RateDialog {
    private RateDialog() {
    }

    public static class Builder {
        private final Context context;
        private int titleRes;
        private int contentRes;
        private int colorRes;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private Integer iconRes;
        private int negativeText;
        private int neutralText;
        private int positiveText;
        private PopupDialog.ButtonCallback onNegative;
        private PopupDialog.ButtonCallback onNeutral;
        private PopupDialog.ButtonCallback onPositive;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder setContent(int contentRes) {
            this.contentRes = contentRes;
            return this;
        }

        /** A colour resource, for the header. */
        public Builder setColor(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /** A drawable resource, or null for none. */
        public Builder setIcon(Integer iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setNegativeText(int textRes) {
            this.negativeText = textRes;
            return this;
        }

        public Builder setNeutralText(int textRes) {
            this.neutralText = textRes;
            return this;
        }

        public Builder setPositiveText(int textRes) {
            this.positiveText = textRes;
            return this;
        }

        public Builder onNegative(PopupDialog.ButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder onNeutral(PopupDialog.ButtonCallback callback) {
            this.onNeutral = callback;
            return this;
        }

        public Builder onPositive(PopupDialog.ButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public PopupDialog show() {
            PopupDialog dialog = new PopupDialog(context, text(titleRes), text(contentRes), iconRes,
                    colorRes != 0 ? context.getColor(colorRes) : 0);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            if (neutralText != 0) dialog.addButton(DialogButton.NEUTRAL, text(neutralText), onNeutral);
            if (negativeText != 0) dialog.addButton(DialogButton.NEGATIVE, text(negativeText), onNegative);
            if (positiveText != 0) dialog.addButton(DialogButton.POSITIVE, text(positiveText), onPositive);
            dialog.show();
            return dialog;
        }

        private CharSequence text(int res) {
            return res != 0 ? context.getText(res) : null;
        }
    }
}
