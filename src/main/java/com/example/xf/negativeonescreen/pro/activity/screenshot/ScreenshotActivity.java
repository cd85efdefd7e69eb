/*
 * Takes one screenshot through MediaProjection, can crop it to a selection drawn on CropView, and
 * animates the result into a preview with a bottom bar for saving or sharing. onCreate sizes an
 * ImageReader to the default display, and the start button asks for capture permission. The
 * accepted result arrives in onActivityResult, which mirrors the screen into the reader and, after
 * a delay, copies one frame into screenBitmap. Save and share set pendingAction and hand this
 * Runnable to an executor: a worker pass stores the bitmap in MediaStore and sets savedImageUri,
 * then posts itself so a main-thread pass can react.
 */
package com.example.xf.negativeonescreen.pro.activity.screenshot;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.ToastHelper;
import com.example.xf.negativeonescreen.pro.TaskExecutor;
import com.example.xf.negativeonescreen.pro.ScreenshotAnimator;
import com.example.xf.negativeonescreen.pro.DensityUtil;
import com.example.xf.negativeonescreen.pro.activity.screenshot.widget.CropView;
import com.example.xf.negativeonescreen.pro.activity.screenshot.widget.PaintView;

import java.nio.ByteBuffer;

public class ScreenshotActivity extends Activity implements View.OnClickListener, Runnable {
    public ImageReader imageReader;
    public MediaProjectionManager projectionManager;
    public MediaProjection mediaProjection;
    public int screenDensity;
    public int screenWidth;
    public int screenHeight;
    public int requestCode = 1;
    public int resultCode;
    public Intent resultIntent;
    public Bitmap screenBitmap;
    public CropView cropView;
    public ImageView previewImage;
    public PaintView paintView;
    public LinearLayout toolbarLayout;
    public LinearLayout bottomBar;
    public TextView hideCropButton;
    public TextView showCropButton;
    public TextView startButton;
    public TextView cancelButton;
    public TextView shareButton;
    public TextView saveButton;
    public boolean cropEnabled = true;
    public int pendingAction;
    public String savedImageUri;
    public static final int ACTION_NONE = 0;
    public static final int ACTION_SAVE = 1;
    public static final int ACTION_SHARE = 2;

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent resultIntent) {
        // Any other code, such as a declined permission dialog, leaves the activity unchanged.
        // requestCode is not checked, so any result with RESULT_OK starts a capture.
        if (resultCode != Activity.RESULT_OK) return;
        this.resultCode = resultCode;
        this.resultIntent = resultIntent;
        // Hiding the toolbar and crop overlay before the mirror starts keeps them out of the frame
        // the reader receives.
        toolbarLayout.setVisibility(View.INVISIBLE);
        cropView.setVisibility(View.INVISIBLE);
        // An existing projection is reused, so only the first accepted result creates one.
        if (mediaProjection == null)
            mediaProjection = projectionManager.getMediaProjection(this.resultCode, this.resultIntent);
        startMirror();
        // The 500 ms delay gives the mirrored virtual display time to deliver a frame before
        // acquireLatestImage, which returns null when no frame is ready. The capture then ends as
        // a failed one does.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                paintView.setVisibility(View.INVISIBLE);
                Image image = imageReader.acquireLatestImage();
                if (image == null) {
                    // Stopping the projection ends the mirror before the activity closes.
                    mediaProjection.stop();
                    finish();
                    return;
                }
                int imageWidth = image.getWidth();
                int imageHeight = image.getHeight();

                Image.Plane[] planes = image.getPlanes();
                ByteBuffer buffer = planes[0].getBuffer();
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                int rowPadding = rowStride - pixelStride * imageWidth;
                screenBitmap = Bitmap.createBitmap(imageWidth + rowPadding / pixelStride, imageHeight, Bitmap.Config.ARGB_8888);
                screenBitmap.copyPixelsFromBuffer(buffer);
                screenBitmap = Bitmap.createBitmap(screenBitmap, 0, 0, imageWidth, imageHeight);
                image.close();

                // One frame is all that is needed, so the projection stops right after the copy.
                mediaProjection.stop();

                if (screenBitmap == null) {
                    finish();
                } else {
                    // cropEnabled is switched by the hideCrop and showCrop buttons and starts
                    // true.
                    if (cropEnabled) {
                        // Finds the left and right bounds of the content by scanning the first row
                        // for the first pixel that is not zero and the one after the last. If the
                        // whole row is zero, the bounds stay 0 and imageWidth.
                        int[] pixels = new int[imageWidth];
                        screenBitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, 1);
                        int realLeft = 0;
                        int realRight = imageWidth;
                        for (int i = 0; i < imageWidth; i++) {
                            if (pixels[i] != 0) {
                                realLeft = i;
                                break;
                            }
                        }
                        for (int i = imageWidth - 1; i >= 0; i--) {
                            if (pixels[i] != 0) {
                                realRight = i + 1;
                                break;
                            }
                        }
                        // sx maps crop view x to bitmap x across the content width only. With
                        // realLeft 0, realRight 1080 and a 540-wide crop view, sx is 2, so a
                        // selection left of 100 becomes source x 200.
                        float sx = (float) (realRight - realLeft) / cropView.getWidth();
                        float sy = (float) screenBitmap.getHeight() / cropView.getHeight();
                        // clamp the normalized selection to the bounds of the crop view
                        RectF cropRect = new RectF();
                        RectF selection = cropView.cropRect;
                        // Taking min and max makes a selection dragged backwards usable: left 300
                        // and right 100 become left 100 and right 300. Each edge is then kept
                        // inside the crop view.
                        cropRect.left = Math.max(0.0F, Math.min(selection.left, selection.right));
                        cropRect.top = Math.max(0.0F, Math.min(selection.top, selection.bottom));
                        cropRect.right = Math.min(cropView.getMeasuredWidth(), Math.max(selection.left, selection.right));
                        cropRect.bottom = Math.min(cropView.getMeasuredHeight(), Math.max(selection.top, selection.bottom));
                        screenBitmap = Bitmap.createBitmap(screenBitmap, (int) (cropRect.left * sx + realLeft), (int) (cropRect.top * sy), (int) (cropRect.width() * sx), (int) (cropRect.height() * sy));
                        // The preview starts where the selection sat on screen, so the animation
                        // moves it from there.
                        previewImage.setTranslationX(cropRect.left);
                        previewImage.setTranslationY(cropRect.top);
                    }

                    previewImage.setImageBitmap(screenBitmap);
                    float startTransX = previewImage.getTranslationX();
                    float startTransY = previewImage.getTranslationY();
                    // Each end value is the centered offset minus the start offset, e.g. measured
                    // width 1080, bitmap 500, start 100 gives (1080 - 500) / 2 - 100 = 190. The
                    // division is integer division.
                    float endTransX = (cropView.getMeasuredWidth() - screenBitmap.getWidth()) / 2 - startTransX;
                    float endTransY = (cropView.getMeasuredHeight() - screenBitmap.getHeight()) / 2 - startTransY;
                    // The offset puts the bar's top at the crop view's measured height, and the
                    // animation brings it in from there.
                    bottomBar.setTranslationY(cropView.getMeasuredHeight() - bottomBar.getTop());
                    bottomBar.setVisibility(View.VISIBLE);
                    // The animator runs from 0 to 1 over 300 ms. ScreenshotAnimator gets the start
                    // and end translations and drives the preview from these fractions.
                    ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(300);
                    animator.addUpdateListener(new ScreenshotAnimator(ScreenshotActivity.this, startTransX, endTransX, startTransY, endTransY));
                    animator.start();
                }
            }
        }, 500);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.share:
                // pendingAction must be set before the executor runs this, because the worker pass
                // reads it. The activity finishes at once while the stored bitmap is still used by
                // the task.
                pendingAction = ACTION_SHARE;
                TaskExecutor.getInstance().executor.execute(this);
                finish();
                break;
            case R.id.save:
                pendingAction = ACTION_SAVE;
                TaskExecutor.getInstance().executor.execute(this);
                finish();
                break;
            case R.id.start:
                // The system permission dialog answers through onActivityResult.
                startActivityForResult(projectionManager.createScreenCaptureIntent(), requestCode);
                break;
            case R.id.hideCrop:
                cropEnabled = false;
                cropView.setVisibility(View.INVISIBLE);
                break;
            case R.id.showCrop:
                cropEnabled = true;
                cropView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screenshot_activity_layout);
        // The layout extends behind the status and navigation bars, and a transparent status bar
        // lets the content show through.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        toolbarLayout = findViewById(R.id.toolbarLayout);
        bottomBar = findViewById(R.id.bottomBar);
        paintView = findViewById(R.id.paintView);
        cropView = findViewById(R.id.cropView);
        previewImage = findViewById(R.id.previewImage);

        hideCropButton = findViewById(R.id.hideCrop);
        startButton = findViewById(R.id.start);
        showCropButton = findViewById(R.id.showCrop);
        cancelButton = findViewById(R.id.cancel);
        shareButton = findViewById(R.id.share);
        saveButton = findViewById(R.id.save);

        projectionManager = (MediaProjectionManager) getApplication().getSystemService(MEDIA_PROJECTION_SERVICE);
        WindowManager windowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenDensity = metrics.densityDpi;
        // RGBA_8888 frames give the single pixel plane read in onActivityResult. Up to 2 images
        // can be held at once.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
        hideCropButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        showCropButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * mediaProjection must already be set. AUTO_MIRROR makes the virtual display copy the default
     * display into the reader's surface. No callback or handler is given.
     */
    public final void startMirror() {
        mediaProjection.createVirtualDisplay("screen-mirror", screenWidth, screenHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reader's native buffers go with the activity; a frame asked for later finds none.
        imageReader.close();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing on stop means a capture is never resumed after the activity leaves the screen.
        finish();
    }

    @Override
    public void run() {
        if (Thread.currentThread() == getMainLooper().getThread()) {
            if (pendingAction == ACTION_NONE) {
                // the image could not be stored
                ToastHelper.getInstance().show(R.string.save_failed);
                finish();
            } else if (pendingAction == ACTION_SAVE)
                ToastHelper.getInstance().show(R.string.saved);
            else if (pendingAction == ACTION_SHARE)
                startActivity(DensityUtil.buildShareIntent(savedImageUri, "*/*"));
        } else {
            // insertImage returns a content URI string, or null when the insert fails. The title
            // carries the current time in milliseconds.
            savedImageUri = MediaStore.Images.Media.insertImage(getContentResolver(), screenBitmap, "Screenshot_" + System.currentTimeMillis() + ".jpg", null);
            if (savedImageUri == null)
                pendingAction = ACTION_NONE;
            else {
                // The broadcast asks the media scanner to index the new entry.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(savedImageUri)));
                String[] projection = { MediaStore.Images.Media.DATA };
                String path = null;
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(Uri.parse(savedImageUri), projection, null, null, null);
                    // moveToFirst is false for an empty result, and path then stays null.
                    if(cursor.moveToFirst()){
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        path = cursor.getString(columnIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // From here on savedImageUri holds the file path from the DATA column, not the
                // content URI. It is null when the query finds no row or throws, and a share
                // then reports the failure, as it has no file to send.
                savedImageUri = path;
                // A save whose path lookup fails still reports success, since only sharing needs
                // the path.
                if (path == null && pendingAction == ACTION_SHARE)
                    pendingAction = ACTION_NONE;
            }
            // Posting this back lets the result be shown from the handler's thread rather than the
            // worker thread.
            TaskExecutor.getInstance().handler.post(this);
        }
    }
}
