/*
 * Shows one album as a vertical list under a pull-to-zoom header and serves as the view half of
 * AlbumDetailPresenter. onCreate reads the album and start state from the Intent, builds the views
 * and adapter, then creates the presenter, attaches it to the adapter, binds the title-bar
 * listener and calls setMode. Title-bar clicks, header clicks and activity results go to the
 * presenter, which calls back the title-bar setters, layout switches, dialogs and count updates
 * below. screenWidth and titleBarColor are shared between the scroll-driven title-bar fade in
 * initViews and the two layout modes.
 */
package com.cyroren.gallery.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyroren.gallery.R;
import com.cyroren.gallery.adapter.AlbumDetailAdapter2;
import com.cyroren.gallery.album.AlbumDetailPresenter;
import com.cyroren.gallery.picker.AlbumSelectContract;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.utils.DialogUtils;
import com.cyroren.gallery.utils.DisplayUtils;
import com.cyroren.gallery.utils.ToastUtils;
import com.cyroren.gallery.widget.BaseTitleBar;
import com.cyroren.gallery.widget.CountView;

import com.ecloud.pulltozoomview.PullToZoomRecyclerViewEx;

/**
 * @Description 图集详情
 */
public class SecAlbumDetailActivity extends BaseActivityWithTitleBar implements AlbumSelectContract.SelectView {

    /**
     * Created in initViews before the presenter exists; onCreate attaches the presenter to it
     * afterwards.
     */
    private AlbumDetailAdapter2 adapter;

    private PullToZoomRecyclerViewEx recyclerView;

    private CountView countView;

    /**
     * Header taken from recyclerView in initViews; both layout modes set it back on the list when
     * the adapter has no items.
     */
    private View headerView;

    /**
     * Zoomable layer of the header; it holds the bg_header image that setCover fills.
     */
    private View zoomHeaderView;

    private SimpleDraweeView bgHeaderImage;

    /**
     * Album from the extra_albumdto extra, or null if that extra is absent. It is synced into the
     * adapter and used to prefill the title editor.
     */
    private AlbumDto album;

    /**
     * Holds the full ARGB title bar color last set while scrolling, not just the alpha.
     * showManyPicsLayout reapplies it; it stays 0 (transparent) until the first scroll callback.
     */
    private int titleBarColor = 0;

    /**
     * Screen width in pixels, read once in initViews. The 16:9 header height is screenWidth * 9 /
     * 16 in integer math, so 1080 gives 607.
     */
    private int screenWidth = 0;

    /**
     * Set to this in initViews and passed to presenter.onHeaderClick.
     */
    private Context context;

    /**
     * Inflated once in initViews and reused by every showEditTitleDialog call; getEditedTitle
     * reads the text from it.
     */
    private View editTitleView;

    //如果是图集选择页面，那么这个参数才有意义
    private AlbumDto selectedAlbum;

    /**
     * Defaults to 2001 and is replaced by extra_start_state. Only 2003 also reads
     * extra_album_selected, and the final value goes to presenter.setMode.
     */
    private int startState = 2001;

    private AlbumSelectContract.Lifecycle presenter;

    private AlertDialog dialog = null;

    /**
     * Forwards both title-bar buttons to the presenter. onCreate binds it only after the presenter
     * is assigned.
     */
    private BaseTitleBar.TitleBarListener titleBarListener = new BaseTitleBar.TitleBarListener() {
        @Override
        public void onLeftClick() {
            presenter.onTitleLeftClick();
        }

        @Override
        public void onRightClick() {
            presenter.onTitleRightClick();
        }
    };

    /**
     * The order matters. Extras are read first because initViews syncs album into the adapter. The
     * presenter is built after initViews because it takes the adapter. setMode runs last so the
     * presenter's first view calls find every view in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initViews();

        presenter = new AlbumDetailPresenter(this,adapter);
        adapter.setPresenter(presenter);
        bindTitleBarListener(titleBarListener);
        presenter.setMode(startState);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        album = intent.getParcelableExtra("extra_albumdto");
        startState = intent.getIntExtra("extra_start_state", 2001);
        // For any state other than 2003, selectedAlbum is null, and getAlbum returns that null.
        if (startState == 2003) {
            selectedAlbum = intent.getParcelableExtra("extra_album_selected");
        } else {
            selectedAlbum = null;
        }
    }

    /**
     * Sets overlay title-bar mode and the layout, then wires the adapter, the layout manager and
     * the 16:9 header, and registers the scroll listener that fades the title bar.
     */
    private void initViews() {
        context = this;

        setTitleBarMode(MODE_OVERLAY);
        setContentView(R.layout.activity_sec_album_detail);
        adapter = new AlbumDetailAdapter2(this);
        adapter.syncAlbum(album, true);
        screenWidth = DisplayUtils.getScreenSize(this).x;
        recyclerView = (PullToZoomRecyclerViewEx) findViewById(R.id.recyclerview);
        recyclerView.setAdapter(adapter);
        countView = (CountView) findViewById(R.id.cv_count);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The header starts at full width and a 16:9 height, the same size showManyPicsLayout
        // restores.
        recyclerView.setHeaderLayoutParams(new AbsListView.LayoutParams(screenWidth, screenWidth * 9 / 16));
        headerView = recyclerView.getHeaderView();
        zoomHeaderView = recyclerView.getZoomView();
        bgHeaderImage = (SimpleDraweeView) zoomHeaderView.findViewById(R.id.bg_header);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onHeaderClick(context);
            }
        });
        // Inflated with no parent so it can later be placed in a dialog; showEditTitleDialog
        // detaches it from any earlier parent first.
        editTitleView = LayoutInflater.from(this).inflate(R.layout.popup_album_detail_edit_title, null);
        recyclerView.setOnScrollDistanceListener(new PullToZoomRecyclerViewEx.OnScrollDistanceListener() {
            @Override
            public void onScrollDistance(int currentY, int maxY) {
                // 根据滚动位置计算标题栏背景的透明度
                float check = (maxY == 0 ? 0 : 1 - (float) currentY / maxY);
                // The 1.3 factor keeps alpha at 1 while currentY is up to about 23% of maxY.
                // Example: currentY = maxY / 2 gives 0.5 * 1.3 = 0.65, so a = 165. currentY = maxY
                // gives 0, which is transparent. maxY == 0 also yields 0.
                check = check * 1.3f;
                float alpha = (check < 0 ? 0 : (check > 1 ? 1 : check));
                int a = (int) (255 * alpha);
                //颜色缓存
                int color = (a << 24) + 0x00EC584E;
                setTitleBarColor(color);
                titleBarColor = color;
            }
        });
    }

    /**
     * Every result goes only to the presenter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        presenter.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * These title-bar setters let the presenter change the bar through the contract without
     * touching BaseTitleBar.
     */
    @Override
    public void setTitle(String title) {
        getTitleBar().setTitle(title);
    }

    @Override
    public void setLeftIcon(int imgId) {
        getTitleBar().setLeftBtn(imgId);
    }

    @Override
    public void setLeftText(String title) {
        getTitleBar().setLeftText(title);
    }

    @Override
    public void setRightIcon(int imgId) {
        getTitleBar().setRightBtn(imgId);
    }

    @Override
    public void setRightText(String title) {
        getTitleBar().setRightText(title);
    }

    /**
     * Hides the header, shrinks it to title-bar height and paints the bar with the theme color,
     * which replaces the scroll-fade color until showManyPicsLayout runs.
     */
    @Override
    public void showFewPicsLayout() {
        recyclerView.setHideHeader(true);
        if (adapter.getCount() == 0) {
            recyclerView.setHeaderView(headerView);
        }
        recyclerView.setHeaderViewSize(screenWidth, getResources().getDimensionPixelSize(R.dimen.title_bar_height));
        setTitleBarColor(getResources().getColor(R.color.app_main_theme_color));
    }

    /**
     * Restores the 16:9 header and reapplies the last faded title-bar color.
     */
    @Override
    public void showManyPicsLayout() {
        recyclerView.setHideHeader(false);
        if (adapter.getCount() == 0) {
            recyclerView.setHeaderView(headerView);
        }
        recyclerView.setHeaderViewSize(screenWidth, screenWidth * 9 / 16);
        setTitleBarColor(titleBarColor);
    }

    /**
     * The presenter supplies a ready Drawee controller for the zoom header's background image.
     */
    @Override
    public void setCover(DraweeController draweeController) {
        bgHeaderImage.setController(draweeController);
    }

    public void finishView() {
        finish();
    }

    @Override
    public void showConfirmDialog(int strRes, View.OnClickListener onClickListener) {
        // Kept in a field so dismissPopup can dismiss it. A second call replaces the reference,
        // and only the latest dialog can be dismissed that way. Content is set after show() so the
        // AlertDialog's own layout, installed on first show, does not replace it.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.popup_dialog_two_btn);
        TextView tv_desc = (TextView) window.findViewById(R.id.tv_desc);
        TextView btn_left = (TextView) window.findViewById(R.id.btn_left);
        TextView btn_right = (TextView) window.findViewById(R.id.btn_right);
        // strRes is used as a string resource id here. Both buttons share one listener, which must
        // tell them apart by view id.
        tv_desc.setText(getResources().getString(strRes));
        btn_left.setOnClickListener(onClickListener);
        btn_right.setOnClickListener(onClickListener);
    }

    /**
     * Reaches only the dialog stored by showConfirmDialog; before any such call it does nothing
     * because of the null check. The menu and title editor are closed through DialogUtils instead.
     */
    @Override
    public void dismissPopup() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * All five menu entries share one listener, which has to branch on the clicked view's id.
     */
    @Override
    public void showMenu(View.OnClickListener onClickListener) {
        View popUpView = LayoutInflater.from(this).inflate(R.layout.popup_menu_album_detail_more, null);
        View btn_add_photo = popUpView.findViewById(R.id.btn_add_photo);
        View btn_delete_photo = popUpView.findViewById(R.id.btn_remove_photo);
        View btn_edit_title = popUpView.findViewById(R.id.btn_edit_title);
        View btn_remove_album = popUpView.findViewById(R.id.btn_remove_album);
        View btn_cancel = popUpView.findViewById(R.id.btn_cancel);

        btn_add_photo.setOnClickListener(onClickListener);
        btn_delete_photo.setOnClickListener(onClickListener);
        btn_edit_title.setOnClickListener(onClickListener);
        btn_remove_album.setOnClickListener(onClickListener);
        btn_cancel.setOnClickListener(onClickListener);
        DialogUtils.showBottomDialog(popUpView, this, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void showEditTitleDialog(View.OnClickListener listener, DialogInterface.OnDismissListener dismissListener) {
        // editTitleView is reused, so it must leave the previous dialog's view tree first. Adding
        // a view that still has a parent throws IllegalStateException.
        if (editTitleView.getParent() != null) {
            ((ViewGroup) editTitleView.getParent()).removeView(editTitleView);
        }
        DialogUtils.showCenterDialog(editTitleView, this, dismissListener,
                ViewGroup.LayoutParams.MATCH_PARENT, 0, true);
        final EditText titleEditText = (EditText) editTitleView.findViewById(R.id.et_title);
        RelativeLayout okButton = (RelativeLayout) editTitleView.findViewById(R.id.rl_ok);
        RelativeLayout cancelButton = (RelativeLayout) editTitleView.findViewById(R.id.rl_cancel);
        okButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
        titleEditText.setOnClickListener(listener);
        titleEditText.setFocusable(true);
        titleEditText.setFocusableInTouchMode(true);
        // Focus and the soft keyboard are requested now and again 100 ms later. The delayed pass
        // also performs a click on the field, which reaches the presenter's listener.
        titleEditText.requestFocus();
        final InputMethodManager inputManager = (InputMethodManager) titleEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(titleEditText, 0);
        if(album!=null){
            titleEditText.setText(album.getName());
        }
        titleEditText.requestFocus();
        titleEditText.postDelayed(new Runnable() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) titleEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(titleEditText, 0);
                        titleEditText.performClick();
                    }
                });
            }

        }, 100);
        // Puts the cursor after at most 12 characters. A 20-character name puts it after the 12th;
        // a 5-character name puts it at the end.
        if(!TextUtils.isEmpty(titleEditText.getText())) {
            titleEditText.setSelection(Math.min(12, titleEditText.getText().length()));
        }
    }

    public void bindTitleBarListener(BaseTitleBar.TitleBarListener titleBarListener) {
        setTitleBarListener(titleBarListener);
    }

    /**
     * Closes the title editor opened by showEditTitleDialog through DialogUtils.
     */
    @Override
    public void hideTitleEditor() {
        DialogUtils.dismissTransparentDialog();
    }

    /**
     * Reads the live text of the reused editor, whether or not the dialog is still shown. It
     * returns null only if the layout has no et_title.
     */
    @Override
    public String getEditedTitle() {
        EditText titleEditText = (EditText) editTitleView.findViewById(R.id.et_title);
        if (titleEditText != null)
            return titleEditText.getText().toString();
        else
            return null;
    }

    @Override
    public String getStringById(int strRes) {
        return getResources().getString(strRes);
    }

    /**
     * Returns selectedAlbum, not album, so the result is null unless the screen was started with
     * state 2003.
     */
    @Override
    public AlbumDto getAlbum() {
        return selectedAlbum;
    }

    @Override
    public void updateCount(int number) {
        countView.setCount(number);
    }

    public void setActivityResult(int resultCode, Intent intent) {
        setResult(resultCode, intent);
    }

    /**
     * Sets the target class on the caller's Intent itself, then starts it with the given request
     * code.
     */
    @Override
    public void startActivityForResult(Intent intent, Class<?> cls, int requestCode) {
        intent.setClass(this, cls);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void showMessage(String messageString) {
        ToastUtils.showCustomToast(this, messageString);
    }

    @Override
    public void showMessage(int strRes) {
        String messageString = getResources().getString(strRes);
        ToastUtils.showCustomToast(this, messageString);
    }

    /**
     * Uses plain startActivity, so no result returns to the caller.
     */
    public static void start(Context context, AlbumDto album, int startState) {
        Intent intent = new Intent(context, SecAlbumDetailActivity.class);
        intent.putExtra("extra_albumdto", album);
        intent.putExtra("extra_start_state", startState);
        context.startActivity(intent);
    }

    /**
     * Uses 2003 both as the start state and as the request code, so the caller's onActivityResult
     * sees requestCode 2003.
     */
    public static void startWithSelected(BaseActivity activity, AlbumDto album, AlbumDto selectedAlbum) {
        Intent intent = new Intent(activity, SecAlbumDetailActivity.class);
        intent.putExtra("extra_albumdto", album);
        intent.putExtra("extra_album_selected", selectedAlbum);
        intent.putExtra("extra_start_state", 2003);
        activity.startActivityForResult(intent, 2003);
    }
}
