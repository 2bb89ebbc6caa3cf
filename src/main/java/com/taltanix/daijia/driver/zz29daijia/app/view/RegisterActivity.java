/*
 * Collects a driver application: three photos (head, driving licence, ID card) plus ID number,
 * name, phone and an optional introducer, and posts them as one multipart request. Tapping a photo
 * slot stores it in currentImageView and opens an action sheet, which starts the camera or the
 * gallery. onActivityResult routes the result back into that slot and its matching bitmap field,
 * sending camera shots through the system crop screen first. register checks the inputs in order,
 * shows a progress dialog and sends the request asynchronously. The response callbacks post
 * numbered messages to MyHandler, which dismisses the dialog and shows the outcome.
 */
package com.taltanix.daijia.driver.zz29daijia.app.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.taltanix.daijia.driver.zz29daijia.R;
import com.taltanix.daijia.driver.zz29daijia.App;
import com.taltanix.daijia.driver.zz29daijia.app.model.ApiResult;
import com.taltanix.daijia.driver.zz29daijia.app.utils.HttpExcept;
import com.taltanix.daijia.driver.zz29daijia.utils.StringUtils;
import com.taltanix.daijia.driver.zz29daijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.zz29daijia.utils.Utils;
import com.taltanix.daijia.driver.zz29daijia.app.widget.ActionSheet;
import com.taltanix.daijia.driver.zz29daijia.widget.ProgressHUD;
import com.taltanix.daijia.driver.zz29daijia.view.BaseActivity;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.MultipartBody;
import com.litesuits.http.request.content.multi.InputStreamPart;
import com.litesuits.http.request.content.multi.StringPart;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

/**
 * Receives both its own views' clicks and the action sheet's button callbacks, so every photo
 * choice flows back into this activity.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener{

    private ImageView headView;
    private Button button;
    /**
     * Head photo; null until one is chosen. register refuses to submit while this, license or
     * cardImg is still null.
     */
    private Bitmap head;
    private ImageView liscenseView;
    private ImageView idcardView;
    private EditText cardEditText;
    private EditText nameEditText;
    private EditText phoneEditText;
    private EditText suggestEditText;
    /**
     * Last image decoded from the gallery; only the gallery branch of onActivityResult writes this
     * field.
     */
    private Bitmap bitmap;
    /**
     * Slot the next camera, gallery or crop result fills. onClick sets it before the action sheet
     * opens, and it survives recreation through the saved "slot" id.
     */
    private ImageView currentImageView;
    private Bitmap license;
    private Bitmap cardImg;
    /**
     * Dialog shown while the upload runs; MyHandler dismisses it on each of the three outcomes.
     */
    private ProgressHUD progressHUD;
    /**
     * Request codes that let onActivityResult tell the camera, gallery and crop results apart.
     */
    private static final int CAMERA = 0x1;
    private static final int PICTURE = 0x2;
    private static final int CROP = 0x3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        headView = findViewById(R.id.headView);
        liscenseView = findViewById(R.id.liscense);
        idcardView = findViewById(R.id.idcard);
        button = findViewById(R.id.login_register);
        cardEditText = findViewById(R.id.cardEditText);
        nameEditText = findViewById(R.id.nameEditText);
        phoneEditText = findViewById(R.id.phoneEditText);
        suggestEditText = findViewById(R.id.suggestEditText);
        headView.setDrawingCacheEnabled(true);
        liscenseView.setDrawingCacheEnabled(true);
        idcardView.setDrawingCacheEnabled(true);
        headView.setOnClickListener(this);
        liscenseView.setOnClickListener(this);
        idcardView.setOnClickListener(this);
        button.setOnClickListener(this);
        setTheme(R.style.ActionSheetStyleIOS7);
        // Created before any request can post to it; it holds the activity only through a weak
        // reference.
        handler = new MyHandler(this);
        // A screen recreated while the camera or crop app ran gets back the slot it was filling.
        if (savedInstanceState != null) {
            // With no saved id the default NO_ID matches no view, so currentImageView stays null.
            currentImageView = findViewById(savedInstanceState.getInt("slot", View.NO_ID));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // When no slot has been tapped yet, nothing is stored.
        if (currentImageView != null) {
            outState.putInt("slot", currentImageView.getId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing starts here and is closed by the matching onPageEnd in onPause.
        MobclickAgent.onPageStart("RegisterScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegisterScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Drops queued messages so that no reply touches the dialog or shows a toast after the
        // screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The three image slots only record which slot to fill; the actual picking happens later
        // through the action sheet.
        switch (v.getId()) {
            case R.id.login_register:
                register();
                break;
            case R.id.headView:
                currentImageView = headView;
                showActionSheet();
                break;
            case R.id.liscense:
                currentImageView = liscenseView;
                showActionSheet();
                break;
            case R.id.idcard:
                currentImageView = idcardView;
                showActionSheet();
                break;
            default:
                break;
        }

    }

    /**
     * Checks run in a fixed order (photos, ID number, name, phone), and the first failing check
     * shows its toast and stops. The request is sent only when every check passes.
     */
    private void register() {
        if (null == head) {
            toast("请先选择头像");
        } else if (null == license) {
            toast("请先选择驾驶证照片");
        } else if (null == cardImg) {
            toast("请先选择身份证照片");
        } else {
            // The length rule applies to the trimmed value: 18 or 15 characters pass, while 16 or
            // 17 fail with the length toast.
            String card = StringUtils.trimToEmpty(cardEditText.getText().toString());
            if (TextUtils.isEmpty(card)) {
                toast("身份证号码不能为空");
            }else if(card.length() != 15 && card.length() != 18) {
                toast("身份证号码长度为15或18位");
            } else {
                String name = nameEditText.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    toast("真实姓名不能为空");
                } else {
                    String phone = phoneEditText.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        toast("手机号码不能为空");
                    } else {
                        String suggest = suggestEditText.getText().toString();
                        if (TextUtils.isEmpty(suggest)) {
                            suggest = "";
                        }
                        // The dialog is shown only after all checks pass, so a failed check never
                        // leaves it on screen.
                        progressHUD = ProgressHUD.show(this, "请稍等...", false, false, null);
                        String timestamp = TokenUtils.now();
                        // LinkedHashMap keeps insertion order, so TokenUtils.getToken receives
                        // these six pairs in exactly this order. The photos are not part of the
                        // signed map.
                        LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
                        paramMap.put("appKey", "YOUR_APP_KEY");
                        paramMap.put("timestamp", timestamp);
                        paramMap.put("realname", name);
                        paramMap.put("idCard", card);
                        paramMap.put("phone", phone);
                        paramMap.put("introducer", suggest);
                        String token = TokenUtils.getToken(paramMap);

                        // The body repeats the signed text values with the same timestamp, adds
                        // the token computed from them, and then attaches the three images.
                        MultipartBody body = new MultipartBody();
                        body.addPart(new StringPart("realname", name));
                        body.addPart(new StringPart("idCard", card));
                        body.addPart(new StringPart("phone", phone));
                        body.addPart(new StringPart("introducer", suggest));
                        body.addPart(new StringPart("timestamp", timestamp));
                        body.addPart(new StringPart("appKey", "YOUR_APP_KEY"));
                        body.addPart(new StringPart("token", token));
                        // Each image is encoded to PNG in memory by bitmap2InputStream just before
                        // it is attached.
                        body.addPart(new InputStreamPart("photo", bitmap2InputStream(head, 1), "photo.png", "image/png"));
                        body.addPart(new InputStreamPart("idCardPhoto", bitmap2InputStream(cardImg, 1), "idCardPhoto.png", "image/png"));
                        body.addPart(new InputStreamPart("license", bitmap2InputStream(license, 1), "license.png", "image/png"));

                        Request request = new Request(App.me().getApiV2("driverApply"));
                        request.setMethod(HttpMethod.Post);
                        request.setHttpBody(body);
                        // A new client and executor are built for each submission.
                        LiteHttpClient client = LiteHttpClient.newApacheHttpClient(this);
                        HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance(client);
                        asyncExcutor.execute(request, new HttpModelHandler<ApiResult>() {
                            @Override
                            protected void onSuccess(ApiResult data, Response res) {
                                // Code 0 counts as acceptance; any other code shows the server's
                                // own message text through message 1.
                                if (data.code == 0) {
                                    Message message = handler.obtainMessage(2);
                                    message.obj = "资料提交成功，请耐心等待审核";
                                    message.sendToTarget();
                                    // The success message is posted before finish, so the dialog
                                    // is dismissed and the toast is queued as the screen closes.
                                    finish();
                                } else {
                                    Message message = handler.obtainMessage(1);
                                    message.obj = data.message;
                                    message.sendToTarget();
                                }
                            }

                            @Override
                            protected void onFailure(HttpException e, Response res) {
                                // Message 0 only closes the dialog; reporting the failure is left
                                // to HttpExcept.
                                handler.sendEmptyMessage(0);
                                new HttpExcept(RegisterActivity.this).handleException(e);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * The whole image is compressed into a byte array and then wrapped in a stream. PNG is
     * lossless, so the quality argument does not lower the image quality.
     */
    private InputStream bitmap2InputStream(Bitmap bm, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, quality, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showActionSheet() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("拍照", "相册")
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }
    /**
     * Closing the sheet changes nothing, and currentImageView keeps the last tapped slot.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Indexes follow the order of setOtherButtonTitles: 0 is take photo and 1 is album.
        switch (index) {
            case 0:
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(camera, CAMERA);
                break;
            case 1:
                Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(picture, PICTURE);
                break;
            default:
                break;
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No output URI is passed to the camera, so the result arrives as a small bitmap in the
        // "data" extra.
        if (requestCode == CAMERA) {
            if (resultCode == RESULT_OK && null != data) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // This local bitmap shadows the field of the same name, so a camera result
                    // never writes the field.
                    Bitmap bitmap = (Bitmap) bundle.get("data");
                    if (null != currentImageView) {
                        // Width and height set both the aspect ratio and the output size: 200 by
                        // 200 gives a square head photo, and 240 by 150 gives an 8:5 card shape
                        // for the licence and ID slots.
                        if (currentImageView.getId() == R.id.headView) {
                            cropImage(bitmap, 200, 200);
                        } else {
                            cropImage(bitmap, 240, 150);
                        }
                    }
                }
            }
        } else if (requestCode == PICTURE) {
            if (resultCode == RESULT_OK && null != data) {
                Uri originalUri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                // managedQuery ties the cursor to the activity lifecycle, which is why it is not
                // closed here. Only the first row is read, as the path of the picked image; an
                // empty cursor, or an item without a file that decodes to no bitmap, fills no slot.
                Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                if (null != cursor && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    String imgPath = cursor.getString(column_index);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    // The decoder shrinks each side by about this factor, so a 4000 by 3000 photo
                    // comes out in the region of 400 by 300. This keeps the full-size file out of
                    // memory.
                    options.inSampleSize = 10;
                    bitmap = BitmapFactory.decodeFile(imgPath, options);
                    if (null != bitmap && null != currentImageView) {
                        // Gallery images skip the crop activity; the Utils crops are applied here,
                        // and the slot and its field are filled at once.
                        if (currentImageView.getId() == R.id.headView) {
                            bitmap = Utils.ImageCrop(bitmap, true);
                            headView.setImageBitmap(bitmap);
                            head = bitmap;
                        } else if (currentImageView.getId() == R.id.liscense) {
                            bitmap = Utils.ImageCropWithRect(bitmap);
                            liscenseView.setImageBitmap(bitmap);
                            license = bitmap;
                        } else if (currentImageView.getId() == R.id.idcard) {
                            bitmap = Utils.ImageCropWithRect(bitmap);
                            idcardView.setImageBitmap(bitmap);
                            cardImg = bitmap;
                        }
                    }
                }
            }
        } else if (requestCode == CROP) {
            // A cancelled crop, with or without an intent, leaves the slot its previous image.
            if (null == data || resultCode != RESULT_OK) return;
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The crop result replaces whatever the slot held, in both the view and its
                // matching bitmap field.
                Bitmap photo = bundle.getParcelable("data");
                currentImageView.setImageBitmap(photo);
                if (currentImageView.getId() == R.id.headView) {
                    head = photo;
                } else if (currentImageView.getId() == R.id.liscense) {
                    license = photo;
                } else if (currentImageView.getId() == R.id.idcard) {
                    cardImg = photo;
                }
            }
        }

    }

    /**
     * Both the camera path and the fallback below end in the CROP branch of onActivityResult, with
     * currentImageView still naming the target slot.
     */
    private void cropImage(Bitmap data, int width, int height) {

        // This hands the bitmap to the system crop activity. Because return-data is true, the
        // cropped bitmap comes back in the "data" extra, which the CROP branch of onActivityResult
        // reads. Where no crop activity exists, the CROP branch gets the photo as it was taken.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        intent.putExtra("data", data);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("return-data", true);
        try {
            startActivityForResult(intent, CROP);
        } catch (ActivityNotFoundException e) {
            onActivityResult(CROP, RESULT_OK, intent);
        }

    }

    /**
     * Carries the outcome of the async request to the activity as message codes 0 to 2.
     */
    private MyHandler handler;

    // 0: request failed, 1: server error message, 2: submitted successfully
    static class MyHandler extends Handler {
        /**
         * A weak reference, so a pending message does not keep a finished activity alive.
         */
        private WeakReference<RegisterActivity> mOuter;
        public MyHandler(RegisterActivity activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, the message is dropped.
            RegisterActivity outer = mOuter.get();
            if (outer == null) {
                return;
            }
            // Every code first dismisses the dialog if it is still showing. Codes 1 and 2 then
            // toast the text carried in msg.obj.
            switch (msg.what) {
                case 1:
                    if (outer.progressHUD != null && outer.progressHUD.isShowing()) {
                        outer.progressHUD.dismiss();
                    }
                    Toast.makeText(outer, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    if (outer.progressHUD != null && outer.progressHUD.isShowing()) {
                        outer.progressHUD.dismiss();
                    }
                    Toast.makeText(outer, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // No toast here; the failure is reported in onFailure through HttpExcept.
                case 0:
                    if (outer.progressHUD != null && outer.progressHUD.isShowing()) {
                        outer.progressHUD.dismiss();
                    }
                    break;
                default:break;
            }
        }
    }

}
