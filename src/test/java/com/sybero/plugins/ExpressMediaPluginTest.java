/*
 * Runs the ExpressMediaPlugin actions through Bridge.exec on Robolectric activities, and asserts
 * what each one starts, shows, uploads or returns: picking and uploading images, making QR codes,
 * scanning and deleting temporary files. The nested Media provider, registered under the "media"
 * authority, answers the plugin's content-resolver calls with one fixed image URI and the file
 * path a test puts in Media.path. uploadServer decodes each upload and echoes its folder and PNG
 * size, so the assertions can see what the plugin sent. The tests share static state through
 * Media.path, SystemConfig flags, the HttpHelper URL and the cached userID, which the upload tests
 * reset in finally blocks.
 */
package com.sybero.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;

import com.aldemex.plaza.Bridge;
import com.aldemex.plaza.LocalServer;
import com.aldemex.plaza.PlazaMainActivity;
import com.aldemex.plaza.R;
import com.aldemex.plaza.common.HttpHelper;
import com.aldemex.plaza.config.SystemConfig;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.sybero.cache.Cache;
import com.sybero.commom.ImagePickerHelper;
import com.sybero.core.ExpressActivity;
import com.sybero.core.engine.ExpressBundle;
import com.sybero.dialog.ImageCropperDialog;
import com.sybero.global.FileManager;
import com.sybero.views.cropper.CropImageView;
import com.zxing.CaptureActivity;
import com.zxing.QRCodeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExpressMediaPluginTest {

    /**
     * Status ordinal, because PluginResult.getStatus() returns an int rather than the enum.
     */
    static final int ERROR = PluginResult.Status.ERROR.ordinal();

    /** Stands in for the device's MediaStore: scans a file into a content URI and answers its path in the DATA column. */
    public static class Media extends ContentProvider {
        /**
         * The same URI comes back from call() for the camera output and is used as the gallery
         * result data, so both picking paths resolve through query() below.
         */
        static final Uri IMAGE = Uri.parse("content://media/external/images/media/1");
        /**
         * Static because Robolectric builds the provider instance itself; a test sets it before
         * the plugin queries, and every query answers it whatever URI was asked for.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, IMAGE);
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A one-row cursor with only the DATA column, matching the column the plugin reads to
            // turn a content URI into a file path.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Writes are not recorded: insert answers null and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Builds an ExpressActivity from an ExpressBundle titled "T" for page.html; setup() drives it
     * through create, start and resume, so the plugin bridge can use it at once.
     */
    static ExpressActivity page() {
        Intent intent = new Intent().putExtra(ExpressActivity.EXPRESS_BUNDLE, new ExpressBundle("T", "page.html"));
        return Robolectric.buildActivity(ExpressActivity.class, intent).setup().get();
    }

    /** A picture whose left half is red and right half blue. */
    static Bitmap picture(int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Column index i % width decides the colour: for width 120, columns 0-59 are red and
            // 60-119 blue; for an odd width such as 5, width / 2 is 2, so only columns 0 and 1 are
            // red.
            pixels[i] = i % width < width / 2 ? Color.RED : Color.BLUE;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * PNG is lossless, so the quality value 100 is ignored and the file keeps the exact pixels.
     */
    static void save(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Answers an upload with its folder and the size of the PNG it carried. */
    static LocalServer uploadServer() throws Exception {
        return new LocalServer(r -> {
            // ISO-8859-1 maps each char below 256 to a single byte, so the char index found by
            // indexOf below is also the byte index into this array.
            byte[] body = r.body.getBytes(StandardCharsets.ISO_8859_1);
            // Finds where the PNG signature begins in the multipart body.
            int start = r.body.indexOf("\u0089PNG");
            // Decodes from the signature to the end of the body, so only the image's width and
            // height matter to the reply.
            Bitmap image = BitmapFactory.decodeByteArray(body, start, body.length - start);
            // (?s) lets . cross line breaks; the pattern skips to the part named folder, passes
            // its header block up to the blank line, and captures the value up to the next CR. A
            // body holding name="folder"\r\n\r\nface\r\n gives "face"; if no such part exists,
            // nothing matches and the whole body is returned.
            String folder = r.body.replaceFirst("(?s).*name=\"folder\".*?\r\n\r\n([^\r]*).*", "$1");
            // The reply JSON is built by hand, with the folder text inserted as it was captured.
            r.reply = "{\"folder\":\"" + folder + "\",\"width\":" + image.getWidth() + ",\"height\":" + image.getHeight() + "}";
            return r;
        });
    }

    /**
     * Copies the bitmap into an ARGB int array, lets ZXing binarize it and returns the decoded
     * text; MultiFormatReader throws if it finds no code.
     */
    static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void imagePickerAsksToLogInFirst() throws Exception {
        ExpressActivity activity = page();
        // An empty userID counts as logged out, and the plugin answers with code "9999" instead of
        // opening a picker.
        Cache.setLocalkey(activity, "userID", "");
        PluginResult result = Bridge.exec(activity, "ExpressMediaPlugin", "imagePicker", "1").await();
        assertEquals("9999", new JSONObject(result.getStrMessage()).getString("code"));
    }

    @Test
    public void cameraPictureIsResizedAndUploaded() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        ExpressActivity activity = page();
        Cache.setLocalkey(activity, "userID", "u1");
        try (LocalServer server = uploadServer()) {
            HttpHelper.getInstance().setUrl(server.url());
            // Cleared first so that the assertTrue at the end shows the upload set it again.
            SystemConfig.tokenchange_checkout = false;
            Bridge.Call call = Bridge.exec(activity, "ExpressMediaPlugin", "imagePicker", "1",
                    new JSONObject("{\"size\":60,\"folder\":\"face\"}"));
            // The capture intent is started before any picture exists; the test then writes the
            // file where the helper expects it and reports RESULT_OK with null data, so the plugin
            // must read the file it named, not the result intent.
            Intent camera = shadowOf(activity).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            assertEquals(Media.IMAGE, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            // A 120x80 picture with size 60 comes back as 60x40: scaled by half, keeping the 3:2
            // ratio.
            save(picture(120, 80), new File(ImagePickerHelper.cacheDir(activity), ImagePickerHelper.CACHE_FILE_NAME));
            shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

            JSONObject reply = new JSONObject(call.await().getStrMessage());
            assertEquals("face", reply.getString("folder"));
            assertEquals(60, reply.getInt("width"));
            assertEquals(40, reply.getInt("height"));
            assertTrue(server.requests.get(0).uri.equals("/api/uploadimage"));
            // The upload path sets this flag again after the reset above.
            assertTrue(SystemConfig.tokenchange_checkout);
        } finally {
            // Puts back the logged-out state the login test depends on.
            Cache.setLocalkey(activity, "userID", "");
        }
    }

    @Test
    public void galleryPictureFromATabIsCroppedRotatedAndUploaded() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        PlazaMainActivity tabs = Robolectric.buildActivity(PlazaMainActivity.class).setup().get();
        // The home tab fragment is taken from the private tabFragments list through reflection, so
        // the plugin runs with a fragment as its container while the intents show up on the
        // hosting activity.
        Object home = Bridge.<List<?>>field(tabs, "tabFragments").get(0);
        Cache.setLocalkey(tabs, "userID", "u1");
        File picked = new File(FileManager.getInstance(tabs).getTempDirectory(), "picked.png");
        save(picture(300, 200), picked);
        // The gallery answer resolves through Media.query to this file.
        Media.path = picked.getAbsolutePath();
        try (LocalServer server = uploadServer()) {
            HttpHelper.getInstance().setUrl(server.url());
            // Action argument "0" opens the gallery and "1" the camera, as the started intents'
            // actions show; editable makes the plugin show the cropper before uploading.
            Bridge.Call call = Bridge.exec(home, "ExpressMediaPlugin", "imagePicker", "0", new JSONObject("{\"editable\":true}"));
            Intent gallery = shadowOf(tabs).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
            shadowOf(tabs).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Media.IMAGE));

            ImageCropperDialog dialog = (ImageCropperDialog) ShadowDialog.getLatestDialog();
            CropImageView cropper = dialog.findViewById(R.id.image_cropper_view);
            // The 300x200 picture crops to a 200x200 square, the shorter side; its left edge is
            // still red.
            Bitmap square = cropper.getCroppedImage();
            assertEquals(200, square.getWidth());
            assertEquals(200, square.getHeight());
            assertEquals(Color.RED, square.getPixel(0, 100));
            // After the rotate button, the red half ends on top (x 100, y 0) and the blue half at
            // the bottom (y 199), which is what a quarter turn clockwise does.
            dialog.findViewById(R.id.image_cropper_r90_btn).performClick();
            assertEquals(Color.RED, cropper.getCroppedImage().getPixel(100, 0));
            assertEquals(Color.BLUE, cropper.getCroppedImage().getPixel(100, 199));
            dialog.findViewById(R.id.image_cropper_ok_btn).performClick();

            JSONObject reply = new JSONObject(call.await().getStrMessage());
            // No folder option was given, so the upload carries "temp"; with no size option the
            // 200-pixel crop is uploaded unscaled.
            assertEquals("temp", reply.getString("folder"));
            assertEquals(200, reply.getInt("width"));
            // The dialog is closed through a posted step, so the main looper must run before
            // isShowing() turns false.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertFalse(dialog.isShowing());

            // A second pick cancelled with the back key must close the cropper without uploading,
            // so the server still holds exactly one request.
            Bridge.exec(home, "ExpressMediaPlugin", "imagePicker", "0", new JSONObject("{\"editable\":true}"));
            shadowOf(tabs).receiveResult(shadowOf(tabs).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Media.IMAGE));
            ImageCropperDialog second = (ImageCropperDialog) ShadowDialog.getLatestDialog();
            second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertFalse(second.isShowing());
            assertEquals(1, server.requests.size());
        } finally {
            Cache.setLocalkey(tabs, "userID", "");
        }
    }

    @Test
    public void generatedQRCodesDecodeBackToTheirContent() throws Exception {
        ExpressActivity activity = page();
        // Content with a non-ASCII character and a logo, to show that the default charset keeps
        // the text and that the code still decodes with the logo in it.
        PluginResult file = Bridge.exec(activity, "ExpressMediaPlugin", "generateQRCode", "http://127.0.0.1/店",
                new JSONObject("{\"width\":300,\"height\":300,\"hasLogo\":true}")).await();
        File saved = new File(FileManager.getInstance(activity).getTempDirectory(), "temp_qrcode.png");
        // With no backType the plugin returns the path of temp_qrcode.png in the temp directory.
        assertEquals(saved.getAbsolutePath(), file.getStrMessage());
        Bitmap fromFile = BitmapFactory.decodeFile(saved.getAbsolutePath());
        assertEquals(300, fromFile.getWidth());
        // ORing in 0xff000000 forces full alpha, so only the RGB channels are compared with
        // Color.rgb.
        assertEquals(Color.rgb(0xf3, 0x53, 0x53), fromFile.getPixel(150, 150) | 0xff000000);
        assertEquals("http://127.0.0.1/店", decode(fromFile));

        PluginResult base64 = Bridge.exec(activity, "ExpressMediaPlugin", "generateQRCode", "plaza",
                new JSONObject("{\"backType\":\"base64\",\"width\":200,\"height\":120,\"charset\":\"ISO-8859-1\"}")).await();
        byte[] png = Base64.decode(base64.getStrMessage(), Base64.DEFAULT);
        Bitmap fromBase64 = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(120, fromBase64.getHeight());
        assertEquals("plaza", decode(fromBase64));

        PluginResult plain = Bridge.exec(activity, "ExpressMediaPlugin", "generateQRCode", "plain").await();
        // With no options the code is 400 pixels wide.
        assertEquals(400, BitmapFactory.decodeFile(plain.getStrMessage()).getWidth());

        PluginResult none = Bridge.exec(activity, "ExpressMediaPlugin", "generateQRCode", "").await();
        // Empty content is rejected with an error JSON and no file.
        assertEquals("参数错误", new JSONObject(none.getMessage()).getString("message"));
    }

    @Test
    public void scanReturnsTheCodeInACameraFrameOrTheFailure() throws Exception {
        ExpressActivity activity = page();
        Bridge.Call call = Bridge.exec(activity, "ExpressMediaPlugin", "scan");
        // Awaited here so the exec runs before the started intent is read; the same call is
        // awaited again at the end for the scan result.
        call.await();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The capture activity's private camera field, read by reflection so that frames can be
        // pushed into its preview callback.
        Camera camera = Bridge.field(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap code = QRCodeHelper.createQRCode("SKU-42", size.width, size.height, "utf-8");
        // Sized as an NV21 preview frame: width*height luminance bytes, then half as many chroma
        // bytes (a 4x2 preview gives 12 bytes, 8 of them luminance).
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luminance plane is filled; the low byte of an ARGB pixel is its blue
                // channel, which in a black-and-white code equals its grey level.
                frame[y * size.width + x] = (byte) (code.getPixel(x, y) & 0xff);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // A decoded frame finishes the capture activity straight away.
        assertTrue(capture.isFinishing());
        // Hands the capture activity's result back as the result of the scan intent, which is how
        // the plugin receives the text.
        shadowOf(activity).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("SKU-42", call.await().getStrMessage());

        Bridge.Call failing = Bridge.exec(activity, "ExpressMediaPlugin", "scan");
        failing.await();
        CaptureActivity broken = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The static listener is called directly, and the plugin reports the failure as an error
        // JSON carrying the code and the exception message.
        CaptureActivity.captureListener.onCaptureFailure(broken, 7, new RuntimeException("camera busy"));
        shadowOf(activity).receiveResult(scan, shadowOf(broken).getResultCode(), shadowOf(broken).getResultIntent());
        JSONObject error = new JSONObject(failing.await().getMessage());
        assertEquals(7, error.getInt("code"));
        assertEquals("camera busy", error.getString("message"));

        Bridge.Call left = Bridge.exec(activity, "ExpressMediaPlugin", "scan");
        left.await();
        // Cancelling clears the static listener and ends the call with no result, so await gives
        // null.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertNull(CaptureActivity.captureListener);
        assertNull(left.await());
    }

    @Test
    public void deleteTemporaryFileRemovesItFromTheTempDirectory() throws Exception {
        ExpressActivity activity = page();
        File temp = new File(FileManager.getInstance(activity).getTempDirectory(), "old.png");
        // createNewFile returns false if the file is already there; either way it must exist
        // before the delete.
        assertTrue(temp.createNewFile() || temp.exists());
        // Only the file name of the argument is used: the file is removed from the temp directory,
        // not from /elsewhere.
        assertEquals(ExpressHttpPluginTest.OK, Bridge.exec(activity, "ExpressMediaPlugin", "deleteTemporaryFile", "/elsewhere/old.png").await().getStatus());
        assertFalse(temp.exists());

        PluginResult empty = Bridge.exec(activity, "ExpressMediaPlugin", "deleteTemporaryFile", "").await();
        // An empty path is rejected with the parameter error.
        assertEquals(ERROR, empty.getStatus());
        assertEquals("参数错误", new JSONObject(empty.getMessage()).getString("message"));
    }
}
