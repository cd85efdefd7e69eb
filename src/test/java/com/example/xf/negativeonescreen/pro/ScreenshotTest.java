/*
 * Checks ScreenshotActivity's capture, crop, save, share and drawing without a real screen
 * capture. capture mocks the media projection, the image reader and one image whose single plane
 * holds the screen's pixels at four bytes each, then feeds a consent result into onActivityResult.
 * MediaProvider is registered under MediaStore's authority, so saving and sharing write to a
 * temporary file the test can inspect. Delayed work in the activity is advanced with idle, and
 * background work with MainServiceTest.drain.
 */
package com.example.xf.negativeonescreen.pro;

import static com.example.xf.negativeonescreen.pro.MainServiceTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.RectF;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.view.View;

import com.example.xf.negativeonescreen.pro.activity.screenshot.ScreenshotActivity;
import com.example.xf.negativeonescreen.pro.activity.screenshot.widget.CropView;
import com.example.xf.negativeonescreen.pro.activity.screenshot.widget.PaintView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {
    /** Gives the activity a device's projection and one opaque frame of the reader's size. */
    static Bitmap capture(ScreenshotActivity activity) {
        activity.mediaProjection = mock(MediaProjection.class);
        Image image = mock(Image.class);
        Image.Plane plane = mock(Image.Plane.class);
        int width = activity.screenWidth;
        int height = activity.screenHeight;
        // Four bytes per pixel with a row stride of width * 4 means no padding at the end of rows,
        // so the frame fills a bitmap exactly the screen's size.
        byte[] pixels = new byte[width * height * 4];
        Arrays.fill(pixels, (byte) 0x7F);
        when(image.getWidth()).thenReturn(width);
        when(image.getHeight()).thenReturn(height);
        when(image.getPlanes()).thenReturn(new Image.Plane[]{plane});
        when(plane.getBuffer()).thenReturn(ByteBuffer.wrap(pixels));
        when(plane.getPixelStride()).thenReturn(4);
        when(plane.getRowStride()).thenReturn(width * 4);
        activity.imageReader = mock(ImageReader.class);
        when(activity.imageReader.acquireLatestImage()).thenReturn(image);
        // Passing the activity's own requestCode makes the result count as the answer to its
        // consent request.
        activity.onActivityResult(activity.requestCode, Activity.RESULT_OK, new Intent());
        idle(500);
        // After 500 ms the frame is expected to be taken and the projection stopped; the next 400
        // ms let the preview appear.
        verify(activity.mediaProjection).stop();
        idle(400);
        return ((BitmapDrawable) activity.previewImage.getDrawable()).getBitmap();
    }

    @Test
    public void startAsksForTheScreenCaptureConsent() {
        ScreenshotActivity activity = Robolectric.setupActivity(ScreenshotActivity.class);
        activity.startButton.performClick();
        // Only checks that some intent was started for a result; its contents are not inspected.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult().intent);
    }

    @Test
    public void aFrameIsCroppedToTheSelectionAndCentred() {
        ScreenshotActivity activity = Robolectric.setupActivity(ScreenshotActivity.class);
        float width = activity.cropView.cropRect.width();
        Bitmap shot = capture(activity);
        // The shot's width is the crop width scaled from view pixels to screen pixels, truncated:
        // a 300 px crop in a 600 px wide view on a 1080 px screen gives 540.
        assertEquals((int) (width * activity.screenWidth / activity.cropView.getWidth()), shot.getWidth());
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        // The preview is centred: its x offset is half the width left over, e.g. (600 - 540) / 2 =
        // 30.
        assertEquals((activity.cropView.getWidth() - shot.getWidth()) / 2, activity.previewImage.getTranslationX(), 0.5);
        ScreenshotActivity whole = Robolectric.setupActivity(ScreenshotActivity.class);
        // Hiding the crop makes the shot cover the full screen width.
        whole.hideCropButton.performClick();
        assertEquals(whole.screenWidth, capture(whole).getWidth());
        ScreenshotActivity none = Robolectric.setupActivity(ScreenshotActivity.class);
        // The mocked reader returns null from acquireLatestImage by Mockito's default, so no frame
        // arrives and the activity is expected to finish.
        none.mediaProjection = mock(MediaProjection.class);
        none.imageReader = mock(ImageReader.class);
        none.onActivityResult(none.requestCode, Activity.RESULT_OK, new Intent());
        idle(500);
        assertTrue(none.isFinishing());
    }

    /** The device's media store: keeps one picture in a file and tells its path. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the test can point the provider at a file before the activity uses it; every
         * shot() call replaces it.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // No row is stored; the returned uri only has to be something the activity can pass to
            // openFile and query.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // A path under a missing folder makes open throw FileNotFoundException, which is how
            // saveStoresTheShotAndSaysSo reaches the failure toast.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever is asked, one row comes back with the file's path in the DATA column;
            // shareSendsTheStoredFile expects the shared uri to be built from this path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file.getPath()});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one changed row for any update.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    static ScreenshotActivity shot() throws Exception {
        MediaProvider.file = File.createTempFile("shot", ".jpg");
        // The provider is registered before the activity is set up, so every media store call from
        // the activity reaches it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ScreenshotActivity activity = Robolectric.setupActivity(ScreenshotActivity.class);
        // A 10 by 10 bitmap set directly skips capture, so save and share have something to write.
        activity.screenBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        return activity;
    }

    @Test
    public void saveStoresTheShotAndSaysSo() throws Exception {
        ScreenshotActivity activity = shot();
        activity.saveButton.performClick();
        // Saving finishes on the executor and the toast comes after it, so both are drained before
        // the toast is read.
        MainServiceTest.drain();
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertTrue(MediaProvider.file.length() > 0);
        activity = shot();
        // The file is swapped after shot() made a temporary one, so this save targets a folder
        // that does not exist and must report save_failed.
        MediaProvider.file = new File("/no/such/folder/shot.jpg");
        activity.saveButton.performClick();
        MainServiceTest.drain();
        assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheStoredFile() throws Exception {
        ScreenshotActivity activity = shot();
        activity.shareButton.performClick();
        // Sharing finishes the activity at once, while the chooser only starts after the
        // background save is drained.
        assertTrue(activity.isFinishing());
        MainServiceTest.drain();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(MediaProvider.file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void cropHandlesMoveTheirEdgesAndTheInsideMovesAll() {
        ScreenshotActivity activity = Robolectric.setupActivity(ScreenshotActivity.class);
        CropView crop = activity.cropView;
        RectF start = new RectF(crop.cropRect);
        // Touching the right edge grabs only that edge: a move of (20, 30) moves the right side by
        // 20 and ignores the vertical part.
        MainServiceTest.touch(crop, MotionEvent.ACTION_DOWN, start.right, start.centerY());
        MainServiceTest.touch(crop, MotionEvent.ACTION_MOVE, start.right + 20, start.centerY() + 30);
        assertEquals(new RectF(start.left, start.top, start.right + 20, start.bottom), crop.cropRect);
        // Touching the centre grabs the whole rectangle: a move of (-10, 5) shifts all four sides,
        // so right goes from start.right + 20 to start.right + 10.
        MainServiceTest.touch(crop, MotionEvent.ACTION_DOWN, start.centerX(), start.centerY());
        MainServiceTest.touch(crop, MotionEvent.ACTION_MOVE, start.centerX() - 10, start.centerY() + 5);
        assertEquals(new RectF(start.left - 10, start.top + 5, start.right + 10, start.bottom + 5), crop.cropRect);
        RectF moved = new RectF(crop.cropRect);
        MainServiceTest.touch(crop, MotionEvent.ACTION_DOWN, moved.left, moved.centerY());
        // Dragging the left edge 100 px past the right edge leaves left at moved.right + 100 and
        // right at moved.right; the sides are not swapped back.
        MainServiceTest.touch(crop, MotionEvent.ACTION_MOVE, moved.right + 100, moved.centerY());
        // A touch at moved.right + 50 lies between the crossed sides and still moves the whole
        // rectangle: a 10 px move gives left moved.right + 110 and right moved.right + 10.
        MainServiceTest.touch(crop, MotionEvent.ACTION_DOWN, moved.right + 50, moved.centerY());
        MainServiceTest.touch(crop, MotionEvent.ACTION_MOVE, moved.right + 60, moved.centerY());
        assertEquals(new RectF(moved.right + 110, moved.top, moved.right + 10, moved.bottom), crop.cropRect);
    }

    @Test
    public void paintPathGrowsWithADrag() {
        ScreenshotActivity activity = Robolectric.setupActivity(ScreenshotActivity.class);
        PaintView paint = activity.paintView;
        MainServiceTest.touch(paint, MotionEvent.ACTION_DOWN, 10, 10);
        MainServiceTest.touch(paint, MotionEvent.ACTION_MOVE, 60, 80);
        RectF bounds = new RectF();
        paint.path.computeBounds(bounds, true);
        // Exact bounds of (10, 10) to (60, 80) show the path starts at the down point and reaches
        // the move point itself.
        assertEquals(new RectF(10, 10, 60, 80), bounds);
    }
}
