/*
 * Shows one album's photos in a pull-to-zoom list under a header image. From there the user can
 * browse, rename the album, add or remove photos, delete the album, or pick photos and return them
 * to the caller. onCreate reads the album, its id and a mode from the intent, then builds views
 * and the adapter in initViews, registers with EventBus and binds data in initData. The int field
 * mode is applied through setMode and decides the title-bar buttons, the adapter's mode, the
 * header style and what the left and right buttons do. Changes are written through DBActionsImpl
 * and announced with event_fragment_album_updated; a PhotoListChangedEvent makes the screen drop
 * photos whose files are gone.
 */
package com.cyroren.gallery.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyroren.gallery.R;
import com.cyroren.gallery.adapter.AlbumDetailAdapter;
import com.cyroren.gallery.app.BaseApplication;
import com.cyroren.gallery.event.PhotoListChangedEvent;
import com.cyroren.gallery.event.event_fragment_album_updated;
import com.cyroren.gallery.fragment.AlbumHandler;
import com.cyroren.gallery.preview.PhotoGalaryActivity;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.service.db.DBActionsImpl;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.DialogUtils;
import com.cyroren.gallery.utils.DisplayUtils;
import com.cyroren.gallery.utils.GalleryUtils;
import com.cyroren.gallery.utils.Logger;
import com.cyroren.gallery.utils.ToastUtils;
import com.cyroren.gallery.widget.CountView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.ecloud.pulltozoomview.PullToZoomRecyclerViewEx;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AlbumDetailActivity";
    public static final int REQUEST_CODE_ADD_PHOTO = 201;
    public static final int REQUEST_CODE_EDIT_PHOTO = 202;
    public static final int REQUEST_CODE_PREVIEW = 203;
    /**
     * Values carried in EXTRA_STATE and kept in mode. MODE_NEW_ALBUM is never kept: setMode turns
     * it into MODE_NORMAL and opens the title editor.
     */
    public static final int MODE_READ_ONLY = 1000;
    public static final int MODE_NORMAL = 1001;
    public static final int MODE_REMOVE_PHOTO = 1002;
    public static final int MODE_SELECT_PHOTO = 1003;
    public static final int MODE_NEW_ALBUM = 1004;
    /**
     * Keys read in onCreate and written by the static start methods. In select mode, EXTRA_ALBUM
     * is also the key under which the chosen photos are returned.
     */
    public static final String EXTRA_ALBUM = "album";
    public static final String EXTRA_ALBUM_LIST = "album_list";
    public static final String EXTRA_ALBUM_ID = "album_id";
    public static final String EXTRA_STATE = "state";
    private PullToZoomRecyclerViewEx recyclerView;
    private AlbumDetailAdapter albumAdapter;
    private RelativeLayout titleLayout;
    private ImageView leftButtonIcon;
    private TextView leftButtonText;
    private ImageView rightButtonIcon;
    private TextView rightButtonText;
    private RelativeLayout leftButtonLayout;
    private RelativeLayout rightButtonLayout;
    private RelativeLayout rightButtonIconLayout;
    private TextView titleText;
    /**
     * Album being shown. It is replaced by onActivityResult, by removePics, and by the background
     * reload in initData.
     */
    private AlbumDto album;
    /**
     * Id from the intent. In MODE_NEW_ALBUM it is used to load album from the database instead of
     * reading the parcel.
     */
    private String albumId;
    private View headerView;
    private View headerZoomView;
    private SimpleDraweeView headerBackground;
    private ImageView playButton;
    private BaseActivity activity;
    private LayoutInflater inflater;
    private View rootView;
    private View editTitlePopup;
    private EditText titleEditText;
    private TextView cancelText;
    private TextView okText;
    private RelativeLayout cancelLayout;
    private RelativeLayout okLayout;
    /**
     * Badge with the selected-photo count. Every setMode call hides it.
     */
    private CountView countView;
    private View shadowView;
    /**
     * Both are filled in initViews from the display metrics. screenWidth sizes the header to width
     * by width/2, so a 1080-pixel-wide screen gives a 1080x540 header.
     */
    private int screenHeight;
    private int screenWidth;
    private AlbumHandler albumHandler;
    /**
     * Photos the caller already chose, used only in MODE_SELECT_PHOTO, where setMode marks each of
     * them selected. It must be non-null in that mode, because setMode iterates its pics.
     */
    private AlbumDto albumList;
    /**
     * Current mode. setMode is the way to change it so the views and the adapter follow.
     */
    public int mode = MODE_NORMAL;
    /**
     * Read by the bind listener and reset to false at the end of updateAlbum.
     */
    private boolean isLoading = false;
    /**
     * Set when MODE_NEW_ALBUM is applied. While it is true, an empty title is accepted and the
     * default title is used on dismiss or back; the title dialog's dismiss listener clears it.
     */
    private boolean isNewAlbum = false;
    private boolean isEditing = false;
    /**
     * Set by the title dialog's cancel button. The dismiss listener reads it, so cancelling a new
     * album's title falls back to the default title.
     */
    private boolean isCancelled = false;

    /**
     * Gives other classes access to the selected-count badge.
     */
    public CountView getCountView() {
        return countView;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        Logger.debug("test01", "onResume before super");
        super.onResume();
        Logger.debug("test01", "onResume after super");
        // Recomputes the badge and the confirm button from the adapter's selection on every
        // resume. For example, 3 selected shows the badge with 3 and enables the right text
        // button, while 0 hides the badge and greys the button.
        int count = albumAdapter.getSelectedCount();
        if (count > 0) {
            countView.setVisibility(View.VISIBLE);
            countView.setCount(count);
            setConfirmEnabled(true);
        } else {
            countView.setVisibility(View.GONE);
            setConfirmEnabled(false);
        }
        albumAdapter.notifyDataSetChanged();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // When the application's ready flag is set, no UI is built here. The package's launch
        // activity is started with CLEAR_TOP and this one finishes, returning before any field
        // below is initialised.
        if(BaseApplication.getInstance().ready) {
                    Intent intent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    return;
         }
        // Reference to this activity, used by the anonymous listeners below.
        activity = AlbumDetailActivity.this;
        setContentView(R.layout.activity_album_detail);
        inflater = LayoutInflater.from(activity);
        Intent intent = getIntent();
        albumId = intent.getStringExtra(EXTRA_ALBUM_ID);
        album = intent.getParcelableExtra(EXTRA_ALBUM);
        albumList = intent.getParcelableExtra(EXTRA_ALBUM_LIST);
        // The mode falls back to MODE_NORMAL when the caller passed no EXTRA_STATE.
        mode = intent.getIntExtra(EXTRA_STATE, MODE_NORMAL);
        // A new album is read fresh from the database by albumId, replacing any parcelled copy.
        if (mode == MODE_NEW_ALBUM) {
            album = DBActionsImpl.getInstance().getAlbumByAlbumId(albumId);
        }

        rootView = findViewById(R.id.rl_root);
        // Views and the adapter must exist before registering for events and before initData.
        // setMode, run at the end of initViews, already reads album, so album has to be taken
        // from the intent first.
        initViews();
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. The result's "album" extra, the same key as EXTRA_ALBUM,
        // replaces the current album. The list is then rebound, the screen goes back to normal
        // mode and other screens are told of the update.
        if(resultCode == RESULT_OK){
            album = data.getParcelableExtra("album");
            initData();
            setMode(MODE_NORMAL);
            EventBus.getDefault().post(new event_fragment_album_updated(album));
            // Only the add-photo request code produces the success toast.
            if(requestCode == NewAlbumActivity.STATE_ADD){
                ToastUtils.showCustomToast(this,this.getResources().getString(R.string.photo_add_suc));
            }
        }
    }

    /**
     * Delivered on the main thread, which removeMissingPics needs because it updates views and may
     * finish the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(PhotoListChangedEvent event) {
        removeMissingPics();
    }



    /**
     * Looks up the title-bar views and inflates the title-edit popup once, so showEditTitle reuses
     * the same view each time. It sets up the pull-to-zoom list with a vertical linear layout and
     * makes a header tap open the gallery. The adapter is created last, and setMode then applies
     * the starting mode, which needs every reference above to be set.
     */
    private void initViews() {
        countView = (CountView) findViewById(R.id.cv_count);
        shadowView = findViewById(R.id.v_shadow);
        leftButtonText = (TextView) findViewById(R.id.tv_left_button);
        leftButtonIcon = (ImageView) findViewById(R.id.iv_left_button);
        rightButtonIcon = (ImageView) findViewById(R.id.iv_right_button);
        rightButtonText = (TextView) findViewById(R.id.tv_right_button);
        leftButtonLayout = (RelativeLayout) findViewById(R.id.rl_left_button_iv);
        rightButtonLayout = (RelativeLayout) findViewById(R.id.rl_right_button);
        rightButtonIconLayout = (RelativeLayout) findViewById(R.id.rl_right_button_iv);
        leftButtonLayout.setOnClickListener(this);
        rightButtonIconLayout.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        // Inflated without a parent so it can later be placed in a dialog; showEditTitle detaches
        // it from any earlier dialog first.
        editTitlePopup = LayoutInflater.from(activity).inflate(R.layout.popup_album_detail_edit_title, null);
        titleEditText = (EditText) editTitlePopup.findViewById(R.id.et_title);
        okText = (TextView) editTitlePopup.findViewById(R.id.tv_ok);
        cancelText = (TextView) editTitlePopup.findViewById(R.id.tv_cancel);
        cancelLayout = (RelativeLayout) editTitlePopup.findViewById(R.id.rl_cancel);
        okLayout = (RelativeLayout) editTitlePopup.findViewById(R.id.rl_ok);
        recyclerView = (PullToZoomRecyclerViewEx) findViewById(R.id.recyclerview);
        titleLayout = (RelativeLayout) findViewById(R.id.title);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setZoomEnabled(true);
        headerView = recyclerView.getHeaderView();
        headerZoomView = recyclerView.getZoomView();
        headerBackground = (SimpleDraweeView) headerZoomView.findViewById(R.id.bg_header);
        playButton = (ImageView) headerView.findViewById(R.id.iv_play_btn);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoGalaryActivity.start(activity, album);
            }
        });
        // MULTIPLY with 0xFFBBBBBB scales each colour channel by 0xBB/0xFF, about 73%, which
        // darkens the header image.
        headerBackground.setColorFilter(0xFFBBBBBB, PorterDuff.Mode.MULTIPLY);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        // The header is as wide as the screen and half as tall.
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(screenWidth, screenWidth / 2);
        recyclerView.setHeaderLayoutParams(headerParams);
        recyclerView.setOnScrollDistanceListener(new PullToZoomRecyclerViewEx.OnScrollDistanceListener() {
            @Override
            public void onScrollDistance(int scrolledDistance, int zoomDistance) {
                // ratio is 1 minus the share of zoomDistance scrolled, clamped at 0 and set to 0
                // when zoomDistance is 0. For example, zoomDistance 400 and scrolled 100 give
                // ratio 0.75, a bar alpha of 191 and anotherAlpha 63.
                float ratio = 0;
                if (zoomDistance == 0)
                    ratio = 0;
                else
                    ratio = 1 - (float) scrolledDistance / zoomDistance;
                if (ratio < 0)
                    ratio = 0;
                int alpha = (int) (255 * ratio);
                int anotherAlpha = (int) ((1 - ratio) * 255);
                // Puts alpha in the top byte over white RGB. Above 127 the int wraps negative,
                // which is still the right ARGB bit pattern, so alpha 191 gives 0xBFFFFFFF.
                titleLayout.setBackgroundColor(alpha * 0x1000000 + 0xffffff);
                // Puts the grey level in all three RGB bytes; subtracting 0x1000000 wraps to add
                // 0xFF000000, making it opaque. For example, 63 gives 0xFF3F3F3F.
                titleText.setTextColor(anotherAlpha * 0x10000 + anotherAlpha * 0x100 + anotherAlpha - 0x1000000);
                rightButtonText.setTextColor(anotherAlpha * 0x10000 + anotherAlpha * 0x100 + anotherAlpha - 0x1000000);
                // Once more than half of zoomDistance has been scrolled (ratio below 0.5), the
                // icons and text turn white; otherwise they are black. Both branches set the text
                // colours.
                if (ratio < 0.5) {
                    leftButtonIcon.setBackgroundResource(R.drawable.btn_back_white);
                    rightButtonIcon.setBackgroundResource(R.drawable.btn_more_white);
                    titleText.setTextColor(0XFFFFFFFF);
                    rightButtonText.setTextColor(0XFFFFFFFF);
                } else {
                    leftButtonIcon.setBackgroundResource(R.drawable.btn_back_black);
                    rightButtonIcon.setBackgroundResource(R.drawable.btn_more_black);
                    titleText.setTextColor(0XFF000000);
                    rightButtonText.setTextColor(0XFF000000);
                }
            }
        });
        // Must exist before setMode, which clears the adapter's selection map and sets its mode.
        albumAdapter = new AlbumDetailAdapter(this);
        setMode(mode);
    }


    /**
     * Attaches the adapter and gives it the album, passing true only in MODE_READ_ONLY. It shows
     * the first photo as the header background when there is one. For a saved album (id above 0)
     * it re-reads the album on the AlbumManager executor; only the field is replaced, and the
     * adapter keeps the instance passed to setAlbum here.
     */
    private void initData() {
        albumAdapter.setBindListener(new AlbumDetailAdapter.ItemBindListener() {
            @Override
            public void onBind(RecyclerView.ViewHolder viewHolder, int position) {
                int photoIdx = albumAdapter.getPhotoIndex(position);
                if (photoIdx > album.getPics().size() - 3 &&
                    !isLoading) {
                }
            }
        });
        recyclerView.setAdapter(albumAdapter);
        if (album != null) {
            if (mode == MODE_READ_ONLY)
                albumAdapter.setAlbum(album, true);
            else
                albumAdapter.setAlbum(album, false);
        }
        // Requires at least one photo, because the header always uses the first one.
        if (album != null && album.getPics() != null && album.getPics().size() != 0)
            headerBackground.setController(GalleryUtils.loadThumbnailPrefetch(album.getPics().get(0), false,500, this));
        if(album != null && album.getId() >0) {
            AlbumManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    album = DBActionsImpl.getInstance().getAlbumByAlbumId(album.getAlbumId());
                }
            });
        }
    }

    /**
     * Applies the name from returnValue. When returnValue is null, read-only mode keeps and shows
     * the current name, and a new album gets the default title followed by today's date as
     * year.month.day. If the album has photos, it then rebinds the adapter, the header and the
     * title and re-applies the current mode, which also clears the selection. album must be
     * non-null.
     */
    public void updateAlbum(AlbumDto returnValue) {
        if (returnValue != null) {
            album.setName(returnValue.getName());
            // The title bar is updated only in modes that show the album name; remove mode keeps
            // its own title.
            if (mode == MODE_NORMAL || mode == MODE_READ_ONLY || mode == MODE_SELECT_PHOTO)
                titleText.setText(album.getName());
        } else if (mode == MODE_READ_ONLY) {
            String albumName = album.getName();
            album.setName(albumName);
            titleText.setText(album.getName());
        } else if (isNewAlbum) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
            String currentDate = getResources().getString(R.string.default_title) + formatter.format(new Date());
            titleText.setText(currentDate);
            album.setName(currentDate);

        }
        // An empty album skips the rebinding and mode refresh.
        if (album.getPics().size() != 0) {
            if (mode == MODE_READ_ONLY) {
                albumAdapter.setAlbum(album, true);
            } else {
                albumAdapter.setAlbum(album, false);
            }
            headerBackground.setController(GalleryUtils.loadThumbnailPrefetch(album.getPics().get(0), false,500, this));
            titleText.setText(album.getName());
            setMode(mode);
        }
        isLoading = false;
    }

    @Override
    public void onClick(View v) {
        // Handles the back and more buttons registered in initViews.
        switch (v.getId()) {
            case R.id.rl_left_button_iv:
                finish();
                break;
            case R.id.rl_right_button_iv:
                showMoreMenu();
                break;
            case R.id.iv_play_btn:
                PhotoGalaryActivity.start(activity, album);
                break;
        }
    }


    /**
     * Opens a bottom sheet of album actions. The remove-album button is hidden in read-only mode
     * and shown in normal mode; other modes keep the layout's own visibility. Edit title dismisses
     * the sheet before opening the centre dialog, while every other item dismisses it after
     * acting.
     */
    private void showMoreMenu() {
        View view = inflater.inflate(R.layout.popup_menu_album_detail_more, null);
        Button removeAlbumButton = (Button) view.findViewById(R.id.btn_remove_album);
        if (MODE_READ_ONLY == mode)
            removeAlbumButton.setVisibility(View.GONE);
        if (MODE_NORMAL == mode)
            removeAlbumButton.setVisibility(View.VISIBLE);
        View.OnClickListener itemListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_add_photo:
                        startAddPhoto();
                        DialogUtils.dismissDialog();
                        break;
                    case R.id.btn_remove_photo:
                        // Enters remove mode and opens the confirmation right away. In remove
                        // mode, the right text button opens the same dialog again.
                        switchToRemovePhotoMode();
                        showRemovePhotoDialog();
                        DialogUtils.dismissDialog();
                        break;
                    case R.id.btn_edit_title:
                        DialogUtils.dismissDialog();
                        showEditTitle();
                        break;
                    case R.id.btn_remove_album:
                        showRemoveAlbumDialog();
                        DialogUtils.dismissDialog();
                        break;
                    case R.id.btn_cancel:
                        DialogUtils.dismissDialog();
                        break;
                    default:
                        DialogUtils.dismissDialog();
                        break;
                }
            }
        };

        view.findViewById(R.id.btn_add_photo).setOnClickListener(itemListener);
        view.findViewById(R.id.btn_remove_photo).setOnClickListener(itemListener);
        view.findViewById(R.id.btn_edit_title).setOnClickListener(itemListener);
        view.findViewById(R.id.btn_remove_album).setOnClickListener(itemListener);
        view.findViewById(R.id.btn_cancel).setOnClickListener(itemListener);
        DialogUtils.showBottomDialog(view, this, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBackPressed() {
        // In remove mode, back returns to normal mode instead of leaving.
        if (MODE_REMOVE_PHOTO == mode) {
            setMode(MODE_NORMAL);
        } else {
            super.onBackPressed();

            // A new album still holding an empty title field is saved under the default title as
            // the screen closes.
            if (isNewAlbum && (TextUtils.isEmpty(titleEditText.getText().toString()))) {
                String albumName = getResources().getString(R.string.default_title);
                titleText.setText(albumName);
                album.setName(albumName);
                updateAlbumName(albumName);
            }
        }
    }

    /**
     * Opens the title editor in a centre dialog, prefilled with the current title. The field is
     * clicked 100 ms later, which requests focus and shows the keyboard through the et_title case
     * below. For an existing album, OK is disabled while the field is empty; for a new album it
     * stays enabled and the dismiss listener supplies the default title.
     */
    private void showEditTitle() {
        isEditing = true;
        isCancelled = false;
        // A view can have only one parent, so the reused popup is removed from the previous
        // dialog's container before it is shown again.
        if (editTitlePopup.getParent() != null)
            ((ViewGroup) editTitlePopup.getParent()).removeView(editTitlePopup);
        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // For a new album, an empty field or a cancel saves the default title and shows a
                // toast. isNewAlbum is cleared on every dismiss, so this fallback applies only to
                // the first edit.
                if ((isNewAlbum && TextUtils.isEmpty(titleEditText.getText().toString())) ||
                        isNewAlbum && isCancelled) {
                    String albumName = getResources().getString(R.string.default_title);
                    titleText.setText(albumName);
                    album.setName(albumName);
                    updateAlbumName(albumName);
                    ToastUtils.showCustomToast(activity, "使用默认标题「我的相册」");
                }
                isNewAlbum = false;
            }
        };
        DialogUtils.showCenterDialog(editTitlePopup, this, dismissListener, ViewGroup.LayoutParams.MATCH_PARENT, 0, true);
        if (!TextUtils.isEmpty(titleText.getText().toString()))
            titleEditText.setText(titleText.getText().toString());
        titleEditText.postDelayed(new Runnable() {
            public void run() {
                titleEditText.performClick();
            }
        }, 100L);
        if (!TextUtils.isEmpty(titleEditText.getText())) {
            // Places the cursor at the end of text up to 12 characters long, otherwise at position
            // 12. A 5-character title puts it at 5; a 20-character title puts it at 12.
            int length = Math.min(12, titleEditText.getText().length());
            titleEditText.setSelection(length);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.et_title:
                        titleEditText.requestFocus();
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(titleEditText, InputMethodManager.SHOW_IMPLICIT);
                        break;
                    case R.id.rl_cancel:
                        isCancelled = true;
                        DialogUtils.dismissTransparentDialog();
                        break;
                    case R.id.rl_ok:
                        DialogUtils.dismissTransparentDialog();
                        // For a new album, an empty field saves nothing here; the dismiss listener
                        // applies the default title.
                        if ((isNewAlbum && (TextUtils.isEmpty(titleEditText.getText().toString())))) {
                            break;
                        }
                        String title = titleEditText.getText().toString();
                        if (album != null) {
                            updateAlbumName(title);
                            ToastUtils.showCustomToast(activity, getResources().getString(R.string.edit_succeed));
                        }
                        // After saving, the title bar is restored to the normal-mode layout, with
                        // the icon button visible and the text button hidden.
                        titleText.setText(title);
                        rightButtonText.setVisibility(View.GONE);
                        rightButtonIcon.setVisibility(View.VISIBLE);
                        rightButtonLayout.setVisibility(View.GONE);
                        rightButtonIconLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
        String editTextString = titleEditText.getText().toString();
        // Sets the starting OK state from the prefilled text; the watcher below keeps it current
        // as the user types.
        if ((!isNewAlbum) && TextUtils.isEmpty(editTextString)) {
            okText.setEnabled(false);
            okLayout.setEnabled(false);
            okText.setTextColor(getColorById(R.color.disable_grey));
        } else {
            okText.setEnabled(true);
            okLayout.setEnabled(true);
            okText.setTextColor(getColorById(R.color.black));
        }
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String inputString = s.toString();
                if ((!isNewAlbum) && TextUtils.isEmpty(inputString)) {
                    okText.setEnabled(false);
                    okLayout.setEnabled(false);
                    okText.setTextColor(getColorById(R.color.disable_grey));
                } else {
                    okText.setEnabled(true);
                    okLayout.setEnabled(true);
                    okText.setTextColor(getColorById(R.color.black));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        titleEditText.addTextChangedListener(textWatcher);
        titleEditText.setOnClickListener(onClickListener);
        okLayout.setOnClickListener(onClickListener);
        cancelLayout.setOnClickListener(onClickListener);
        // isEditing is back to false before this method returns, so it is true only while this
        // call runs.
        isEditing = false;
    }


    private void startAddPhoto() {
        // Request code STATE_ADD must stay in step with the STATE_ADD check in onActivityResult,
        // which shows the photo-added toast.
        NewAlbumActivity.startForResult(this, NewAlbumActivity.STATE_ADD, album);
    }

    private void switchToRemovePhotoMode() {
        setMode(MODE_REMOVE_PHOTO);
    }


    private void doRemoveAlbum() {
        removeAlbumNow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void clearPics() {
        album.getPics().clear();
    }

    /**
     * Removes the given photos in the database and gets the resulting album. If every photo was
     * removed, the screen finishes. Otherwise the new album replaces the current one, the list and
     * header are rebound, normal mode is restored and other screens are told. For example, with 10
     * photos, removing 3 keeps the screen with 7, while removing 10 closes it.
     */
    private void removePics(final String albumId, final List<PicInfoDto> picIds) {
        AlbumDto newAlbum = DBActionsImpl.getInstance().removePicsFromAlbum(album, picIds);
        if (picIds.size() == album.getPics().size()) {
            finish();
        } else {
            album = newAlbum;
            if (mode == MODE_READ_ONLY)
                albumAdapter.setAlbum(album, true);
            else
                albumAdapter.setAlbum(album, false);
            if (album != null && album.getPics() != null && album.getPics().size() != 0)
                headerBackground.setController(GalleryUtils.loadThumbnailPrefetch(album.getPics().get(0), false,500, this));
            setMode(MODE_NORMAL);
            EventBus.getDefault().post(new event_fragment_album_updated(newAlbum));
        }
    }

    /**
     * Clears the selection, stores the mode and resets the badge and left button, then sets up the
     * blocks for the new mode. Each block checks this.mode, so after MODE_NEW_ALBUM becomes
     * MODE_NORMAL the later remove and select blocks are skipped. The adapter is told to redraw at
     * the end.
     */
    public void setMode(int mode) {
        albumAdapter.getSelectionMap().clear();
        this.mode = mode;
        countView.setVisibility(View.GONE);
        leftButtonText.setVisibility(View.GONE);
        leftButtonIcon.setVisibility(View.VISIBLE);

        if (MODE_READ_ONLY == this.mode) {
            // The adapter gets mode 1 in read-only and normal mode, and 0 in remove and select
            // mode.
            albumAdapter.mode = 1;
            rightButtonText.setVisibility(View.GONE);
            rightButtonIcon.setVisibility(View.GONE);
            rightButtonLayout.setVisibility(View.GONE);
            rightButtonIconLayout.setVisibility(View.GONE);
            if (album != null && album.getPics() != null) {
                // Six or more photos use the light style, with a transparent bar, the full header
                // and the play button. Fewer use the dark style with a collapsed header, so 5
                // photos gives dark and 6 gives light.
                if (album.getPics().size() >= 6)
                    applyLightStyle();
                else
                    applyDarkStyle();
                titleText.setText(album.getName());
            }
        }

        if (MODE_NORMAL == this.mode) {
            albumAdapter.mode = 1;
            if (album != null && album.getPics() != null) {
                if (album.getPics().size() >= 6)
                    applyLightStyle();
                else
                    applyDarkStyle();
                titleText.setText(album.getName());
                rightButtonText.setVisibility(View.GONE);
                rightButtonIcon.setVisibility(View.VISIBLE);
                rightButtonLayout.setVisibility(View.GONE);
                rightButtonIconLayout.setVisibility(View.VISIBLE);
            }
            // Replaces the listener set in remove mode, so the hidden text button does nothing in
            // normal mode.
            rightButtonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        // Becomes normal mode and marks the album as new. The recursive call lays out normal mode,
        // and then the title editor opens.
        if (MODE_NEW_ALBUM == this.mode) {
            this.mode = MODE_NORMAL;
            isNewAlbum = true;
            setMode(MODE_NORMAL);
            showEditTitle();
        }

        if (MODE_REMOVE_PHOTO == this.mode) {
            albumAdapter.mode = 0;
            rightButtonText.setVisibility(View.VISIBLE);
            rightButtonIcon.setVisibility(View.GONE);
            rightButtonLayout.setVisibility(View.VISIBLE);
            rightButtonIconLayout.setVisibility(View.GONE);
            leftButtonText.setVisibility(View.VISIBLE);
            leftButtonIcon.setVisibility(View.GONE);
            applyDarkStyle();
            titleText.setText("移除照片");
            // This listener stays on leftButtonLayout after leaving remove mode, in place of the
            // activity's onClick. Its else branch finishes the activity, which matches the back
            // button's normal behaviour.
            leftButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MODE_REMOVE_PHOTO == AlbumDetailActivity.this.mode) {
                        setMode(MODE_NORMAL);
                    } else
                        finish();
                }
            });
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRemovePhotoDialog();
                }
            };
            rightButtonText.setOnClickListener(onClickListener);
            rightButtonLayout.setOnClickListener(onClickListener);
            // Confirm starts disabled because the selection was just cleared.
            setConfirmEnabled(false);
        }

        if (MODE_SELECT_PHOTO == this.mode) {
            albumAdapter.mode = 0;
            rightButtonText.setVisibility(View.VISIBLE);
            rightButtonIcon.setVisibility(View.GONE);
            rightButtonLayout.setVisibility(View.VISIBLE);
            rightButtonIconLayout.setVisibility(View.GONE);
            titleText.setText("选择照片");
            albumAdapter.getSelectionMap().clear();
            // Each preselected photo is mapped by id to the matching instance in album's list, so
            // the map keys are the objects the album holds.
            for (PicInfoDto pic : albumList.getPics()) {
                pic = findPic(pic);
                albumAdapter.getSelectionMap().put(pic, true);
            }
            applyDarkStyle();
            rightButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns a temporary AlbumDto with only the selected photos and their count
                    // under EXTRA_ALBUM with RESULT_OK, then closes the screen.
                    List<PicInfoDto> photoList = getSelectedPics();
                    AlbumDto tempAlbum = new AlbumDto();
                    tempAlbum.setPics(photoList);
                    if (photoList != null)
                        tempAlbum.setPic_cnt(photoList.size());
                    Intent data = new Intent();
                    data.putExtra(EXTRA_ALBUM, tempAlbum);
                    activity.setResult(RESULT_OK, data);
                    finish();
                }
            });
        }
        if (albumAdapter != null)
            albumAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search by id over the album's photos. When no id matches, the given object is
     * returned unchanged.
     */
    private PicInfoDto findPic(PicInfoDto pic2) {
        for (PicInfoDto pic : album.getPics()) {
            if (pic.getId() == pic2.getId())
                return pic;
        }
        return pic2;
    }

    /**
     * Sets the name, writes it through album.update with the album's id, and broadcasts the
     * change. album must be non-null.
     */
    protected void updateAlbumName(String title) {
        album.setName(title);
        album.update(album.getId());
        EventBus.getDefault().post(new event_fragment_album_updated(album));
    }

    /**
     * Collects the keys whose value is true, since deselected photos may stay in the map as false.
     * The result is never null, and its order follows the map's iteration order.
     */
    public List<PicInfoDto> getSelectedPics() {
        List<PicInfoDto> res = new ArrayList<PicInfoDto>();
        Map<PicInfoDto, Boolean> map = albumAdapter.getSelectionMap();
        for (Map.Entry< PicInfoDto, Boolean> entry : map.entrySet()) {
            PicInfoDto pic = entry.getKey();
            boolean selected = entry.getValue();
            if (selected)
                res.add(pic);
        }
        return res;
    }

    /**
     * Black icons and text on an opaque white bar, with the header shrunk to 50 dp and hidden. The
     * list's top margin is 65 dp, or 15 dp when the album has fewer than 6 photos or in select
     * mode. For example, remove mode with 10 photos gives 65 dp, and normal mode with 3 photos
     * gives 15 dp.
     */
    private void applyDarkStyle() {
        // set colors
        leftButtonIcon.setBackgroundResource(R.drawable.btn_back_black);
        rightButtonIcon.setBackgroundResource(R.drawable.btn_more_black);
        rightButtonText.setTextColor(0xff000000);
        titleText.setTextColor(0xff000000);
        recyclerView.setHeaderView(headerView);
        recyclerView.setHeaderViewSize(screenWidth, DisplayUtils.dpToPx(activity, 50.0F));
        recyclerView.setHideHeader(true);
        albumAdapter.headerTopMargin = DisplayUtils.dpToPx(activity, 65.0F);
        if (albumAdapter != null) {
            if ((album != null && album.getPics() != null && album.getPics().size() < 6))
                albumAdapter.headerTopMargin = DisplayUtils.dpToPx(activity, 15.0F);
            if (mode == MODE_SELECT_PHOTO)
                albumAdapter.headerTopMargin = DisplayUtils.dpToPx(activity, 15.0F);
        }
        titleLayout.setBackgroundColor(0xFFFFFFFF);
        playButton.setVisibility(View.GONE);
        shadowView.setVisibility(View.VISIBLE);
    }

    /**
     * White icons and text on a transparent bar, with the header shown at screen width by half
     * width and a 15 dp list margin. The play button is shown and the shadow hidden.
     */
    private void applyLightStyle() {
        // set colors
        leftButtonIcon.setBackgroundResource(R.drawable.btn_back_white);
        rightButtonIcon.setBackgroundResource(R.drawable.btn_more_white);
        rightButtonText.setTextColor(0xffffffff);
        titleText.setTextColor(0xffffffff);
        titleLayout.setBackgroundColor(0x00FFFFFF);
        recyclerView.setHideHeader(false);
        if (albumAdapter != null)
            albumAdapter.headerTopMargin = DisplayUtils.dpToPx(activity, 15.0F);
        recyclerView.setHeaderView(headerView);
        recyclerView.setHeaderViewSize(screenWidth, screenWidth / 2);
        playButton.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.GONE);

    }

    /**
     * Deletes the album by id, shows a toast and closes the screen.
     */
    private void removeAlbumNow() {
        DBActionsImpl.getInstance().deleteAlbum(album.getId());
        ToastUtils.showCustomToast(activity, getResources().getString(R.string.already_removed));
        finish();
    }

    private void showRemoveAlbumDialog() {
        String removeHint = getString(R.string.alert_dialog_remove_album_hint);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // show() comes first because AlertDialog installs its own layout when first shown; setting
        // the window content afterwards replaces it with the two-button layout.
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.popup_dialog_two_btn);
        TextView desView = (TextView) window.findViewById(R.id.tv_desc);
        TextView leftBtnView = (TextView) window.findViewById(R.id.btn_left);
        TextView rightBtnView = (TextView) window.findViewById(R.id.btn_right);
        desView.setText(removeHint);
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_left:
                        dialog.cancel();
                        break;
                    case R.id.btn_right:
                        doRemoveAlbum();
                        dialog.cancel();
                        break;
                }
            }
        };
        leftBtnView.setOnClickListener(listener);
        rightBtnView.setOnClickListener(listener);
    }

    private void showRemovePhotoDialog() {
        String removeHint = getString(R.string.alert_dialog_remove_photo_hint);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.popup_dialog_two_btn);
        TextView desView = (TextView) window.findViewById(R.id.tv_desc);
        TextView leftBtnView = (TextView) window.findViewById(R.id.btn_left);
        TextView rightBtnView = (TextView) window.findViewById(R.id.btn_right);
        desView.setText(removeHint);

        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_left:
                        dialog.cancel();
                        break;
                    case R.id.btn_right:
                        // Removes the current selection. removePics has already restored normal
                        // mode or finished the screen, and mode is set to normal here as well.
                        removePics(albumId, getSelectedPics());
                        mode = MODE_NORMAL;
                        dialog.cancel();
                        ToastUtils.showCustomToast(activity, getResources().getString(R.string.photo_removed));
                        break;
                }
            }
        };
        leftBtnView.setOnClickListener(listener);
        rightBtnView.setOnClickListener(listener);
    }

    /**
     * Shows the badge and enables confirm; onNoPicsSelected below does the opposite.
     */
    public void onPicsSelected() {
        setConfirmEnabled(true);
        countView.setVisibility(View.VISIBLE);
    }

    public void onNoPicsSelected() {
        setConfirmEnabled(false);
        countView.setVisibility(View.GONE);
    }

    private void setConfirmEnabled(boolean enabled) {
        // Skipped while the title-bar text view has not been looked up yet.
        if (rightButtonText != null) {
            rightButtonText.setEnabled(enabled);
            if (enabled) {
                rightButtonText.setTextColor(getColorById(R.color.black));
            } else {
                rightButtonText.setTextColor(getColorById(R.color.disable_grey));
            }
        }
    }

    /**
     * Drops every photo whose file no longer exists and finishes as soon as the list is empty.
     * Otherwise it rebinds the adapter, picks the style by the remaining count and reloads the
     * header from the first photo.
     */
    private void removeMissingPics() {
        if (album != null && album.getPics() != null && album.getPics().size() != 0) {
            for (int i = 0; i < album.getPics().size(); i++) {
                if (!new File(album.getPics().get(i).getPath()).exists()) {
                    album.getPics().remove(i);
                    // Stepping back re-checks the slot that the removal shifted the next photo
                    // into. For example, with [a missing, b, c], a is removed at i=0, i becomes
                    // -1, and the loop then checks b at 0.
                    i--;
                }
                if (album.getPics().size() == 0) {
                    finish();
                    return;
                }
            }
            if (mode == MODE_READ_ONLY)
                albumAdapter.setAlbum(album, true);
            else
                albumAdapter.setAlbum(album, false);

            if (album.getPics().size() < 6)
                applyDarkStyle();
            else
                applyLightStyle();
            headerBackground.setController(GalleryUtils.loadThumbnailPrefetch(album.getPics().get(0), false,500, this));
        } else {
            finish();
        }
    }

    /**
     * Passes only the id, so album stays null in onCreate unless mode is MODE_NEW_ALBUM, which
     * loads it from the database.
     */
    public static void startWithId(Context context, String albumId, int mode) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra(EXTRA_ALBUM_ID, albumId);
        intent.putExtra(EXTRA_STATE, mode);
        context.startActivity(intent);
    }

    public static void startWithAlbum(Context context, AlbumDto album, int mode) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra(EXTRA_ALBUM, album);
        intent.putExtra(EXTRA_STATE, mode);
        context.startActivity(intent);
    }

    /**
     * Same behaviour as the Context overload; it is chosen when the caller's static type is
     * BaseActivity.
     */
    public static void startWithAlbum(BaseActivity context, AlbumDto album, int mode) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra(EXTRA_ALBUM, album);
        intent.putExtra(EXTRA_STATE, mode);
        context.startActivity(intent);
    }

    /**
     * Opens select mode with MODE_SELECT_PHOTO (1003) as the request code. albumList must be
     * non-null because setMode preselects its photos. The chosen photos come back under
     * EXTRA_ALBUM.
     */
    public static void startForResult(BaseActivity activity, AlbumDto album, AlbumDto albumList) {
        Intent intent = new Intent(activity, AlbumDetailActivity.class);
        intent.putExtra(EXTRA_ALBUM, album);
        intent.putExtra(EXTRA_ALBUM_LIST, albumList);
        intent.putExtra(EXTRA_STATE, MODE_SELECT_PHOTO);
        activity.startActivityForResult(intent, MODE_SELECT_PHOTO);
    }
}
