/*
 * Fetches the user's beauty scope from the cloud and shows it as a map centred on the saved
 * location, a result card, and a photo panel that can be dragged between two heights. showState
 * drives the screen: the retry state sends the request, and scoreCallback either shows the failure
 * state or passes the data to showScore. showScore parses the best and lower photos and calls
 * setupMap, whose camera listener runs adjustZoom after every camera change until the zoom
 * settles. A delayed handler message then shifts the map and chooses the success state by whether
 * lower photos exist. Meanwhile dispatchTouchEvent moves the panel and swallows events once a drag
 * passes 24 pixels.
 */
package com.zenralia.act;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenralia.R;
import com.zenralia.adapter.PhotoGridAdapter2;
import com.zenralia.cloud.CloudApi;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.entity.Photo;
import com.zenralia.util.AnimUtils;
import com.zenralia.util.AppPreferences;
import com.zenralia.util.AppUtils;
import com.zenralia.util.ScreenUtils;
import com.zenralia.util.ShareHelper;
import com.zenralia.view.RippleLayout;
import com.zenralia.view.dialog.ShareFillDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActScore extends BaseActivity implements AMap.OnMapLoadedListener {

  private PhotoGridAdapter2 photoAdapter;

  private TextView photoTitleView;
  private ListView photoList;

  private View photoListLayout;

  private RippleLayout retryLayout;

  private View resultLayout;
  private View retryButton;
  private View shareButton;
  private View sendButton;

  private TextView scoreText;

  private SimpleDraweeView photoView;
  private View photoLayout;

  private MapView mapView;
  private AMap map;

  private Resources resources;
  /**
   * The scope value from the result. It is divided by 1000 for both the zoom table and adjustZoom,
   * and formatted for the result text.
   */
  private double radius;

  // 绘制坐标
  private LatLng center;

  /**
   * Panel top when expanded: the status bar height plus the title height.
   */
  private int expandedY;

  /**
   * Panel top when collapsed: the screen height minus dp160.
   */
  private int collapsedY;

  /**
   * Vertical scroll applied to the map once the zoom settles: dp376 minus half the screen height.
   */
  private int mapScrollOffset;
  /**
   * Half of dp144 in pixels. The integer division happens before the value becomes a float, so an
   * odd size loses its half pixel.
   */
  private float markerRadiusPx;
  private Bitmap markerBitmap;

  private Photo bestPhoto;
  /**
   * Filled by showScore in result order. An entry stays null if parsePhoto returned null for it.
   */
  private List<Photo> lowerPhotos;

  /**
   * touchOnPanel is set on ACTION_DOWN, panelStartY is the panel top at that down, and dragOffset
   * holds the last applied move and is reset on each down.
   */
  private boolean touchOnPanel;
  private int touchDownX;
  private int touchDownY;
  private int dragDelta;
  private int dragOffset;
  /**
   * Drag distance in pixels (dp80) beyond which a release switches the panel to its other height.
   */
  private int swipeThreshold;
  private int panelStartY;


 

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.act_score);
    super.onCreate(savedInstanceState);

    // initViews already sends the request through showState(STATE_RETRY), before mapView.onCreate
    // is called.
    initViews();
    // 地图
    mapView.onCreate(savedInstanceState);
  }

  /**
   * 获取最美范围的回调
   */
  private FunctionCallback<HashMap<String, Object>> scoreCallback = new FunctionCallback<HashMap<String,Object>>() {
    @Override
    public void done(HashMap<String, Object> result, AVException e) {
      handleScoreResult(result, e);
    }

    /**
     * 处理返回结果
     */
    public void handleScoreResult(HashMap<String, Object> result, AVException e) {
      // Once the activity is gone nothing is shown. A null result without an error returns without
      // showing the fail state.
      if (activity == null) {
        return;
      }
      if (result == null && e == null) {
        return;
      }
      // An error, or a result map with no entries, shows the failure state with its retry button.
      if (e == null && result != null && result.size() != 0) {
        //显示结果
        showScore(result);
      } else {
        showState(STATE_FAIL);
      }
    }
  };

  private void showScore(HashMap<String, Object> result) {
    //得分
    int count = (Integer) result.get("count");
    //覆盖范围
    radius = 0;
    Object radiusObject = result.get("scope");
    if (radiusObject instanceof BigDecimal) {
      radius = ((BigDecimal) radiusObject).doubleValue();
    } else {
      radius = ((Integer) result.get("scope")).intValue();
    }
    //最美照片
    Map bestPhotoMap = (Map) result.get("best_photo");
    bestPhoto = parsePhoto(bestPhotoMap);
    //如果最美照片为空
    if (bestPhoto == null) {
      showState(STATE_SUCCESS_EMP);
      return;
    }
    //头部照片
    photoTitleView.setText(String.format(
        getString(R.string.score_header_tv), count));

    // setupMap starts the zoom loop. The handler message that reads lowerPhotos below is sent only
    // after the zoom settles, plus a 1024 ms delay.
    setupMap();

    //剩余照片
    List<Map> lowerPhotoData = (List<Map>) result
        .get("lower_photos");
    Photo photo = null;
    lowerPhotos = new ArrayList<Photo>();
    for (Map photoMap : lowerPhotoData) {
      photo = parsePhoto(photoMap);
      lowerPhotos.add(photo);
    }
    
  }

  /**
   * Returns null for a null or empty map. scale defaults to 1 unless it arrives as a BigDecimal,
   * so any other type is read as 1.
   */
  private Photo parsePhoto(Map map) {
    Photo photo = null;
    if (map != null && map.size() != 0) {
      photo = new Photo();
      // picture_url
      photo.setUrl((String) map.get("picture_url"));
      // photo_id
      photo.setObjectId((String) map.get("photo_id"));
      // scale
      Object scaleObject = map.get("scale");
      double scale = 1;
      if (scaleObject instanceof BigDecimal) {
        scale = ((BigDecimal) scaleObject).doubleValue();
      }
      photo.setScale(scale);
    }

    return photo;
  }

  private void requestScore() {
    // 请求最美范围
    CloudApi.getBeautyScope(scoreCallback);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    int eventAction = event.getAction();
    // panelRect is refreshed on every event, so a MOVE tests where the panel stood after the
    // previous move.
    photoListLayout.getGlobalVisibleRect(panelRect);
    switch (eventAction) {
    case MotionEvent.ACTION_DOWN:
      touchDownX = (int) event.getX();
      touchDownY = (int) event.getY();
      // Only a touch that starts inside the panel can drag it. panelStartY and dragOffset are
      // reset for each new gesture.
      if (panelRect.contains(touchDownX, touchDownY)) {
        touchOnPanel = true;
      } else {
        touchOnPanel = false;
      }
      panelStartY = panelRect.top;
      dragOffset = 0;
      break;
    case MotionEvent.ACTION_MOVE:

      if (touchOnPanel) {
        dragDelta = (int) (event.getY() - touchDownY);
        // The panel moves up only while its top is at or below expandedY, and down only while it
        // is at or above collapsedY. Its position is panelStartY plus the total delta since the
        // down, not a sum of steps.
        if (dragDelta < 0 && panelRect.top >= expandedY || dragDelta > 0 && panelRect.top <= collapsedY) {
          photoListLayout.setY(panelStartY + dragDelta);
          dragOffset = dragDelta;
        }
      }
      break;

    case MotionEvent.ACTION_UP:

      if (!touchOnPanel) {
        break;
      }

      if (dragOffset == 0) {
        // 过滤点击事件
        break;
      }
      // A panel that started in the upper half returns to expanded unless dragged down more than
      // swipeThreshold; one in the lower half returns to collapsed unless dragged up more than
      // that. For example, with screen 1920, start 1600 and threshold 240, a drag of -300 ends at
      // expandedY and a drag of -200 at collapsedY.
      int to;
      if (panelStartY < ScreenUtils.getScreenHeight() / 2) {
        if (dragOffset > swipeThreshold) {
          to = collapsedY;
        } else {
          to = expandedY;
        }
      } else {
        if (dragOffset < -swipeThreshold) {
          to = expandedY;
        } else {
          to = collapsedY;
        }
      }
      photoListLayout.animate().y(to).setDuration(128L).start();
      break;
    }

    // 过滤点击事件
    if (Math.abs(dragOffset) > 24) {
      // Consuming the event stops children from seeing a click. dragOffset keeps its value until
      // the next down resets it.
      return true;
    }

    return super.dispatchTouchEvent(event);
  }

  /**
   * Reused by dispatchTouchEvent so that no new Rect is allocated per event.
   */
  private Rect panelRect = new Rect();

  /**
   * STATE_SUCCESS_NAN means a best photo but no lower photos, and STATE_SUCCESS_EMP means no best
   * photo at all.
   */
  private final static int STATE_RETRY = 0;
  private final static int STATE_FAIL = 1;
  private final static int STATE_SUCCESS = 2;
  private final static int STATE_SUCCESS_NAN = 3;
  private final static int STATE_SUCCESS_EMP = 4;

  /**
   * In RETRY and FAIL, uri stays null and scoreHtml stays empty, so the photo and text are
   * cleared. The fade-in runs only for the three success states, since only they make resultLayout
   * visible.
   */
  private void showState(int state) {
    Uri uri = null;
    String scoreHtml = "";
    // This is the initial state and the only place the request is sent.
    if (state == STATE_RETRY) {
      photoListLayout.setVisibility(View.GONE);

      retryLayout.setVisibility(View.VISIBLE);
      retryButton.setVisibility(View.GONE);

      resultLayout.setVisibility(View.GONE);

      retryLayout.start();

      requestScore();
    } else if (state == STATE_FAIL) {
      photoListLayout.setVisibility(View.GONE);

      retryLayout.setVisibility(View.VISIBLE);

      resultLayout.setVisibility(View.GONE);

      retryButton.setVisibility(View.VISIBLE); // 重试按钮。

      retryLayout.stop();

    } else if (state == STATE_SUCCESS) {
      scoreHtml = "<font color='#2E7CFF'><big>"
          + AppUtils.formatDistanceShort(radius) + "</big></font>";
      scoreHtml = "魔镜说，我是方圆<br>" + scoreHtml + "公里内最美的人";

      // set layout visibility
      photoListLayout.setVisibility(View.VISIBLE);
      // The panel starts one screen height down and animates to a translation of collapsedY minus
      // expandedY, relative to its layout position.
      photoListLayout.setTranslationY(ScreenUtils.getScreenHeight());

      photoListLayout.animate().translationY(collapsedY - expandedY)
          .setDuration(256L).start();

      resultLayout.setVisibility(View.VISIBLE);

      retryLayout.setVisibility(View.GONE);

      // set share or send
      shareButton.setVisibility(View.VISIBLE);
      sendButton.setVisibility(View.GONE);

      // The appended query asks the image service for a 128x128 JPEG at quality 92.
      uri = Uri.parse(bestPhoto.getPictureUrl()
          + "?imageView/2/w/128/h/128/q/92/format/jpg");


    } else if (state == STATE_SUCCESS_NAN) {
      scoreHtml = "发布最美个人照片<br>测试最美范围";

      // set layout visibility
      photoListLayout.setVisibility(View.GONE);

      resultLayout.setVisibility(View.VISIBLE);

      retryLayout.setVisibility(View.GONE);

      // set share or send
      shareButton.setVisibility(View.GONE);
      sendButton.setVisibility(View.VISIBLE);

      uri = Uri.parse(bestPhoto.getPictureUrl()
          + "?imageView/2/w/128/h/128/q/92/format/jpg");
    } else if (state == STATE_SUCCESS_EMP) {

      scoreHtml = "发布最美个人照片<br>测试最美范围";

      // set layout visibility
      photoListLayout.setVisibility(View.GONE);

      resultLayout.setVisibility(View.VISIBLE);

      retryLayout.setVisibility(View.GONE);

      // set share or send
      shareButton.setVisibility(View.GONE);
      sendButton.setVisibility(View.VISIBLE);

      // With no best photo, the user's own avatar is shown instead, which requires a current user.
      uri = Uri.parse(ZenraliaUser.getCurrentUser(
          ZenraliaUser.class).getAvatarUrl()
          + "?imageView/2/w/128/h/128/q/92/format/jpg");
    }

    if (resultLayout.getVisibility() == View.VISIBLE) {
      AnimUtils.fadeIn(photoLayout, 1024L);
    }
    photoView.setImageURI(uri);
    scoreText.setText(Html.fromHtml(scoreHtml));
  }

  /**
   * 调整地图缩放
   */
  private void adjustZoom() {
    // 缩放等级,多大范围内
    float area = (float) (this.radius / 1000 / markerRadiusPx);
    float scalePerPixel = map.getScalePerPixel();
    float zoomLevel = map.getCameraPosition().zoom;
    if (area > scalePerPixel && zoomLevel > 4) {
      map.moveCamera(CameraUpdateFactory.zoomOut());
      scalePerPixel = map.getScalePerPixel();
    } else if (area < scalePerPixel / 2 && zoomLevel < 17) {
      // Zooming in halves the scale per pixel, so it goes in only while the area still fits.
      map.moveCamera(CameraUpdateFactory.zoomIn());
      scalePerPixel = map.getScalePerPixel();
    } else {
      // Settled: the scroll that message 1 makes must not start another round of adjusting.
      map.setOnCameraChangeListener(null);
      handler.sendEmptyMessageDelayed(1, 1024);
    }
  }

  /**
   * adjustZoom sends message 1 only once the zoom has settled.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case 1:
        // adjust view
        if (map != null) {
          // Shifts the map by mapScrollOffset pixels. It then picks SUCCESS with the lower photos
          // loaded into the adapter, or SUCCESS_NAN when there are none.
          map.moveCamera(CameraUpdateFactory.scrollBy(0, mapScrollOffset));

          if (lowerPhotos.size() > 0) {
            photoAdapter.setPhotos(lowerPhotos);
            showState(STATE_SUCCESS);
          } else {
            showState(STATE_SUCCESS_NAN);
          }
        }
        break;
      default:
        break;
      }
    };
  };

  private void setupMap() {
    map.moveCamera(CameraUpdateFactory.changeLatLng(center));
    // The listener is set before zoomTo, so the first zoom change already triggers adjustZoom. The
    // disabled gestures mean the user cannot zoom or scroll the map.
    map.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
      @Override
      public void onCameraChangeFinish(CameraPosition position) {
        // adjust zoom level
        adjustZoom();
      }

      @Override
      public void onCameraChange(CameraPosition position) {
      }
    });

    // set zoom level
    map.moveCamera(CameraUpdateFactory.zoomTo(zoomLevelForRadius()));

    map.getUiSettings().setZoomGesturesEnabled(false);
    map.getUiSettings().setZoomControlsEnabled(false);
    map.getUiSettings().setScrollGesturesEnabled(false);

  }

  /**
   * 根据半径显示缩放级别
   */
  private int zoomLevelForRadius() {
    // Picks the first bracket that radius/1000 falls under. For example, radius 2,500,000 gives
    // 2500, which is below 3000, so level 12; 500,000 and above give level 4. adjustZoom refines
    // the level from this start.
    float mRadius = (float) radius / 1000;
    int index = 4;
    if (mRadius < 500)
      index = 15;
    else if (mRadius < 1000)
      index = 14;
    else if (mRadius < 2000)
      index = 13;
    else if (mRadius < 3000)
      index = 12;
    else if (mRadius < 7000)
      index = 11;
    else if (mRadius < 15000)
      index = 10;
    else if (mRadius < 30000)
      index = 9;
    else if (mRadius < 60000)
      index = 8;
    else if (mRadius < 120000)
      index = 7;
    else if (mRadius < 250000)
      index = 6;
    else if (mRadius < 500000)
      index = 5;
    else
      index = 4;
    return index;
  }

  @Override
  public void onMapLoaded() {
    // draw circle
    CircleOptions circleOptions = new CircleOptions();
    circleOptions.center(center);
    // The circle uses a fixed radius of 100000 around center, independent of the fetched scope.
    circleOptions.radius(100000);
    circleOptions.fillColor(resources.getColor(R.color.white_bg_alpha));
    map.addCircle(circleOptions);
  }

  private void addCenterMarker() {
    // draw center circle
    MarkerOptions mo = new MarkerOptions();
    mo.position(center);
    mo.draggable(false);
    BitmapDescriptor markerIcon = BitmapDescriptorFactory
        .fromBitmap(markerBitmap);
    mo.icon(markerIcon);
    mo.anchor(0.5f, 0.5f);
    map.addMarker(mo);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);

    switch (v.getId()) {
    case R.id.act_score_share_btn:
      ShareFillDialog dialogShare = new ShareFillDialog(
          activity, this, ShareFillDialog.MODE_NONE);
      dialogShare.show(getFragmentManager(), null);

      break;
    case R.id.act_score_send_btn:
      // jump to upload photo
      // 跳转到首页，再跳转到拍照
      Intent intentMain = new Intent("com.zenralia.main");
      intentMain.putExtra("to_upload_photo", 1);
      intentMain
          .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intentMain);

      break;

    case R.id.act_score_retry:
      showState(STATE_RETRY);
      break;

    case R.id.item_share_iv:
      ShareHelper.onShareClick(this, v);
      break;
    }
  }

  private void initViews() {
    setupTitleBar(0, null, null, null);

    // 下拉菜单
    photoList = (ListView) findViewById(R.id.act_score_lv);
    // 底部信息
    scoreText = (TextView) findViewById(R.id.act_score_tv);
    // 头部信息
    photoTitleView = (TextView) findViewById(R.id.act_score_photo_title);

    // 上拉照片框
    photoListLayout = findViewById(R.id.act_score_photo_list_rl);

    // 等待
    retryLayout = (RippleLayout) findViewById(R.id.act_score_retry_rl);
    retryButton = findViewById(R.id.act_score_retry);

    // 地图
    mapView = (MapView) findViewById(R.id.act_score_map);

    // 结果
    resultLayout = findViewById(R.id.act_score_rl);
    shareButton = findViewById(R.id.act_score_share_btn);
    sendButton = findViewById(R.id.act_score_send_btn);

    // 照片
    photoView = (SimpleDraweeView) findViewById(R.id.act_score_photo);
    photoLayout = findViewById(R.id.act_score_photo_rl);

    shareButton.setOnClickListener(this);
    sendButton.setOnClickListener(this);
    retryButton.setOnClickListener(this);

    resources = getResources();
    setStatusBarColor(R.color.transparent);

    // The status bar is transparent, so the title bar is pushed down by its height, and expandedY
    // counts both heights.
    int statusH = ScreenUtils.getStatusBarHeight(activity);
    int titleH = resources
        .getDimensionPixelSize(R.dimen.title_height);
    int bottomH = resources
        .getDimensionPixelOffset(R.dimen.dp160);
    swipeThreshold = resources
        .getDimensionPixelSize(R.dimen.dp80);
    ((RelativeLayout.LayoutParams) titleLayout.getLayoutParams())
        .setMargins(0, statusH, 0, 0);
    expandedY = statusH + titleH;
    collapsedY = ScreenUtils.getScreenHeight() - bottomH;

    mapScrollOffset = resources.getDimensionPixelSize(R.dimen.dp376)
        - ScreenUtils.getScreenHeight() / 2;

    markerRadiusPx = resources
        .getDimensionPixelSize(R.dimen.dp144) / 2;

    map = mapView.getMap();
    map.setOnMapLoadedListener(this);

    // 照片列表
    photoAdapter = new PhotoGridAdapter2(this);
    photoList.setAdapter(photoAdapter);

    // The center comes from the last location saved in preferences, not a fresh fix.
    center = new LatLng(
        AppPreferences.getLatitude(), AppPreferences.getLongitude());

    // This call must stay last: it sends the request, and the result handling uses the geometry,
    // adapter and center set above.
    showState(STATE_RETRY);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // MapView needs each lifecycle call forwarded, as here and in onPause, onSaveInstanceState and
    // onDestroy.
    mapView.onResume();

  }

  @Override
  protected void onPause() {
    super.onPause();
    mapView.onPause();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    mapView.onSaveInstanceState(outState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mapView != null) {
      mapView.onDestroy();

    }
    bestPhoto = null ;
  }

}
