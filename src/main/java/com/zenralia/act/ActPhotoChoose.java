/*
 * Lets the user choose a photo from a list of device images, the system picker or the camera, then
 * hands the chosen file to the next screen. The list comes from a single MediaStore query that
 * queryImages runs during creation: images whose width or height is at least 720 and whose path
 * does not contain "bendi", newest first. Once a file path is found, a choice ends in cropPhoto,
 * or in sendBigImage when the "msgsend" extra is true. Both start their screen with REQUEST_CROP,
 * and the result of that screen is passed back to this activity's caller before it finishes.
 */
package com.zenralia.act;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenralia.R;
import com.zenralia.adapter.AdapterPhotoChoose;
import com.zenralia.util.AppUtils;
import com.zenralia.util.FileUtils;
import com.zenralia.util.ToastUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片选择Activity
 */
public class ActPhotoChoose extends com.zenralia.act.BaseActivity {

    private final static int REQUEST_CAPTURE = 1;
    private final static int REQUEST_ALL_PICS = 4;

    private ContentResolver contentResolver;
    private Cursor photoCursor;
    private AdapterPhotoChoose photoAdapter;
    private ListView photoList;
    private TextView allPicsButton;
    private ImageButton cancelButton;
    private Uri photoUri;
    /**
     * Single-thread executor, so image lookups by id run off the UI thread one at a time, in click
     * order.
     */
    private ExecutorService loadExecutor;
    private File photoFile;
    private boolean chooseMode;
    private final static int REQUEST_CROP = 5;
    /**
     * Read from the "msgsend" extra; when true, the chosen image goes to the big-image chat screen
     * instead of being cropped.
     */
    private boolean sendMode;
    /**
     * Image id to pre-select in the list. It comes from the "selectImageId" extra, is set to a
     * clicked image's id, and is cleared once applied or when a result is cancelled.
     */
    private String selectImageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_photo_choose);
        super.onCreate(savedInstanceState);
        loadExecutor = Executors.newFixedThreadPool(1);
        selectImageId = null;
        initData();
    }

    @Override
    public void onClick(View v) {
        if (AppUtils.isThrottled(256))
            return;
        int viewId = v.getId();
        if (viewId == R.id.btnAllPics) {
            pickFromGallery(REQUEST_ALL_PICS);
        } else if (viewId == R.id.cancel) {
            finish();
        } else {
            // Rows carry their action in the view tag: Integer 0 opens the camera, Integer 1 the
            // system picker, and a String is a MediaStore image id. Views without a tag do
            // nothing.
            Object obj = v.getTag();
            if (obj == null)
                return;
            if (obj instanceof Integer) {
                int position = (Integer) obj;
                if (position == 0) {
                    // takePhoto starts the camera capture.
                    takePhoto();
                } else if (position == 1) {
                    pickFromGallery(REQUEST_ALL_PICS);
                }
            } else if (obj instanceof String) {
                selectImageId = (String) obj;
                loadImageById(selectImageId);

            }
        }
    }

    private void pickFromGallery(int requestCode) {
        // Errors from building or starting the picker are swallowed, and a null intent starts
        // nothing, so in either case the click has no effect.
        try {
            Intent intent = FileUtils.createPickIntent();
            if (intent != null)
                startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }

    protected void takePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String state = Environment.getExternalStorageState();

            // Without mounted external storage, a toast is shown and no camera is started.
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                ToastUtil.show(activity, getString(R.string.SD_isExist), 0);
            } else {

                File dirCamera = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File dirCameraNew = new File(dirCamera, "Camera");
                if (!dirCameraNew.exists()) {
                    dirCameraNew.mkdirs();
                }
                // The file is named after the current time in milliseconds, for example 12345.jpg.
                // Its Uri is kept in photoUri because the camera result may carry no Uri of its
                // own, and REQUEST_CAPTURE then falls back to this one.
                File ifile = new File(dirCameraNew, "" + System.currentTimeMillis() + ".jpg");

                photoUri = Uri.fromFile(ifile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                intent.putExtra("android.intent.extra.videoQuality", 1);
                startActivityForResult(intent, REQUEST_CAPTURE);
            }
        } catch (Exception e) {
            ToastUtil.show(activity, getString(R.string.obtain_pic_failure), 0);
        }
    }

    private void loadImageById(final String selectImageId) {
        // Runs on loadExecutor and reads the file path (DATA) of the row with this id; if no row
        // matches, nothing happens. The next screen is started from that worker thread.
        loadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                String[] columns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};


                String selection = MediaStore.Images.Media._ID + "=?";
                String[] args = new String[]{selectImageId};
                Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                        selection, args, null);
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    String picPath = cursor.getString(columnIndex);
                    File file = new File(picPath);
                    if (sendMode) {
                        sendBigImage(file);
                    } else {
                        cropPhoto(file);
                    }
                }
                cursor.close();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result clears the pending selection and is otherwise ignored.
        if (resultCode != RESULT_OK) {
            selectImageId = null;
            return;
        }

        switch (requestCode) {
            case REQUEST_ALL_PICS:
                // With no result Intent, photoUri keeps its earlier value, which may be the Uri of
                // an earlier camera shot.
                if (data != null) {
                    photoUri = data.getData();
                }
                if (photoUri == null) {
                    ToastUtil.show(activity, "获取图片失败", 0);

                } else {
                    if (!sendMode)
                        handlePickedUri(photoUri);
                    else
                        handleSendUri(photoUri);
                }
                break;
            case REQUEST_CAPTURE:
                // A result Intent's data replaces photoUri only when it has data; otherwise the
                // captured file's Uri is kept.
                if (data != null && data.getData() != null) {
                    photoUri = data.getData();
                }
                if (photoUri == null) {
                    ToastUtil.show(activity, "获取图片失败", 0);
                } else {
                    if (!sendMode)
                        handlePickedUri(photoUri);
                    else
                        handleSendUri(photoUri);
                    // After the hand-off, the captured image's Uri is passed to FileUtils.scanFile
                    // together with this activity.
                    FileUtils.scanFile(photoUri, activity);
                }
                break;
            // A result for request code 274 is copied unchanged into this activity's own result,
            // and the screen closes.
            case 274:
                setResult(resultCode, data);
                finish();
                break;
            // Both the crop screen and the big-image screen return here; their data is relayed
            // with RESULT_OK and the screen closes.
            case REQUEST_CROP:
                data.getSerializableExtra("photo");
                setResult(RESULT_OK, data);
                finish();
                break;

        }

    }

    /**
     * The two placeholders are bound in order by getSelectionArgs. For example, a 1080×600 image
     * passes on width while a 640×480 image fails both tests, and a path containing "bendi" is
     * excluded whatever its size.
     */
    private String buildSelection() {
        return "(" + MediaStore.Images.Media.WIDTH + ">=? or "
                + MediaStore.Images.Media.HEIGHT + ">=? ) and " + MediaStore.Images.Media.DATA + " NOT LIKE'%" + "bendi" + "%'";
    }


    public String[] getSelectionArgs() {
        return new String[]{"720", "720"};
    }

    private void handlePickedUri(Uri uri) {
        // A Uri whose path cannot be resolved shows a toast and goes no further.
        String path = FileUtils.getPathFromUri(activity, uri);
        if (TextUtils.isEmpty(path)) {
            ToastUtil.show(activity, "获取照片失败", 0);
        } else {
            File file = new File(path);
            cropPhoto(file);
        }
    }

    private void cropPhoto(File file) {
        Intent intent = new Intent("com.zenralia.photo.crop");
        intent.putExtra("photo", file);
        startActivityForResult(intent, REQUEST_CROP);
    }

    private void handleSendUri(Uri uri) {
        String path = FileUtils.getPathFromUri(activity, uri);
        if (TextUtils.isEmpty(path)) {
            ToastUtil.show(activity, "获取照片失败", 0);
            return;
        }
        // The resolved file is also kept in photoFile before it is sent.
        photoFile = new File(path);
        sendBigImage(photoFile);
    }

    private void sendBigImage(File file) {
        Intent intent = new Intent("com.zenralia.chat.big_image");
        intent.putExtra("msgsend", true);
        intent.putExtra("image", "file://" + file.getAbsolutePath());
        startActivityForResult(intent, REQUEST_CROP);
    }

    private void bindAdapter() {
        // Needs photoList and the photoCursor from queryImages, so initData runs it after both are
        // set.
        photoAdapter = new AdapterPhotoChoose(this, photoCursor, photoList, contentResolver, this);
        photoList.setAdapter(photoAdapter);
        // The pre-selected id is applied once, then cleared so that later binds do not apply it
        // again.
        if (!TextUtils.isEmpty(selectImageId)) {
            photoAdapter.setSelectedId(selectImageId);
            selectImageId = null;
        }
    }

    /**
     * The result is stored in photoCursor for bindAdapter. WIDTH and HEIGHT feed the size filter,
     * and DATE_ADDED sets the newest-first order.
     */
    public void queryImages() {
        String selection = buildSelection();
        String[] args = getSelectionArgs();
        final String order = MediaStore.Images.Media.DATE_ADDED + " desc";
        photoCursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.HEIGHT}, selection, args, order);
    }

    private void initData() {
        // Defaults when the extras are absent: choose is true, msgsend is false, and no id is
        // pre-selected.
        chooseMode = getIntent().getBooleanExtra("choose", true);
        sendMode = getIntent().getBooleanExtra("msgsend", false);
        selectImageId = getIntent().getStringExtra("selectImageId");
        photoList = (ListView) findViewById(R.id.ivLV);
        allPicsButton = (TextView) findViewById(R.id.btnAllPics);
        cancelButton = (ImageButton) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        allPicsButton.setOnClickListener(this);

        // The resolver must be set before queryImages, which uses it, and before bindAdapter,
        // which hands it to the adapter.
        contentResolver = this.getContentResolver();
        queryImages();
        bindAdapter();
    }


    public void onResume() {
        super.onResume();

    }

    public void onPause() {
        super.onPause();

    }

    @Override
    public void finish() {
        super.finish();

    }

    protected void onDestroy() {
        contentResolver = null;
        photoAdapter = null;
        super.onDestroy();
    }

}
