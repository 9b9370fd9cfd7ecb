/*
 * Builds two grids of thumbnails from fixed drawable lists and wires each grid to a different
 * EditActivity action. It keeps a three-way visibility state: setEnabled and reset change it, and
 * applyShown turns it into view visibility. The state may be set before the view exists, and
 * onCreateView applies it once the grids are built. Taps cast the host activity to EditActivity,
 * so the fragment has to be hosted there.
 */
package com.telvivo.blur.square.photo.f.a;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.telvivo.blur.square.photo.EditActivity;
import com.telvivo.blur.square.photo.R;

import java.util.Arrays;
import java.util.List;

/**
 * The editor's sticker and background grids; at most one shows. A tap hands the asset name and
 * position to EditActivity, which loads asset number position + 1.
 */
public class EmojiFragment extends Fragment {
    /**
     * Asset name of the stickers: sticker/sticker1.png ...
     */
    private static final String STICKER_ASSET = "sticker";
    /**
     * Asset name of the backgrounds: background/bg1.png ...
     */
    private static final String BG_ASSET = "bg";

    /**
     * The three values of shown. Each grid is compared against exactly one of them, so HIDDEN
     * matches neither grid.
     */
    private static final int HIDDEN = 0;
    private static final int STICKERS = 1;
    private static final int BACKGROUNDS = 2;

    /**
     * The tapped grid position is what gets passed on, so reordering a list changes which asset
     * each thumbnail picks.
     */
    private final List<Integer> stickerThumbs = Arrays.asList(R.drawable.sticker_thumb1,
            R.drawable.sticker_thumb2, R.drawable.sticker_thumb3, R.drawable.sticker_thumb4);
    private final List<Integer> bgThumbs = Arrays.asList(R.drawable.bg_thumb1,
            R.drawable.bg_thumb2, R.drawable.bg_thumb3, R.drawable.bg_thumb4);

    private int shown = HIDDEN;
    private GridView stickerGrid;
    private GridView bgGrid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emoji, container, false);
        stickerGrid = (GridView) view.findViewById(R.id.gvSticker);
        StickerAdapter stickerAdapter = new StickerAdapter(getActivity());
        stickerAdapter.setStickers(stickerThumbs);
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((EditActivity) getActivity()).addAssetSticker(STICKER_ASSET, position);
            }
        });
        bgGrid = (GridView) view.findViewById(R.id.gvBackground);
        StickerAdapter bgAdapter = new StickerAdapter(getActivity());
        bgAdapter.setStickers(bgThumbs);
        bgGrid.setAdapter(bgAdapter);
        bgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((EditActivity) getActivity()).setBlurBackgroundFromAsset(BG_ASSET, position);
            }
        });
        // Needed because setEnabled or reset may have run before the grids existed, when
        // applyShown returned early.
        applyShown();
        return view;
    }

    /**
     * true shows the sticker grid, false the background grid.
     */
    public void setEnabled(boolean stickers) {
        // Example: setEnabled(false) sets BACKGROUNDS, so the sticker grid goes GONE and the
        // background grid becomes VISIBLE.
        shown = stickers ? STICKERS : BACKGROUNDS;
        applyShown();
    }

    /**
     * Hides both grids.
     */
    public void reset() {
        shown = HIDDEN;
        applyShown();
    }

    // before onCreateView there are no grids yet; onCreateView applies the state then
    private void applyShown() {
        // Both grids are assigned together in onCreateView, so checking one of them covers bgGrid
        // too.
        if (stickerGrid == null) {
            return;
        }
        // GONE rather than INVISIBLE, so the hidden grid takes no room in the layout.
        stickerGrid.setVisibility(shown == STICKERS ? View.VISIBLE : View.GONE);
        bgGrid.setVisibility(shown == BACKGROUNDS ? View.VISIBLE : View.GONE);
    }
}
