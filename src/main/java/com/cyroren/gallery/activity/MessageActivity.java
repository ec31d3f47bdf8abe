/*
 * Shows a list of messages fetched from the server and opens a player for a message's shared link
 * when its row is tapped. onCreate sets up the list, the request queue, the title bar and the row
 * click handler, then calls requestMessages. requestMessages posts a Volley request and parses the
 * JSON reply with Gson. When the reply's code is 0, it replaces the shared messages list and
 * attaches the adapter, which reads that list on every call. The adapter also hides the ListView
 * whenever the list is empty.
 */
package com.cyroren.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyroren.gallery.R;
import com.cyroren.gallery.app.AppConfig;
import com.cyroren.gallery.model.MessageList;
import com.cyroren.gallery.model.MessageList.Data.Content;
import com.cyroren.gallery.remote.ShareHelper;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.utils.GalleryConstants;
import com.cyroren.gallery.widget.BaseDate;
import com.cyroren.gallery.widget.BaseTitleBar;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageActivity extends BaseActivityWithTitleBar {

	private ListView listView;
	/**
	 * Starts empty so the adapter reports zero rows before any reply; a successful reply swaps in
	 * a new list rather than adding to this one.
	 */
	private List<Content> messages;
	private RequestQueue requestQueue;
	
	public static void start(Context context){
		Intent newIntent = new Intent(context, MessageActivity.class);
		context.startActivity(newIntent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list_layout);
		listView = (ListView) this.findViewById(R.id.list_container);
		
		requestQueue = AlbumManager.getInstance().createVolleyQueue();
		messages = new ArrayList<Content>();
		initTitleBar();
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
		
				if(TextUtils.isEmpty(messages.get(position).share_url) || !messages.get(position).share_url.startsWith("http://"))
					return;
			
				BaseDate baseDate = new BaseDate();
				// add_time holds seconds; multiplying by the long literal 1000L gives milliseconds
				// in long arithmetic, so a value such as 1,500,000,000 s becomes 1,500,000,000,000
				// ms without int overflow.
				String subTitle = baseDate.getFormatDate(messages.get(position).add_time*1000L);	
				// Strips the AppConfig.yearTitle text from the formatted date before a fixed
				// suffix is appended.
				subTitle = subTitle.replace(AppConfig.yearTitle, "");
				subTitle += "分享的拼图游戏";
				VideoPlayerActivity.start(MessageActivity.this, messages.get(position).share_url, subTitle);
			}
		});
		// Called last so the click listener and the empty list already exist; the adapter is
		// attached only once a reply arrives.
		requestMessages();
	}
	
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
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	//标题栏设置
	private void initTitleBar(){
		getTitleBar().setTitle("新消息");
		getTitleBar().setLeftBtn(R.drawable.btn_back_white);
		getTitleBar().setRightBtn(0);
		
		setTitleBarListener(new BaseTitleBar.TitleBarListener() {
			
			@Override
			public void onRightClick() {
			}
			
			@Override
			public void onLeftClick() {
				finish();
			}
		});
	}
	
	private void requestMessages(){
		String apiUrl = GalleryConstants.URL_GET_MESSAGE_LIST;
		// The request body passed below is null, so the only parameters sent are those ShareHelper
		// adds to the URL.
		String url = ShareHelper.appendCommonParams(apiUrl, MessageActivity.this);
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Gson gson = new Gson();
				Type type = new TypeToken<MessageList>(){}.getType();
				MessageList msgList = gson.fromJson(response.toString(), type);
				
				// A non-zero code returns without touching the list or the adapter.
				if(msgList == null || msgList.code != 0)
					return;
			
				messages = msgList.data.content;
				// Volley delivers responses on the main thread, so this Runnable runs at once;
				// setAdapter is repeated on every successful reply.
				runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				});
				
			}
		}, new ErrorListener() {
			// On failure nothing changes; if no reply has succeeded yet, the adapter is never
			// attached and the list stays empty.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}){
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				return headers;
			}
		};
		requestQueue.add(request);
	}

	/**
	 * Built as a field initializer, before onCreate runs; it reads the messages field on each
	 * call, so it sees the list swapped in by a reply.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag, which avoids repeated
			// findViewById calls.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.message_item_layout, null);		
				holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.message_image);							
				holder.heartView = (ImageView) convertView.findViewById(R.id.message_heart);
				holder.nameView = (TextView) convertView.findViewById(R.id.message_name);		
				holder.titleView = (TextView) convertView.findViewById(R.id.message_title);
				holder.timeView = (TextView) convertView.findViewById(R.id.message_time);	
				holder.headView = (SimpleDraweeView) convertView.findViewById(R.id.message_head);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			Content message = messages.get(position);
		
			if(!TextUtils.isEmpty(message.title_img)){
				// Decoding is resized to 200x200 and stored in the small-image cache; FULL_FETCH
				// lets the request go to the network.
				ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(message.title_img))
						.setLocalThumbnailPreviewsEnabled(true)
						.setCacheChoice(ImageRequest.CacheChoice.SMALL)
						.setResizeOptions(new ResizeOptions(200, 200))
						.setAutoRotateEnabled(true)
						.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).build();
				AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
						.setImageRequest(request).build();
			
				holder.imageView.setController(controller);
			} else {
				// Clearing the controller stops a recycled row from showing the previous message's
				// image.
				holder.imageView.setController(null);
			}
		
			if(!TextUtils.isEmpty(message.user_head)){
				ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(message.user_head))
						.setLocalThumbnailPreviewsEnabled(true)
						.setCacheChoice(ImageRequest.CacheChoice.SMALL)
						.setResizeOptions(new ResizeOptions(200, 200))
						.setAutoRotateEnabled(true)
						.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).build();
				AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
						.setImageRequest(request).build();
			
				holder.headView.setController(controller);
			} else {
				holder.headView.setController(null);
			}
			
			if(!TextUtils.isEmpty(message.user_name))
				holder.nameView.setText(message.user_name);

			//头像修饰为圆形
			RoundingParams myParam = holder.headView.getHierarchy().getRoundingParams();
			myParam.setRoundAsCircle(true);
			holder.headView.getHierarchy().setRoundingParams(myParam);
			
			// A source_type of 1 shows the title and hides the heart; any other value does the
			// reverse.
			if(message.source_type == 1) {
				holder.titleView.setText(message.title);
				holder.titleView.setVisibility(View.VISIBLE);
				holder.heartView.setVisibility(View.GONE);
			} else{
				holder.titleView.setVisibility(View.GONE);
				holder.heartView.setVisibility(View.VISIBLE);
			}
			
			String shareChannel = ShareHelper.getShareChannelName(message.share_channel, MessageActivity.this);
			
			String createTime = "";
			// When add_time is 0 or negative, the time text is empty and the row shows only a
			// leading space and the channel name.
			if(message.add_time > 0){
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
				Date date = new Date(message.add_time*1000L);
				createTime = sdf.format(date);
			}
			holder.timeView.setText(createTime + " " + shareChannel);
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {		
			// Row ids come straight from message_id.
			return messages.get(position).message_id;
		}
		
		@Override
		public Object getItem(int position) {		
			return messages.get(position);
		}
		
		@Override
		public int getCount() {
			// Called by the ListView whenever it needs the row count, so the list is hidden
			// whenever there are no messages.
			if(messages.size() == 0)
				listView.setVisibility(View.GONE);
			else
				listView.setVisibility(View.VISIBLE);
			return messages.size();
		}
	};
	
	static class ViewHolder{
		SimpleDraweeView imageView;
		ImageView heartView;
		SimpleDraweeView headView;
		TextView nameView;
		TextView titleView;
		TextView timeView;
	}
}
