/*
 * Shows a grid of wallpaper thumbnails, a preview of the tapped image, and sets the chosen image
 * as the system wallpaper. Images come through WallpaperViewInterface, which opens a thumbnail or
 * full-size stream by index, and the item count comes from setWallpaperCount. A grid tap decodes a
 * screen-width preview and fades the preview container in. The set button starts a
 * WallpaperSetTask, which decodes the full image off the UI thread, fits it to the wallpaper size,
 * applies it, and returns to the grid with a toast. The interface and count must be set before the
 * grid draws items, since getView decodes through viewListener.
 */
package com.talbeza.android.publis_for_android_tongli.wallpaper;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.util.BitmapUtils;
import com.talbeza.android.util.ImageViewUtil;

import java.io.IOException;
import java.io.InputStream;

public class WallpaperView extends LinearLayout
{
    /**
     * Guards the adapter's bitmaps array, which getView touches on the UI thread and the adapter's
     * loading task touches on its background thread.
     */
    final Object lock = new Object();

    ImageAdapter imageAdapter;
    private GridView gridView;
    /**
     * Display width read once at construction; the preview decode uses it as its target width.
     */
    int screenWidth;
    private int screenHeight;
    /**
     * Target width for thumbnail decoding, two thirds of the screen width with integer division,
     * e.g. 480 gives 320.
     */
    int previewWidth;

    View listContainer;
    View previewContainer;
    View loadingContainer;
    ImageView previewImage;
    /**
     * Id of the container treated as shown, either the list or the preview container; showView
     * compares against it and onKeyDown reads it.
     */
    int currentView;
    /**
     * Grid index last tapped; the set task reads it on its background thread to reopen the
     * full-size stream.
     */
    int selectedPosition;

    /**
     * Non-null while a set is running; the button ignores clicks until onPostExecute clears it, so
     * only one set runs at a time.
     */
    WallpaperSetTask setTask = null;
    WallpaperViewInterface viewListener = null;

    /**
     * Each call must return a new stream at its start, because one index is opened twice per
     * decode (bounds pass and pixel pass) and again by the set task; null marks the image as
     * unavailable and every caller checks for it.
     */
    public interface WallpaperViewInterface
    {
        public InputStream openThumbStream(int index);
        public InputStream openFullStream(int index);
    }

    public WallpaperView(Context context)
    {
        super(context);

        initViews();
    }

    public WallpaperView(Context context, AttributeSet attr)
    {
        super(context, attr);

        initViews();
    }

    private void initViews()
    {
        LayoutInflater   inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View             view     = inflater.inflate(R.layout.wallpaper_view, null);

        // The inflated layout fills this view with weight 1, so it takes all space the parent
        // gives.
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));

        screenWidth  = ((android.view.WindowManager)getContext().getSystemService("window")).getDefaultDisplay().getWidth();
        screenHeight = ((android.view.WindowManager)getContext().getSystemService("window")).getDefaultDisplay().getHeight();
        previewWidth = screenWidth * 2 / 3;

        listContainer    = findViewById(R.id.wallpaper_list_container);
        previewContainer = findViewById(R.id.wallpaper_preview_container);
        loadingContainer = findViewById(R.id.wallpaper_setting_container);

        gridView = (GridView)findViewById(R.id.wallpaper_list);
        imageAdapter = new ImageAdapter(this, getContext());
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(itemClickListener);

        // Starts on the list, so the first showView with the preview id runs the fade-in.
        currentView  = R.id.wallpaper_list_container;

        previewImage = (ImageView)findViewById(R.id.image_wallpaper_preview);

        Button setButton = (Button)findViewById(R.id.button_wallpaper_set);
        setButton.setOnClickListener(setButtonListener);
    }

    /**
     * Does nothing when viewId is already current. Going to the preview fades the preview in over
     * 250 ms, then hides the list and animates the loading container in. Going back animates the
     * loading container out, then hides it, shows the list and fades the preview out. currentView
     * changes at once for the preview but only after the out animation ends for the list, so until
     * then it still reads as the preview.
     */
    final void showView(int viewId)
    {
        if (currentView != viewId)
        {
            if (viewId == R.id.wallpaper_preview_container)
            {
                AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(250);
                anim.setAnimationListener(new Animation.AnimationListener(){

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        listContainer.setVisibility(View.INVISIBLE);
                        loadingContainer.setVisibility(View.VISIBLE);

                        Animation loadingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.wallpaper_loading_in);
                        loadingContainer.startAnimation(loadingAnim);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Hidden at the start of the fade so it only appears once its own in
                        // animation begins.
                        loadingContainer.setVisibility(View.INVISIBLE);
                    }});
                previewContainer.setVisibility(View.VISIBLE);
                previewContainer.startAnimation(anim);
                currentView = R.id.wallpaper_preview_container;
            }
            else
            {
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.wallpaper_loading_out);
                anim.setAnimationListener(new Animation.AnimationListener(){

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        loadingContainer.setVisibility(View.INVISIBLE);

                        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                        anim.setDuration(250);
                        anim.setAnimationListener(new Animation.AnimationListener(){

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Hidden only after the fade ends, so the fade stays visible while
                                // the list is already shown beneath it.
                                previewContainer.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {}

                            @Override
                            public void onAnimationStart(Animation animation) {}});
                        listContainer.setVisibility(View.VISIBLE);
                        previewContainer.startAnimation(anim);
                        currentView = R.id.wallpaper_list_container;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationStart(Animation animation) {}});
                loadingContainer.startAnimation(anim);
            }
        }
    }

    @Override
    public void onDetachedFromWindow()
    {
        // Frees the images held by both containers and the preview before the base class detaches.
        ImageViewUtil.releaseImages((ViewGroup)listContainer);
        ImageViewUtil.releaseImages((ViewGroup)previewContainer);
        ImageViewUtil.releaseImage(previewImage);

        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean       result     = false;

        // Acts only on the key-down action, and only when something other than the list is
        // current; the back key then returns to the list and is consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (keyCode == KeyEvent.KEYCODE_BACK  &&
                currentView != R.id.wallpaper_list_container )
            {
                showView(R.id.wallpaper_list_container);
                result = true;
            }
        }

        // Unhandled keys fall through to the default handling.
        if (!result)
            result = super.onKeyDown(keyCode, event);

        return result;
    }

    /**
     * Replaces the thumbnail cache with an empty array of the new size, dropping decoded
     * thumbnails, then makes the grid redraw so visible items are decoded again.
     */
    public void setWallpaperCount(int count)
    {
        imageAdapter.setCount(count);
        imageAdapter.notifyDataSetChanged();
    }

    public void setWallpaperViewInterface(WallpaperViewInterface viewListener)
    {
        this.viewListener = viewListener;
    }

    /**
     * A tap while a set task exists is ignored; otherwise a new task is created, because an
     * AsyncTask runs only once.
     */
    private final OnClickListener setButtonListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (setTask == null)
            {
                setTask = new WallpaperSetTask(WallpaperView.this);
                setTask.execute();
            }
        }
    };

    /**
     * Chooses how setWallpaper maps the image into the target size: FIT_START centres the whole
     * image with empty bands, FIT_END fills the target and crops the centre of the image.
     */
    enum FitType
    {
        FIT_START,
        FIT_END
    }

    /**
     * Runs on the UI thread. It opens the full stream twice and hands both to
     * BitmapUtils.decodeSampled with screenWidth as the target. If either open returns null, the
     * one that opened is closed and the view stays on the grid.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id)
        {
            // Stored before any stream check, so the set task uses this index even when the
            // preview could not open.
            selectedPosition = position;

            InputStream for_decode      = viewListener.openFullStream(selectedPosition);
            InputStream for_decode_temp = viewListener.openFullStream(selectedPosition);

            if (for_decode != null && for_decode_temp != null)
            {
                Bitmap preview = BitmapUtils.decodeSampled(for_decode, for_decode_temp, screenWidth);
                previewImage.setImageBitmap(preview);
                previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                showView(R.id.wallpaper_preview_container);
            }
            else
            {
                if (for_decode != null)
                {
                    try
                    {
                        for_decode.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (for_decode_temp != null)
                {
                    try
                    {
                        for_decode_temp.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Static, with an explicit owner reference for the view's context and fields. onPreExecute
     * shows a spinner that cannot be cancelled, doInBackground runs setWallpaper, and
     * onPostExecute dismisses it, returns to the list and toasts by the result.
     */
    static class WallpaperSetTask extends AsyncTask
    {
        final WallpaperView owner;
        private ProgressDialog progressDialog;

        WallpaperSetTask(WallpaperView owner)
        {
            this.owner = owner;
        }

        @Override
        protected void onPreExecute()
        {
            progressDialog = MGDialogManager.createProgressDialog(owner.getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(owner.getContext().getString(R.string.wallpaper_setting));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] arg0)
        {
            return setWallpaper();
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // The Long from setWallpaper: 0 on success, -1 on any failure.
            Long _result = (Long)result;

            progressDialog.dismiss();
            owner.showView(R.id.wallpaper_list_container);
            if (_result != 0)
                Toast.makeText(owner.getContext(), R.string.wallpaper_set_error, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(owner.getContext(), R.string.wallpaper_set_succeeded, Toast.LENGTH_SHORT).show();
            // Cleared last so the button can start a new task.
            owner.setTask = null;

        }

        /**
         * Returns -1L when a stream is null, when closing the bounds stream fails, when setBitmap
         * throws IOException, or when memory runs out; otherwise 0L.
         */
        private Long setWallpaper()
        {
            WallpaperManager manager = WallpaperManager.getInstance(owner.getContext());
            InputStream          for_decode = owner.viewListener.openFullStream(owner.selectedPosition);

            if (for_decode == null)
                return -1L;

            // Asks for collection before the large bitmap allocations that follow.
            System.gc();
            int desiredWidth  = manager.getDesiredMinimumWidth();
            int desiredHeight = manager.getDesiredMinimumHeight();

            // Fallback when the manager reports no size: twice the display width by the display
            // height, e.g. a 480x800 display gives 960x800.
            if (desiredHeight <= 0 || desiredWidth <= 0)
            {
                WindowManager wm = (WindowManager) owner.getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                desiredWidth = display.getWidth() * 2;
                desiredHeight = display.getHeight();
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass fills outWidth and outHeight without allocating pixels; the stream
            // is used up, so pixels are read from a reopened stream.
            options.inJustDecodeBounds = true;
            options.inScaled           = false;

            BitmapFactory.decodeStream(for_decode, null, options);
            try
            {
                for_decode.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return -1L;
            }

            int bitmapWidth     = options.outWidth;
            int bitmapHeight    = options.outHeight;

            try
            {
                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inScaled           = false;
                // RGB_565 takes two bytes per pixel and has no alpha, half the memory of
                // ARGB_8888.
                decodeOptions.inPreferredConfig  = Bitmap.Config.RGB_565;
                Bitmap bitmap;

                // An image already at the exact target size is decoded directly, with no canvas
                // step.
                if (bitmapWidth == desiredWidth && bitmapHeight == desiredHeight)
                {
                    InputStream for_decode2 = owner.viewListener.openFullStream(owner.selectedPosition);

                    if (for_decode2 == null)
                        return -1L;

                    bitmap = BitmapFactory.decodeStream(for_decode2, null, decodeOptions);
                }
                else
                {
                    InputStream for_decode2 = owner.viewListener.openFullStream(owner.selectedPosition);
                    if (for_decode2 == null)
                        return -1L;

                    Bitmap temp   = BitmapFactory.decodeStream(for_decode2, null, decodeOptions);
                    // Target at the wallpaper size; drawColor(0) clears it before drawing.
                    bitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.RGB_565);

                    Canvas     canvas  = new Canvas();
                    canvas.setBitmap(bitmap);
                    canvas.drawColor(0);

                    Rect   sourceRect = new Rect(0,0,0,0);
                    Rect   destRect   = new Rect(0,0,0,0);

                    FitType fitType      = FitType.FIT_END;
                    // Both ratios are height over width, so a larger value means a taller shape.
                    float   destRatio    = (float)desiredHeight / desiredWidth;
                    float   sourceRatio  = (float)bitmapHeight / bitmapWidth;
                    if (fitType == FitType.FIT_START)
                    {
                        sourceRect.top    = 0;
                        sourceRect.left   = 0;
                        sourceRect.bottom = bitmapHeight;
                        sourceRect.right  = bitmapWidth;

                        // Source taller than the target: scale to full height and centre
                        // horizontally. E.g. target 960x800 and source 500x1000 give
                        // scaledHalfWidth 200, so columns 280 to 680.
                        if(destRatio < sourceRatio)
                        {
                            // fitting height
                            int scaledHalfWidth = (int)((bitmapWidth * ((float)desiredHeight / (float)bitmapHeight)) / 2);

                            destRect.left  = desiredWidth / 2 - scaledHalfWidth;
                            destRect.right = desiredWidth / 2 + scaledHalfWidth;
                            destRect.top    = 0;
                            destRect.bottom = desiredHeight;
                        }
                        else
                        {
                            // fitting width
                            int scaledHalfHeight = (int)((bitmapHeight * ((float)desiredWidth / (float)bitmapWidth)) / 2);

                            // Source wider: scale to full width and centre vertically, leaving
                            // bands above and below.
                            destRect.top    = desiredHeight / 2 - scaledHalfHeight;
                            destRect.bottom = desiredHeight / 2 + scaledHalfHeight;
                            destRect.left   = 0;
                            destRect.right  = desiredWidth;
                        }
                    }
                    else
                    {
                        // fill the whole destination and crop the centre of the source
                        destRect.top    = 0;
                        destRect.left   = 0;
                        destRect.bottom = desiredHeight;
                        destRect.right  = desiredWidth;

                        // Source wider than the target: scale by height and take a centred slice
                        // of columns. E.g. target 960x800, source 1600x1000: ratio 0.8, center
                        // 640, columns (640-480)/0.8=200 to 1120/0.8=1400, a 1200x1000 slice with
                        // the target's shape.
                        if(destRatio > sourceRatio)
                        {
                            float ratio = (float)desiredHeight / (float)bitmapHeight;
                            int   center = (int)(bitmapWidth * ratio / 2.0f);

                            sourceRect.left  = (int)((center - desiredWidth / 2) / ratio);
                            sourceRect.right = (int)((center + desiredWidth / 2) / ratio);
                            sourceRect.top   = 0;
                            sourceRect.bottom  = bitmapHeight;
                        }
                        else
                        {
                            // Source taller: scale by width and take centred rows. E.g. target
                            // 960x800, source 1000x1200: ratio 0.96, center 576, rows 176/0.96=183
                            // to 976/0.96=1016 after truncation.
                            float ratio = (float)desiredWidth / (float)bitmapWidth;
                            int   center = (int)(bitmapHeight * ratio / 2.0f);

                            sourceRect.top    = (int)((center - desiredHeight / 2) / ratio);
                            sourceRect.bottom = (int)((center + desiredHeight / 2) / ratio);
                            sourceRect.left   = 0;
                            sourceRect.right  = bitmapWidth;
                        }
                    }

                    Paint    paint   = new Paint();
                    // Filtering smooths the image when drawBitmap scales the source rectangle to
                    // the destination.
                    paint.setFilterBitmap(true);

                    canvas.drawBitmap(temp, sourceRect, destRect, paint);
                    // Only the scaled copy is kept; the full decode is recycled at once to free
                    // its memory.
                    temp.recycle();

                }

                try
                {
                    manager.setBitmap(bitmap);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    return -1L;
                }
                finally
                {
                    // Runs whether setBitmap succeeds or throws, so the large bitmap is always
                    // recycled.
                    bitmap.recycle();
                }
            }
            catch (OutOfMemoryError oe)
            {
                System.gc();
                oe.printStackTrace();
                return -1L;
            }

            return 0L;
        }
    }

    /**
     * Grid adapter whose items are positions only. setCount sizes the bitmaps cache, and getView
     * fills a missing slot by decoding that position's thumbnail.
     */
    static class ImageAdapter extends BaseAdapter
    {
        private final Context context;
        private final LayoutInflater inflater;
        /**
         * Always false, so getView decodes a missing thumbnail on the spot and never shows the
         * placeholder.
         */
        private final boolean showPlaceholder;
        final WallpaperView owner;
        Bitmap[] bitmaps;
        int count = 0;

        public ImageAdapter(WallpaperView owner, Context c)
        {
            super();

            this.owner   = owner;
            this.context = c;
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.showPlaceholder = false;
        }

        /**
         * Also replaces the cache with an empty array of the new length, so every position is
         * decoded again.
         */
        public final void setCount(int count)
        {
            this.count = count;
            this.bitmaps = new Bitmap[count];
        }

        public int getCount()
        {
            return count;
        }

        public Object getItem(int position)
        {
            return null;
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Works like the grid tap but with thumbnail streams and previewWidth as the target;
         * returns null when either stream could not be opened, after closing the one that did.
         */
        final Bitmap decodeBitmap(final int position)
        {
            Bitmap bitmap;

            final InputStream for_decode      = owner.viewListener.openThumbStream(position);
            final InputStream for_decode_temp = owner.viewListener.openThumbStream(position);

            if (for_decode != null && for_decode_temp != null)
                bitmap = BitmapUtils.decodeSampled(for_decode, for_decode_temp, owner.previewWidth);
            else
            {
                if (for_decode != null)
                {
                    try
                    {
                        for_decode.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (for_decode_temp != null)
                {
                    try
                    {
                        for_decode_temp.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                bitmap = null;
            }
            return bitmap;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            Bitmap bitmap;

            if(convertView == null)
            {
                convertView = inflater.inflate(R.layout.wallpaper_list_item, null);

                // Row height is a third of the screen width, divided as integers first, times
                // 0.85333335; e.g. width 480 gives 160 * 0.85333335 = 136.5, stored as 136.
                int height = (int)((owner.screenWidth / 3) * 0.85333335f);
                convertView.setLayoutParams(new GridView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height));
            }
            final ImageView imageView = (ImageView)convertView.findViewById(R.id.image_wallpaper);
            // The slot is read under the lock because the loading task may write it at the same
            // moment.
            synchronized(owner.lock)
            {
                bitmap = bitmaps[position];
            }
            if(bitmap == null && showPlaceholder)
            {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(R.drawable.image_placeholder);
            }
            else
            {
                if (bitmap == null)
                {
                    // Decoding runs while the lock is held, so the loading task waits to store a
                    // bitmap until this one is decoded and stored.
                    synchronized(owner.lock)
                    {
                        bitmaps[position] = decodeBitmap(position);
                        bitmap = bitmaps[position];
                    }
                }

                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The bitmap is null here when decoding failed, which leaves the item without an
                // image.
                imageView.setImageBitmap(bitmap);
            }

            return convertView;
        }

        /**
         * When executed, it decodes every thumbnail in index order in the background and stores
         * each non-null result under the lock. It publishes progress after each index so the grid
         * redraws as thumbnails arrive, and notifies once more when done.
         */
        AsyncTask loadTask = new AsyncTask()
        {
            private Long loadAllBitmaps()
            {
                for (int i = 0; i < count; i++)
                {
                    Bitmap tempBitmap;
                    if ((tempBitmap = decodeBitmap(i)) != null)
                    {
                        synchronized (owner.lock)
                        {
                            bitmaps[i] = tempBitmap;
                        }
                    }
                    // Progress is published even for a failed decode, so the grid redraws once per
                    // index.
                    publishProgress();
                }

                return 0L;
            }

            @Override
            protected Object doInBackground(Object[] args)
            {
                return loadAllBitmaps();
            }

            @Override
            protected void onPostExecute(Object result)
            {
                owner.imageAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onProgressUpdate(Object[] args)
            {
                owner.imageAdapter.notifyDataSetChanged();
            }

        };

    }
}
