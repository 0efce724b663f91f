/*
 * Shows the photo named by the "photo" extra in a square view as wide as the screen, then passes
 * it on to the photo send screen. The image is decoded down to AppConfig.MAX_IMAGE_SIZE and
 * rotated by the angle read from the file, and saveCroppedCopy writes that bitmap to a copy in the
 * background. Pressing next waits for the copy, takes a StickerItem from the image view, attaches
 * the file to it and starts the send screen. A RESULT_OK from that screen is passed back and
 * closes this one.
 */
package com.zenralia.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.zenralia.R;
import com.zenralia.common.AppConfig;
import com.zenralia.entity.StickerItem;
import com.zenralia.util.ImageUtil;
import com.zenralia.util.ScreenUtils;
import com.zenralia.util.ToastUtil;
import com.zenralia.view.TranslateImageView;

import java.io.File;

public class ActPhotoCrop extends com.zenralia.act.BaseActivity {

    private Button nextButton;
    private TranslateImageView cropImageView;
    private File photoFile;
    private Thread saveThread;
    private static final  int REQUEST_PHOTO_SEND=16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_photo_crop);
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setupTitleBar(R.drawable.selector_back_white, null, getResources().getString(R.string.title_select_picture_area), 0);
        leftText.setTextColor(getResources().getColor(R.color.white_text));
        nextButton = (Button) findViewById(R.id.act_photo_crop_next);
        cropImageView = (TranslateImageView) findViewById(R.id.act_photo_crop_image);
        // Width and height are both set to the screen width, giving a square area.
        int w = ScreenUtils.getScreenWidth();
        cropImageView.getLayoutParams().width=w;
        cropImageView.getLayoutParams().height=w;
        photoFile = (File) getIntent().getSerializableExtra("photo");
        Bitmap bitmap = ImageUtil.decodeBitmap(photoFile, AppConfig.MAX_IMAGE_SIZE);
        // A non-zero angle, such as 90, rotates the bitmap before it is shown and saved, so the
        // copy is upright as well.
        int degree=ImageUtil.readPictureDegree(photoFile.getPath());
        if(degree!=0)
            bitmap=ImageUtil.rotateBitmap(bitmap,degree);
        cropImageView.setImageBitmap(bitmap);
        saveCroppedCopy(bitmap);
        nextButton.setOnClickListener(this);
    }

    /**
     * Saves the bitmap on a background thread as zenralia.jpg in the app's pictures folder,
     * overwriting any earlier copy, and then points photoFile at that copy. submitCrop waits for
     * the thread, so the copy is what is sent.
     */
    private void saveCroppedCopy( final Bitmap bitmap )
    {
        if ( bitmap != null )
        {
            saveThread = new Thread( new Runnable()
            {
                @Override
                public void run()
                {
                    File picturesFile = getExternalFilesDir( Environment.DIRECTORY_PICTURES );
                    photoFile = ImageUtil.saveBitmap( bitmap, new File( picturesFile, "zenralia.jpg" ) );
                }
            } );
            saveThread.start();
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_back:
                finish();
                break;
            case R.id.act_photo_crop_next:
                submitCrop();
                break;
        }
    }

    private void submitCrop() {
        try {
            // Blocks the UI thread until the background save ends; if interrupted, it goes on with
            // whatever photoFile holds. When no bitmap was decoded there is no thread, and
            // photoFile stays the original file.
            if (saveThread != null) saveThread.join();
        } catch (InterruptedException e) {
        }
        if (photoFile == null) {
            ToastUtil.show(activity, "图片选择失败", 0);
        } else {
            StickerItem item = cropImageView.getImageLabel();
            item.setFile(photoFile);

            Intent intent = new Intent("com.zenralia.photo_send");
            intent.putExtra("photo", item);
            startActivityForResult(intent,REQUEST_PHOTO_SEND);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is relayed; a cancelled send screen leaves this one open.
        if(resultCode== RESULT_OK){
            setResult(resultCode,data);
            finish();
        }
    }
}
