/*
 * Runs a photo editing screen that loads an image from the path in its starting intent, shows it
 * in a cropper view over a blurred square copy, and layers overlays, text and stickers on top.
 * Every edit works from originalBitmap: applyStyle derives effectBitmap from it, flip and rotate
 * transform both bitmaps, and previewBitmap, a square crop of it, feeds each blurred background.
 * The bottom menu opens one tool panel at a time; clearMenuSelection and the hide helpers close
 * panels and reset the emoji fragment state. onCreate must measure the screen before setupViews,
 * because itemUnit and the screen width size every tile. Saving draws canvasLayout into one
 * bitmap, writes it in a background task, then opens a preview or share flow after an interstitial
 * closes.
 */
package com.telvivo.blur.square.photo;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.selmeria.libs.blur.BitmapBlur;
import com.telvivo.blur.square.photo.croper.CropperGestures;
import com.telvivo.blur.square.photo.croper.CropperView;
import com.telvivo.blur.square.photo.d.ConfirmAdDialog;
import com.telvivo.blur.square.photo.d.ConfirmListener;
import com.telvivo.blur.square.photo.f.a.EmojiFragment;
import com.telvivo.blur.square.photo.sticker.emoji.model.StickerHolder;
import com.telvivo.blur.square.photo.sticker.view.StickerView2;
import com.telvivo.blur.square.photo.util.BitmapUtils;
import com.telvivo.blur.square.photo.util.FileUtils;

import lib.common.base.task.TaskCallback;
import lib.common.base.task.UiTask;

import java.io.IOException;
import java.util.Date;

public class EditActivity extends BaseActivity implements View.OnClickListener, ColorChooserDialog.ColorCallback {
    //-----Colors--------
    private static final String TAG = EditActivity.class.getSimpleName();
    /**
     * applyPickedColor stores the chosen colour for its target in one of these four fields and
     * applies it to the matching view at the same moment.
     */
    private int textColor = Color.parseColor("#C2185B");
    private int styleColor = Color.parseColor("#C2185B");
    private int filterColor = Color.parseColor("#C2185B");
    private int overlayColor = Color.parseColor("#C2185B");
    /**
     * Last colour returned by the chooser dialog; showColorPicker preselects it, so the dialog
     * reopens on the previous choice whatever the target is.
     */
    private int pickedColor = Color.parseColor("#1E88E5");
    // 0 style border, 1 blur tint, 2 text, 3 overlay
    private int colorPickTarget = 100;
    //Dialog
    private ConfirmAdDialog exitDialog;

    /**
     * Output of applyStyle, and null until a style has been applied; flipImage and rotateImage
     * check it to decide whether two bitmaps must be transformed or only the original.
     */
    private Bitmap effectBitmap;
    /**
     * Base image that every effect starts from. It is set when the file is decoded and replaced by
     * the filter screen's result, by flips and by rotations.
     */
    Bitmap originalBitmap;
    /**
     * Square crop of originalBitmap used only as the source for the blurred background;
     * copyPreviewBitmap hands out copies so this bitmap is never passed to scaling or blurring.
     */
    private Bitmap previewBitmap;
    /**
     * Font applied to editText and to the sample text tiles; setupViews starts it from a bundled
     * asset, and a tap on a font row replaces it.
     */
    private Typeface textTypeface;
    /**
     * Path of the last save. saveImage overwrites it twice: first with the planned file name, then
     * with whatever saveBitmap returns.
     */
    private String savedImagePath = "";
    /**
     * Flags read by syncEmojiFilterVisibility and syncEmojiStickerVisibility: false makes the sync
     * method look the fragment up again and call setEnabled, true makes it call reset.
     */
    private boolean emojiFilterActive = false;
    private boolean emojiStickerActive = false;
    /**
     * Tracks only the icon and label of the first menu item; it flips in the same tap as
     * cropFullscreen, so the two stay in step as long as toggleFullscreenCrop is only called from
     * that item.
     */
    private boolean fullscreenToggled = false;
    /**
     * Set once a save task finishes; onBackPressed reads it to pick the exit dialog mode and to
     * decide whether Save exits at once or saves first.
     */
    private boolean photoSaved = false;
    /**
     * False means the next toggle calls fitToCenter, true means it calls cropToCenter.
     */
    private boolean cropFullscreen = false;
    /**
     * Blur strength handed to BitmapBlur.blur; it starts at 50 and is replaced by the blur seek
     * bar's progress when a drag ends.
     */
    private int blurRadius = 50;
    /**
     * Base size unit for tiles and panels, computed in onCreate; see the example there.
     */
    private int itemUnit;
    /**
     * One-based number of the overlay asset; tile i in the overlay list sets it to i + 1, so tile
     * 0 loads over1.png.
     */
    private int overlayIndex = 1;
    /**
     * Overlay opacity from 0 to 1, set from the alpha slider as progress / 100, so progress 40
     * gives 0.4.
     */
    private float overlayAlpha = 0.5f;
    /**
     * Thumbnail drawables for the overlay tiles, in order. The full-size image for tile i is
     * loaded separately by showOverlay from the asset named over(i + 1).png.
     */
    int[] overlayResIds = new int[]{
            R.drawable.over1,
            R.drawable.over2,
            R.drawable.over3,
            R.drawable.over4,
            R.drawable.over5,
            R.drawable.over6,
            R.drawable.over7,
            R.drawable.over8,
            R.drawable.over9,
            R.drawable.over10,
            R.drawable.over11,
            R.drawable.over12,
            R.drawable.over13,
            R.drawable.over14,
            R.drawable.over15,
            R.drawable.over16,
            R.drawable.over17,
            R.drawable.over18,
            R.drawable.over19,
            R.drawable.over20,
            R.drawable.over21,
            R.drawable.over22,
            R.drawable.over23,
            R.drawable.over24,
            R.drawable.over25
    };
    //Date format
    private String timeFormat = "HH:mm";
    /**
     * Date and time patterns passed to DateFormat.format in buildTextSamples; each one produces
     * one sample text tile.
     */
    private String timeAmPmFormat = "HH:mm a";
    private String timeSecondsFormat = "HH:mm:ss";
    private String usDateFormat = "MM/dd/yyyy";
    private String euDateFormat = "dd/MM/yyyy";
    private String shortMonthDateFormat = "MMM dd, yyyy";
    private String longMonthDateFormat = "MMMM dd, yyyy";
    private String dayMonthYearFormat = "dd MMMM yyyy";
    private String shortDayFormat = "EEE";
    private String fullDayFormat = "EEEE";
    /**
     * Index of the last applied style, from 0 to 4. It is reapplied when the style colour changes
     * and when the filter screen returns a new image.
     */
    int selectedStyle = 0;
    //TAG TEXT AND STICKER
    private StickerView2 selectedSticker;
    /**
     * Tile highlighted in the text sample list; null until the first tap.
     */
    private View selectedTextView;
    /**
     * Tile highlighted in the overlay list, either the "none" tile or an overlay tile; null until
     * the first tap.
     */
    private View selectedTipView;
    /**
     * Highlighted bottom menu item, or null after clearMenuSelection. Its background is
     * colorPrimaryDark while selected and colorPrimary otherwise.
     */
    private View selectedMenuView;
    View selectedStyleView;
    //Application
    private MyApplication application;
    //-------View
    private CropperView cropperView;
    private ImageView blurBackground;
    private EditText editText;
    private SeekBar alphaSlider;
    private LinearLayout fontListLayout;
    private LinearLayout styleListLayout;
    private LinearLayout textListLayout;
    private LinearLayout tipsListLayout;
    private LinearLayout menuListLayout;
    private RelativeLayout tipsLayout;
    private RelativeLayout blurLayout;
    private RelativeLayout stickerLayer;
    private RelativeLayout styleLayout;
    private RelativeLayout commentsLayout;
    private RelativeLayout canvasLayout;
    private RelativeLayout tipsOverlay;
    /**
     * Emoji fragment added in onCreate under the tag "Emoji"; the sync methods look it up again by
     * that tag before calling setEnabled.
     */
    private EmojiFragment emojiFragment;
    //Menus
    int[] menuIconIds = new int[]{
            R.drawable.ic_fullscreen_white,
            R.drawable.ic_bg_blur,
            R.drawable.ic_fliter,
            R.drawable.ic_conner,
            R.drawable.ic_filter,
            R.drawable.pick_color,
            R.drawable.ic_bg,
            R.drawable.ic_emoj,
            R.drawable.ic_text_new,
            R.drawable.ic_flip_h,
            R.drawable.ic_rotate
    };
    /**
     * Labels paired by index with menuIconIds; the index is also the case number in the menu click
     * switch, so both arrays and that switch must keep the same order.
     */
    String[] menuLabels = new String[]{
            "Full", "Blur", "Style", "Splash", "Filter", "B-Color",
            "Gradient", "Sticker", "Status", "Flip", "Rotate"
    };

    /**
     * Builds one tappable row per file in the assets font folder. Each row previews its font, and
     * a tap stores it as textTypeface, applies it to editText and closes the list.
     */
    private void populateFontList() {
        fontListLayout = (LinearLayout) commentsLayout.findViewById(R.id.llListFont);
        // (itemUnit / 6) * 5 divides first: with itemUnit 215 this is 35 * 5 = 175, while the
        // (itemUnit * 5) / 6 used for the rows below gives 1075 / 6 = 179.
        fontListLayout.getLayoutParams().height = itemUnit / 6 * 5;
        // listFontAssets is called again on each pass and for each row, so the folder listing is
        // read repeatedly while the list is built.
        for (int i = 0; i < listFontAssets().length; i++) {
            View row = View.inflate(this, R.layout.row_typeface, null);
            final Typeface typeface = Typeface.createFromAsset(getAssets(), "font/" + listFontAssets()[i]);
            final TextView textView = (TextView) row.findViewById(R.id.txt_name);
            textView.setTypeface(typeface);
            textView.getLayoutParams().height = (itemUnit * 5) / 6;
            textView.getLayoutParams().width = (itemUnit * 5) / 6;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideFontList();
                    textTypeface = typeface;
                    editText.setTypeface(typeface);
                }
            });
            fontListLayout.addView(row);
        }
    }

    /**
     * Wires the blur slider. The label follows the thumb while it moves, but the costly blur runs
     * only once the finger lifts, in onStopTrackingTouch.
     */
    private void setupBlurSeekBar() {
        final SeekBar seekBar = (SeekBar) findViewById(R.id.seekbarBlur);
        final TextView textView = (TextView) findViewById(R.id.tvBlur);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The radius is stored even with no image loaded, so the next blur made after
                // loading uses it.
                blurRadius = seekBar.getProgress();
                if (previewBitmap != null) {
                    // Removes any tint set through the background colour menu before the new blur
                    // is shown.
                    blurBackground.setColorFilter(Color.TRANSPARENT);
                    // Progress 0 shows an unblurred half-size copy of the preview via
                    // refreshBlurPreview instead of blurring with radius 0.
                    if (blurRadius > 0) {
                        updateBlurLevel(blurRadius);
                    } else {
                        refreshBlurPreview();
                    }
                }
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textView.setText("Blur: " + progress + "%");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Fills the style panel with a colour tile that sets the style border colour, then five style
     * tiles numbered 0 to 4, of which tile 0 is labelled "N" and starts highlighted.
     */
    private void populateStyleList() {
        // The colour tile sets target 0 before opening the picker, so the chosen colour goes to
        // styleColor and reapplies the current style.
        final View colorTile = View.inflate(this, R.layout.item_style, null);
        ImageView background = (ImageView) colorTile.findViewById(R.id.imgBg);
        background.getLayoutParams().width = PhotoUtils.screenWidth / 6;
        background.getLayoutParams().height = itemUnit + (itemUnit / 3);
        ImageView icon = (ImageView) colorTile.findViewById(R.id.imgStyle);
        icon.setImageResource(R.drawable.ic_set_color);
        icon.getLayoutParams().width = PhotoUtils.screenWidth / 6;
        icon.getLayoutParams().height = itemUnit;
        colorTile.findViewById(R.id.txtNumber).setVisibility(View.GONE);
        colorTile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPickTarget = 0;
                showColorPicker();
            }
        });
        styleListLayout.addView(colorTile);
        for (int i = 0; i < 5; i++) {
            final View tile = View.inflate(this, R.layout.item_style, null);
            ImageView tileBackground = (ImageView) tile.findViewById(R.id.imgBg);
            tileBackground.getLayoutParams().width = PhotoUtils.screenWidth / 6;
            tileBackground.getLayoutParams().height = itemUnit + (itemUnit / 3);
            ImageView styleIcon = (ImageView) tile.findViewById(R.id.imgStyle);
            styleIcon.getLayoutParams().width = PhotoUtils.screenWidth / 6;
            styleIcon.getLayoutParams().height = itemUnit;
            TextView textView = (TextView) tile.findViewById(R.id.txtNumber);
            textView.getLayoutParams().width = PhotoUtils.screenWidth / 6;
            textView.getLayoutParams().height = itemUnit;
            textView.setText("" + i);
            // Tile 0 is the starting selection, which matches the initial selectedStyle of 0.
            if (i == 0) {
                textView.setText("N");
                selectedStyleView = tile;
                tile.findViewById(R.id.imgBg)
                        .setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
            final int style = i;
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If nothing is highlighted, the tapped tile becomes the selection and the two
                    // lines below colour it dark then primary, ending highlighted. Tapping the
                    // already highlighted tile returns before any work.
                    if (selectedStyleView == null) {
                        selectedStyleView = tile;
                    } else if (selectedStyleView == tile) {
                        return;
                    }
                    selectedStyleView.findViewById(R.id.imgBg)
                            .setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                    selectedStyleView = tile;
                    selectedStyleView.findViewById(R.id.imgBg)
                            .setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    // Without a loaded image the highlight still moves, but selectedStyle is not
                    // updated and no style is applied.
                    if (originalBitmap != null) {
                        // The style is applied in a posted task; selectedStyle is only assigned
                        // inside it, so it changes when the task runs, not when the tile is
                        // tapped.
                        postTask(new UiTask() {
                            @Override
                            public void run() {

                                selectedStyle = style;
                                applyStyle(selectedStyle);

                            }
                        });
                    }
                }
            });
            styleListLayout.addView(tile);
        }
        styleListLayout.invalidate();
    }

    /**
     * Creates one tile per sample string; a tap highlights that tile and copies its text and the
     * current typeface into editText.
     */
    private void populateTextList() {
        // The date and time samples are captured once, when this runs, and do not update
        // afterwards.
        final String[] samples = buildTextSamples();
        for (int i = 0; i < samples.length; i++) {
            final View tile = View.inflate(this, R.layout.item_text, null);
            tile.findViewById(R.id.imgBg).getLayoutParams().height = (itemUnit / 6) * 5;
            TextView textView = (TextView) tile.findViewById(R.id.txtNumber);
            textView.getLayoutParams().height = (itemUnit / 6) * 5;
            textView.setText(samples[i]);
            textView.setTypeface(textTypeface);
            final int index = i;
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // Same selection rule as the style tiles: nothing selected selects this tile, a
                // repeat tap on the selected tile returns early.
                if (selectedTextView == null) {
                        selectedTextView = tile;
                    } else if (selectedTextView == tile) {
                        return;
                    }
                    selectedTextView.findViewById(R.id.imgBg)
                            .setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                    selectedTextView = tile;
                    selectedTextView.findViewById(R.id.imgBg)
                            .setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    // The sample replaces whatever was typed in editText.
                    editText.setText(samples[index]);
                    editText.setTypeface(textTypeface);
                }
            });
            textListLayout.addView(tile);
        }
    }

    /**
     * Fills the overlay panel with a "none" tile that hides the overlay layer and one tile per
     * entry of overlayResIds that shows the matching overlay image.
     */
    private void populateTipsList() {

        // Selecting "none" only hides tipsOverlay; overlayIndex and the overlay's background image
        // stay as they were, so opacity changes still apply to them.
        final View noneTile = View.inflate(this, R.layout.item_style, null);
        ImageView background = (ImageView) noneTile.findViewById(R.id.imgBg);
        background.getLayoutParams().width = PhotoUtils.screenWidth / 6;
        background.getLayoutParams().height = itemUnit + (itemUnit / 3);
        ImageView icon = (ImageView) noneTile.findViewById(R.id.imgStyle);
        icon.setImageResource(R.drawable.no_image_grid);
        icon.getLayoutParams().width = PhotoUtils.screenWidth / 6;
        icon.getLayoutParams().height = itemUnit;
        noneTile.findViewById(R.id.txtNumber).setVisibility(View.GONE);
        noneTile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTipView == null) {
                    selectedTipView = noneTile;
                } else if (selectedTipView == noneTile) {
                    return;
                }
                selectedTipView.findViewById(R.id.imgBg)
                        .setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                selectedTipView = noneTile;
                selectedTipView.findViewById(R.id.imgBg)
                        .setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                tipsOverlay.setVisibility(View.GONE);

            }
        });
        tipsListLayout.addView(noneTile);
        // The loop index is zero-based while the asset numbers start at 1, hence the + 1 below.
        for (int i = 0; i < this.overlayResIds.length; i++) {
            final View tile = View.inflate(this, R.layout.item_style, null);
            ImageView tileBackground = (ImageView) tile.findViewById(R.id.imgBg);
            tileBackground.getLayoutParams().width = PhotoUtils.screenWidth / 6;
            tileBackground.getLayoutParams().height = this.itemUnit + (this.itemUnit / 3);
            ImageView overlayIcon = (ImageView) tile.findViewById(R.id.imgStyle);
            overlayIcon.setImageResource(this.overlayResIds[i]);
            overlayIcon.getLayoutParams().width = PhotoUtils.screenWidth / 6;
            overlayIcon.getLayoutParams().height = this.itemUnit;
            tile.findViewById(R.id.txtNumber).setVisibility(View.GONE);
            final int overlayNo = i;
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedTipView == null) {
                        selectedTipView = tile;
                    } else if (selectedTipView == tile) {
                        return;
                    }
                    selectedTipView.findViewById(R.id.imgBg)
                            .setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                    selectedTipView = tile;
                    selectedTipView.findViewById(R.id.imgBg)
                            .setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    tipsOverlay.setVisibility(View.VISIBLE);
                    // With 25 entries, overlayNo runs from 0 to 24 and overlayIndex from 1 to 25.
                    overlayIndex = overlayNo + 1;
                    showOverlay(overlayIndex);
                }
            });
            this.tipsListLayout.addView(tile);
        }
    }

    /**
     * Reports RESULT_OK to the caller with an empty intent and closes the screen.
     */
    private void finishWithResult() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Mirrors the image horizontally. When a style result exists, both originalBitmap and
     * effectBitmap are flipped so that a later applyStyle, which starts from originalBitmap, still
     * matches the flipped picture on screen.
     */
    private void flipImage() {
        Bitmap flipped;
        // No style result yet: only the original is flipped and shown. Nothing happens when no
        // image is loaded.
        if (effectBitmap == null) {
            if (originalBitmap == null) {
                return;
            }
            flipped = PhotoUtils.flipHorizontal(originalBitmap);
            originalBitmap = flipped;
        } else {
            originalBitmap = PhotoUtils.flipHorizontal(originalBitmap);
            flipped = PhotoUtils.flipHorizontal(effectBitmap);
            effectBitmap = flipped;
        }
        cropperView.setImageBitmap(flipped);
    }

    /**
     * Reads the image path from the starting intent's MainActivity.EXTRA_URI extra and loads it; a
     * missing intent or extra leaves the image views hidden.
     */
    private void loadIntentImage() {
        Intent intent = getIntent();
        if (intent != null) {
            String path = intent.getStringExtra(MainActivity.EXTRA_URI);
            if (path != null) {
                loadImageFromPath(path);
            }
        }
    }

    /**
     * Returns the file names in the assets font folder, or null if the listing throws.
     */
    private String[] listFontAssets() {
        try {
            return getAssets().list("font");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Finds and sizes the panels, attaches the slider and button listeners, builds the menu, style
     * and overlay lists, then builds the font and text lists through a task and starts loading
     * ads.
     */
    private void setupViews() {
        findViewById(R.id.llBottom).getLayoutParams().height = (this.itemUnit / 6) * 5;
        this.menuListLayout = (LinearLayout) findViewById(R.id.llListMenuBot);
        this.blurBackground = (ImageView) findViewById(R.id.ivBackgroundBlur);
        this.cropperView = (CropperView) findViewById(R.id.ivBackground);
        // When a gesture on the image ends, any sticker leaves edit mode and all tool panels close
        // through clearMenuSelection.
        this.cropperView.getmImageView().setGestureCallback(new CropperGestures.GestureCallback() {
            @Override
            public void onGestureStart() {
            }

            @Override
            public void onGestureEnd() {
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                clearMenuSelection();
            }
        });
        this.blurLayout = (RelativeLayout) findViewById(R.id.layoutBlur);
        // Panel heights derive from itemUnit: with itemUnit 210 the blur and style panels are 210
        // + 70 = 280 and the overlay panel 210 + 42 = 252.
        this.blurLayout.getLayoutParams().height = itemUnit+(itemUnit / 3);
        this.styleLayout = (RelativeLayout) findViewById(R.id.layoutStlye);
        this.styleLayout.getLayoutParams().height =itemUnit+(itemUnit / 3);
        this.styleListLayout = (LinearLayout)this.styleLayout.findViewById(R.id.llListStyle);
        this.tipsLayout = (RelativeLayout)findViewById(R.id.layoutTips);
        this.tipsLayout.getLayoutParams().height = itemUnit + (itemUnit / 5);
        this.tipsListLayout = (LinearLayout)this.tipsLayout.findViewById(R.id.llListTips);
        this.alphaSlider = (SeekBar)findViewById(R.id.sliderAlphaOver);
        this.alphaSlider.getLayoutParams().height = itemUnit / 2;
        // This setProgress runs before the listener below is attached, so overlayAlpha keeps its
        // initial 0.5 until the slider is moved, although the slider shows 25.
        alphaSlider.setProgress(25);
        this.alphaSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                overlayAlpha = progress / 100.0f;
                tipsOverlay.setAlpha(overlayAlpha);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.commentsLayout = (RelativeLayout)findViewById(R.id.layoutComments);
        this.commentsLayout.getLayoutParams().height = itemUnit * 4;
        findViewById(R.id.lltooltext).getLayoutParams().height = (itemUnit / 6) * 5;
        this.textListLayout = (LinearLayout)this.commentsLayout.findViewById(R.id.llListText);
        this.editText = (EditText) findViewById(R.id.edtMain);
        // Default text font, loaded by its file name from the assets font folder.
        this.textTypeface = Typeface.createFromAsset(getAssets(), "font/Silent Reaction.ttf");
        SeekBar seekBar = (SeekBar) findViewById(R.id.sliderAlphaText);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar's progress is the text size in pixels.
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The listener is already attached here, so this call sets editText's size in pixels to
        // its own current size truncated to an int.
        seekBar.setProgress((int) this.editText.getTextSize());
        ImageView fontButton = (ImageView) findViewById(R.id.imgSetFont);
        ImageView colorButton = (ImageView) findViewById(R.id.imgSetColor);
        ImageView finishButton = (ImageView) findViewById(R.id.imgSetFinish);
        ImageView cancelButton = (ImageView) findViewById(R.id.imgSetCancel);

        fontButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnBackMain).setOnClickListener(this);
        this.blurBackground.setVisibility(View.GONE);
        this.cropperView.setVisibility(View.GONE);
        populateMenu();
        populateStyleList();
        populateTipsList();
        setupBlurSeekBar();
        // The progress indicator stays up until the task's onFinished builds the font and text
        // lists.
        showProgress("Genareting photo ...");
        // onExecute does no work; the task is used only to run the list building in onFinished,
        // after the progress indicator is shown.
        executeTask(new TaskCallback() {
            @Override
            public void onFinished(boolean cancelled) {
                // The font rows are views, so they are built here on the main thread.
                populateFontList();
                populateTextList();
                dismissProgress();
            }

            @Override
            public void onExecute() {
            }
        });
        // The exit dialog is created once and reused; onBackPressed sets its mode and listener
        // before each show.
        exitDialog = new ConfirmAdDialog(this);
        exitDialog.setExitMode(false);
        // The banner listener overrides no callbacks, so ad events are not handled here.
        loadBannerWithListener(R.id.llBottomAds, AdSize.BANNER, new AdListener() {});
        loadInterstitial();
    }

    /**
     * Returns the text samples: three fixed strings followed by the current time and date in each
     * of the ten patterns, all formatted from the same instant.
     */
    private String[] buildTextSamples() {
        long currentTimeMillis = System.currentTimeMillis();
        return new String[]{
                "2016",
                "Merry Christmas",
                "Happy New year",
                DateFormat.format(timeFormat, new Date(currentTimeMillis)).toString(),
                DateFormat.format(timeAmPmFormat, new Date(currentTimeMillis)).toString(),
                DateFormat.format(timeSecondsFormat, new Date(currentTimeMillis)).toString(),
                DateFormat.format(euDateFormat, new Date(currentTimeMillis)).toString(),
                DateFormat.format(usDateFormat, new Date(currentTimeMillis)).toString(),
                DateFormat.format(shortMonthDateFormat, new Date(currentTimeMillis)).toString(),
                DateFormat.format(longMonthDateFormat, new Date(currentTimeMillis)).toString(),
                DateFormat.format(dayMonthYearFormat, new Date(currentTimeMillis)).toString(),
                DateFormat.format(shortDayFormat, new Date(currentTimeMillis)).toString(),
                DateFormat.format(fullDayFormat, new Date(currentTimeMillis)).toString()
        };
    }

    /**
     * Turns the image by 90 degrees per call, so four taps return to the start. The same
     * two-bitmap rule as flipImage keeps originalBitmap and effectBitmap in step.
     */
    private void rotateImage() {

        Bitmap rotated;
        if (effectBitmap == null) {
            if (originalBitmap == null) {
                return;
            }
            rotated = PhotoUtils.rotate(originalBitmap, 90.0f);
            originalBitmap = rotated;
        } else {
            originalBitmap = PhotoUtils.rotate(originalBitmap, 90.0f);
            rotated = PhotoUtils.rotate(effectBitmap, 90.0f);
            effectBitmap = rotated;
        }
        cropperView.setImageBitmap(rotated);
    }

    /**
     * Alternates the cropper between fitting the whole image and cropping it to the centre,
     * starting with fit on the first call.
     */
    private void toggleFullscreenCrop() {

        if (!cropFullscreen) {
            cropperView.fitToCenter();

        } else {
            cropperView.cropToCenter();
        }
        cropFullscreen = !cropFullscreen;
    }

    /*
     * ACTIONS-----ACTIVITY
     */
    private void openFilterActivity() {
        // The bitmap goes to the filter screen through the application object rather than the
        // intent; onActivityResult reads the result back from the same place when this request
        // code returns RESULT_OK.
        Intent intent = new Intent(this, FilterActivity.class);
        application.setBitmap(originalBitmap);
        startActivityForResult(intent, 245);
    }

    /**
     * target is the colour target: 0 is the style colour, 1 the background tint, 2 the text and 3
     * the overlay. Any other value does nothing here.
     */
    private void applyPickedColor(int color, int target) {
        switch (target) {
            case 0:
                this.styleColor = color;
                if (originalBitmap != null) {
                    applyStyle(selectedStyle);
                }
                break;
            case 1:
                this.filterColor = color;
                setBlurColorFilter(color);
                break;
            case 2:
                this.textColor = color;
                this.editText.setTextColor(color);
                break;
            case 3:
                this.overlayColor = color;
                this.tipsOverlay.setBackgroundColor(color);
                this.tipsOverlay.setAlpha(this.overlayAlpha);
                break;
            default:
                break;
        }
    }

    /**
     * Used below API 16, where View.setBackground is not available.
     */
    private void setBackgroundDrawableCompat(View view, Bitmap bitmap) {
        view.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }

    /**
     * Takes the previous sticker out of edit mode and puts the new one in it; the argument must
     * not be null, since setInEdit is called on it directly.
     */
    private void setSelectedSticker(StickerView2 sticker) {
        if (this.selectedSticker != null) {
            this.selectedSticker.setInEdit(false);
        }
        this.selectedSticker = sticker;
        this.selectedSticker.setInEdit(true);
    }

    /**
     * API 16 and later path for setting a bitmap background, chosen by showOverlay.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBackgroundImage(View view, Bitmap bitmap) {
        view.setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * Saves the composed image as a PNG and, after the interstitial closes, opens the preview
     * screen when action is "SAVE" or shares the file otherwise.
     */
    private void saveImage(final String action) {
        showProgress("Saving photo ...");
        // File name is APP_FOLDER_NAME followed by the current time in milliseconds and ".png",
        // placed under SAVE_FOLDER_PATH on external storage, so each save gets a new file.
        savedImagePath = Environment.getExternalStorageDirectory() + PhotoUtils.SAVE_FOLDER_PATH + "/" + PhotoUtils.APP_FOLDER_NAME + System.currentTimeMillis() + ".png";
        // The selected sticker leaves edit mode before canvasLayout is drawn into the bitmap
        // below.
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        // Width comes from stickerLayer and height from canvasLayout, which onCreate sizes to
        // screenWidth x screenWidth. Everything drawn inside canvasLayout ends up in this one
        // ARGB_8888 bitmap, drawn here on the UI thread; the task only writes it out.
        final Bitmap mergedBitmap = Bitmap.createBitmap(stickerLayer.getWidth(), canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mergedBitmap);
        canvasLayout.draw(canvas);
        executeTask(new TaskCallback() {
            @Override
            public void onFinished(boolean cancelled) {
                // photoSaved is set when the task finishes, whatever path saveBitmap returned.
                photoSaved = true;
                scanFile(savedImagePath);
                showInterstitial(new BaseActivity.AdCloseListener() {
                    @Override
                    public void onClosed() {
                        dismissProgress();
                        // Any action other than "SAVE" shares the file, passing the app name, the
                        // store link built from SHARE_URL and this package name, and
                        // INSTAGRAM_PACKAGE.
                        if (action.equals("SAVE")) {
                            Intent intent = new Intent(EditActivity.this, PreviewActivity.class);
                            intent.putExtra(PhotoUtils.FILEPATH_EXTRA_KEY, savedImagePath);
                            startActivity(intent);
                        } else {
                            shareToApp(savedImagePath, getString(R.string.app_name), PhotoUtils.SHARE_URL + getPackageName(), PhotoUtils.INSTAGRAM_PACKAGE);
                        }
                    }
                });
            }

            @Override
            public void onExecute() {
                // saveBitmap's return value replaces the planned path, and onFinished uses
                // whatever it returned.
                savedImagePath = saveBitmap(savedImagePath, mergedBitmap);
            }
        });
    }

    private void showOverlay(final int overlayNumber) {
        // Loads the asset over{n}.png from TIPS_ASSET_DIR as a drawable and takes its bitmap;
        // onCreate calls this with overlayIndex 1 before any tile is tapped.
        Bitmap asset = PhotoUtils.loadAssetDrawable(this, PhotoUtils.TIPS_ASSET_DIR + "over" + overlayNumber + ".png").getBitmap();
        this.tipsOverlay.setAlpha(this.overlayAlpha);
        // Picks the background setter by API level; both wrap the bitmap in a BitmapDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundImage(tipsOverlay, asset);
        } else {
            setBackgroundDrawableCompat(tipsOverlay, asset);
        }
    }
    /*
     * Effects on normal photo
     */
    final void applyStyle(final int style) {
        // Each call starts again from originalBitmap, so effects never stack: choosing style 3
        // after style 4 gives a circle without a border.
        effectBitmap = Bitmap.createBitmap(originalBitmap);
        // Style 0 (the "N" tile) and any value above 4 match no case and show originalBitmap as it
        // is. Styles 3 and 4 use styleColor, which colour target 0 sets.
        switch (style) {
            case 1:
                effectBitmap = PhotoUtils.createShadow(effectBitmap, effectBitmap.getHeight(), effectBitmap.getWidth(),
                        getResources().getColor(R.color.app_black), 5, 5.0f, 5.0f);
                break;
            case 2:
                effectBitmap = PhotoUtils.addBlurShadow(effectBitmap);
                break;
            case 3:

                effectBitmap = PhotoUtils.createCircleBitmap(effectBitmap, 20, styleColor);
                break;
            case 4:

                effectBitmap = PhotoUtils.addColoredBorder(effectBitmap, 10, styleColor);
                break;
        }
        cropperView.setImageBitmap(effectBitmap);
    }

    /**
     * Closes the text panel only if it is showing.
     */
    public void hideCommentsLayout() {
        if (this.commentsLayout.getVisibility() == View.VISIBLE) {
            setCommentsVisibility(View.GONE);
        }
    }

    public void hideTipsLayout() {
        if (this.tipsLayout.getVisibility() == View.VISIBLE) {
            setTipsVisibility(View.GONE);
        }
    }

    /**
     * Adds the emoji fragment into the fgEdit container under the tag "Emoji"; the tag is how the
     * sync methods find it again.
     */
    public void addEmojiFragment() {
        this.emojiFragment = new EmojiFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fgEdit, emojiFragment, "Emoji");
        transaction.show(emojiFragment);
        transaction.commit();
    }

    /**
     * Turns the current text into a sticker: editText is drawn into a bitmap of its own size, and
     * that bitmap becomes a new selected sticker on the sticker layer. Empty text adds nothing.
     */
    public void addTextSticker() {
        // Only an empty string is skipped; whitespace-only text still becomes a sticker.
        if (editText.getText().toString().length() != 0) {
            editText.setBackgroundColor(getResources().getColor(R.color.app_tranparent));
            editText.setCursorVisible(false);
            editText.setSelectAllOnFocus(false);
            editText.setError(null);
            editText.setSelected(false);
            editText.clearComposingText();
            // The bitmap takes editText's current width and height, so text outside its visible
            // area is not captured.
            Bitmap textBitmap = Bitmap.createBitmap(editText.getWidth(), editText.getHeight(), Bitmap.Config.ARGB_8888);
            // Lays editText out at 0,0 with its own size so draw paints it at the bitmap's origin.
            editText.layout(0, 0, editText.getWidth(), editText.getHeight());
            Canvas canvas = new Canvas(textBitmap);
            editText.draw(canvas);
            // The settings above, such as the transparent background and hidden cursor, stay on
            // editText after the sticker is made.
            final StickerView2 stickerView = new StickerView2(this, false);
            stickerView.setBitmap(textBitmap, FileUtils.getStorageDir(this));
            // The sticker view covers the whole sticker layer.
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            stickerLayer.addView(stickerView, layoutParams);
            final StickerHolder stickerHolder = new StickerHolder(stickerView, textBitmap);
            setSelectedSticker(stickerView);
            // Delete and replace act on the sticker stored in the holder; replace adds the new
            // sticker with the same full-size layout params.
            stickerView.setOperationListener(new StickerView2.OperationListener() {
                @Override
                public void onDelete() {
                    stickerLayer.removeView(stickerHolder.stickerView);
                }

                @Override
                public void onSelected(StickerView2 sticker) {
                    // The previously selected sticker leaves edit mode before the tapped one takes
                    // its place.
                    selectedSticker.setInEdit(false);
                    selectedSticker = sticker;
                    selectedSticker.setInEdit(true);

                }

                @Override
                public void onReplace(StickerView2 sticker) {
                    stickerLayer.removeView(stickerHolder.stickerView);
                    stickerLayer.addView(sticker, layoutParams);
                }


            });
        }
    }

    /**
     * Shows a copy of the square preview scaled with factor 2 and not blurred; nothing changes
     * when no preview exists.
     */
    public void refreshBlurPreview() {
        Bitmap scaledBitmap = BitmapUtils.scaleDown(copyPreviewBitmap(), 2);
        if (scaledBitmap != null) {
            this.blurBackground.setImageBitmap(scaledBitmap);
        }
    }

    /**
     * Opens the colour dialog; its result arrives in onColorSelection, which uses colorPickTarget,
     * so callers set the target before calling this.
     */
    public void showColorPicker() {
        ColorChooserDialog.Builder builder = new ColorChooserDialog.Builder(this, R.string.color_palette);
        builder.titleSub(R.string.colors);
        // The dialog opens on the last colour picked for any target.
        builder.preselect(pickedColor);
        builder.dynamicButtonColor(false);
        builder.show(this);
    }

    @Override
    public void onColorChooserDismissed(ColorChooserDialog dialog) {
    }

    @Override
    public void onColorSelection(ColorChooserDialog dialog, int color) {
        // The colour is remembered for the next preselection and then routed by colorPickTarget.
        pickedColor = color;
        applyPickedColor(color, colorPickTarget);
    }

    /**
     * Adds a sticker from the asset named assetName followed by position + 1 and ".png" under
     * ECOTICON_ASSET_DIR, so position 0 with name "e" loads e1.png. The new sticker becomes
     * selected.
     */
    public void addAssetSticker(String assetName, int position) {
        final StickerView2 stickerView = new StickerView2(this);
        try {
            // The loaded bitmap is passed to scaleToFit with the screen height as its size
            // argument.
            Bitmap stickerBitmap = BitmapUtils.scaleToFit(PhotoUtils.loadAssetDrawable(this,
                    PhotoUtils.ECOTICON_ASSET_DIR + assetName + (position + 1) + ".png").getBitmap(),
                    Math.max(PhotoUtils.screenHeight, PhotoUtils.screenHeight));
            stickerView.setBitmap(stickerBitmap, FileUtils.getStorageDir(this));
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.stickerLayer.addView(stickerView, layoutParams);
            final StickerHolder stickerHolder = new StickerHolder(stickerView, stickerBitmap);
            setSelectedSticker(stickerView);
            stickerView.setOperationListener(new StickerView2.OperationListener() {
                @Override
                public void onDelete() {
                    clearMenuSelection();
                    stickerLayer.removeView(stickerHolder.stickerView);
                }

                @Override
                public void onSelected(StickerView2 sticker) {
                    clearMenuSelection();
                    selectedSticker.setInEdit(false);
                    selectedSticker = sticker;
                    selectedSticker.setInEdit(true);
                }

                @Override
                public void onReplace(StickerView2 sticker) {
                    clearMenuSelection();
                    stickerLayer.removeView(stickerHolder.stickerView);
                    stickerLayer.addView(sticker, layoutParams);
                }
            });
        } catch (Exception e) {
            // Any exception while loading, scaling or adding the sticker is only logged.
            Log.d(TAG, "-- error resize bitmap  in addStickerView function");
        }
    }

    /**
     * Replaces the blurred background with an asset picture named assetName followed by position +
     * 1 and ".png" under BG_ASSET_DIR, and removes any tint first.
     */
    public void setBlurBackgroundFromAsset(String assetName, int position) {
        Bitmap bitmap = PhotoUtils.loadAssetDrawable(this,
                PhotoUtils.BG_ASSET_DIR + assetName + (position + 1) + ".png").getBitmap();
        this.blurBackground.setColorFilter(Color.TRANSPARENT);
        this.blurBackground.setImageBitmap(bitmap);
    }

    /**
     * Decodes the file at path, keeps a copy scaled with factor 2 as originalBitmap, shows it, and
     * builds the square preview and its blurred background.
     */
    public void loadImageFromPath(String path) {
        Bitmap decoded = BitmapFactory.decodeFile(path);
        if (decoded != null) {
            // The thumbnail on the application object is this scaled bitmap, not the decoded
            // original.
            this.originalBitmap = BitmapUtils.scaleDown(decoded, 2);
            this.application.setThumbnail(this.originalBitmap);
            // Both image views stay hidden until an image has decoded.
            this.blurBackground.setVisibility(View.VISIBLE);
            this.cropperView.setVisibility(View.VISIBLE);
            this.cropperView.setImageBitmap(this.originalBitmap);
            // previewBitmap is built from the scaled original, so the blurred background follows
            // the same source as the edits.
            this.previewBitmap = BitmapUtils.cropSquare(this.originalBitmap);
            // The first blur uses a factor of 10 when scaling the preview, while later blurs use
            // 2, so the starting background is made from a smaller image.
            this.blurBackground.setImageBitmap(BitmapBlur.blur(BitmapUtils.scaleDown(copyPreviewBitmap(), 10), blurRadius, true));
            return;
        }
        // If decoding fails, nothing else changes.
        Toast.makeText(this, "Images error", Toast.LENGTH_SHORT).show();
    }

    /**
     * Tints the blurred background with the given colour; the blur slider and asset backgrounds
     * clear it again.
     */
    public void setBlurColorFilter(int color) {
        this.blurBackground.setColorFilter(color);
    }

    /**
     * The blur strength comes from the blurRadius field; level only decides whether the result is
     * shown, so a level of 0 leaves the previous image in place.
     */
    public void updateBlurLevel(int level) {
        Bitmap scaled = BitmapUtils.scaleDown(copyPreviewBitmap(), 2);
        if (scaled != null) {
            // Works on a fresh copy of the preview scaled with factor 2; nothing happens when no
            // preview exists.
            Bitmap blur = BitmapBlur.blur(scaled, blurRadius, true);
            if (blur != null && !blur.isRecycled() && level != 0) {
                this.blurBackground.setImageBitmap(blur);
            }
        }
    }

    public void setFontListVisibility(int visibility) {
        this.fontListLayout.setVisibility(visibility);
    }

    public void setBlurLayoutVisibility(int visibility) {
        this.blurLayout.setVisibility(visibility);
    }

    public void setStyleLayoutVisibility(int visibility) {
        this.styleLayout.setVisibility(visibility);
    }

    public void setCommentsVisibility(int visibility) {
        this.commentsLayout.setVisibility(visibility);
    }

    /**
     * The overlay opacity slider is shown and hidden together with the overlay panel.
     */
    public void setTipsVisibility(int visibility) {
        this.tipsLayout.setVisibility(visibility);
        this.alphaSlider.setVisibility(visibility);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the filter screen started by openFilterActivity is
        // handled; other results fall through to the superclass.
        if (resultCode == RESULT_OK && requestCode == 245) {
            this.originalBitmap = this.application.getBitmap();
            this.cropperView.setImageBitmap(this.originalBitmap);
            // Reapplies the current style to the filtered image before the preview and blurred
            // background are rebuilt from it.
            applyStyle(selectedStyle);
            this.previewBitmap = BitmapUtils.cropSquare(this.originalBitmap);
            this.blurBackground.setImageBitmap(BitmapBlur.blur(BitmapUtils.scaleDown(copyPreviewBitmap(), 2), this.blurRadius, true));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // No closes the screen without saving. Save closes with RESULT_OK if a save has already
        // finished, otherwise it starts a save whose completion opens the preview screen.
        ConfirmListener listener = new ConfirmListener() {
            @Override
            public void onNo() {
                finish();
            }

            @Override
            public void onSave() {
                if (photoSaved) {
                    finishWithResult();
                    finish();
                } else {
                    saveImage("SAVE");
                }
            }
        };

        // The dialog mode follows photoSaved: true after a finished save, false before.
        if (this.photoSaved) {
            this.exitDialog.setExitMode(true);
        } else {
            this.exitDialog.setExitMode(false);
        }
        this.exitDialog.setListener(listener);
        this.exitDialog.show();
    }

    @Override
    public void onClick(View view) {

        // Handles the save and back buttons and the four text tool buttons; all other views are
        // ignored.
        switch (view.getId()) {
            case R.id.btnSave:
                saveImage("SAVE");
                return;
            case R.id.btnBackMain:
                onBackPressed();
                return;
            case R.id.imgSetFinish:
                // No return here, so execution continues into the cancel case and
                // clearMenuSelection closes the panels after the sticker is added.
                addTextSticker();

            case R.id.imgSetCancel:
                clearMenuSelection();
                return;
            case R.id.imgSetFont:
                setFontListVisibility(View.VISIBLE);
                return;
            case R.id.imgSetColor:
                colorPickTarget = 2;
                showColorPicker();
                return;
            default:
                return;
        }
    }

    /**
     * ---------------- DEFAULT LIFE CYCLE -----------------------
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Screen size must be known before anything else, since itemUnit and the square canvas
        // size below are computed from it.
        PhotoUtils.initScreenSize(this);
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, as the window requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);
        // itemUnit is a quarter of the height left below a square of screen width: on a 1080 x
        // 1920 screen, (960 - 540) / 2 = 210.
        this.itemUnit = ((PhotoUtils.screenHeight / 2) - (PhotoUtils.screenWidth / 2)) / 2;
        this.application = (MyApplication) getApplicationContext();
        // The canvas is a square of screen width; saveImage reads its height for the saved bitmap.
        this.canvasLayout = (RelativeLayout) findViewById(R.id.rlMainALl);
        this.canvasLayout.getLayoutParams().width = PhotoUtils.screenWidth;
        this.canvasLayout.getLayoutParams().height = PhotoUtils.screenWidth;
        this.stickerLayer = (RelativeLayout) findViewById(R.id.rlMain);
        this.tipsOverlay = (RelativeLayout) findViewById(R.id.rlTips);
        // The first overlay image is loaded before any overlay tile is tapped, so the opacity
        // slider acts on it straight away.
        showOverlay(overlayIndex);
        // setupViews finds the panels before populateMenu runs, since the menu's starting
        // selection shows the style panel.
        setupViews();
        // The fragment is added here, before any menu tap that calls the sync methods, which look
        // it up by tag.
        addEmojiFragment();
       // The image loads last, after all views it fills have been found.
       loadIntentImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds one menu item per entry of menuIconIds. Item 2, Style, starts highlighted with its
     * panel open. Taps run the item's action only once an image is loaded.
     */
    public void populateMenu() {
        for (int i = 0; i < this.menuIconIds.length; i++) {
            final View item = View.inflate(this, R.layout.item_menu, null);
            ImageView background = (ImageView) item.findViewById(R.id.imgBg);
            background.getLayoutParams().width = PhotoUtils.screenWidth / 6;
            background.getLayoutParams().height = (this.itemUnit / 6) * 5;
            final ImageView icon = (ImageView) item.findViewById(R.id.imgStyle);
            icon.setImageResource(this.menuIconIds[i]);
            icon.getLayoutParams().width = PhotoUtils.screenWidth / 6;
            icon.getLayoutParams().height = (this.itemUnit / 6) * 4;
            final TextView label = (TextView) item.findViewById(R.id.txtNumber);
            label.getLayoutParams().width = PhotoUtils.screenWidth / 6;
            label.getLayoutParams().height = (this.itemUnit / 6) * 2;
            label.setTextColor(Color.WHITE);
            label.setText(this.menuLabels[i]);
            // Item 2 starts highlighted without running its click, so the style panel opens while
            // the other panels keep their layout state.
            if (i == 2) {
                setStyleLayoutVisibility(View.VISIBLE);
                this.selectedMenuView = item;
                item.findViewById(R.id.imgBg)
                        .setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            final int menuIndex = i;
            item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Tapping the item that is already highlighted does nothing.
                    if (selectedMenuView == item) {
                        return;
                    }
                    // Without an image no action runs, but panel items 1, 2, 3, 6, 7 and 8 still
                    // move the highlight below.
                    if (originalBitmap != null) {
                        switch (menuIndex) {
                            case 0:
                                // Items 0, 4, 5, 9 and 10 perform a one-time action and leave the
                                // current panel open.
                                toggleFullscreenCrop();
                                // The item shows the opposite action: after switching to fit it
                                // offers "Crop", and after cropping it offers "Full" again.
                                if (!fullscreenToggled) {
                                    icon.setImageResource(R.drawable.ic_fullscreen_exit_white);
                                    label.setText("Crop");
                                } else {
                                    icon.setImageResource(R.drawable.ic_fullscreen_white);
                                    label.setText("Full");
                                }
                                fullscreenToggled = !fullscreenToggled;
                                break;
                            case 1:
                                setBlurLayoutVisibility(View.VISIBLE);
                                hideStyleLayout();
                                hideTipsLayout();
                                hideCommentsLayout();
                                resetEmojiFlags();
                                break;
                            case 2:
                                setStyleLayoutVisibility(View.VISIBLE);
                                hideBlurLayout();
                                hideTipsLayout();
                                hideCommentsLayout();
                                resetEmojiFlags();
                                break;
                            case 3:
                                setTipsVisibility(View.VISIBLE);
                                hideBlurLayout();
                                hideStyleLayout();
                                hideCommentsLayout();
                                resetEmojiFlags();
                                break;
                            case 4:
                                openFilterActivity();
                                break;
                            case 5:
                                colorPickTarget = 1;
                                showColorPicker();
                                break;
                            case 6:
                                // Gradient and Sticker set opposite flags, then call both sync
                                // methods: the inactive one looks up the fragment and calls
                                // setEnabled, the active one calls reset.
                                emojiFilterActive = true;
                                emojiStickerActive = false;
                                syncEmojiFilterVisibility();
                                syncEmojiStickerVisibility();
                                hideStyleLayout();
                                hideTipsLayout();
                                hideCommentsLayout();
                                hideBlurLayout();
                                break;
                            case 7:
                                emojiFilterActive = false;
                                emojiStickerActive = true;
                                syncEmojiStickerVisibility();
                                syncEmojiFilterVisibility();
                                hideStyleLayout();
                                hideTipsLayout();
                                hideCommentsLayout();
                                hideBlurLayout();
                                break;
                            case 8:
                                setCommentsVisibility(View.VISIBLE);
                                hideBlurLayout();
                                hideStyleLayout();
                                hideTipsLayout();
                                resetEmojiFlags();
                                break;
                            case 9:
                                flipImage();
                                break;
                            case 10:
                                rotateImage();
                                break;
                        }
                    }
                    // one-shot actions do not change the highlighted menu item
                    if (!(menuIndex == 5 ||menuIndex == 0
                            || menuIndex == 4 || menuIndex == 9 || menuIndex == 10)) {
                        if (selectedSticker != null) {
                            selectedSticker.setInEdit(false);
                        }
                        if (selectedMenuView != null) {
                            selectedMenuView.findViewById(R.id.imgBg)
                                    .setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        }
                        selectedMenuView = item;
                        selectedMenuView.findViewById(R.id.imgBg)
                                .setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                    }
                }
            });

            menuListLayout.addView(item);
        }
        this.menuListLayout.invalidate();
    }

    /**
     * With the sticker flag false it looks up the fragment by tag and calls setEnabled(false);
     * with the flag true it calls reset on the fragment already held.
     */
    public void syncEmojiStickerVisibility() {
        if (!emojiStickerActive) {
            this.emojiFragment = (EmojiFragment) getSupportFragmentManager().findFragmentByTag("Emoji");
            emojiFragment.setEnabled(false);
        } else {
            emojiFragment.reset();
        }
    }

    /**
     * Mirror of the sticker sync: a false filter flag calls setEnabled(true) on the fragment
     * looked up by tag, a true flag calls reset.
     */
    public void syncEmojiFilterVisibility() {
        if (!emojiFilterActive) {
            this.emojiFragment = (EmojiFragment) getSupportFragmentManager().findFragmentByTag("Emoji");
            emojiFragment.setEnabled(true);
        } else {
            emojiFragment.reset();
        }
    }

    /**
     * Gives each caller its own mutable copy of the preview, or null when no image is loaded;
     * callers check for null before blurring.
     */
    protected Bitmap copyPreviewBitmap() {
        if (previewBitmap == null) {
            return null;
        }
        // The copy keeps the preview's pixel config.
        return previewBitmap.copy(previewBitmap.getConfig(), true);
    }

    /**
     * Removes the menu highlight, resets the emoji fragment and closes every panel and the font
     * list.
     */
    public void clearMenuSelection() {
        // With nothing highlighted it returns at once, so gesture ends and cancel taps leave any
        // panels as they are.
        if (selectedMenuView == null){
            return;
        }
        selectedMenuView.findViewById(R.id.imgBg)
                .setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        selectedMenuView = null;
        // Both flags true make each sync method call reset on the fragment, so reset runs twice.
        emojiFilterActive = true;
        emojiStickerActive = true;
        syncEmojiStickerVisibility();
        syncEmojiFilterVisibility();
        hideBlurLayout();
        hideStyleLayout();
        hideTipsLayout();
        hideCommentsLayout();
        hideFontList();
    }
    /**
     * Sets both emoji flags to true and syncs, which calls reset on the fragment twice; panel menu
     * items use it when they switch away from the emoji tools.
     */
    public void resetEmojiFlags() {
        this.emojiFilterActive = true;
        this.emojiStickerActive = true;
        syncEmojiStickerVisibility();
        syncEmojiFilterVisibility();
    }
    /**
     * Hides the font list only if it is showing; fontListLayout is assigned once the background
     * task has built the font rows.
     */
    public void hideFontList() {
        if (fontListLayout.getVisibility() == View.VISIBLE) {
            setFontListVisibility(View.GONE);
        }
    }
    /**
     * Closes the blur panel only if it is showing; the other hide helpers follow the same check.
     */
    public void hideBlurLayout() {
        if (this.blurLayout.getVisibility() == View.VISIBLE) {
            setBlurLayoutVisibility(View.GONE);
        }
    }

    public void hideStyleLayout() {
        if (styleLayout.getVisibility() == View.VISIBLE) {
            this.setStyleLayoutVisibility(View.GONE);
        }
    }
}
