/*
 * Exposes four JavaScript actions to a Cordova page: picking an image and uploading it, deleting a
 * file from the app's temp directory, scanning a QR code, and generating a QR code as a PNG file
 * or base64 string. execute routes each action string to a handler. Picking and scanning launch
 * another activity, so their results come back through onActivityResult: results with
 * REQ_CODE_SCAN go to the scan handling, and any other request code goes to the most recently
 * created ImagePickerHelper. A scan keeps its callback in a static field and installs a static
 * listener on CaptureActivity, and both are cleared once the scan result arrives.
 */
package com.sybero.plugins;

import static com.sybero.BasicConstants.RequestCode.REQ_CODE_SCAN;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sybero.cache.Cache;
import com.sybero.commom.ImagePickerHelper;
import com.sybero.global.FileManager;
import com.sybero.utils.DrawableUtils;
import com.sybero.utils.JsonUtils;
import com.sybero.utils.Log;
import com.sybero.utils.TransformUtils;
import com.aldemex.plaza.R;
import com.aldemex.plaza.common.HttpHelper;
import com.aldemex.plaza.config.SystemConfig;
import com.zxing.CaptureActivity;
import com.zxing.CaptureListener;
import com.zxing.QRCodeHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多媒体插件，包括图片选择、二维码生成和扫码
 */
public class ExpressMediaPlugin extends BasePlugin {
    private static final String TAG = ExpressMediaPlugin.class.getSimpleName();
    /**
     * Replaced on every imagePicker call, so onActivityResult forwards picker results only to the
     * latest instance, and it stays null until the first pick.
     */
    private ImagePickerHelper imagePickerHelper;
    /**
     * Static, so it carries the scan callback from executeScan to onActivityResult and is shared
     * by all instances of this plugin; a second scan started before the first returns overwrites
     * it.
     */
    private static CallbackContext tmpCallbackContext;

    @Override
    public boolean execute(final String action, final JSONArray data, final CallbackContext callbackContext) throws JSONException {
        // Returning false for an unrecognised action lets Cordova report an invalid action to the
        // JavaScript caller.
        boolean validAction = true;

        if("imagePicker".equals(action)){
            String userID = Cache.getLocalkey(cordova.getActivity().getApplicationContext(),"userID");
            // With no stored userID the reply goes through success, not error, as a JSON string
            // with code 9999, so the JavaScript side must check the code field.
            if(userID == null || userID.equals("")){
                callbackContext.success("{\"code\":\"9999\",\"message\":\"您还未登录，请先登录\"}");
            } else {
                executeImagePicker(data, callbackContext);
            }
        } else if("deleteTemporaryFile".equals(action)){
            // Deletion runs off the calling thread, and the callback is invoked from the
            // background task.
            runInBackground(new Runnable(){
                @Override
                public void run() {
                    try {
                        if(data == null || data.length() < 1){
                            callbackContext.error(TransformUtils.jsonWithKeysAndValues("message", "参数错误"));
                            return;
                        }

                        String tempFileName = data.getString(0);
                        if(tempFileName == null || tempFileName.equals("")){
                            callbackContext.error(TransformUtils.jsonWithKeysAndValues("message", "参数错误"));
                            return;
                        }

                        // A full path is cut down to its last segment and resolved inside the temp
                        // directory, so "/a/b/x.png" becomes "x.png" under that directory.
                        if(tempFileName.contains("/")){
                            //filePath，非fileName
                            tempFileName = tempFileName.substring(tempFileName.lastIndexOf("/")+1);
                        }
                        File tempDirectory = FileManager.getInstance(cordova.getActivity()).getTempDirectory();
                        File file = new File(tempDirectory, tempFileName);
                        // Success is reported whether or not a file was found or the delete call
                        // succeeded.
                        if(file.exists() || file.isFile()){
                            file.delete();
                        }
                        callbackContext.success();
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                        callbackContext.error(e.getMessage());
                    }

                }
            });
        } else if("scan".equals(action)){
            executeScan(data, callbackContext);
        } else if("generateQRCode".equals(action)){
            executeGenerateQRCode(data, callbackContext);
        } else {
            validAction = false;
        }
        return validAction;
    }

    /**
     * data[0] is the open type, where "1" selects the camera and any other non-blank value the
     * photo library; the optional data[1] object supplies upload settings that go both to the
     * picker and to the upload.
     */
    private void executeImagePicker(final JSONArray data, final CallbackContext callbackContext) throws JSONException{
        if(data == null || data.length() < 1){
            callbackContext.error(TransformUtils.jsonWithKeysAndValues("message", "参数错误"));
            return;
        }
        String openType = data.getString(0);
        JSONObject options = null;
        if(data.length() >= 2){
            options = data.getJSONObject(1);
        }

        if(openType == null || "".equals(openType.trim())){
            callbackContext.error(TransformUtils.jsonWithKeysAndValues("message", "参数错误"));
            return;
        }

        ImagePickerHelper.OpenType type = ImagePickerHelper.OpenType.PHOTO_LIBRARY;
        if("1".equals(openType.trim())){
            type = ImagePickerHelper.OpenType.CAMERA;
        }
        Map<String, Object> uploadinfo = null;
        if(options != null){
            uploadinfo = TransformUtils.transform2Map(options, false);

        }

        // A final copy is needed so the anonymous listener below can capture the map.
        final Map<String, Object> finalUploadinfo = uploadinfo;
        imagePickerHelper = new ImagePickerHelper(cordova.getActivity(), new ImagePickerHelper.OnCropperListener() {
            @Override
            public void onFinish(String filePath) {
                Log.d(TAG, "***获取图片: " + filePath);

                // 获取图片后上传
                runInBackground(new Runnable(){
                    @Override
                    public void run() {
                        // Defaults to the "temp" folder and an empty obj_id unless the options map
                        // supplies "obj_id" or "folder"; those values are cast to String.
                        String folder = "temp";
                        String obj_id = "";
                        // userID is read again when the upload runs, not when the pick started.
                        String userID = Cache.getLocalkey(cordova.getActivity().getApplicationContext(),"userID");
                        String token = Cache.getToken(cordova.getActivity().getApplicationContext());
                        if(finalUploadinfo != null && finalUploadinfo.get("obj_id")!= null){  //请求如果传来了一下参数
                            obj_id = (String) finalUploadinfo.get("obj_id");
                        }
                        if(finalUploadinfo != null && finalUploadinfo.get("folder")!= null){
                            folder = (String) finalUploadinfo.get("folder");
                        }
                        // Parameter failures are also sent through success, as a loosely formatted
                        // JSON-like string with code 1, not through error.
                        if(filePath.equals("") || folder.equals("") || userID.equals("")){//传参出错
                            callbackContext.success("{code:1,message:'上传图片失败'}");
                            return;
                        }
                        // uploadimg blocks on the network request, which is why this runs inside
                        // runInBackground.
                        String json = uploadimg(filePath,folder,obj_id,userID,token);
                        callbackContext.success(json);
                    }
                });
            }

            @Override
            public void onCancel() {
                // Cancelling only logs, so neither callback is invoked and the JavaScript side
                // gets no reply.
                Log.d(TAG, "取消获取图片");
            }

            @Override
            public void onFailure(RuntimeException exception) {
                callbackContext.error(exception == null ? "获取图片失败" : exception.getMessage());
            }
        });
        // The activity result for this launch comes back through onActivityResult, which passes it
        // to this helper.
        imagePickerHelper.startImagePicker(this, type, uploadinfo);
    }

    private void executeScan(final JSONArray data, final CallbackContext callbackContext) throws JSONException{
        // Runs on the main thread because it sets the static listener and starts an activity.
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "scan插件参数: " + data.toString());

                //保存配置的回调Context
                ExpressMediaPlugin.tmpCallbackContext = callbackContext;

                // The listener turns the scanner's outcome into a result Intent; a boolean
                // "success" extra tells the two cases apart.
                CaptureActivity.captureListener = new CaptureListener() {

                    @Override
                    public void onCaptureSuccess(CaptureActivity activity, String result) {
                        Intent intent = new Intent();
                        intent.putExtra("success", true);
                        intent.putExtra("data", result);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }

                    @Override
                    public void onCaptureFailure(CaptureActivity activity, int code, Throwable throwable) {
                        Intent intent = new Intent();
                        intent.putExtra("success", false);
                        intent.putExtra("code", code);
                        intent.putExtra("message", throwable.getMessage());
                        // Failure also uses RESULT_OK so onActivityResult reads the extras; a
                        // failure carries a "code" and "message" instead of "data".
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                };

                //启动配置的Activity
                cordova.startActivityForResult(ExpressMediaPlugin.this, new Intent(getActivity(), CaptureActivity.class), REQ_CODE_SCAN);

            }
        });
    }

    private void executeGenerateQRCode(final JSONArray data, final CallbackContext callbackContext) throws JSONException{
        // Validation happens on the calling thread, and a missing or empty content string is
        // rejected before any background work starts.
        if(data == null || data.length() < 1 || data.getString(0) == null || data.getString(0).equals("")){
            try {
                callbackContext.error(TransformUtils.jsonWithKeysAndValues("message", "参数错误"));
            } catch (JSONException e) {
                callbackContext.error(e.getMessage());
            }
            return;
        }
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    String content = data.getString(0);
                    // Starts from an empty object when no options are given, so every lookup below
                    // falls back to its default.
                    JSONObject options = new JSONObject();
                    if(data.length() >= 2){
                        options = data.getJSONObject(1);
                    }

                    // Defaults are UTF-8, a 400 by 400 image, file output and no logo; each is
                    // replaced only when the JsonUtils lookup returns non-null.
                    String charset = "utf-8";
                    Integer width = 400;
                    Integer height = 400;
                    String backType = "file";
                    Boolean hasLogo = false;

                    if(JsonUtils.getString(options, "charset") != null){
                        charset = JsonUtils.getString(options, "charset");
                    }

                    if(JsonUtils.getInteger(options, "width") != null){
                        width = JsonUtils.getInteger(options, "width");
                    }

                    if(JsonUtils.getInteger(options, "height") != null){
                        height = JsonUtils.getInteger(options, "height");
                    }

                    if(JsonUtils.getString(options, "backType") != null){
                        backType = JsonUtils.getString(options, "backType");
                    }

                    if(JsonUtils.getBoolean(options, "hasLogo") != null){
                        hasLogo = JsonUtils.getBoolean(options, "hasLogo");
                    }

                    //生成二维码
                    Bitmap bitmap = QRCodeHelper.createQRCode(content, width, height, charset);
                    if(bitmap == null){
                        callbackContext.error(TransformUtils.jsonWithKeysAndValues("message", "生成二维码失败"));
                        return;
                    }

                    //是否使用logo
                    if(hasLogo){
                        // The bundled logo drawable is merged onto the code with a ratio of one
                        // sixth, about 0.167.
                        float radio = 1.0f / 6;
                        Bitmap logoBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.logo);
                        bitmap = DrawableUtils.merge(bitmap, logoBitmap, radio);
                    }

                    // File output always uses the fixed name temp_qrcode.png in the temp
                    // directory, so each generation writes to the same path.
                    if(backType.equals("file")) {
                        File tempDirectory = FileManager.getInstance(getActivity()).getTempDirectory();
                        File file = new File(tempDirectory, "temp_qrcode.png");
                        if(file.exists()){
                            // deleteOnExit only schedules removal for when the VM exits; the
                            // existing file is not removed here before outputPNGImage writes.
                            file.deleteOnExit();
                        }
                        String filePath = DrawableUtils.outputPNGImage(bitmap, file);
                        if(filePath == null){
                            callbackContext.error(TransformUtils.jsonWithKeysAndValues("message", "生成二维码失败，输出临时文件出错"));
                            return;
                        }

                        callbackContext.success(filePath);
                    } else if(backType.equals("base64")){
                        String base64QRCode = DrawableUtils.bitmap2Base64(bitmap);
                        if(base64QRCode == null){
                            callbackContext.error(TransformUtils.jsonWithKeysAndValues("message", "生成二维码失败，转换为base64出错"));
                            return;
                        }

                        callbackContext.success(base64QRCode);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                    callbackContext.error(e.getMessage());
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult() requestCode = " + requestCode + ", resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, intent);

        // REQ_CODE_SCAN is reserved for the scanner. Any other code goes to the image picker, but
        // only once a picker has been created.
        if(requestCode != REQ_CODE_SCAN && imagePickerHelper != null){

            imagePickerHelper.onActivityResult(requestCode, resultCode, intent);

        } else if(requestCode == REQ_CODE_SCAN){
            Log.d(TAG, "二维码扫描回调完成");

            // A null intent means the scanner closed without setting a result, for example on back
            // press, and then no callback is invoked.
            if(intent != null){
                boolean success = intent.getBooleanExtra("success", false);
                if(success){
                    String result = intent.getStringExtra("data");
                    if(tmpCallbackContext != null){
                        tmpCallbackContext.success(result);
                    }

                    Log.d(TAG, "二维码扫描结果: " + result);
                } else {
                    // If the "code" extra is missing, 500 is reported.
                    int code = intent.getIntExtra("code", 500);
                    String message = intent.getStringExtra("message");
                    if(tmpCallbackContext != null){
                        try {
                            tmpCallbackContext.error(TransformUtils.jsonWithKeysAndValues("code", code, "message", message));
                        } catch (JSONException e) {
                            tmpCallbackContext.error(e.getMessage());
                        }
                    }
                    Log.d(TAG, "二维码扫描出错: code = " + code + ", message = " + message);
                }
            } else {
                Log.d(TAG, "取消扫描");
            }

            //扫描Activity结束后取消回调
            tmpCallbackContext = null;
            CaptureActivity.captureListener = null;
        }
    }
    /**
     * Loads the picked image through DrawableUtils.getBitmapWithPath with 600 and 800, re-encodes
     * it as PNG in memory, and posts it as multipart to /api/uploadimage with the user, object,
     * folder and token fields. The file part is keyed by the original file name. It returns the
     * server's response text, or "{}" when any exception occurs.
     */
    public String uploadimg(String filePath, String folder,String obj_id,String userID, String token){
        String result;
        try {
            Bitmap bitmap = DrawableUtils.getBitmapWithPath(filePath, 600, 800);
            //传参 文件流
            InputStream input = getImageToView(bitmap);
            Map<String,Object> params = new HashMap<>();
            //传入参数
            params.put("userID",userID);
            params.put("obj_id",obj_id);
            params.put("folder",folder);
            // The type field is always sent as "face", whatever folder is used.
            params.put("type","face");
            params.put("_token", token);
            //file参数
            File file = new File(filePath);
            Map<String,InputStream> files = new HashMap<>();
            files.put(file.getName(),input);

            result = HttpHelper.getInstance().sendPostForMultipart("/api/uploadimage",params,files);
            // When the upload targets the "face" folder, SystemConfig.tokenchange_checkout is set
            // to true after the request.
            if(folder.equals("face")){
                //如果是头像的话就通知SystemConfig
                SystemConfig.tokenchange_checkout = true;
            }

        } catch (Exception e) {
            Log.d(TAG,"上传图片异常");
            result = "{}";
        }
        return result;
    }
    /**
     * Compresses the whole bitmap into a byte array and returns a stream over it; PNG is lossless,
     * so the quality value 100 has no effect.
     */
    private InputStream getImageToView(Bitmap photo) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }
}
