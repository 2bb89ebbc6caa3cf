/*
 * Drives the driver registration screen under Robolectric against a fixture dispatch server that
 * is started for each test. Photo slots are filled by tapping a slot, choosing camera or gallery
 * from the action sheet, and feeding results back through the activity's shadow. A camera shot is
 * followed by a crop request, and a gallery pick resolves through the Gallery provider. The tests
 * check a kept application, the order of the validation toasts, server and network failures, and
 * unusual activity results.
 */
package com.taltanix.daijia.driver.zz29daijia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.taltanix.daijia.driver.zz29daijia.Fixtures;
import com.taltanix.daijia.driver.zz29daijia.R;

import dispatch.DispatchServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /** The gallery: every picked image is the file it was set up with. */
    public static class Gallery extends ContentProvider {
        /**
         * File path that every query returns. open() points it at a real PNG, and an empty string
         * gives a cursor with no rows, so the pick finds no file.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The only column is the media DATA column. The Uri, projection, selection and sort
            // order are all ignored, so any lookup of a picked image gets this path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (!"".equals(path)) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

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

    private DispatchServer server;
    private ActivityController<RegisterActivity> controller;
    private RegisterActivity activity;

    @Before
    public void open() throws Exception {
        server = Fixtures.server();
        // A real 400x300 PNG on disk, so a screen that decodes the picked file gets a valid image.
        File photo = File.createTempFile("gallery", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        server.stop();
    }

    /** Taps the photo slot and picks the action sheet's choice: 0 camera, 1 gallery. */
    private Intent choose(int slot, int choice) {
        activity.findViewById(slot).performClick();
        // Each idle lets posted work run: the first shows the action sheet, and the second runs
        // the chosen item so the screen starts its activity for result.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(choice);
        shadowOf(Looper.getMainLooper()).idle();
        // Taking the started intent removes it from the shadow's queue, so the next call sees the
        // following one; camera() relies on this to get the crop.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** A photo from the camera, then through the system crop. */
    private void camera(int slot) {
        Intent camera = choose(slot, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The returned thumbnail must make the screen start the crop next, and the crop's 240x150
        // bitmap is the last result this slot receives.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(240, 150, Bitmap.Config.ARGB_8888)));
    }

    private void gallery(int slot) {
        Intent pick = choose(slot, 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
    }

    private void type(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private void submit() {
        activity.findViewById(R.id.login_register).performClick();
    }

    private void fill(String phone) {
        camera(R.id.headView);
        gallery(R.id.liscense);
        camera(R.id.idcard);
        type(R.id.cardEditText, "110101199001011234");
        type(R.id.nameEditText, "李四");
        type(R.id.phoneEditText, phone);
    }

    @Test
    public void completeApplicationIsKeptByTheServerAndClosesTheScreen() throws Exception {
        // The fixture server accepts this phone number, unlike the one in the error test, which
        // draws the already-applied message.
        fill("13900000001");
        submit();
        // The reply comes back asynchronously, so poll until the screen finishes, then idle the
        // main looper before reading the toast.
        Fixtures.until(() -> activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("资料提交成功，请耐心等待审核", ShadowToast.getTextOfLatestToast());
        Map<String, String> applied = server.kept("driverApply").get(0);
        assertEquals("李四", applied.get("realname"));
        assertEquals("110101199001011234", applied.get("idCard"));
        assertEquals("", applied.get("introducer"));
        // The license photo is kept as a positive number, which shows that the gallery image
        // reached the server.
        assertTrue(Integer.parseInt(applied.get("license")) > 0);
    }

    @Test
    public void checksRunInOrderAndSendNothing() {
        String[] expected = {"请先选择头像", "请先选择驾驶证照片", "请先选择身份证照片", "身份证号码不能为空",
                "身份证号码长度为15或18位", "真实姓名不能为空", "手机号码不能为空"};
        // The ID-number fixes show that the input is trimmed: with its spaces the text is 18
        // characters and would pass, but trimmed it is 16, so the length message follows. The
        // 15-digit number then passes. The avatar and license come from the opposite sources to
        // fill().
        Runnable[] fixes = {() -> gallery(R.id.headView), () -> camera(R.id.liscense), () -> camera(R.id.idcard),
                () -> type(R.id.cardEditText, " 1234567890123456 "), () -> type(R.id.cardEditText, "110101900101123"),
                () -> type(R.id.nameEditText, "李四"), null};
        // Each submit must toast only the first failing check, and the matching fix then clears
        // it, so the next submit stops at the next check. The phone check is last and has no fix.
        for (int i = 0; i < expected.length; i++) {
            submit();
            assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
            if (fixes[i] != null) {
                fixes[i].run();
            }
        }
        assertTrue(server.kept("driverApply").isEmpty());
    }

    @Test
    public void serverErrorShowsItsMessageAndAnUnreachableServerIsReported() throws Exception {
        fill("13800000007");
        submit();
        // The fixture server rejects this number, the screen shows the server's message, and the
        // screen stays open.
        Fixtures.until(() -> "该手机号已提交过申请".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // With the server stopped, the same submission cannot connect and gets the network message
        // instead.
        server.stop();
        submit();
        Fixtures.until(() -> "无法连接服务器，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cameraPhotosFillTheirSlotsAfterARecreatedScreenOrWithoutACropActivityAndAnEmptyPickDoesNot() {
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(240, 150, Bitmap.Config.ARGB_8888));
        // The camera is started for the license. The screen is then recreated, and the photo is
        // handed straight to the new instance without a crop.
        choose(R.id.liscense, 0);
        controller.recreate();
        activity = controller.get();
        activity.onActivityResult(3, Activity.RESULT_OK, photo);
        // An empty path makes the gallery cursor empty, so this pick must leave the ID card slot
        // unfilled.
        Gallery.path = "";
        gallery(R.id.idcard);
        choose(R.id.headView, 0);
        // From here on, an intent that no activity resolves fails to start, so the avatar photo
        // arrives with no crop screen available.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.onActivityResult(1, Activity.RESULT_OK, photo);
        submit();
        // The ID card photo is reported as the first missing item, so the avatar and license slots
        // were filled by the direct results.
        assertEquals("请先选择身份证照片", ShadowToast.getTextOfLatestToast());
    }
}
