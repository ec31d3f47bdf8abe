/*
 * Shows the device's photos in a date-grouped grid in one of three states read from the launching
 * Intent. In the browse state it only shows photos. In the create state the checked photos become
 * a new album, which is stored in GalleryCache before the album detail screen opens. In the add
 * state the checked photos are returned to the caller as the result. onCreate reads the extras and
 * runs initViews, which builds the adapter and wires the grid scroll to the fast scroller. It then
 * registers with EventBus and calls loadPhotos. For create and add, loadPhotos fetches date groups
 * through the Handler, and a PhotoListChangedEvent repeats that load. onResume keeps the count
 * badge and the confirm button in step with the checked count, and onDestroy unregisters from
 * EventBus.
 */
package com.cyroren.gallery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroren.gallery.R;
import com.cyroren.gallery.adapter.AlbumGridAdapter;
import com.cyroren.gallery.event.PhotoListChangedEvent;
import com.cyroren.gallery.model.PicInAlbumPos;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.album.AlbumHelper;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.widget.BaseDate;
import com.cyroren.gallery.widget.BaseGridView;
import com.cyroren.gallery.widget.CountView;
import com.cyroren.gallery.widget.FastScroller;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//浏览照片, 也用于创建新相册和添加照片
public class NewAlbumActivity extends BaseActivity implements OnClickListener {

	/**
	 * The start methods put the album under the literal "album", which equals this key.
	 */
	public static final String EXTRA_ALBUM = "album";
	public static final String EXTRA_ACTIVITY_STATE = "activity_state";
	private static final String TAG = "NewAlbumActivity";
	
	/**
	 * startForResult also uses the state as the request code, so a caller's onActivityResult sees
	 * 1 for create and 2 for add.
	 */
	public static final int STATE_BROWSE = 0;
	public static final int STATE_CREATE = 1;
	public static final int STATE_ADD = 2;
	private static final int MSG_SHOW_GROUPS = 1;
	private static final int MSG_LOAD_GROUPS = 2;
	
	/**
	 * RESULT_CONFIRM is replaced by RESULT_OK when the add state returns its selection.
	 */
	public static final int RESULT_CANCEL = 101;
	public static final int RESULT_CONFIRM = 102;
	
	private BaseGridView gridView;
	private AlbumGridAdapter gridAdapter;
	private TextView leftButton;
	private TextView rightButton;
	private RelativeLayout leftButtonLayout;
	private RelativeLayout rightButtonLayout;
	private TextView titleView;
	private FastScroller fastScroller; 
	private Context context;
	
	private AlbumDto album;
	private CountView countView;
	private BaseDate dateFormatter;
	//时间分组
	private List<Pair<Long, List<PicInfoDto>>> photoGroups;
	
	private int activityState = STATE_BROWSE;
	/**
	 * previousPosition and scrollDelta track how far the content offset moved between two onScroll
	 * calls.
	 */
	private int previousPosition = 0;
	private int scrollDelta = 0;
	boolean isLoading = false;
	/**
	 * Grid content height in pixels, recomputed in onScroll and used to turn the fast scroller's
	 * 0–1 position into a row.
	 */
	private float totalHeight = 0.0f;
	private int columnCount = 3;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the grid on return so checks made elsewhere show; the badge and confirm button
		// then follow the checked count.
		gridAdapter.notifyDataSetChanged();
		
		int count = gridAdapter.getCheckedCount();
		if(count > 0){
			countView.setVisibility(View.VISIBLE);
			countView.setCount(count);
			setConfirmEnabled(true);
		}
		else{
			countView.setVisibility(View.GONE);
			setConfirmEnabled(false);
		}	
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public CountView getCountView() {
		return this.countView;
	}
	
	/**
	 * Disables the layout that owns the click listener as well as the text, so a disabled confirm
	 * button does not reach onClick.
	 */
	public void setConfirmEnabled(boolean enabled){
		rightButton.setEnabled(enabled);
		rightButtonLayout.setEnabled(enabled);
		if(enabled)
			rightButton.setTextColor(getColorById(R.color.black));
		else
			rightButton.setTextColor(getColorById(R.color.disable_grey));
	}
	
	public static void start(Context context, int activityState, AlbumDto album){
		Intent transIntent = new Intent(context, NewAlbumActivity.class);
		transIntent.putExtra("album", album);
		transIntent.putExtra(EXTRA_ACTIVITY_STATE, activityState);
		context.startActivity(transIntent);
	}
	
	public static void startForResult(BaseActivity oriContext, int activityState, AlbumDto album){
		Intent transIntent = new Intent(oriContext, NewAlbumActivity.class);
		transIntent.putExtra("album", album);
		transIntent.putExtra(EXTRA_ACTIVITY_STATE, activityState);
		oriContext.startActivityForResult(transIntent, activityState);
	}
	
	public static void startFromMain(MainActivity oriContext, int activityState, String messasge){
		Intent transIntent = new Intent(oriContext, NewAlbumActivity.class);
		transIntent.putExtra("album", messasge);
		transIntent.putExtra(EXTRA_ACTIVITY_STATE, activityState);
		oriContext.startActivity(transIntent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_new_album);
		Intent intent = getIntent();
		album = intent.getParcelableExtra(EXTRA_ALBUM);
		activityState = intent.getIntExtra(EXTRA_ACTIVITY_STATE, STATE_BROWSE);
		
		//初始化标题
		initViews();

		// Registered after initViews so that a reload from onMessage finds the grid and adapter
		// already built.
		EventBus.getDefault().register(this);
		
		loadPhotos();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessage(PhotoListChangedEvent e){
		reload();
	}
	
	//标题栏设置
	private void initViews(){
	
		dateFormatter = new BaseDate();
		// Created before the grid view exists. loadPhotos attaches it after the grid is
		// found.
		gridAdapter = new AlbumGridAdapter(NewAlbumActivity.this, activityState);
		fastScroller = (FastScroller) findViewById(R.id.iv_fastscroller);
		leftButton = (TextView) findViewById(R.id.tv_left_button);
		rightButton = (TextView) findViewById(R.id.tv_right_button);
		leftButtonLayout = (RelativeLayout) findViewById(R.id.rl_left_button);
		rightButtonLayout = (RelativeLayout) findViewById(R.id.rl_right_button);
		titleView = (TextView) findViewById(R.id.tv_title);
		
		if(activityState == STATE_CREATE){
			leftButton.setText("取消");
			rightButton.setText("确认");
			titleView.setText("创建相册");
			setConfirmEnabled(false);
		}
		if(activityState == STATE_ADD){
			leftButton.setText("取消");
			rightButton.setText("确认");
			titleView.setText("添加照片");
			setConfirmEnabled(false);
		}
		// The browse state leaves the confirm button enabled but with no label.
		if(activityState == STATE_BROWSE){
			leftButton.setText("取消");
			rightButton.setText("");
			titleView.setText("浏览");
		}
	
		countView = (CountView) findViewById(R.id.cv_count);

		fastScroller.setOnPositionChangeListener(new FastScroller.OnPositionChangeListener() {
			
			@Override
			public void onPositionChanged(float position, boolean byTouch) {

				try {
					// Maps the fraction to a row and then to the first item. With totalHeight
					// 3000, position 0.5 and item height 300: (1500+1)/300 = 5 rows, so the
					// selection is item 15. Any exception jumps back to item 0.
					int numRows = (int) (totalHeight * position) + 1;
					numRows /= gridView.getItemHeight();
					if (numRows < 0)
						numRows = 0;
					int firstVisItem =  numRows * columnCount;
					gridView.setSelection(firstVisItem);
					
				} catch (Exception ex) {
					gridView.setSelection(0);
				}

			}
		});
		
		leftButtonLayout.setOnClickListener(this);
		rightButtonLayout.setOnClickListener(this);
		
		// The fast scroller listener above uses gridView only when it fires, which is after this
		// assignment.
		gridView = (BaseGridView) findViewById(R.id.gv_list);
		gridView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				int perItemHeight = gridView.getItemHeight();
				// Row count rounded up: 10 items in 3 columns gives 3 + 1 = 4 rows, and 4 × 300 px
				// gives 1200.
				totalHeight =  (gridAdapter.getCount() / columnCount + 
						((gridAdapter.getCount() % columnCount == 0) ? 0 : 1))
						* perItemHeight;
				float curContentPos = gridView.getContentOffset(columnCount);

				// While the user drags the scroller, its thumb is not moved from here; a zero
				// height skips the division.
				if (!fastScroller.isDragging && totalHeight != 0) {
					fastScroller.setPositionPercents(curContentPos / totalHeight);
				}

				scrollDelta = gridView.getContentOffset(columnCount) - previousPosition;
				previousPosition = gridView.getContentOffset(columnCount);

				if(scrollDelta > 0 && firstVisibleItem > totalItemCount - visibleItemCount - 5
						&& !isLoading && activityState != STATE_ADD && activityState == STATE_CREATE){
				}
				
				//设置滚动条包含日期
				try{
					// A header position (itemType 0) shows its group's timestamp and a picture
					// position (itemType 1) shows that picture's time; any exception leaves the
					// date label as it was.
					PicInAlbumPos pos = gridAdapter.locate(view.getFirstVisiblePosition());
					if(pos.itemType == 0){
						fastScroller.setDateText(dateFormatter.getFormatDate(gridAdapter.getDateGroups().get(pos.itemInAlbumPos).first));
					}
					if(pos.itemType == 1){
						Long time = gridAdapter.getDateGroups().get(pos.itemInAlbumPos).second.get(pos.itemPicPosInAlbum).getImageTime();
						fastScroller.setDateText(dateFormatter.getFormatDate(time));
					}
				}catch(Exception e){
					
				}
			}
		});
	}

	private void loadPhotos(){
		// Attaches the adapter only once, so a reload keeps the same adapter and only refreshes
		// its groups.
		if(gridView.getAdapter() == null){
			gridView.setAdapter(gridAdapter);
		}
		if(activityState == STATE_ADD || activityState == STATE_CREATE ){
			loadPhotoGroups();
		}else {
			loadBrowsePhotos();
		}
	}
	
	//加入新相册
	private void createAlbum(List<PicInfoDto> pics){	
		AlbumDto newAlbum = new AlbumDto();
		// The address is built from the photos' city names, and fillAlbumTimes sets the album's
		// times from the photos; the id is a random UUID and the create and modify times are in
		// seconds.
		newAlbum.setAddress(AlbumHelper.joinCityNames(pics));
		
		newAlbum.setPics(pics);
		newAlbum.setPic_cnt(pics.size());
		AlbumHelper.fillAlbumTimes(newAlbum);
		newAlbum.setAlbumId(UUID.randomUUID().toString());
		newAlbum.setCollect_status(2);
		newAlbum.setCreate_time(new Date().getTime()/1000);
		newAlbum.setModify_time(new Date().getTime()/1000);
		newAlbum.setStatus(0);
		newAlbum.setType(AlbumDto.ENUM_ALBUM_TYPE_SELF);
		Bundle extras = new Bundle();
		extras.putParcelable("album_dto", newAlbum);
		// The album is added and flushed to GalleryCache before the detail screen is opened by id,
		// so that screen can look it up.
		GalleryCache.getInstance().addAlbum(extras, newAlbum.getType(), "album_dto");
		GalleryCache.getInstance().flushAlbumAdds();
		AlbumDetailActivity.startWithId(context, newAlbum.getAlbumId(), AlbumDetailActivity.MODE_NEW_ALBUM);
		finish();
	}
	
	/**
	 * Created on the main thread, so setGroups runs there. MSG_LOAD_GROUPS passes on to
	 * MSG_SHOW_GROUPS once groups exist. Otherwise a background thread regroups all pictures and
	 * retries every 100 ms for as long as the result stays empty.
	 */
	Handler handler = new Handler(){
		// Runs on the main thread; MSG_SHOW_GROUPS hands photoGroups to the adapter.
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_GROUPS:
				gridAdapter.setGroups(photoGroups);
				break;
			case MSG_LOAD_GROUPS:
				if(photoGroups != null && photoGroups.size() != 0){
					handler.sendEmptyMessage(MSG_SHOW_GROUPS);
					break;
				}
				//后台加载照片分组, 未就绪时稍后重试
				Runnable loader = new Runnable() {
					@Override
					public void run() {
						photoGroups = AlbumHelper.groupByDate(GalleryCache.getInstance().getValidPics(), AlbumHelper.ORDER_DESC);
						if(photoGroups != null && photoGroups.size() != 0){
							handler.sendEmptyMessage(MSG_SHOW_GROUPS);
						}else{
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(MSG_LOAD_GROUPS);
						}
					}
				};
				new Thread(loader).start();
				break;

			default:
				break;
			}
		};
	};
	
	private void loadPhotoGroups(){
		// Uses groups already held by AlbumManager when present, so MSG_LOAD_GROUPS can show them
		// without starting a loader thread.
		photoGroups = AlbumManager.getInstance().getDateGroups();	
		handler.sendEmptyMessage(MSG_LOAD_GROUPS);
	}
	
	private void loadBrowsePhotos(){}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_right_button:
			// Set before either branch; the create path finishes with this code, while the add
			// path replaces it with RESULT_OK and the album extra.
			setResult(RESULT_CONFIRM);
			if(activityState == STATE_ADD)
				returnSelectedPics();
			if(activityState == STATE_CREATE)
				createAlbumFromSelection();
			break;
		case R.id.rl_left_button:
			setResult(RESULT_CANCEL);
			finish();
			break;
		}
	}

	private void createAlbumFromSelection() {
		List<PicInfoDto> pics = gridAdapter.getCheckedPics();
		if(pics != null)
			createAlbum(pics);
	}

	private void returnSelectedPics() {
		List<PicInfoDto> pics = gridAdapter.getCheckedPics();
		if(pics != null){
			// The returned album carries only the checked pictures and their count; its other
			// fields stay at their defaults.
			AlbumDto newAlbum = new AlbumDto();
			newAlbum.setPics(pics);
			newAlbum.setPic_cnt(pics.size());
			Intent intent = new Intent();
			intent.putExtra("album", newAlbum);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	public AlbumDto getAlbum() {
		return album;
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here stops PhotoListChangedEvent from reaching this destroyed activity.
		EventBus.getDefault().unregister(this);
	}
	
	private void reload(){
		loadPhotos();
	}
}
