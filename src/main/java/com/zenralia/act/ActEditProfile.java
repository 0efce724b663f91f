/*
 * Shows the signed-in user's profile and is the starting point for editing it. Tapping a row
 * either opens an edit screen through an intent action with its own request code, or starts the
 * avatar flow: camera or gallery, then crop, then upload. onActivityResult handles only RESULT_OK
 * results; it re-reads the current user, redraws the matching row from the returned extras or user
 * fields, and sets its own result to OK. cameraFile, cropFile and cropUri carry state between
 * these steps and must be set before the result that reads them arrives.
 */
package com.zenralia.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.RefreshCallback;
import com.avos.avoscloud.SaveCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenralia.R;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.util.FileUtils;
import com.zenralia.util.ImageUtils;
import com.zenralia.util.TimeUtils;
import com.zenralia.util.ToastUtil;

import java.io.File;
import java.util.Date;

/** 编辑个人信息 */
public class ActEditProfile extends BaseActivity {
    
    private RelativeLayout  avatarLayout,
                            nameLayout,
                            sexLayout,
                            birthLayout,
                            introLayout;
    
    private TextView        nameView,
                            sexView,
                            birthView,
                            introView;
    
    private SimpleDraweeView avatarView;
    
    private ZenraliaUser currentUser;

    /**
     * Request codes for the four edit screens; each one is matched by its own onActivityResult
     * branch.
     */
    private static final int REQUEST_EDIT_NAME      = 0x0010;
    private static final int REQUEST_EDIT_SEX       = 0x0011;
    private static final int REQUEST_EDIT_BIRTH     = 0x0012;
    private static final int REQUEST_EDIT_INTRODUCE = 0x0013;
    
    /**
     * File the camera is asked to write to; set on the avatar tap and read when the camera result
     * comes back.
     */
    private File cameraFile;
    /**
     * Output of the current crop; replaced by each startCrop call and read by uploadAvatar
     * together with cropUri.
     */
    private File cropFile;
    private Uri cropUri;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_edit_profile);
        super.onCreate(savedInstanceState);
        currentUser = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
        if (currentUser == null){
            finish();
        }else{
            initViews();
        }
    }

    private void initViews() {
        setupTitleBar(R.drawable.selector_back_black, "", getString(R.string.title_edit_profile),0);
        avatarLayout = (RelativeLayout) findViewById(R.id.act_edit_profile_avatar_rl);
        nameLayout = (RelativeLayout) findViewById(R.id.act_edit_profile_name_rl);
        sexLayout = (RelativeLayout) findViewById(R.id.act_edit_profile_sex_rl);
        birthLayout = (RelativeLayout) findViewById(R.id.act_edit_profile_birth_rl);
        introLayout = (RelativeLayout) findViewById(R.id.act_edit_profile_introduce_rl);
        
        nameView = (TextView) findViewById(R.id.act_edit_profile_name);
        sexView = (TextView) findViewById(R.id.act_edit_profile_sex);
        birthView = (TextView) findViewById(R.id.act_edit_profile_birth);
        introView = (TextView) findViewById(R.id.act_edit_profile_mind);
        avatarView = (SimpleDraweeView) findViewById(R.id.act_edit_profile_avatar);
        
        birthView.setText(TimeUtils.formatBirthDate(currentUser.getBirth()));
        
        // The query string asks the image host for a 128 by 128 JPEG at quality 92, a thumbnail
        // sized for the avatar view.
        Uri uri = Uri.parse(currentUser.getAvatarUrl() + "?imageView/2/w/128/h/128/q/92/format/jpg");
        avatarView.setImageURI(uri);
        nameView.setText(currentUser.getNickname());
        // Only sex 0 is shown as male; any other value is shown as female.
        if (currentUser.getSex() == 0){
            sexView.setText(getString(R.string.male));
        }else{
            sexView.setText(getString(R.string.female));
        }
        introView.setText(currentUser.getMind());
        
        avatarLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthLayout.setOnClickListener(this);
        introLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.act_edit_profile_avatar_rl:
            // A new file is created on each tap, so an earlier photo is not reused.
            cameraFile = FileUtils.createImageFile();
            ImageUtils.pickImage(activity, cameraFile);
            break;

        case R.id.act_edit_profile_name_rl:
            Intent intent1 = new Intent("com.zenralia.edit_name");
            startActivityForResult(intent1, REQUEST_EDIT_NAME);
            break;

        case R.id.act_edit_profile_birth_rl:
            Intent intent2 = new Intent("com.zenralia.edit_birth");
            startActivityForResult(intent2, REQUEST_EDIT_BIRTH);
            break;

        case R.id.act_edit_profile_sex_rl:
            Intent intent3 = new Intent("com.zenralia.edit_sex");
            startActivityForResult(intent3, REQUEST_EDIT_SEX);
            break;

        case R.id.act_edit_profile_introduce_rl:
            Intent intent4 = new Intent("com.zenralia.edit_introduce");
            startActivityForResult(intent4, REQUEST_EDIT_INTRODUCE);
            break;
            
        case R.id.view_title_back:
            finish();
            break;
            
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The user is fetched again before any row is redrawn, so the sex row shows the value
            // the sex editor saved.
            currentUser = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
            switch (requestCode) {
            // photo taken with the camera
            case ImageUtils.REQUEST_CAMERA:
                // A null file means this instance set up no camera target, so there is nothing to
                // crop.
                if (cameraFile == null) {
                    ToastUtil.show(activity, "拍照获取图片失败", 0);
                    return;
                }
                FileUtils.scanFile(Uri.fromFile(cameraFile), activity);
                startCrop(Uri.fromFile(cameraFile));
                break;

            // image picked from storage
            case ImageUtils.REQUEST_GALLERY:
                if (data != null){
                    // The returned Uri is turned into a file path and then a file Uri before
                    // cropping; a null path shows a toast and stops.
                    String path = FileUtils.getPathFromUri(activity, data.getData());
                    if (path == null) {
                        ToastUtil.show(activity, "获取照片失败", 0);
                        break;
                    }
                    File file = new File(path);
                    startCrop(Uri.fromFile(file));
                }
                break;

            case 279:
                if (data != null) {
                    // This result's Uri goes to cropping as returned, with no path lookup.
                    startCrop(data.getData());
                }
                break;

            // cropped avatar is ready
            case ImageUtils.REQUEST_CROP:
                // Reached only after the crop screen reported success, so cropFile should now hold
                // the cropped image.
                uploadAvatar();
                break;

            case REQUEST_EDIT_NAME:
                if (currentUser != null){
                    // ActEditName returns its saved name under this "name" key.
                    nameView.setText(data.getStringExtra("name"));
                    setResult(RESULT_OK);
                }
                setResult(RESULT_OK);
                break;
                
            case REQUEST_EDIT_BIRTH:
                if (currentUser != null){
                    // The birth edit returns a Date under "birth", formatted the same way as in
                    // initViews.
                    Date birth = (Date) data.getSerializableExtra("birth");
                    birthView.setText(TimeUtils.formatBirthDate(birth));
                }
                setResult(RESULT_OK);
                break;

            case REQUEST_EDIT_SEX:
                if (currentUser != null){
                    // The sex row is read from the refreshed user, not from a returned extra.
                    sexView.setText(currentUser.getSex() == 0 ? 
                            getString(R.string.male) : getString(R.string.female));
                }
                setResult(RESULT_OK);
                break;
                
            case REQUEST_EDIT_INTRODUCE:
                if (currentUser != null){
                    // Text comes from the "introduce" extra; unlike the other edit branches, this
                    // one sets no result.
                    introView.setText(data.getStringExtra("introduce"));
                }
                break;
                
            default:
                break;
            }
        }
    }
    
    private void startCrop(Uri uri){
        // Each crop gets a fresh output file, and cropUri points the cropper at it.
        cropFile = FileUtils.createImageFile();
        cropUri = Uri.fromFile(cropFile);
        ImageUtils.cropImage(activity, uri, cropUri);
    }
    
    private void uploadAvatar() {
        if (cropUri != null && cropFile != null) {
            // The cropped image is shown locally before the upload starts.
            avatarView.setImageURI(cropUri);
            try {
                // Upload chain: save the file, refresh the user, then attach the file as the
                // avatar and save the user with no callback, so a failed user save shows nothing.
                // A failure in either of the first two steps shows the upload error.
                final AVFile file = AVFile.withFile("avatar.jpg", cropFile);
                file.saveInBackground(new SaveCallback() {
                    public void done(com.avos.avoscloud.AVException e) {
                        if (e != null) {
                            showUploadError();
                        } else {
                            currentUser.refreshInBackground(new RefreshCallback<AVObject>() {
                                public void done(com.avos.avoscloud.AVObject avObject,
                                        com.avos.avoscloud.AVException error) {
                                    if (error == null) {
                                        currentUser.setAvatar(file);
                                        currentUser.saveInBackground();
                                    } else {
                                        showUploadError();
                                    }
                                }
                            });
                        }
                    }
                });
                // Set as soon as the upload is started, before any callback has run; if withFile
                // throws, this is skipped and nothing is uploaded.
                setResult(RESULT_OK);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private void showUploadError(){
        // Every upload failure is reported as code 10001 with an empty message through
        // showAvError.
        showAvError(new AVException(10001, ""));
    }

}
