// Stand-in for the colour chooser dialog library, written for this app from its callers:
// a dialog with a title, a label and a grid of solid colour swatches from a fixed palette (the
// preselected one marked). A tap reports the colour to the activity's ColorCallback and closes
// the dialog; closing reports onColorChooserDismissed.
package com.afollestad.materialdialogs.color;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.View;

public class ColorChooserDialog extends Dialog {
    static final int[] PALETTE = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3,
            0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFF9800,
            0xFF795548, 0xFF9E9E9E, 0xFF000000, 0xFFFFFFFF};

    public interface ColorCallback {
        void onColorSelection(ColorChooserDialog dialog, int color);

        void onColorChooserDismissed(ColorChooserDialog dialog);
    }

    ColorChooserDialog(Activity activity, Builder builder) {
        super(activity);
        final ColorCallback callback = (ColorCallback) activity;
        float dp = activity.getResources().getDisplayMetrics().density;
        int pad = Math.round(16 * dp);
        int size = Math.round(48 * dp);
        int margin = Math.round(4 * dp);
        setTitle(builder.titleRes);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        if (builder.labelRes != 0) {
            TextView label = new TextView(activity);
            label.setText(builder.labelRes);
            root.addView(label);
        }
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(4);
        for (final int color : PALETTE) {
            View swatch = new View(activity);
            swatch.setBackgroundColor(color);
            swatch.setContentDescription(String.format("#%08X", color));
            if (color == builder.preselected) {
                GradientDrawable ring = new GradientDrawable();
                ring.setStroke(Math.round(3 * dp), color == Color.BLACK ? Color.WHITE : Color.BLACK);
                swatch.setForeground(ring);
                swatch.setSelected(true);
            }
            swatch.setOnClickListener(v -> {
                callback.onColorSelection(this, color);
                dismiss();
            });
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, lp);
        }
        root.addView(grid);
        setContentView(root);
        setOnDismissListener(d -> callback.onColorChooserDismissed(this));
    }

    public static class Builder {
        final int titleRes;
        int labelRes;
        int preselected;

        public Builder(Activity activity, int titleRes) {
            this.titleRes = titleRes;
        }

        /** The label shown above the swatches. */
        public Builder titleSub(int labelRes) {
            this.labelRes = labelRes;
            return this;
        }

        /** The preselected colour, marked in the grid. */
        public Builder preselect(int preselected) {
            this.preselected = preselected;
            return this;
        }

        /** The real chooser tints its buttons with the chosen colour; the stand-in has no such buttons. */
        public Builder dynamicButtonColor(boolean dynamic) {
            return this;
        }

        /** Shows the dialog; the activity must implement ColorCallback. */
        public ColorChooserDialog show(Activity activity) {
            ColorChooserDialog dialog = new ColorChooserDialog(activity, this);
            dialog.show();
            return dialog;
        }
    }
}
