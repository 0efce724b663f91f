/*
 * Collects the profile for the third registration step (nickname, mood signature, birthday, sex
 * and a cropped avatar) and creates the account in one cloud sign-up call. The phone and password
 * come in as intent extras, and clicks on the birthday view, the avatar and the done button all go
 * through onClick. The avatar passes through a chain of activity results: the camera photo or a
 * picked image goes to cropAvatar, which points avatarFile at a fresh file, and a later result
 * displays it. Sign-up is sent only after the name, birthday, sex and avatar checks pass. On
 * success it sets RESULT_OK, opens the chat client for the new user and closes the page.
 */
package com.zenralia.act;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SignUpCallback;
import com.zenralia.R;
import com.zenralia.chat2.ChatManager;
import com.zenralia.cloud.CloudApi;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.util.DialogUtils;
import com.zenralia.util.FileUtils;
import com.zenralia.util.GradeFormatter;
import com.zenralia.util.ImageUtils;
import com.zenralia.util.TimeUtils;
import com.zenralia.util.ToastUtil;
import com.zenralia.view.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 注册页面第三步：完善信息
 */
public class ActRegister3 extends BaseActivity {

  private ScrollView scrollView; // 滚动的scollview
  private Button doneButton; // 完成按钮

  private EditText nameEdit; // 昵称edittext
  private EditText mindEdit; // 心情edittext
  private TextView birthView; // 生日textview

  private RadioButton maleRadio; // 男生
  private RadioButton femaleRadio; // 女生

  private RadioGroup sexGroup;

  private CircleImageView avatarView; // 头像imageview
  private Uri avatarUri; // 头像uri
  private File avatarFile; // 头像file
  private File cameraFile; // 拍照file

  private String phone; // 新注册用户输入的电话号码
  private String pass; // 新注册用户输入的密码
  private String name; // 用户输入的用户名
  /**
   * Holds 0 for male and 1 for female. The radio group listener sets it, and it stays at the
   * default 0 until a button is checked.
   */
  private int sex; // 性别
  private String mind; // 用户输入的签名

  /**
   * Cleared after the first sex change, so the warning dialog appears only once per activity
   * instance.
   */
  private boolean showSexHint = true;
  /**
   * Null until a date is picked. It seeds the picker's starting date and is sent to sign-up, but
   * the done check reads birthView's text instead.
   */
  private Date birthDate; // 生日

  /**
   * Each of these four codes selects one branch in onActivityResult.
   */
  private static final int REQUEST_CAMERA = 277; // 调用相机请求码
  private static final int REQUEST_IMAGE = 278; // 选择本地图片
  private static final int REQUEST_CROP = 279; // 裁剪图片
  private static final int REQUEST_SHOW = 280; // 展示截图后的图片

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.act_register3);
    super.onCreate(savedInstanceState);
    // This sets up the title bar, views, listeners and the phone and pass extras.
    initViews();
  }

  private void initViews() {
    // 1 set title bar
    setupTitleBar(R.drawable.selector_back_black, null,
        getString(R.string.complete_profile), 0);

    // 2 set up views
    scrollView = (ScrollView) findViewById(R.id.act_register3_sv);
    doneButton = (Button) findViewById(R.id.act_register3_done);
    nameEdit = (EditText) findViewById(R.id.act_register3_name);
    mindEdit = (EditText) findViewById(R.id.act_register3_mind);
    birthView = (TextView) findViewById(R.id.act_register3_birth);
    maleRadio = (RadioButton) findViewById(R.id.act_register3_sex_male);
    femaleRadio = (RadioButton) findViewById(R.id.act_register3_sex_female);
    sexGroup = (RadioGroup) findViewById(R.id.act_register3_sex_rg);
    avatarView = (CircleImageView) findViewById(R.id.act_register3_top);

    // 3 set listenser
    birthView.setOnClickListener(this);
    doneButton.setOnClickListener(this);
    avatarView.setOnClickListener(this);
    sexGroup
        .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any checked id other than the female button counts as male, so sex always follows
            // the last checked button.
            if (checkedId == R.id.act_register3_sex_female) {
              // 女生
              sex = 1;

            } else {
              // 男生
              sex = 0;
            }

            if (showSexHint) {
              DialogUtils.showMessageDialog(ActRegister3.this,
                  "请填写真实性别，注册完成后无法修改", "好");
              showSexHint = false;
            }
          }
        });

    // 4 get intent extras
    phone = getIntent().getStringExtra("phone");
    pass = getIntent().getStringExtra("pass");

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {

      case R.id.view_title_back:
        // 标题栏：返回按钮
        finish();
        break;

      case R.id.act_register3_done:
        // 注册按钮
        name = nameEdit.getText().toString();
        // The trim runs after the filter, so the emptiness and length checks below see the trimmed
        // text.
        if (!TextUtils.isEmpty(name)) {
          name = GradeFormatter.filterText(name);
        }
        // 去掉首尾空格
        name = name.trim();

        // 判断用户名和生日是否为空
        if (TextUtils.isEmpty(name) || TextUtils
            .isEmpty(birthView.getText().toString())) {
          showToast(getString(R.string.input_name_birth));
          break;
        }

        // 判断名字
        if (!GradeFormatter.isLengthInRange(name, 1, 20)) {
          showToast(getString(R.string.input_right_name_length));
          break;
        }

        // 判断性别
        if (sexGroup.getCheckedRadioButtonId() == -1) {
          showToast(getString(R.string.input_sex_no_checked));
          break;
        }

        // 签名
        mind = mindEdit.getText().toString();
        // 判断头像是否为空
        if (avatarFile != null) {
          AVFile file = null;
          // If wrapping the file throws, the stack trace is printed and sign-up still proceeds
          // with a null AVFile.
          try {
            file = AVFile.withFile("avatar.jpg", avatarFile);
          } catch (Exception e) {
            e.printStackTrace();
          }
          // A null exception in the callback means the account was created and onRegisterSuccess
          // runs. Otherwise showAvError reports the error and the page stays open.
          CloudApi.signUp(name, phone, pass, sex, mind, file, birthDate,
              new SignUpCallback() {
                @Override
                public void done(AVException e) {
                  if (e == null) {
                    // 注册成功
                    onRegisterSuccess();
                  } else {
                    // 注册失败
                    showAvError(e);
                  }
                }
              });
        } else {
          // 没有设置头像
          showToast(getString(R.string.set_avatar));
          break;
        }
        break;

      case R.id.act_register3_top:
        // 头像框
        cameraFile = FileUtils.createImageFile();
        ImageUtils.takePhoto(activity, cameraFile);
        break;

      case R.id.act_register3_birth:
        // 生日
        int year = 1990;
        int month = 0;
        int day = 1;
        if (birthDate != null) {
          // Date.getYear counts from 1900, so 1900 is added back; for example, 95 becomes 1995.
          year = birthDate.getYear() + 1900;
          month = birthDate.getMonth();
          day = birthDate.getDate();
        }

        DatePickerDialog datePicker = new DatePickerDialog(activity,
            new DatePickerDialog.OnDateSetListener() {
              @Override
              public void onDateSet(DatePicker view, int year,
                  int monthOfYear, int dayOfMonth) {
                // Calendar.getInstance carries the current time of day, and set replaces only
                // year, month and day, so birthDate keeps that time.
                Calendar c = Calendar.getInstance();
                c.set(year, monthOfYear, dayOfMonth);
                birthDate = c.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd");
                String birthStr = sdf.format(birthDate);
                birthView.setText(birthStr);
              }
            }, year, month, day);
        DatePicker picker = datePicker.getDatePicker();
        // TimeUtils supplies the bounds, so the picker cannot return a date outside the allowed
        // birth range.
        picker.setMinDate(TimeUtils
            .getEarliestBirthDateMillis()); // 设置最小日期
        picker.setMaxDate(TimeUtils
            .getLatestBirthDateMillis()); // 设置最大日期
        datePicker.show();
        break;
    }
  }

  /**
   * 注册成功
   */
  private void onRegisterSuccess() {
    // The result is set before finish, so the calling activity receives RESULT_OK.
    setResult(RESULT_OK);
    ZenraliaUser me = ZenraliaUser
        .getCurrentUser(ZenraliaUser.class);
    // The chat client opens only when a current user exists after sign-up.
    if (me != null) {
      ChatManager.getInstance().openClient(
          me.getObjectId());
    }
    finish();
  }

  /**
   * 显示头像
   */
  private void showAvatar() {
    // cropAvatar always sets both fields together.
    if (avatarUri != null && avatarFile != null) {
      avatarView.setImageURI(avatarUri);
    }
  }

  private void showToast(String text) {
    ToastUtil.show(activity, text,
        Toast.LENGTH_SHORT);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {

      case REQUEST_CAMERA:
        // 相机; a cancelled camera leaves no photo to crop.
        if (resultCode != RESULT_OK) {
          break;
        }
        // The photo is registered with the media scanner before cropping. A null cameraFile leaves
        // nothing to crop, so a failure toast is shown.
        if (cameraFile != null) {
          Uri localUri = Uri.fromFile(cameraFile);
          FileUtils.scanFile(localUri, activity);
          cropAvatar(Uri.fromFile(cameraFile));
        } else {
          ToastUtil.show(activity, "拍照获取图片失败",
              Toast.LENGTH_SHORT);
        }
        break;

      case REQUEST_IMAGE:
        // 本地图片
        if (data != null) {
          // The picked content uri is resolved to a file path and wrapped back into a file uri for
          // the crop step. Only data is checked here, not resultCode.
          Uri uri = data.getData();
          String finalUrl = FileUtils
              .getPathFromUri(activity, uri);
          File f = new File(finalUrl);
          cropAvatar(Uri.fromFile(f));
        }
        break;

      case REQUEST_CROP:
        // 裁剪
        if (data != null) {
          // The crop result's uri goes into cropAvatar again, which makes a new avatarFile and
          // starts another crop on it.
          cropAvatar(data.getData());
        }
        break;

      case REQUEST_SHOW:
        // 显示裁剪后的头像
        showAvatar();
        break;
    }

  }

  /**
   * 剪裁头像
   */
  private void cropAvatar(Uri uri) {
    // Each call replaces avatarFile and avatarUri with a fresh target, and the crop writes into
    // avatarUri, which showAvatar later loads.
    avatarFile = FileUtils.createImageFile();
    avatarUri = Uri.fromFile(avatarFile);
    ImageUtils.cropImage(activity, uri, avatarUri);
  }

}
