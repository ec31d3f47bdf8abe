/*
 * Runs one share: it uploads a thumbnail and, for a video, the video file, then keeps the keys the
 * uploads return. Once both keys are in, it builds the save-share-info request and posts it only
 * after the user has picked a channel and while the share is not cancelled. Each upload asks for a
 * token first and uploads from the token callback, and failures end in handler message 3. The
 * fields hold the current share's state, which shareVideo and sharePic clear with reset() before
 * storing the new picture. After a successful post, a timer waits for the activity's chosen target
 * and then hands off to the activity's share method.
 */
package com.cyroren.gallery.remote;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyroren.gallery.activity.BaseActivity;
import com.cyroren.gallery.model.ShareInfo;
import com.cyroren.gallery.model.UserInfo;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.FileUtils;
import com.cyroren.gallery.utils.GalleryConstants;
import com.cyroren.gallery.utils.Logger;
import com.cyroren.gallery.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

public class ShareManager {

	/**
	 * Checked before each step and in the handler; reset() does not clear it, so once set it
	 * blocks new shares on this manager until it is set back to false.
	 */
	public boolean shareCancelled = false;
	private String contentKey = null;
	private String puzzleImg = null;
	/**
	 * Height and width are set only by the picture upload callback and are sent in the save
	 * request; reset() leaves them unchanged.
	 */
	private int width = 0;
	private int height = 0;
	private boolean channelSelected = false;
	private boolean allUploaded = false;
	private String saveUrl = null;
	private JSONObject saveParams = null;
	private QiniuUploader uploader;
	private BaseActivity activity;
	private UserInfo userInfo;
	private PicInfoDto picInfo;
	private String picType;

	public ShareManager(BaseActivity activity) {
		this.activity = activity;
		this.uploader = new QiniuUploader(this.activity);
		this.userInfo = new UserInfo(this.activity);
	}

	/**
	 * Used by the upload callbacks: it clears the share state so trySubmitShare cannot post stale
	 * data, then reports the failure through message 3.
	 */
	private void onShareFailed() {
		reset();
		handler.sendEmptyMessage(3);
	}

	public void reset() {
		saveUrl = null;
		saveParams = null;
		allUploaded = false;
		channelSelected = false;
		contentKey = null;
		puzzleImg = null;
		picType = null;
		picInfo = null;
	}

	/**
	 * True only after both uploads have reported their keys, the video as contentKey and the
	 * picture as puzzleImg.
	 */
	private boolean isReadyToShare() {
		return !TextUtils.isEmpty(contentKey) && !TextUtils.isEmpty(puzzleImg);
	}

	/**
	 * Drives a timed progress display that is not tied to the uploads. A new thread first removes
	 * queued progress messages, then posts message 4 every 100 ms with arg1 counting from start to
	 * end - 1, so startProgress(0, 100) shows 0% to 99% over about ten seconds.
	 */
	public void startProgress(final int start, final int end) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				handler.removeMessages(1);
				handler.removeMessages(4);
				for (int i = start; i < end; i++) {
					try {
						Thread.sleep(100);
						Message msg = new Message();
						msg.what = 4;
						msg.arg1 = i;
						msg.arg2 = 2;
						handler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}).start();
	}

	/**
	 * It is called both when the user picks a channel and when the uploads finish. Because it
	 * posts only when all three flags hold and a request has been built, whichever of the two
	 * comes last sends the request.
	 */
	private void trySubmitShare(String urlWithParams,
			JSONObject params) {
		Logger.debug("test01", "isShareCancelled:" + shareCancelled);
		Logger.debug("test01", "allUploaded:" + allUploaded);
		Logger.debug("test01", "channelSelected:" + channelSelected);
		
		if (shareCancelled == false && channelSelected == true
				&& allUploaded == true) {
			if (saveUrl != null && saveParams != null) {
				postShareInfo(urlWithParams, params);
			}
		}
	}

	public void shareVideo(PicInfoDto pic, String videoPath) {
		if (shareCancelled == false) {
			// Runs when the user starts the share: it marks the channel chosen, starts both
			// uploads and tries to submit. That submit does nothing yet because reset() cleared
			// saveUrl, so the post happens from submitShareInfo once the uploads finish.
			activity.setShareStartListener(new BaseActivity.ShareStartListener() {

				@Override
				public void onShareStart() {
					channelSelected = true;
					onVideoReady(videoPath);
					trySubmitShare(saveUrl, saveParams);
				}
			});
			reset();
			this.picType = videoPath;
			this.picInfo = pic;
			activity.showVideoShareDialog(BaseActivity.ShareType.VIDEO, pic);
		}
	}

	public void sharePic(PicInfoDto pic, String picType) {
		if (shareCancelled == false) {
			activity.setShareStartListener(new BaseActivity.ShareStartListener() {

				@Override
				public void onShareStart() {
					channelSelected = true;
					trySubmitShare(saveUrl, saveParams);
				}
			});

			reset();
			this.picType = picType;
			this.picInfo = pic;
			activity.showShareDialog(BaseActivity.ShareType.VIDEO, pic);
			// Drops any queued message 1, then resets the handler's progress counters with message
			// 2.
			handler.removeMessages(1);
			handler.sendEmptyMessage(2);
		}
	}

	public void onVideoReady(String videoPath) {

		if (shareCancelled == false) {

			preparePicUpload(picInfo, picUploadCallback);
			prepareVideoUpload(videoPath,
					videoUploadCallback);
			// The two uploads are started one after the other without waiting, each for its own
			// token, while the timed counter runs separately.
			startProgress(0, 100);

		}
	}

	/**
	 * Stores the video's key as contentKey; submitShareInfo goes on only if the picture key has
	 * already arrived.
	 */
	QiniuUploader.UploadCallback videoUploadCallback = new QiniuUploader.UploadCallback() {

		@Override
		public void onUploadSucceeded(String key, int height, int width) {
			contentKey = key;
			submitShareInfo(height, width);
			Logger.debug("test01", "video uploadSuccess");
		}

		@Override
		public void onUploadFailed() {
			onShareFailed();
			Logger.error("test01", "video uploadFailure");
		}
	};

	/**
	 * Stores the picture's key and its reported size; these size fields are what the save request
	 * sends.
	 */
	QiniuUploader.UploadCallback picUploadCallback = new QiniuUploader.UploadCallback() {

		@Override
		public void onUploadSucceeded(String key, int height, int width) {
			ShareManager.this.height = height;
			ShareManager.this.width = width;
			puzzleImg = key;
			submitShareInfo(height, width);
			Logger.debug("test01", "pic uploadSuccess");
		}

		@Override
		public void onUploadFailed() {
			onShareFailed();
			Logger.error("test01", "pic uploadFailure");
		}
	};

	/**
	 * Runs on the main looper, so these UI updates happen on the main thread whichever thread
	 * sends the message, and every message is ignored while shareCancelled is true. Message 1 is
	 * upload progress, 2 resets its counters, 3 reports failure and 4 shows arg1 as the
	 * percentage.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {

		private int progress = 0;

		private int count = 0;

		private String tmpShareText = "";

		@Override
		public void handleMessage(Message msg) {

			if (!shareCancelled) {
				super.handleMessage(msg);
				// Only a higher value below 100 is taken, so late or repeated reports cannot move
				// the percentage backwards.
				if (msg.what == 1 && msg.arg1 > progress && msg.arg1 < 100) {
					progress = msg.arg1;
					// 更新进度到ui
					activity.updateProgressText(progress + "%");

					// 进度跟新按钮文字
					if (TextUtils.isEmpty(tmpShareText)) {
						// 第一次操作后保存原始被分享按钮的文字
						tmpShareText = activity.getShareToText();
						tmpShareText.replace("分享", "上传");
					}
					if (progress > 0 && progress < 80) {
						// 分享到按钮显示..
						count++;
						String ext = "";
						// Appends count % 4 dots, so the label cycles through zero to three dots:
						// count 5 gives one dot, count 8 gives none.
						for (int i = 0; i < count % 4; i++) {
							ext = ext + ".";
						}
						activity.setShareToText("正在生成视频" + ext);
					}
					if (progress > 80) {

					}
				}

				// 用于生成视频时的进度条更新
				if (msg.what == 4) {
					activity.updateProgressText(msg.arg1 + "%");
				}
				// 复位视频生成进度
				if (msg.what == 2) {
					progress = 0;
					count = 0;
				}

				// 分享失败的处理
				if (msg.what == 3) {
					activity.dismissWaitingDialog();
					ToastUtils.showCustomToast(activity, "分享失败");
				}
			}

		}
	};

	public void prepareVideoUpload(final String videoPath,
			final QiniuUploader.UploadCallback callback) {
		if (shareCancelled == false) {

			QiniuUploader.UploadTokenCallback tokenCallback = new QiniuUploader.UploadTokenCallback() {

				@Override
				public void onTokenReceived(String token, String fileToken) {
					// The video upload uses the second token from the callback and the thumbnail
					// upload uses the first; each file is stored under a fresh random UUID key.
					uploader.uploadFile(fileToken, videoPath, UUID
							.randomUUID().toString(), callback);
					Logger.debug("test01", "video prepareSuccess");
				}

				@Override
				public void onTokenFailed() {
					// A token failure sends message 3 but, unlike onShareFailed, does not reset
					// the share state.
					handler.sendEmptyMessage(3);
					Logger.error("test01", "video prepareFailure");
				}
			};
			uploader.requestUploadToken(tokenCallback);
		}
	}

	public void preparePicUpload(final PicInfoDto picInfo,
			final QiniuUploader.UploadCallback callback) {
		if (shareCancelled == false) {

			QiniuUploader.UploadTokenCallback tokenCallback = new QiniuUploader.UploadTokenCallback() {

				@Override
				public void onTokenReceived(String token, String fileToken) {
					uploader.uploadThumbnail(token, picInfo.getPath(),
							UUID.randomUUID().toString(), callback);
					Logger.debug("test01", "pic prepareSuccess");
				}

				@Override
				public void onTokenFailed() {
					handler.sendEmptyMessage(3);
					Logger.error("test01", "pic prepareFailure");
				}
			};
			uploader.requestUploadToken(tokenCallback);
		}
	}

	/**
	 * 视频和拼图都上传后，生成保存分享信息的请求并尝试提交
	 */
	private void submitShareInfo(int serverHeight, int serverWidth) {
		// Called by both upload callbacks, so only the later of the two finds both keys set and
		// builds the request.
		if (isReadyToShare()) {
			Map<String, String> params = new HashMap<String, String>();
			String userName = userInfo.getUserName();
			params.put("share_title",
					String.format("%s用自己的照片制作了拼图游戏，来挑战一下吧！", userName));

			params.put("share_channel",
					String.valueOf(activity.getSharePlatformCode()));
			params.put("trans_id", FileUtils.getTransId(picInfo.getPath()));
			
			 params.put("content_key", String.valueOf(contentKey ));
			 params.put("puzzle_img", String.valueOf(puzzleImg)); 
			// share_type is fixed at 2, and height and width come from the fields set by the
			// picture callback, not from this method's arguments.
			params.put("share_type", String.valueOf(2));
			params.put("height", String.valueOf(height));
			params.put("width", String.valueOf(width));
			JSONObject json = new JSONObject(params);
			String url = GalleryConstants.URL_SAVE_SHARE_INFO;
			url = ShareHelper.appendCommonParams(url, activity);
			// saveUrl and saveParams are kept so that a channel chosen after this point can still
			// post them from the share-start listener.
			allUploaded = true;
			saveUrl = url;
			saveParams = json;
			// 提交到后台APIS
			trySubmitShare(url, json);
		}
	}

	private void postShareInfo(String urlWithParams, JSONObject params) {

		if (!shareCancelled) {

			JsonObjectRequest shareInfoRequest = new JsonObjectRequest(
					JsonObjectRequest.Method.POST, urlWithParams, params,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Logger.debug("test01", "rresponse:" + response.toString());

							// A server answer moves the display to 99%; queued progress messages
							// are removed first so an older percentage is not shown after it.
							Message msg = new Message();
							msg.what = 4;
							msg.arg1 = 99;
							msg.arg2 = 3;

							handler.removeMessages(1);
							handler.removeMessages(4);
							handler.sendMessage(msg);

							Gson gson = new Gson();
							Type type = new TypeToken<ShareInfo>() {
							}.getType();
							final ShareInfo shareInfo = gson.fromJson(
									response.toString(), type);

							// Codes 0 and 604 are both taken as success; any other code shows the
							// failure toast.
							if (shareInfo.code == 0 || shareInfo.code == 604) {
								activity.setShareId(shareInfo.data.content.share_id);

								Logger.debug("test01", "result code @@,@:"
										+ shareInfo.code);
								// 每秒检查一次，等待选中分享平台后再分享
								final Timer timer = new Timer();
								// Fires at once, then every second on the timer's own thread,
								// until the activity reports a cancel or a target other than -1.
								// It then shares with a 500 by 500 thumbnail and stops.
								timer.schedule(new TimerTask() {

									@Override
									public void run() {

										if (activity.isShareCancelled) {
											timer.cancel();
										} else {
											if (activity.shareTarget != -1) {
												activity.shareWithThumbnail(
														shareInfo.data.content.share_title,
														shareInfo.data.content.share_desc,
														shareInfo.data.content.share_url,
														picInfo.getPath(), 500,
														500);
												timer.cancel();
											}
										}

									}
								}, 0, 1000);
							} else {
								// Volley answers on its own thread, so the failure goes through
								// handler to the main looper.
								handler.sendEmptyMessage(3);

							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							handler.sendEmptyMessage(3);
						}
					}) {
				@Override
				public Map<String, String> getHeaders() {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					return headers;

				}
			};
			AlbumManager.getInstance().createVolleyQueue().add(shareInfoRequest);
		}
	}
}
