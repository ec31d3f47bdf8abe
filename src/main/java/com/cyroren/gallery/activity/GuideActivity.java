/*
 * Shows a splash screen while the photo library is scanned, then opens MainActivity. Once storage
 * and phone permissions are held, startLoading begins either a first full scan or a preload.
 * EventBus events then report the photo count, which sizes the preview queue, and the scan
 * progress. At 30 percent, the progress handler picks festival-dated photos, or up to five others,
 * for a slideshow. A background task decodes those into a bounded queue that the UI thread drains
 * one image per fade-in animation. A load-finished event opens MainActivity at once, or sets a
 * flag that a timer polls.
 */
package com.cyroren.gallery.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroren.gallery.R;
import com.cyroren.gallery.event.event_activity_guide_get_photo_number;
import com.cyroren.gallery.event.event_activity_guide_get_progress_size;
import com.cyroren.gallery.event.event_activity_guide_load_finished;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.album.AlbumHelper;
import com.cyroren.gallery.service.db.DBActionsImpl;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.BitmapUtils;
import com.cyroren.gallery.utils.Logger;
import com.cyroren.gallery.widget.LogoView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.RandomTransitionGenerator;
import com.flaviofaria.kenburnsview.Transition;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuideActivity extends BaseActivity implements Animation.AnimationListener {


	private LogoView logoView;

	private KenBurnsView headImage;

	private ImageView previewImage;

	private Animation fadeInAnimation;

	private RelativeLayout rootView;

	private TextView dateText;

	private TextView festivalText;

	private TextView progressText;

	private TextView addressText;

	/**
	 * Set by the photo-number event. Until then it is 0, which leaves no room for festival picks
	 * and sends the selection to the five-photo fallback.
	 */
	private int photoNumber = 0;
	/**
	 * Guards the one-time selection in onGetProgressSize, so later progress events only update the
	 * percentage.
	 */
	private boolean firstLoad = true;
	private int pendingIndex = -1;

	/**
	 * Bounded buffer filled by the executor task in loadPreviewImages and drained on the UI thread
	 * by showNextImage. onDestroy empties it and sets it to null, which is why both sides re-check
	 * it for null.
	 */
	private ArrayBlockingQueue<PhotoItem> photoQueue;

	private List<PicInfoDto> photos;


	private BaseActivity activity;
	private event_activity_guide_load_finished loadFinishedEvent;

	private Bitmap currentBitmap = null;
	/**
	 * Makes startLoading do its work at most once, whether it is reached from onCreate or from the
	 * permission callback.
	 */
	private AtomicBoolean started = new AtomicBoolean(false);
	/**
	 * Keyed by month and day as "MMdd", matching how photo dates are formatted when they are
	 * looked up.
	 */
	private Map<String, String> festivalMap = new TreeMap<String, String>();
	private int batchSize = 3;
	/**
	 * Set by a load-finished event that asks to wait; the timer from scheduleFinishCheck polls it.
	 */
	private boolean loadFinished = false;
	/**
	 * Start index in the valid-pics list for the next address lookup. It only moves forward, so a
	 * queued photo that sits before it in that list gets no address.
	 */
	private int photoIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("time", "enter the page time:" + System.currentTimeMillis());
		setContentView(R.layout.activity_guide_new);
		activity = this;
		// 注册订阅者
		org.greenrobot.eventbus.EventBus.getDefault().register(this);
		initViews();
		loadFestivals();


		int hasWriteStoragePermission = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int hasReadStoragePermission = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		int hasReadPhoneStatePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
		int hasCallPhonePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);

		// Loading starts directly only when all four checked permissions are granted. Otherwise
		// the request also asks for both location permissions, and the answer arrives in
		// onRequestPermissionsResult with code 128.
		if(hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED
				&& hasReadStoragePermission == PackageManager.PERMISSION_GRANTED
				&& hasReadPhoneStatePermission == PackageManager.PERMISSION_GRANTED
				&& hasCallPhonePermission == PackageManager.PERMISSION_GRANTED) {
			startLoading();
		} else {
			ActivityCompat.requestPermissions(activity, new String[] {
					Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.CALL_PHONE,
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION,
			}, 128);
		}
	}

	private void loadFestivals() {
		String[] festivals = this.getResources().getStringArray(R.array.local_festival);
		for (String festivalItem : festivals) {
			// Each entry is split at its first "|" into an MMdd key and a festival name, so the
			// name may itself contain "|". An entry with no "|" has no second part and would
			// throw.
			String[] each = festivalItem.split("\\|", 2);
			festivalMap.put(each[0], each[1]);
		}

		Logger.debug("BaseActivity", "festival map size:" + festivalMap.size());
	}

	private void startLoading() {
		Logger.debug("time", "start process time:" + System.currentTimeMillis());
		if (started.get()) {
			return;
		}
		started.set(true);
		AlbumManager.getInstance().setAppContext(getApplicationContext());
		DBActionsImpl.setContext(getApplicationContext());
        // A first run starts the initial scan. Later runs start the preload and replace the splash
        // content with the logo view.
        if (AlbumManager.getInstance().needsInitialScan()) {
            AlbumManager.getInstance().startInitialScan();
        } else {
			AlbumManager.getInstance().startPreloadTask();
            rootView.removeAllViews();
            rootView.addView(logoView);
        }
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onGetPhotoNumber(event_activity_guide_get_photo_number photoNumberEvent) {
		photoNumber = photoNumberEvent.number;
		// Example: 250 photos give a batch size of 3, and 1200 photos give 1200 / 100 = 12.
		if (photoNumber <= 300) {
			batchSize = 3;
		} else {
			batchSize = photoNumber / 100;
		}
		// The queue holds at most one preview per photo, and room for one when there are none.
		photoQueue = new ArrayBlockingQueue<PhotoItem>(Math.max(photoNumber, 1));
	}

	/**
	 * Runs on an EventBus background thread, so the progress text is updated through
	 * runOnUiThread.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onGetProgressSize(event_activity_guide_get_progress_size progreeEvent) {
		final int progress = progreeEvent.progress;
		if (progress > 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressText.setText(progress + "%");
				}
			});

			// Photo selection begins once progress reaches 30 percent, and only on the first such
			// event.
			if (progress >= 30) {
				if (firstLoad) {//只有第一次进入的设置调用
					photos = new ArrayList<PicInfoDto>(photoNumber);
					// 延时结束过程
					scheduleFinishCheck();
					List<PicInfoDto> localAlbums = GalleryCache.getInstance().getValidPics();
					SimpleDateFormat sdfFestival = new SimpleDateFormat("MMdd");
					// A festival photo is one whose date, formatted as MMdd, is a key of
					// festivalMap. At most photoNumber are kept, in the order getValidPics returns
					// them, and files that are not available are skipped.
					for (PicInfoDto picInfo : localAlbums) {
						if (!AlbumHelper.isFileAvailable(picInfo.getPath())) {
							continue;
						}
						String time = sdfFestival.format(new Date(picInfo.getImageTime()));
						String festivalName = festivalMap.get(time);
						if (!TextUtils.isEmpty(festivalName) && photos.size() < photoNumber) {
							photos.add(picInfo);
							if (photos.size() >= photoNumber) {
								break;
							}
						}
					}
					// With no festival match, the first five valid photos are used, or all of them
					// when there are five or fewer. For example, 3 photos give subList(0, 3).
					if (photos.size() == 0) {
						if (localAlbums.size() <= 5) {
							photos.addAll(localAlbums.subList(0, localAlbums.size()));
						} else {
							photos.addAll(localAlbums.subList(0, 5));
						}
					}

					// 开始进行动画加载
					loadPreviewImages();
					firstLoad = false;
				}
			}
		}
	}

	/**
	 * The task runs on the AlbumManager executor. Each selected photo is decoded at a 260 by 260
	 * sample, cropped square, tagged with its yyyy.MM.dd date and festival name, and queued.
	 */
	private void loadPreviewImages() {
		AlbumManager.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat sdfFestival = new SimpleDateFormat("MMdd");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
				// With nothing selected it waits 50 ms and returns, so no preview is shown.
				if (photos == null || photos.size() <= 0) {
					try {
						Thread.sleep(50L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return;
				}
				boolean firstPic = true;
				for (PicInfoDto picInfo : photos) {
					String imgPath = picInfo.getPath();
					if (TextUtils.isEmpty(imgPath)) {
						continue;
					}
					long loadImageTime = System.currentTimeMillis();
					// Checked for each photo because onDestroy may release the queue while
					// decoding runs.
					if (photoQueue == null) {
						// 如果发现为空，就不用加载图片了啊
						return;
					}
					Bitmap bitmap = BitmapUtils.decodeSampledRotated(imgPath, 260, 260);
					bitmap = BitmapUtils.cropToSquareFocusFace(bitmap);
					Logger.debug("time", "decode image time:" + (System.currentTimeMillis() - loadImageTime));

					try {
						PhotoItem item = new PhotoItem();
						item.imageId = picInfo.getImage_id();
						item.bitmap = bitmap;

						Date date = new Date(picInfo.getImageTime());
						String festivalKey = sdfFestival.format(date);
						String festivalName = festivalMap.get(festivalKey);
						item.dateText = sdf.format(date);
						item.festival = festivalName;
						// Checking capacity first keeps put from blocking; once the queue is full
						// or gone, the task stops instead of waiting.
						if (photoQueue != null && photoQueue.remainingCapacity() > 0) {
							photoQueue.put(item);// 图片放入队列;
							// Only the first queued item calls showNextImage; after that, the
							// animation-end callback pulls the rest.
							if (firstPic) {
								firstPic = false;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showNextImage();
									}
								});
							}
						} else {
							// 队列已满或已释放，不再放入
							return;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLoadFinished(event_activity_guide_load_finished loadFinishedEvent) {

		// With waitForGuide set, leaving waits for the timer's next poll, at the earliest 9
		// seconds after the selection began. Otherwise MainActivity opens at once.
		if (loadFinishedEvent.waitForGuide) {
			loadFinished = true;
		} else {
			openMainActivity();
		}
	}

	private void openMainActivity() {
		// The timer and a later load-finished event can both get here before this screen is gone.
		if (isFinishing()) {
			return;
		}
		MainActivity.start(activity);
		finish();
	}


	@Override
	public void onResume() {
		super.onResume();
		// 打友盟用户页面的统计时使用
		MobclickAgent.onResume(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions,  @NonNull int[] grantResults) {
		switch (requestCode) {
			case 128:
				if(grantResults == null || grantResults.length == 0) {
					return;
				}
				// Only the first result, WRITE_EXTERNAL_STORAGE, decides. startLoading sets both
				// contexts before loading starts.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLoading();
				} else {
					// 授权失败，给出提示
					Toast.makeText(this, R.string.permision_tip, Toast.LENGTH_LONG).show();
				}
			default:
			break;
		}
	}

	private void initViews() {

		loadFinishedEvent = new event_activity_guide_load_finished(false, false, false);

		// 以下为Head的操作
		headImage = (KenBurnsView) findViewById(R.id.head_image);
		headImage.setTransitionGenerator(new RandomTransitionGenerator());
		headImage.setTransitionListener(new KenBurnsView.TransitionListener() {

			@Override
			public void onTransitionEnd(Transition transition) {}

			@Override
			public void onTransitionStart(Transition transition) {}
		});

        // 以下为Preview的操作
		previewImage = (ImageView) findViewById(R.id.image_preview);
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_in_alpha);
        fadeInAnimation.setAnimationListener(this);

		rootView = (RelativeLayout) findViewById(R.id.root_view);
		progressText = (TextView) findViewById(R.id.progress_value);
		dateText = (TextView) findViewById(R.id.text_date);
		festivalText = (TextView) findViewById(R.id.text_festival);
		addressText = (TextView) findViewById(R.id.text_address);
		// Built here, but attached only when startLoading takes the preload branch.
		logoView = new LogoView(activity);
		logoView.setLayoutParams(new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.MATCH_PARENT));
		logoView.showDefaultState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drains the queue on the UI thread and recycles each decoded bitmap. currentBitmap is
		// recycled inside the loop, so only when at least one item was still queued.
		if (photoQueue != null) {
			while (!photoQueue.isEmpty()) {
				try {
					PhotoItem temp = photoQueue.take();
					if (temp.bitmap != null) {
						temp.bitmap.recycle();
					}
					if (currentBitmap != null && !currentBitmap.isRecycled()) {
						currentBitmap.recycle();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// A null queue tells the loader task and showNextImage to stop.
			photoQueue = null;
		}
		// 取消订阅该对象事件
		org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 打友盟用户页面的统计时使用
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Each finished fade-in shows the next queued photo, which is what chains the slideshow.
		showNextImage();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}


	/**
	 * Recycles the shown bitmap first. With no queued photo the last one stays on screen, and the
	 * slideshow ends.
	 */
	private void showNextImage() {
		if (photoQueue == null || photoQueue.isEmpty()) {
			return;
		}
		if (currentBitmap != null && !currentBitmap.isRecycled()) {
			currentBitmap.recycle();
		}
		PhotoItem item = null;
		try {
			// The queue was checked non-empty above, and only the UI thread takes from it, so take
			// does not block here.
			item = photoQueue.take();
			// 遍历获取图片所在的位置
			List<PicInfoDto> picList = GalleryCache.getInstance().getValidPics();
			// Example: if the last match was at index 4, the search for this item starts at 4.
			// With no match, photoIndex ends on the last index and the address stays empty.
			for (int i = photoIndex; i < picList.size(); i++) {
				PicInfoDto picInfo = picList.get(i);
				photoIndex = i;
				if (picInfo.getImage_id() == item.imageId) {
					item.address = picInfo.getCity() + picInfo.getDistrict();
					break;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (item != null) {
			addressText.setText(item.address);
			dateText.setText(item.dateText);
			festivalText.setText(item.festival);
			currentBitmap = item.bitmap;
		}
		// A null bitmap from decoding falls back to the filter_yellow drawable, so the fade still
		// has something to show.
		if (currentBitmap == null || currentBitmap.isRecycled()) {
			previewImage.setImageDrawable(getResources().getDrawable(R.drawable.filter_yellow));
		} else {
			previewImage.setImageBitmap(currentBitmap);
		}
		previewImage.startAnimation(fadeInAnimation);
	}

	private static class PhotoItem {
		public String dateText;
		/**
		 * Empty by default, so the address text is cleared when no matching photo is found.
		 */
		public String address = "";
		public String festival;
		public Bitmap bitmap;
		public long imageId;
	}

	/**
	 * 定时器检查结束时间
	 */
	private void scheduleFinishCheck() {
		// The first check runs 9 seconds after scheduling, then every 2 seconds until loadFinished
		// is seen. The task then opens MainActivity on the UI thread and cancels itself.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (loadFinished) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							openMainActivity();
						}
					});
					this.cancel();
				}
			}
		};
		// A daemon timer, so its thread does not keep the process alive.
		Timer timer = new Timer(true);
		timer.schedule(task, 9000, 2000);
	}
}
