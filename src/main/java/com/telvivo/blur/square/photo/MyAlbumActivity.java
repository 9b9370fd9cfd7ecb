/*
 * Shows the images in the app's save directory as a two-column grid, newest first, with a banner
 * ad and an up button. onCreate binds the RecyclerView and starts loadAlbums, which reads the
 * directory on a worker thread and builds a sorted albums list. It then signals albumHandler with
 * 100 to build the grid on the main thread, or with 101 to hide it. Tapping a cell opens
 * PreviewActivity with that item's path.
 */
package com.telvivo.blur.square.photo;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.telvivo.blur.square.photo.album.AlbumAdapter;
import com.telvivo.blur.square.photo.album.AlbumItem;
import com.telvivo.blur.square.photo.album.AlbumSorter;
import com.telvivo.blur.square.photo.album.ItemClickSupport;
import com.telvivo.blur.square.photo.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class MyAlbumActivity extends BaseActivity {
    private static final String TAG = MyAlbumActivity.class.getSimpleName();
    /**
     * Written by the loader thread and read after the 100 message, so the grid sees a fully sorted
     * list.
     */
    private ArrayList<AlbumItem> albums;
    private RecyclerView recyclerView;
    /**
     * Created during field initialisation on the main thread, so both cases run there. Message 100
     * means at least one image was found; 101 means none were found or loading failed.
     */
    private Handler albumHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    showAlbumGrid();
                    break;
                case 101:
                    recyclerView.setVisibility(View.GONE);
                    break;
            }
            return true;
        }
    });

    /**
     * Rounds to the nearest pixel, unlike BaseActivity.dpToPx, which rounds up: 5 dp at density
     * 2.625 is 13.125, giving 13 here and 14 there. Because it takes an int, calls with an int
     * argument resolve to this method.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * The position indexes the sorted albums list, which matches the adapter order.
     */
    private void openPreview(int position) {
        Log.e(TAG, "path = " + albums.get(position));
        Intent intent = new Intent(MyAlbumActivity.this, PreviewActivity.class);
        intent.putExtra(PhotoUtils.FILEPATH_EXTRA_KEY, albums.get(position).getPath());
        startActivity(intent);
    }

    private void loadAlbums() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // ensureAppDirectory supplies the folder path. A result that is not a
                    // directory, or any exception, ends in message 101.
                    File file = new File(FileUtils.ensureAppDirectory());
                    if (file.isDirectory()) {
                        albums = new ArrayList<>();
                        String[] files = file.list();
                        // A null listing from file.list() throws here and is caught by the outer
                        // handler, which sends 101.
                        for (int i = 0; i < files.length; i++) {
                            // A failure on one entry is logged and skipped, so the remaining
                            // entries still load.
                            try {
                                File f = new File(file, files[i]);

                                AlbumItem item = new AlbumItem();
                                // Records the entry's index in the raw directory listing, taken
                                // before sorting.
                                item.setPosition(i);
                                item.setDateAdded(f.lastModified());
                                item.setPath(f.getAbsolutePath());
                                item.setName(f.getName());
                                albums.add(item);
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                            }
                        }
                        // Sorted before the message is sent, so the main thread never sees an
                        // unsorted list.
                        AlbumSorter.sortByDateDesc(albums);
                        if (albums.size() > 0) {
                            albumHandler.sendEmptyMessage(100);
                        } else {
                            albumHandler.sendEmptyMessage(101);
                        }
                    } else {
                        albumHandler.sendEmptyMessage(101);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());

                    albumHandler.sendEmptyMessage(101);
                }
            }
        }).start();
    }

    /**
     * Runs on the main thread through albumHandler. The grid has two columns with 5 dp of spacing.
     */
    private void showAlbumGrid() {
        AlbumAdapter adapter = new AlbumAdapter(this, albums);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, dpToPx(5), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Clicks are routed by adapter position into openPreview.
        ItemClickSupport.attachTo(recyclerView).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        openPreview(position);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screen size is measured before anything else uses PhotoUtils' dimensions.
        PhotoUtils.initScreenSize(this);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_album);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_main);
        }
        toolbar.setTitle(getResources().getString(R.string.STR_BTN_AlBUM));

        recyclerView = findViewById(R.id.recycler_view);
        loadBanner(R.id.admobBanner, AdSize.BANNER);
        // Called after recyclerView is assigned, because both albumHandler messages dereference it.
        loadAlbums();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();

        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Splits the spacing so each column keeps equal width. With spanCount 2, spacing 14 and edges
     * included, column 0 gets left 14 and right 7, and column 1 gets left 7 and right 14, so every
     * gap is 14 wide. Without edges, column 0 gets 0 and 7, and column 1 gets 7 and 0.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            // item position
            int position = parent.getChildAdapterPosition(view);
            // item column
            int column = position % spanCount;

            // With edges, the first row also gets a top margin and every item gets a bottom
            // margin. Without edges, only rows after the first get a top margin.
            if (includeEdge) {
                // spacing - column * ((1f / spanCount) * spacing)
                rect.left = spacing - column * spacing / spanCount;
                // (column + 1) * ((1f / spanCount) * spacing)
                rect.right = (column + 1) * spacing / spanCount;

                if (position < spanCount) { // top edge
                    rect.top = spacing;
                }
                // item bottom
                rect.bottom = spacing;
            } else {
                // column * ((1f / spanCount) * spacing)
                rect.left = column * spacing / spanCount;
                // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                rect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    // item top
                    rect.top = spacing;
                }
            }
        }
    }
}
