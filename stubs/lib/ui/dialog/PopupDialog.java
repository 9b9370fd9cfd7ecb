// Stand-in for the dialog library's popup, written for this app from its callers: a dialog with
// a coloured header holding an icon, a title, a content text and up to three buttons. A button's
// tap calls its callback only; dismissing is the callback's job.
package lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PopupDialog extends Dialog {
    public interface ButtonCallback {
        void onClick(PopupDialog dialog, DialogButton which);
    }

    private final LinearLayout buttons;

    /** iconRes may be null (no icon); color is the header's colour value. */
    public PopupDialog(Context context, CharSequence title, CharSequence content, Integer iconRes, int color) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(pad, pad, pad, pad);
        header.setBackgroundColor(color);
        if (iconRes != null) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            header.addView(icon);
        }
        root.addView(header);

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, pad, pad, 0);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        body.addView(titleView);
        TextView contentView = new TextView(context);
        contentView.setText(content);
        contentView.setTextSize(16);
        contentView.setPadding(0, pad / 2, 0, 0);
        body.addView(contentView);
        root.addView(body);

        buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        root.addView(buttons);
        setContentView(root);
    }

    /** Adds a button, after those already added, whose tap calls callback (if any). */
    public void addButton(final DialogButton which, CharSequence text, final ButtonCallback callback) {
        Button button = new Button(getContext());
        button.setText(text);
        if (callback != null) button.setOnClickListener(v -> callback.onClick(this, which));
        buttons.addView(button);
    }
}
