/*
 * Shows device photos from a MediaStore cursor as a grid with three cells per list row. The first
 * cell of row 0 is reserved for the camera entry. getView maps each row to a cursor start
 * position. bindView then reads up to three consecutive cursor rows into the cells, tags each
 * image view with its image id, and marks the selected id. Thumbnails come from an in-memory cache
 * or, on a miss, are decoded one at a time on a background thread and posted back through a
 * Handler. The Handler applies a thumbnail only if the view still shows that image.
 */
package com.zenralia.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenralia.R;
import com.zenralia.util.BitmapCache;
import com.zenralia.util.ImageUtil;
import com.zenralia.util.ScreenUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdapterPhotoChoose extends CursorAdapter {

    /**
     * The same cursor passed to the superclass at construction. getCount reads this field, while
     * getView and bindView use the superclass's mCursor.
     */
    private Cursor cursor;
    private View.OnClickListener clickListener;
    /**
     * Read by the background loader to skip rows that have scrolled out of view.
     */
    private AdapterView<ListAdapter> listView;
    private ContentResolver resolver;
    private LayoutInflater inflater;
    private Drawable placeholder;
    private int columns = 3;
    private int headerOffset = 1; // 第一格为拍照入口
    private BitmapCache thumbCache;
    private int itemSize;
    /**
     * Image id whose cell shows the selection tag. It is compared as a string with each row's _ID.
     */
    private String selectedId;
    /**
     * A single worker, so thumbnail decodes run one at a time in the order they were requested.
     */
    private ExecutorService executor = Executors.newFixedThreadPool (1);

    /**
     * Shared by all instances. bindView refills both arrays for the row being bound and reads them
     * in the same call.
     */
    static class PhotoViews {
        public static final ImageView[] imageViews = new ImageView[3];
        public static final ImageView[] tagViews = new ImageView[3];
    }

    public AdapterPhotoChoose (Context context, Cursor cursor,
                               ListView listView, ContentResolver resolver,
                               View.OnClickListener clickListener) {
        super (context, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
        this.cursor = cursor;
        this.clickListener = clickListener;
        this.listView = listView;
        this.resolver = resolver;
        this.inflater = LayoutInflater.from (context);
        this.placeholder = context.getResources ().getDrawable (R.drawable.take_photo);
        this.thumbCache = new BitmapCache ();
        // Two 1 dp gaps are removed from the screen width, and the rest is split into three square
        // cells. Example: if the width is 1080 px and dp2px returns 3, the result is (1080 - 6) /
        // 3 = 358.
        itemSize = ScreenUtils.getScreenWidth () - ScreenUtils.dp2px (context, 1.0F)*2;
        itemSize = itemSize / 3;
    }

    @Override
    public int getCount () {
    	// Rows = ceil((count + camera cell) / 3). For example, 7 images give 2 + 1 = 3 rows. An
    	// empty cursor still yields one row so the camera cell appears.
    	int rows = ((cursor.getCount () + headerOffset) / columns) + ((cursor.getCount () + headerOffset) % columns > 0 ? 1 : 0);
        if (rows==0)
        {
        	rows++;
		}
        return rows;
    }


    public void setSelectedId (String selectedId) {
        this.selectedId = selectedId;
    }

    public String getSelectedId () {
        return this.selectedId;
    }


    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        if (!mDataValid) {
            throw new IllegalStateException ("this should only be called when the cursor is valid");
        }
        // Row 0 starts at cursor 0 (its first cell is the camera entry). Row r starts at 3r - 1:
        // row 1 at 2, row 2 at 5.
        int newPos = columns * position - headerOffset;
        if (newPos < 0) {
            newPos = 0;
        }
        // On an empty cursor the move fails and leaves the cursor after the last row. Row 0 then
        // hides both image cells.
        mCursor.moveToPosition (newPos);
        View v;
        if (convertView == null) {
            v = newView (mContext, mCursor, parent);
        } else {
            v = convertView;
        }
        // bindView advances mCursor with moveToNext, which is why getView repositions it on every
        // call.
        bindView (v, mContext, mCursor);
        return v;
    }

    @Override
    public void bindView (View view, Context context, Cursor c) {
        PhotoViews.imageViews[0] = (ImageView) view.findViewById (R.id.iv0);
        PhotoViews.imageViews[1] = (ImageView) view.findViewById (R.id.iv1);
        PhotoViews.imageViews[2] = (ImageView) view.findViewById (R.id.iv2);
        PhotoViews.tagViews[0] = (ImageView) view.findViewById (R.id.tag0);
        PhotoViews.tagViews[1] = (ImageView) view.findViewById (R.id.tag1);
        PhotoViews.tagViews[2] = (ImageView) view.findViewById (R.id.tag2);
        PhotoViews.imageViews[0].setOnClickListener (clickListener);
        PhotoViews.imageViews[1].setOnClickListener (clickListener);
        PhotoViews.imageViews[2].setOnClickListener (clickListener);
        final int position = c.getPosition ();
        final int imgIndex = c.getColumnIndex (MediaStore.Images.Media._ID);
        final int uriIndex = c.getColumnIndex (MediaStore.Images.Media.DATA);
        // Recovers the list row from the cursor start. Example: start 5 gives (1 + 5) / 3 = 2.
        final int lineIndex = (headerOffset + position) / columns;

        final String[] imgIds = new String[3];
        final String[] uris = new String[3];

        // Row 0 holds the camera cell plus cursor rows 0 and 1. Every other row holds three cursor
        // rows.
        if (position == 0) {
            PhotoViews.imageViews[0].setScaleType (ImageView.ScaleType.CENTER);
            if (!c.isAfterLast ()) {
                imgIds[1] = c.getString (imgIndex);
                uris[1] = c.getString (uriIndex);
                PhotoViews.imageViews[1].setVisibility (View.VISIBLE);
            } else {
                PhotoViews.imageViews[1].setVisibility (View.GONE);
                imgIds[1] = null;
                uris[1] = null;
            }
            if (c.moveToNext ()) {
                imgIds[2] = c.getString (imgIndex);
                uris[2] = c.getString (uriIndex);
                PhotoViews.imageViews[2].setVisibility (View.VISIBLE);
            } else {
                PhotoViews.imageViews[2].setVisibility (View.GONE);
                imgIds[2] = null;
                uris[2] = null;
            }
            for (int i = 0; i < PhotoViews.imageViews.length; i++) {
                ImageView iv = PhotoViews.imageViews[i];
                ImageView tag = PhotoViews.tagViews[i];

                iv.getLayoutParams ().width = itemSize;
                iv.getLayoutParams ().height = itemSize;

                if (i == 0) {
                    iv.setImageDrawable (placeholder);
                    // The camera cell is tagged with Integer 0 instead of an image id, which sets
                    // it apart from photo cells in the shared click listener.
                    iv.setTag (Integer.valueOf (i));
                    tag.setVisibility (View.GONE);
                    iv.setBackgroundResource (R.drawable.selector_dark);
                } else {
                    if (iv.getVisibility () == View.VISIBLE && imgIds[i] != null) {
                        iv.setTag (imgIds[i]);
                        loadThumbnail (iv, imgIds[i], lineIndex, uris[i]);
                        // An empty id never matches, so a null or empty selectedId marks no cell.
                        if (!TextUtils.isEmpty (imgIds[i]) && TextUtils.equals (imgIds[i], selectedId)) {
                            tag.setVisibility (View.VISIBLE);
                        } else {
                            tag.setVisibility (View.GONE);
                        }
                    }
                }

            }
        } else {
            // Photos fill the square cell with CENTER_CROP, while the camera icon in row 0 uses
            // CENTER.
            PhotoViews.imageViews[0].setScaleType (ImageView.ScaleType.CENTER_CROP);
            imgIds[0] = c.getString (imgIndex);
            uris[0] = c.getString (uriIndex);
            PhotoViews.imageViews[0].setVisibility (View.VISIBLE);
            if (c.moveToNext ()) {
                imgIds[1] = c.getString (imgIndex);
                uris[1] = c.getString (uriIndex);
                PhotoViews.imageViews[1].setVisibility (View.VISIBLE);
            } else {
                PhotoViews.imageViews[1].setVisibility (View.GONE);
                imgIds[1] = null;
                uris[1] = null;
            }

            if (c.moveToNext ()) {
                imgIds[2] = c.getString (imgIndex);
                uris[2] = c.getString (uriIndex);
                PhotoViews.imageViews[2].setVisibility (View.VISIBLE);
            } else {
                PhotoViews.imageViews[2].setVisibility (View.GONE);
                imgIds[2] = null;
                uris[2] = null;
            }

            for (int i = 0; i < PhotoViews.imageViews.length; i++) {
                ImageView iv = PhotoViews.imageViews[i];
                ImageView tag = PhotoViews.tagViews[i];

                iv.getLayoutParams ().width = itemSize;
                iv.getLayoutParams ().height = itemSize;

                // Cells hidden above because the cursor ran out are skipped. A visible cell with a
                // null id is hidden here.
                if (iv.getVisibility () == View.VISIBLE) {
                    if (imgIds[i] != null) {
                        iv.setTag (imgIds[i]);
                        loadThumbnail (iv, imgIds[i], lineIndex, uris[i]);

                        if (TextUtils.equals (imgIds[i], selectedId)) {
                            tag.setVisibility (View.VISIBLE);
                        } else {
                            tag.setVisibility (View.GONE);
                        }
                    } else {
                        iv.setVisibility (View.GONE);
                    }
                }
            }
        }

    }


    @Override
    public View newView (Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so the layout's own root layout parameters are not applied.
        // Cell sizes come from itemSize in bindView.
        return inflater.inflate (R.layout.item_photo_choose, null);
    }

    private void loadThumbnail (final ImageView iv, final String imgId, final int lineIndex, final String uri) {
        // Cache lookup by image id. A hit is shown at once with no background work.
        final Bitmap bitmap = thumbCache.getBitmap (imgId);

        final Handler handler = new Handler () {

            @ Override
            public void handleMessage (Message msg) {
                try {
                    // A recycled view may have been rebound to another image before the load
                    // finished. Comparing tags keeps an old bitmap from landing on it.
                    String tag = iv.getTag () + "";
                    if (TextUtils.equals (imgId, tag)) {
                        iv.setImageBitmap ((Bitmap) msg.obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace ();
                }
            }
        };

        if (bitmap == null) {
            // Clears any bitmap left in a recycled view while the load is pending.
            iv.setImageResource (R.drawable.transparent);
            executor.submit (new Runnable () {

                @ SuppressWarnings ("deprecation")
                public void run () {
                    // Decodes only if the row is still within one row of the visible range.
                    // Example: with rows 4 to 9 visible, rows 3 to 10 load. Skipped rows are
                    // requested again the next time they are bound.
                    if ((listView.getFirstVisiblePosition () - 1) <= lineIndex && (listView.getLastVisiblePosition () + 1) >= lineIndex) {

                        BitmapFactory.Options op = new BitmapFactory.Options ();
                        // RGB_565 uses two bytes per pixel instead of four, halving thumbnail
                        // memory.
                        op.inPreferredConfig = Bitmap.Config.RGB_565;
                        op.inSampleSize = 1;
                        op.inPurgeable = true;
                        Bitmap bm = MediaStore.Images.Thumbnails.getThumbnail (resolver, Integer.parseInt (imgId), MediaStore.Images.Thumbnails.MINI_KIND, op);

                        // Rotates the thumbnail by the angle ImageUtil reads for the original
                        // file, so the grid shows it upright.
                        int degree = ImageUtil.readPictureDegree (uri);
                        if (degree != 0) {
                            bm = ImageUtil.rotateBitmap (bm, degree);
                        }
                        thumbCache.putBitmap (imgId, bm);

                        // The Handler was created on the thread that called loadThumbnail, so the
                        // bitmap is applied on that thread.
                        Message msg = handler.obtainMessage ();
                        msg.obj = bm;
                        handler.sendMessage (msg);
                    }
                }
            });
        } else {
            iv.setImageBitmap (bitmap);
        }
    }


}
