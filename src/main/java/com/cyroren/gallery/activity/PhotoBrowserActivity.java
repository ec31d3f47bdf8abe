/*
 * Shows photos full screen in a swipeable pager, in one of three modes chosen by an intent extra:
 * a flat list of album pictures, grouped pictures flattened into one run of page indices, or a
 * single picture URI. The static start methods pack the extras, onCreate reads them, and initPager
 * takes the current album and its picture groups from AlbumManager and attaches the adapter. Each
 * page loads through Fresco and, once its image is shown, fills in the date, location and a
 * selection check that writes into a checked map held by AlbumManager. The "more" menu leads to
 * sharing, where a puzzle share requires login, uploads a thumbnail, posts share info with Volley
 * and then polls until a share target is picked. EventBus messages drop pictures whose files are
 * gone and run share actions.
 */
package com.cyroren.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyroren.gallery.R;
import com.cyroren.gallery.app.BaseApplication;
import com.cyroren.gallery.remote.QiniuUploader;
import com.cyroren.gallery.remote.ShareHelper;
import com.cyroren.gallery.event.PhotoListChangedEvent;
import com.cyroren.gallery.event.event_thumbs;
import com.cyroren.gallery.model.PicInAlbumPos;
import com.cyroren.gallery.model.ShareInfo;
import com.cyroren.gallery.model.UserInfo;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.DialogUtils;
import com.cyroren.gallery.utils.FileUtils;
import com.cyroren.gallery.utils.GalleryConstants;
import com.cyroren.gallery.utils.GalleryUtils;
import com.cyroren.gallery.utils.LoginUtils;
import com.cyroren.gallery.utils.Logger;
import com.cyroren.gallery.widget.BaseDate;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;
import me.relex.photodraweeview.MultiTouchViewPager;
import me.relex.photodraweeview.PhotoDraweeView;

/**
 * Registers itself as the click listener for the back and "more" buttons, so onClick tells them
 * apart by view id.
 */
public class PhotoBrowserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys; the static start methods write them and onCreate reads them back with
     * matching defaults.
     */
    public static final String KEY_URIS = "uris";
    public static final String KEY_POSITION = "position";
    public static final String KEY_ALBUM = "album";
    public static final String KEY_ALBUM_STATE = "album_state";
    public static final String KEY_POS_ALBUM = "pos_album";
    public static final String KEY_POS_PIC = "pos_pic";
    public static final String KEY_CAN_SELECT = "can_select";
    public static final String KEY_SINGLE_PIC = "single_pic";
    public static final String KEY_PIC_URI = "pic_uri";

    /**
     * Values of albumState: ALBUM pages through album.getPics(), PICS pages through every group in
     * albumList in order, SINGLE shows one page for picUri.
     */
    public static final int ALBUM_STATE_ALBUM = 0;
    public static final int ALBUM_STATE_PICS = 1;
    public static final int ALBUM_STATE_SINGLE = 2;
    private static final String TAG = "PhotoBrowserActivity";
    private ImageView moreButton, backButton;
    private Context context;
    private Bitmap bitmap;
    /**
     * Group position from the intent; onCreate uses it only in PICS mode, to compute the starting
     * flat page index.
     */
    private PicInAlbumPos picPos;
    private int albumState = ALBUM_STATE_ALBUM;
    /**
     * Index of the page being viewed; in PICS mode it is a flat index across all groups, and in
     * SINGLE mode it is kept at 0.
     */
    private int position = 0;
    private AlbumDto album = null;
    private MultiTouchViewPager viewPager;
    private RelativeLayout moreLayout;
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Shared selection state from AlbumManager, so checks made here remain there after the
     * activity closes; it stays null in SINGLE mode.
     */
    private HashMap<PicInfoDto, Boolean> checkedMap;
    private boolean loadingMore = false;
    private boolean canSelect = false;
    private boolean singlePic = false;
    private String picUri = null;
    /**
     * Picture groups as (key, pictures) pairs; PICS mode maps page indices onto it, and it is
     * assigned only in initPager.
     */
    private List<Pair<Long, List<PicInfoDto>>> albumList;


    /**
     * Created each time the "more" menu opens, and used later by prepareShareUpload.
     */
    private QiniuUploader uploader;
    private UserInfo userInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_browser);
        // Registered for onMessage and onShare; onDestroy unregisters to match.
        EventBus.getDefault().register(this);
        context = this;
        Intent intent = getIntent();

        picPos = new PicInAlbumPos(0, 0);
        picPos.itemInAlbumPos = intent.getIntExtra(KEY_POS_ALBUM, 0);
        picPos.itemPicPosInAlbum = intent.getIntExtra(KEY_POS_PIC, 0);

        position = intent.getIntExtra(KEY_POSITION, 0);
        album = intent.getParcelableExtra(KEY_ALBUM);
        albumState = intent.getIntExtra(KEY_ALBUM_STATE, ALBUM_STATE_ALBUM);
        canSelect = intent.getBooleanExtra(KEY_CAN_SELECT, false);
        singlePic = intent.getBooleanExtra(KEY_SINGLE_PIC, false);
        picUri = intent.getStringExtra(KEY_PIC_URI);
        moreButton = (ImageView) findViewById(R.id.iv_btn_more);
        backButton = (ImageView) findViewById(R.id.iv_btn_back);
        moreLayout = (RelativeLayout) findViewById(R.id.rl_btn_more);
        // Album mode and grouped mode read different checked maps, so selections made in each stay
        // apart.
        if (albumState == ALBUM_STATE_ALBUM)
            checkedMap = AlbumManager.getInstance().getAlbumCheckedMap();
        if (albumState == ALBUM_STATE_PICS)
            checkedMap = AlbumManager.getInstance().getGroupCheckedMap();
        moreButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        viewPager = (MultiTouchViewPager) findViewById(R.id.view_pager);
        // Puts a 100 pixel gap between neighbouring pages while swiping.
        viewPager.setPageMargin(100);
        userInfo = new UserInfo(this);
        // initPager already called setCurrentItem with the raw intent position; the call below
        // repeats it once PICS mode has converted that value to a flat index.
        initPager();


        // albumList is only assigned inside initPager, so this conversion from the
        // intent's group position to a flat page index has to stay after that call.
        if (albumState == ALBUM_STATE_PICS)
            position = getGlobalIndex(picPos);

        // For a group position of (1, 1) with group sizes [3, 2], getGlobalIndex gives 3 + 1 = 4,
        // so page 4 opens.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stores the selected page so the menu listener can later resolve which picture to
                // share.
                PhotoBrowserActivity.this.position = position;
                if (albumState == ALBUM_STATE_SINGLE)
                    PhotoBrowserActivity.this.position = 0;
                // when album is in state of pages, load more is needed
                if (albumState == ALBUM_STATE_PICS && albumList != null &&
                        position == albumList.size() - 1) {
                    BaseApplication.log("need get more");
                    if (!loadingMore) {
                        if (canSelect) {
                            loadMoreGroupedPics();
                        } else {
                            loadMoreFilteredPics();
                        }
                    }
                }
                if (albumState == ALBUM_STATE_ALBUM && album != null &&
                        album.getPics() != null && position == album.getPics().size() - 1 &&
                        !loadingMore && album != null && album.getPics() != null) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Opens PICS mode at a group position; the album extra is written, but initPager replaces it
     * with AlbumManager's current album.
     */
    public static void startFromPicPos(BaseActivity activity, AlbumDto album,
                                       PicInAlbumPos pos, boolean canSelect) {
        Intent intent = new Intent(activity, PhotoBrowserActivity.class);
        intent.putExtra(KEY_POS_ALBUM, pos.itemInAlbumPos);
        intent.putExtra(KEY_POS_PIC, pos.itemPicPosInAlbum);
        intent.putExtra(KEY_ALBUM, album);
        intent.putExtra(KEY_ALBUM_STATE, ALBUM_STATE_PICS);
        intent.putExtra(KEY_CAN_SELECT, canSelect);
        activity.startActivity(intent);
    }

    /**
     * Opens SINGLE mode for one URI; no album, position or checked map is needed.
     */
    public static void startSinglePic(Context cxt, String uri) {
        Intent intent = new Intent(cxt, PhotoBrowserActivity.class);
        intent.putExtra(KEY_ALBUM_STATE, ALBUM_STATE_SINGLE);
        intent.putExtra(KEY_PIC_URI, uri);
        intent.putExtra(KEY_SINGLE_PIC, true);
        cxt.startActivity(intent);
    }

    /**
     * Opens ALBUM mode at a flat index into album.getPics(), starting from any Context.
     */
    public static void startAtPosition(Context cxt, AlbumDto album, int pos, boolean canSelect) {
        Intent intent = new Intent(cxt, PhotoBrowserActivity.class);
        intent.putExtra(KEY_POSITION, pos);
        Logger.debug("test01", "test01");

        intent.putExtra(KEY_ALBUM, album);
        Logger.debug("test01", "test02");

        intent.putExtra(KEY_ALBUM_STATE, ALBUM_STATE_ALBUM);
        intent.putExtra(KEY_CAN_SELECT, canSelect);
        cxt.startActivity(intent);
    }

    /**
     * Same as startAtPosition, but started from a BaseActivity.
     */
    public static void startAtPositionFromActivity(BaseActivity activity, AlbumDto album,
                                                   int pos, boolean canSelect) {
        Intent intent = new Intent(activity, PhotoBrowserActivity.class);
        intent.putExtra(KEY_POSITION, pos);
        intent.putExtra(KEY_ALBUM, album);
        intent.putExtra(KEY_ALBUM_STATE, ALBUM_STATE_ALBUM);
        intent.putExtra(KEY_CAN_SELECT, canSelect);
        activity.startActivity(intent);
    }

    private void loadMoreGroupedPics() {
    }

    private void loadMoreFilteredPics() {
    }

    /**
     * Both branches take the current album from AlbumManager, overwriting the one read from the
     * intent; canSelect chooses grouped pictures rather than filtered groups as the source for
     * albumList.
     */
    private void initPager() {
        if (canSelect) {
            album = AlbumManager.getInstance().getCurrentAlbum();
            albumList = AlbumManager.getInstance().getGroupedPics();
            // The adapter's own album copy drives getCount in ALBUM mode, while instantiateItem
            // reads the activity's album field.
            pagerAdapter = new PhotoPagerAdapter(album);
        } else {
            album = AlbumManager.getInstance().getCurrentAlbum();
            albumList = AlbumManager.getInstance().getFilteredGroups();
            pagerAdapter = new PhotoPagerAdapter(album);
        }


        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
    }

    /**
     * A picture with no entry in checkedMap counts as unchecked.
     */
    private void updateCheckState(PicInfoDto pic, ImageView view) {
        Boolean checked = checkedMap.get(pic);
        if (checked != null && checked)
            view.setImageResource(R.drawable.iv_photo_browse_checked);
        else
            view.setImageResource(R.drawable.iv_photo_browse_uncheck);
    }

    /**
     * A first tap on a picture with no entry stores true, so the map gains keys as the user taps.
     */
    private void toggleCheckState(PicInfoDto pic, ImageView view) {
        Boolean checked = checkedMap.get(pic);
        if (checked != null && checked) {
            checkedMap.put(pic, false);
            view.setImageResource(R.drawable.iv_photo_browse_uncheck);
        } else {
            checkedMap.put(pic, true);
            view.setImageResource(R.drawable.iv_photo_browse_checked);
        }
    }

    /**
     * Dispatches by view id between the "more" menu and closing the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_btn_more:
                showMoreMenu();
                break;
            case R.id.iv_btn_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Pairs with onPause so the analytics agent records how long the screen is in use.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Inflates the bottom sheet, sets one shared listener on its three buttons and shows it
     * through DialogUtils.
     */
    private void showMoreMenu() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View main = inflater.inflate(R.layout.popup_menu_photo_browser_more, null);
        // Must come before any share button runs, because prepareShareUpload calls this uploader.
        uploader = new QiniuUploader(this);


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picture is resolved when a button is tapped, from the current position; in
                // SINGLE mode no branch matches and pic is null.
                PicInAlbumPos pos = null;
                if (albumState == ALBUM_STATE_PICS)
                    pos = getPicPosInAlbum(position);
                // In PICS mode the flat position is split into group and index, for example 4 with
                // group sizes [3, 2] gives group 1, index 1.
                final PicInfoDto pic = (albumState == ALBUM_STATE_PICS) ? albumList.get(pos.itemInAlbumPos).second.get(pos.itemPicPosInAlbum) :
                        (albumState == ALBUM_STATE_ALBUM ? album.getPics().get(position) : null);
                // Every branch dismisses the dialog first, so the sheet closes before any share
                // flow begins.
                switch (v.getId()) {
                    case R.id.btn_cancel:
                        DialogUtils.dismissDialog();
                        break;
                    case R.id.btn_share_as_puzzle:
                        DialogUtils.dismissDialog();
                        sharePuzzle(pic);
                        MobclickAgent.onEvent(PhotoBrowserActivity.this, "share_image_puzzel");
                        break;
                    case R.id.btn_share_photo:
                        DialogUtils.dismissDialog();
                        sharePhoto(pic);
                        MobclickAgent.onEvent(PhotoBrowserActivity.this, "share_image");
                        break;
                    default:
                        DialogUtils.dismissDialog();
                        break;
                }

            }
        };
        main.findViewById(R.id.btn_share_as_puzzle).setOnClickListener(listener);
        main.findViewById(R.id.btn_share_photo).setOnClickListener(listener);
        main.findViewById(R.id.btn_cancel).setOnClickListener(listener);
        DialogUtils.showBottomDialog(main, this, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A plain photo share opens the share dialog directly, with no login check and no upload.
     */
    private void sharePhoto(final PicInfoDto pic) {
        showShareDialog(ShareType.PHOTO, pic);
    }

    /**
     * Two steps: request an upload token, then upload the picture's thumbnail under a fresh random
     * UUID name; uploadCallback receives the result, and a token failure closes the dialogs.
     */
    private void prepareShareUpload(final PicInfoDto pic, final QiniuUploader.UploadCallback uploadCallback) {
        QiniuUploader.UploadTokenCallback qiniuCallback = new QiniuUploader.UploadTokenCallback() {
            @Override
            public void onTokenReceived(String token, String callbackToken) {
                // Progress moves to 30% once the token arrives, before the upload starts.
                updateProgressText("30%");
                uploader.uploadThumbnail(token, pic.getPath(), UUID.randomUUID().toString(), uploadCallback);
            }

            @Override
            public void onTokenFailed() {
                dismissAllDialogs();
            }
        };
        uploader.requestUploadToken(qiniuCallback);
    }

    /**
     * The puzzle flow is login check, share dialog, token, thumbnail upload, share-info post, and
     * then the polling share in postShareInfo.
     */
    private void sharePuzzle(final PicInfoDto pic) {
        if (!LoginUtils.isLoggedIn(this)) {
            showLoginDialog();
            return;
        }

        // On success the uploaded image URL and its size are posted to the share-info endpoint
        // together with the picture's file id.
        QiniuUploader.UploadCallback uploadCallback = new QiniuUploader.UploadCallback() {
            @Override
            public void onUploadSucceeded(String url, int height, int width) {
                Map<String, String> shareParamMap = new HashMap<>();

                shareParamMap.put("share_title", String.format("%s用自己的照片制作了拼图游戏，来挑战一下吧！", userInfo.getUserName()));
                shareParamMap.put("share_channel", String.valueOf(getSharePlatformCode()));
                shareParamMap.put("trans_id", FileUtils.getFileId(pic.getPath()));
                shareParamMap.put("puzzle_img", url);
                // Share type 3 is sent as a string, as every value in this map is.
                shareParamMap.put("share_type", String.valueOf(3));
                shareParamMap.put("height", String.valueOf(height));
                shareParamMap.put("width", String.valueOf(width));
                JSONObject jsonObject = new JSONObject(shareParamMap);

                // appendCommonParams adds the app's standard query parameters to the share-info
                // URL before the post.
                String URL = ShareHelper.appendCommonParams(GalleryConstants.URL_SAVE_SHARE_INFO, PhotoBrowserActivity.this);
                updateProgressText("60%");
                postShareInfo(URL, jsonObject, pic);

            }

            @Override
            public void onUploadFailed() {
                dismissAllDialogs();
            }
        };

        // The dialog is shown before the upload starts, so the later progress updates have a
        // dialog to write to.
        showShareDialog(ShareType.PUZZLE, pic);
        prepareShareUpload(pic, uploadCallback);
    }


    /**
     * POSTs the share info with Volley; a parsed reply with code 0 or 604 starts a one-second poll
     * that shares once a share target is chosen or stops if the share was cancelled.
     */
    private void postShareInfo(String postURL, JSONObject jsonObject, final PicInfoDto pic) {
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, postURL, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        updateProgressText("90%");
                        Gson gson = new Gson();
                        Type type = new TypeToken<ShareInfo>() {
                        }.getType();
                        // Gson maps the whole reply onto ShareInfo, and the share id is stored
                        // from it before the code is checked.
                        final ShareInfo shareInfo = gson.fromJson(response.toString(), type);
                        setShareId(shareInfo.data.content.share_id);

                        if (shareInfo.code == 0 || shareInfo.code == 604) {

                            // TimerTask runs on the Timer's own thread, not the main thread, first
                            // at once and then every 1000 ms.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // The timer stops only here or after sharing; while
                                    // shareTarget stays -1 and the share is not cancelled, it
                                    // keeps running.
                                    if (isShareCancelled)
                                        timer.cancel();
                                    else if (shareTarget != -1) {
                                        // Shares the title, description and URL from the server
                                        // together with the local picture path and its size as the
                                        // thumbnail.
                                        shareWithThumbnail(shareInfo.data.content.share_title, shareInfo.data.content.share_desc,
                                                shareInfo.data.content.share_url, pic.getPath(), pic.getWidth(), pic.getHeight());
                                        timer.cancel();
                                    }
                                }
                            }, 0, 1000);
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP error closes the progress and share dialogs.
                dismissAllDialogs();
            }
        }) {
            // Replaces Volley's default headers with these two for this request.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                return headers;
            }
        };
        // Builds a new request queue for each post and adds the request to it.
        Volley.newRequestQueue(this).add(request);
    }

    /**
     * Pages are inflated views used directly as their own keys, which is why isViewFromObject
     * compares the view with the key object.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        AlbumDto album;

        /**
         * notifyDataSetChanged makes the pager read getCount again after missing pictures are
         * removed.
         */
        public void setAlbum(AlbumDto album) {
            this.album = album;
            notifyDataSetChanged();
        }

        /**
         * A null album becomes an empty AlbumDto, so getCount returns 0 in ALBUM mode instead of
         * failing.
         */
        public PhotoPagerAdapter(AlbumDto a) {
            if (a != null)
                album = a;
            else
                album = new AlbumDto();
        }


        /**
         * ALBUM counts the album's pictures, PICS sums every group through getTotalPicCount, and
         * SINGLE always has one page.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (albumState == ALBUM_STATE_ALBUM)
                count = (album == null || album.getPics() == null) ? 0 : album.getPics().size();
            else if (albumState == ALBUM_STATE_PICS)
                count = albumList == null ? 0 : getTotalPicCount();
            else if (albumState == ALBUM_STATE_SINGLE)
                count = 1;
            return count;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Removes the page view that instantiateItem added to the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Builds one page: resolves its picture for the mode, starts the Fresco load, may start a
         * background location lookup, and adds the view to the container.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PicInAlbumPos p = null;

            if (albumState == ALBUM_STATE_PICS)
                p = getPicPosInAlbum(position);
            PicInfoDto pic = albumState == ALBUM_STATE_PICS ? albumList.get(p.itemInAlbumPos).second.get(p.itemPicPosInAlbum) :
                    albumState == ALBUM_STATE_ALBUM ? PhotoBrowserActivity.this.album.getPics().get(position) : null;

            // SINGLE mode has no stored picture record, so a temporary one uses the URI as both
            // full and thumbnail path.
            if (albumState == ALBUM_STATE_SINGLE) {
                PicInfoDto picInfoDto = new PicInfoDto();
                picInfoDto.setPath(picUri);
                picInfoDto.setThumbNailPath(picUri);
                pic = picInfoDto;
            }

            View view = LayoutInflater.from(context).inflate(R.layout.widget_photho_view, null);
            final TextView dateView = (TextView) view.findViewById(R.id.tv_date);
            final TextView locationView = (TextView) view.findViewById(R.id.tv_location);
            final ImageView checkView = (ImageView) view.findViewById(R.id.iv_checker);
            RelativeLayout checkLayout = (RelativeLayout) view.findViewById(R.id.rl_check);
            // Made in code at MATCH_PARENT (-1) in both directions and added later into the
            // rl_photo_view layout.
            final PhotoDraweeView photoView = new PhotoDraweeView(container.getContext());
            photoView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));


            // The full image is auto-rotated and decoded at up to 1500 by 1500 pixels; FULL_FETCH
            // lets the pipeline go beyond its memory cache.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(GalleryUtils.parseUri(pic.getPath(), singlePic))
                    .setAutoRotateEnabled(true)
                    .setResizeOptions(new ResizeOptions(1500, 1500))
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .build();
            ImageRequest requestLow = ImageRequestBuilder.newBuilderWithSource(GalleryUtils.parseUri(pic.getThumbNailPath(), singlePic))
                    .setAutoRotateEnabled(true)
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .build();

            final PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            // Passing the view's old controller lets Fresco reuse it rather than build a new one.
            controller.setOldController(photoView.getController());
            controller.setImageRequest(request);
            // The thumbnail is shown first only when its path is valid; otherwise just the full
            // request is made.
            if (FileUtils.isValidPath(pic.getThumbNailPath()))
                controller.setLowResImageRequest(requestLow);

            controller.setControllerListener(new PhotoControllerListener(pic, photoView, dateView, locationView, checkView, checkLayout));
            photoView.setController(controller.build());


            // The lookup runs only for stored pictures (id > 0) with a positive latitude and no
            // city yet, reading the record again by id on a background thread.
            if (pic.getId() > 0 && TextUtils.isEmpty(pic.getCity()) && pic.getLat() > 0) {
                new AsyncTask<Long, Void, String>() {
                    @Override
                    protected String doInBackground(Long... params) {
                        return loadLocationText(params);
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        showLocation(s);
                    }

                    protected String loadLocationText(Long[] ids) {
                        PicInfoDto p = DataSupport.find(PicInfoDto.class, ids[0]);
                        // Joins city, district and street with four spaces; a missing record gives
                        // an empty string, which showLocation leaves unshown.
                        return p != null ?
                                (p.getCity() + "    " + p.getDistrict() + "    " + p.getStreet()) : "";
                    }

                    protected void showLocation(String location) {
                        if (!TextUtils.isEmpty(location)) {
                            locationView.setText(location);
                            locationView.setVisibility(View.VISIBLE);
                        }
                    }
                }.execute(pic.getId());
            }


            try {
                // An index of -1 appends the page; any failure here is printed and the view is
                // still returned to the pager.
                container.addView(view, -1, -1);
                RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_photo_view);
                layout.addView(photoView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        /**
         * Waits for the final image before showing the date, location, "more" button and check
         * box, so these appear only after a successful load.
         */
        private class PhotoControllerListener extends BaseControllerListener<ImageInfo> {
            private PicInfoDto pic;
            private PhotoDraweeView photoView;
            private TextView dateView;
            private TextView locationView;
            private ImageView checkView;
            private RelativeLayout checkLayout;

            public PhotoControllerListener(PicInfoDto pic, PhotoDraweeView photoView, TextView dateView, TextView locationView, final ImageView checkView, RelativeLayout checkLayout) {
                this.pic = pic;
                this.photoView = photoView;
                this.dateView = dateView;
                this.locationView = locationView;
                this.checkView = checkView;
                this.checkLayout = checkLayout;
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                // A null image info returns early, so none of the page's overlays are made
                // visible.
                if (imageInfo == null) {
                    return;
                }
                BaseDate baseDate = new BaseDate();
                // Null parts become empty strings; trim then hides a location made only of
                // separators, such as the eight spaces left when all three parts are null.
                String location = Objects.toString(pic.getCity(), "") + "    "
                        + Objects.toString(pic.getDistrict(), "") + "    " + Objects.toString(pic.getStreet(), "");
                if (!TextUtils.isEmpty(location.trim())) {
                    locationView.setText(location);
                    locationView.setVisibility(View.VISIBLE);
                }
                dateView.setText(baseDate.getFormatDate(pic.getImageTime()));
                // In SINGLE mode the date and "more" button are not made visible, since no album
                // picture backs the page.
                if (albumState != ALBUM_STATE_SINGLE) {
                    dateView.setVisibility(View.VISIBLE);
                    moreLayout.setVisibility(View.VISIBLE);

                }
                // Passes the decoded size to the zoom view so it can scale the image to fit.
                photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                viewPager.setBackgroundColor(Color.BLACK);

                // The check box is shown and wired only when selection is allowed, which keeps
                // checkedMap unused in other cases.
                if (canSelect) {
                    checkView.setVisibility(View.VISIBLE);
                    updateCheckState(pic, checkView);
                    checkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleCheckState(pic, checkView);
                        }
                    });
                }
            }
        }

    }

    /**
     * Maps a flat page index to a (group, index in group) pair. Expects 0 <= position <
     * getTotalPicCount(). A position past the end picks the last group with an index beyond its size.
     * A null or empty albumList gives (0, 0).
     */
    public PicInAlbumPos getPicPosInAlbum(int position) {
        // For group sizes [3, 2] and position 4 the loop ends with prevHits 5 and albumIndex 2;
        // stepping back gives group 1 and index 4 - (5 - 2) = 1.
        PicInAlbumPos p = new PicInAlbumPos(0, 0);
        if (albumList == null || albumList.size() == 0)
            return p;
        int albumIndex = 0, prevHits, itemListIndex;

        // The loop has an empty body: it adds whole group sizes until the running total passes
        // position, so empty groups add 0 and are skipped.
        for (prevHits = 0; albumIndex < albumList.size() && prevHits <= position; prevHits += albumList.get(albumIndex).second.size(), albumIndex++) ;
        // The loop stops one past the group that holds position, so the index is stepped back
        // before use.
        albumIndex--;
        itemListIndex = position - (prevHits - albumList.get(albumIndex).second.size());
        p.itemInAlbumPos = albumIndex;
        p.itemPicPosInAlbum = itemListIndex;

        return p;
    }

    /**
     * albumList must not be null here; getCount checks for null before calling this.
     */
    public int getTotalPicCount() {
        int count = 0;
        for (int i = 0; i < albumList.size(); i++)
            count += albumList.get(i).second.size();
        return count;
    }

    /**
     * The inverse of getPicPosInAlbum: adds the sizes of the groups before the target and then the
     * index within its group, so (1, 1) with sizes [3, 2] gives 4.
     */
    public int getGlobalIndex(PicInAlbumPos input) {

        int count = 0;
        for (int i = 0; i < input.itemInAlbumPos; i++)
            count += albumList.get(i).second.size();
        count += input.itemPicPosInAlbum;
        return count;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate, so events stop reaching this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, since removeMissingPics updates the pager adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(PhotoListChangedEvent message) {
        removeMissingPics();
    }


    /**
     * Drops the album's pictures whose files no longer exist; an empty result or any exception,
     * such as a null album or path, closes the activity.
     */
    private void removeMissingPics() {
        try {
            List<PicInfoDto> np = album.getPics();
            for (int i = 0; i < np.size(); i++) {
                File d = new File(np.get(i).getPath());
                if (!d.exists()) {
                    np.remove(i);
                    // Steps back after each removal so the picture that moved into slot i is
                    // checked too.
                    i--;
                }
            }
            if (np.size() == 0)
                finish();
            else
                pagerAdapter.setAlbum(album);
        } catch (Exception e) {
            finish();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShare(event_thumbs event) {
        // Runs the share action carried by the event on the main thread.
        event.shareAction.share();
    }

}
