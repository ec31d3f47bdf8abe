/*
 * Shows an album's pictures as an animated, template-driven preview with looping music. Users can
 * switch templates and colour filters, reorder pictures and add more, then encode the result to an
 * mp4 that is saved to the device gallery and shared. onCreate reads the album, keeps at most
 * fifteen pictures, and builds the first TemplateRenderer through attachRenderer. attachRenderer
 * puts each renderer on a fresh GL view, and its ready listener hands over the pictures and calls
 * restartPreview, which restarts the selected template's music. The title bar's right button runs
 * shareVideo, which starts GenerateVideoTask; the task encodes off the main thread, relays
 * progress through the share manager's handler, and on completion merges audio, saves, and shares
 * or asks for login. The fields renderer, glSurfaceView, mediaPlayer, selectedTemplateIndex,
 * currentFilter and videoPath are shared state that these methods read and replace.
 */
package com.cyroren.gallery.preview;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroren.gallery.R;
import com.cyroren.gallery.activity.BaseActivity;
import com.cyroren.gallery.activity.BaseActivityWithTitleBar;
import com.cyroren.gallery.activity.SecAlbumDetailActivity;
import com.cyroren.gallery.app.BaseApplication;
import com.cyroren.gallery.media.MediaApi;
import com.cyroren.gallery.model.LoginInfoModel;
import com.cyroren.gallery.preview.animation.VideoEncoder;
import com.cyroren.gallery.preview.encoding.Encoder;
import com.cyroren.gallery.preview.filter.DefaultImageFilter;
import com.cyroren.gallery.preview.filter.GPUImageFilterTools;
import com.cyroren.gallery.preview.filter.ImageFilter;
import com.cyroren.gallery.preview.filter.ToneCurveFilter;
import com.cyroren.gallery.preview.objects.FilterItem;
import com.cyroren.gallery.preview.objects.Template;
import com.cyroren.gallery.preview.view.GalaryGLSurfaceView;
import com.cyroren.gallery.preview.view.GalleryDragSwipeCallback;
import com.cyroren.gallery.preview.view.HorizontalListView;
import com.cyroren.gallery.preview.view.NoneScrollViewPager;
import com.cyroren.gallery.preview.view.OnStartDragListener;
import com.cyroren.gallery.preview.view.PagerSlidingTabStrip;
import com.cyroren.gallery.preview.view.PhotoPreviewAdapter;
import com.cyroren.gallery.preview.view.TemplateAdapter;
import com.cyroren.gallery.preview.view.TemplateRenderer;
import com.cyroren.gallery.preview.view.ThumbnailAdapter;
import com.cyroren.gallery.remote.ShareManager;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.DisplayUtils;
import com.cyroren.gallery.utils.FileUtils;
import com.cyroren.gallery.utils.LoginUtils;
import com.cyroren.gallery.utils.Logger;
import com.cyroren.gallery.utils.ToastUtils;
import com.cyroren.gallery.widget.BaseTitleBar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoGalaryActivity extends BaseActivityWithTitleBar {

    /**
     * Pager that shows the three tab pages held in pageViews.
     */
    private NoneScrollViewPager viewPager;

    private PagerSlidingTabStrip tabStrip;

    private PagerAdapter tabAdapter;

    /**
     * Filled by setupTabPages in the order template, filter, photo. TabPagerAdapter indexes it by
     * position, so this order must match the 0, 1, 2 cases in the icon and title switches.
     */
    private ArrayList<View> pageViews = null;

    private int[] pageIds = new int[]{};

    /**
     * Album read from the launching intent. Its picture list feeds pics and the title.
     */
    private AlbumDto album;
    /**
     * Either the album's own list or a subList view of its first MAX_PICS entries. The same list
     * is given to the photo adapter, to every renderer through attachRenderer, and to the encoder.
     */
    private List<PicInfoDto> pics;
    /**
     * Loaded once in onCreate. selectedTemplateIndex indexes it whenever a renderer is rebuilt.
     */
    private List<Template> templates;
    /**
     * Renderer that currently draws the preview. It is replaced on template change, on photo add,
     * and when restartPreview is called with true.
     */
    private TemplateRenderer renderer;

    /**
     * Current preview view. attachRenderer replaces it with a new instance for every renderer, so
     * it is null only before the first attach.
     */
    private GalaryGLSurfaceView glSurfaceView;
    private RelativeLayout videoContainer;

    private HorizontalListView filterList;

    private HorizontalListView templateList;

    private RecyclerView photoList;

    private TemplateAdapter templateAdapter;

    private ThumbnailAdapter filterAdapter;

    private ImageView playButton;

    /**
     * Looping background music for the selected template. restartPreview and stopPreview set it to
     * null after releasing it.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Index into both templates and templateAdapter. It starts at 0 to match the templates.get(0)
     * renderer built in onCreate.
     */
    private int selectedTemplateIndex = 0;

    private BaseActivity activity;

    /**
     * Filter applied to the renderer. Null stands for the first, unfiltered list entry, and
     * restartPreview skips applying it in that case.
     */
    private ImageFilter currentFilter;

    /**
     * Position of the chosen entry in the filter list, starting at 0. The encoder uses the same
     * index into FilterItem.loadFilters.
     */
    private int selectedFilterIndex;

    /**
     * Display width in pixels. It serves as the preview container's height and as both dimensions
     * of the encoded video, so preview and output are square.
     */
    private int screenWidth;

    /**
     * Created inside GenerateVideoTask.doInBackground, and cancelled from updateProgress when the
     * user cancels.
     */
    private VideoEncoder videoGenerator;

    /**
     * start writes this key and onCreate reads it. The album must carry a non-null picture list.
     */
    private static final String EXTRA_ALBUM = "album";

    private PhotoPreviewAdapter photoAdapter;

    /**
     * Starts the share flow. Its shareCancelled flag is set by the cancel listener, and its
     * handler receives encoding progress.
     */
    private ShareManager shareManager;

    /**
     * Set by shareVideo to the videos directory plus share.mp4. After a successful audio merge it
     * points at the merged file instead.
     */
    private String videoPath;

    /**
     * Created in setupPhotoList. adapterCallback uses it, so drags can begin only after that setup
     * has run.
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * onActivityResult's second branch handles results carrying this request code.
     */
    private static final int REQUEST_PICK_IMAGE = 4353;
    /**
     * Upper bound on previewed pictures. For example, an album of 20 pictures is previewed and
     * encoded as its first 15.
     */
    private static final int MAX_PICS = 15;

    /**
     * Holds the full, uncapped picture list. openAlbumDetail passes it to the album screen
     * alongside the current selection.
     */
    private AlbumDto originalAlbum;

    /**
     * The photo adapter calls this when a drag begins, and the touch helper then takes over moving
     * the item.
     */
    private OnStartDragListener adapterCallback = new OnStartDragListener() {
        @Override
        public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
            itemTouchHelper.startDrag(viewHolder);
        }
    };

    /**
     * Wires views, reads the album, builds the first renderer, then runs the setup steps in an
     * order that depends on views and lists created earlier.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while the preview plays or a video is being encoded.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_photo_galary);
        activity = this;
        shareManager = new ShareManager(this);

        viewPager = (NoneScrollViewPager) findViewById(R.id.pagerview);
        videoContainer = (RelativeLayout) findViewById(R.id.video_container);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagertitle);
        tabStrip.setOnIconStateListener(new PagerSlidingTabStrip.IconStateListener() {
            @Override
            public void onIconStateChanged(ImageView icon, int position, boolean checked) {
                Logger.debug("test01", "pos:" +position+"selected:" +checked);
                switch (position) {
                    case 0:
                        icon.setImageResource(checked ? R.drawable.template_checked : R.drawable.template_normal);
                        break;

                    case 1:
                        icon.setImageResource(checked ? R.drawable.filter_checked : R.drawable.filter_normal);
                        break;

                    case 2:
                        icon.setImageResource(checked ? R.drawable.photo_checked : R.drawable.photo_normal);
                        break;
                }
            }
        });
        currentFilter = new DefaultImageFilter();
        playButton = (ImageView) findViewById(R.id.btn_play);
        tabAdapter = new TabPagerAdapter();

        // Runs after 100 ms, and only while DisplayUtils still reports the activity as valid.
        playButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DisplayUtils.isActivityValid(activity)) {
                    cancelShareRequest();
                }
            }
        }, 100);

        album = getIntent().getParcelableExtra(EXTRA_ALBUM);

        // Keep a copy of the album's original picture list
        originalAlbum = new AlbumDto();
        // Only the list is new; the PicInfoDto elements are shared with the album. Later add or
        // clear calls on the adapter's list therefore leave this copy's membership unchanged.
        if (album != null && album.getPics() != null) {
            List<PicInfoDto> picsCopy = new ArrayList<PicInfoDto>();
            picsCopy.addAll(album.getPics());
            originalAlbum.setPics(picsCopy);
        }

        pics = album.getPics().size() > MAX_PICS ? album.getPics().subList(0, MAX_PICS) : album.getPics();

        // templates.get(0) below requires at least one template to load.
        templates = Template.loadTemplates(this);

        renderer = new TemplateRenderer(this, templates.get(0));
        // videoContainer must already be looked up, because attachRenderer adds the new GL view to
        // it.
        attachRenderer(renderer);

        setupTitleBar();
        // setupPreviewSize needs videoContainer, and setupTabPages creates photoList, so these
        // calls must come before setupPhotoList. setupTabStrip needs the pager adapter that
        // setupTabPages sets.
        setupPreviewSize();
        setupTabPages();
        setupPhotoList();
        setupTabStrip();

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts music and rendering on the existing renderer without rebuilding it.
                restartPreview(false);
            }
        });
    }

    /**
     * Horizontal picture strip. GalleryDragSwipeCallback is built on the adapter, so drag
     * reordering acts on the adapter's own data.
     */
    private void setupPhotoList() {
        photoAdapter = new PhotoPreviewAdapter(this, adapterCallback, pics);
        photoList.setHasFixedSize(true);
        photoList.setAdapter(photoAdapter);

        photoList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        GalleryDragSwipeCallback callback = new GalleryDragSwipeCallback(photoAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(photoList);
    }

    private void setupTitleBar() {
        if (!TextUtils.isEmpty(album.getName())) {
            getTitleBar().setTitle(album.getName());
        }

        getTitleBar().setLeftBtn(R.drawable.btn_back_white);
        getTitleBar().setRightText("保存");

        // After a successful login, shares the video already written at videoPath, using the
        // adapter's first photo. This is the continuation of the login dialog shown from
        // onVideoReady.
        setLoginCallback(new LoginCallback() {
            @Override
            public void onLoginSuccess(LoginInfoModel loginInfoModel) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareManager.shareVideo(photoAdapter.getPhotos().get(0), videoPath);
                    }
                });
            }
        });

        getTitleBar().setTitleBarListener(new BaseTitleBar.TitleBarListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                // Records an analytics event before starting generation.
                MobclickAgent.onEvent(PhotoGalaryActivity.this, "share_video");
                shareVideo();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (glSurfaceView != null) {
            glSurfaceView.onResume();
        }
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.galary_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Clears the videos directory so no earlier share.mp4, merged file or template.aac remains. It
     * then installs a cancel hook, prepares the output path, and starts encoding only when a first
     * photo exists.
     */
    private void shareVideo() {
        FileUtils.clearDirectory(new File(BaseApplication.getInstance()
                .getVideosDir()));

        final GenerateVideoTask task = new GenerateVideoTask(this);
        // Reset for each attempt so that a cancel from a previous run does not suppress this one.
        shareManager.shareCancelled = false;
        activity.setCancelListener(new BaseActivity.CancelListener() {
            @Override
            public void onCancel() {
                // Both flags are set together. The task checks its own flag on each progress
                // update and before saving.
                task.cancelRequested = true;
                shareManager.shareCancelled = true;
            }
        });

        videoPath = BaseApplication.getInstance().getVideosDir();
        File f = new File(videoPath);
        if (!f.exists() && !f.isDirectory()) {
            // mkdir creates only the last path segment, so the parent of the videos directory must
            // already exist.
            f.mkdir();
        }
        // The result is the videos directory followed by the separator and share.mp4, and it is
        // the encoder's output file.
        videoPath += File.separator + "share.mp4";

        PicInfoDto firstPic = null;
        if (photoAdapter.getPhotos() != null) {
            firstPic = photoAdapter.getPhotos().get(0);
        }

        if (firstPic != null && videoPath != null && !TextUtils.isEmpty(videoPath)) {
            // The waiting dialog is shown before the task starts. onVideoReady dismisses it
            // through dismissAllDialogs.
            showWaitingVideoDialog(R.layout.dialog_waiting_gen_video);
            task.execute();
        }
    }

    public void resumePreview() {
        restartPreview(false);
    }

    private void cancelShareRequest() {
    }

    /**
     * Handles two results. One returns a new picture selection, which replaces the adapter's list.
     * The other returns a single picked image, which is appended.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The album screen's result replaces the adapter's pictures with the returned ones,
        // ordered newest first by image time.
        if (requestCode == 2003 && resultCode == RESULT_OK && data != null) {
            AlbumDto album = data.getParcelableExtra("extra_albumdto");
            if (album != null) {
                photoAdapter.getPhotos().clear();
                Collections.sort(album.getPics(), new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareByTime((PicInfoDto)lhs, (PicInfoDto)rhs);
                    }

                    public int compareByTime(PicInfoDto lhs, PicInfoDto rhs) {
                        // Returns -1 when lhs is later, so the sort is descending. For example,
                        // times 5, 9, 7 become 9, 7, 5, and equal times keep their relative order
                        // because the sort is stable.
                        return lhs.getImageTime() > rhs.getImageTime() ? -1
                                : lhs.getImageTime() == rhs.getImageTime() ? 0 : 1;
                    }
                });

                photoAdapter.getPhotos().addAll(album.getPics());
            }
            if (photoAdapter != null) {
                photoAdapter.notifyDataSetChanged();
            }
        }
        // Resolves the picked URI to a file path.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            String imgDecodableString;
            // URIs whose scheme contains file already carry the path. Other URIs are looked up
            // through the MediaStore DATA column.
            if (selectedImage.getScheme().contains("file")) {
                imgDecodableString = selectedImage.getPath();
            } else {
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                if (cursor == null) {
                    // If the resolver returns no cursor, the pick is dropped without adding
                    // anything.
                    return;
                }

                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                imgDecodableString = cursor.getString(columnIndex);
                cursor.close();
            }

            addPhotoFromPath(imgDecodableString);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the music player, but onResume only resumes the GL view. Music restarts
        // through restartPreview.
        glSurfaceView.onPause();
        // Stops drawing on the current renderer. The resumeRendering call that restartPreview
        // queues turns it back on.
        renderer.pauseRendering();
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // umeng
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Appends the picture at the given path, then rebuilds the renderer for the selected template
     * and restarts the preview. Any exception is printed, and the adapter is still notified.
     */
    private void addPhotoFromPath(String path) {
        MobclickAgent.onEvent(this, "add_photo_in_preview");
        try {
            PicInfoDto picInfo = new PicInfoDto();
            picInfo.setPath(path);
            String sdStoreThumbsDir = BaseApplication.getInstance().getThumbsDir();
            File selPictureFile = new File(path);
            String thumbNailName = selPictureFile.getName();

            // The thumbnail path is the thumbs directory plus the source file's name. Nothing here
            // creates that file.
            String thumbNailPath = sdStoreThumbsDir + File.separator + thumbNailName;
            picInfo.setThumbNailPath(thumbNailPath);

            photoAdapter.getPhotos().add(picInfo);

            // A fresh renderer is built because the ready listener in attachRenderer is what hands
            // the picture list to a renderer.
            renderer = new TemplateRenderer(this, templates.get(selectedTemplateIndex));
            attachRenderer(renderer);
            restartPreview(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }
    }

    private void setupPreviewSize() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Reads the width in pixels. The next lines make the container that tall, so a
        // 1080-pixel-wide screen gives a 1080 by 1080 preview.
        screenWidth = wm.getDefaultDisplay().getWidth();

        ViewGroup.LayoutParams lParams = videoContainer.getLayoutParams();
        lParams.height = screenWidth;
        videoContainer.setLayoutParams(lParams);
    }

    /**
     * Inflates the three tab pages, wires their lists, and sets the pager adapter. It also creates
     * photoList, which setupPhotoList then configures.
     */
    private void setupTabPages() {
        LayoutInflater inflater = this.getLayoutInflater();
        pageViews = new ArrayList<View>(3);
        View filterView = inflater.inflate(R.layout.layout_filter, null);
        View templateView = inflater.inflate(R.layout.layout_template, null);
        View photoView = inflater.inflate(R.layout.layout_photo, null);
        photoList = (RecyclerView) photoView.findViewById(R.id.photo_list);
        ImageView addPicView = (ImageView) photoView.findViewById(R.id.add_photo);
        addPicView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openAlbumDetail();
            }
        });

        // List positions map directly onto the switch below. Its order must match both the
        // FilterItem list and these cases, because the encoder later reads FilterItem.loadFilters
        // at the same index.
        filterList = (HorizontalListView) filterView.findViewById(R.id.filter_list);
        filterAdapter = new ThumbnailAdapter(this, FilterItem.loadFilters(this));
        filterList.setAdapter(filterAdapter);
        filterList.setSelection(0);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Tapping the already selected filter does nothing.
                if (position >= 0 && selectedFilterIndex != position) {
                    MobclickAgent.onEvent(PhotoGalaryActivity.this, "change_filter");
                    selectedFilterIndex = position;

                    filterList.setSelection(selectedFilterIndex);
                    filterAdapter.setSelectedIndex(position);
                    filterAdapter.notifyDataSetChanged();

                    switch (position) {
                        case 0:
                            // Position 0 clears the filter, so the renderer receives null on the
                            // line after the switch.
                            currentFilter = null;
                            break;
                        case 1:
                            // Each tone-curve case builds a new filter and loads its curve from a
                            // different raw resource stream. Position 8 instead uses a grayscale
                            // filter without a curve.
                            currentFilter = GPUImageFilterTools.createFilter(PhotoGalaryActivity.this,
                                    GPUImageFilterTools.FilterType.TONE_CURVE);
                            ((ToneCurveFilter) currentFilter).setCurveFromStream(getResources()
                                    .openRawResource(R.raw.fresh));
                            break;
                        case 2:
                            currentFilter = GPUImageFilterTools.createFilter(PhotoGalaryActivity.this,
                                    GPUImageFilterTools.FilterType.TONE_CURVE);
                            ((ToneCurveFilter) currentFilter).setCurveFromStream(getResources()
                                    .openRawResource(R.raw.purple));
                            break;
                        case 3:
                            currentFilter = GPUImageFilterTools.createFilter(PhotoGalaryActivity.this,
                                    GPUImageFilterTools.FilterType.TONE_CURVE);
                            ((ToneCurveFilter) currentFilter).setCurveFromStream(getResources()
                                    .openRawResource(R.raw.clear));
                            break;
                        case 4:
                            currentFilter = GPUImageFilterTools.createFilter(PhotoGalaryActivity.this,
                                    GPUImageFilterTools.FilterType.TONE_CURVE);
                            ((ToneCurveFilter) currentFilter).setCurveFromStream(getResources()
                                    .openRawResource(R.raw.yellow));
                            break;
                        case 5:
                            currentFilter = GPUImageFilterTools.createFilter(PhotoGalaryActivity.this,
                                    GPUImageFilterTools.FilterType.TONE_CURVE);
                            ((ToneCurveFilter) currentFilter).setCurveFromStream(getResources()
                                    .openRawResource(R.raw.grace));
                            break;
                        case 6:
                            currentFilter = GPUImageFilterTools.createFilter(PhotoGalaryActivity.this,
                                    GPUImageFilterTools.FilterType.TONE_CURVE);
                            ((ToneCurveFilter) currentFilter).setCurveFromStream(getResources()
                                    .openRawResource(R.raw.red));
                            break;
                        case 7:
                            currentFilter = GPUImageFilterTools.createFilter(PhotoGalaryActivity.this,
                                    GPUImageFilterTools.FilterType.TONE_CURVE);
                            ((ToneCurveFilter) currentFilter).setCurveFromStream(getResources()
                                    .openRawResource(R.raw.street));
                            break;
                        case 8:

                            currentFilter = GPUImageFilterTools.createFilter(PhotoGalaryActivity.this,
                                    GPUImageFilterTools.FilterType.GRAYSCALE);
                            break;
                        case 9:
                            currentFilter = GPUImageFilterTools.createFilter(PhotoGalaryActivity.this,
                                    GPUImageFilterTools.FilterType.TONE_CURVE);
                            ((ToneCurveFilter) currentFilter).setCurveFromStream(getResources()
                                    .openRawResource(R.raw.gothic));
                            break;
                        case 10:
                            currentFilter = GPUImageFilterTools.createFilter(PhotoGalaryActivity.this,
                                    GPUImageFilterTools.FilterType.TONE_CURVE);
                            ((ToneCurveFilter) currentFilter).setCurveFromStream(getResources()
                                    .openRawResource(R.raw.small_fresh));
                            break;
                        case 11:
                            currentFilter = GPUImageFilterTools.createFilter(PhotoGalaryActivity.this,
                                    GPUImageFilterTools.FilterType.TONE_CURVE);
                            ((ToneCurveFilter) currentFilter).setCurveFromStream(getResources()
                                    .openRawResource(R.raw.beauty));
                            break;
                        case 12:
                            currentFilter = GPUImageFilterTools.createFilter(PhotoGalaryActivity.this,
                                    GPUImageFilterTools.FilterType.TONE_CURVE);
                            ((ToneCurveFilter) currentFilter).setCurveFromStream(getResources()
                                    .openRawResource(R.raw.green));
                            break;
                        case 13:
                            currentFilter = GPUImageFilterTools.createFilter(PhotoGalaryActivity.this,
                                    GPUImageFilterTools.FilterType.TONE_CURVE);
                            ((ToneCurveFilter) currentFilter).setCurveFromStream(getResources()
                                    .openRawResource(R.raw.sea));
                            break;
                        case 14:
                            currentFilter = GPUImageFilterTools.createFilter(PhotoGalaryActivity.this,
                                    GPUImageFilterTools.FilterType.TONE_CURVE);
                            ((ToneCurveFilter) currentFilter).setCurveFromStream(getResources()
                                    .openRawResource(R.raw.pink));
                            break;
                        // Positions past 14 keep the previous filter, but the index and selection
                        // highlight still move.
                        default:
                            break;
                    }

                    // The filter is set directly on the current renderer, and the preview is
                    // restarted without rebuilding the renderer.
                    renderer.setFilter(currentFilter);
                    restartPreview(false);
                }
            }
        });

        templateList = (HorizontalListView) templateView.findViewById(R.id.template_list);
        // This list is loaded apart from the templates field, yet both are indexed by
        // selectedTemplateIndex: the renderer reads templates and getSelectedTemplate reads this
        // adapter. Their order must match.
        templateAdapter = new TemplateAdapter(this, Template.loadTemplates(this));
        templateList.setAdapter(templateAdapter);
        templateList.setSelection(0);
        templateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The analytics event fires on every tap. The renderer is rebuilt only when the
                // index actually changes, and the index is stored in both cases.
                if (index >= 0) {
                    MobclickAgent.onEvent(PhotoGalaryActivity.this, "change_template");
                    if (selectedTemplateIndex != index) {
                        templateList.setSelection(index);
                        templateAdapter.setSelectedIndex(index);
                        templateAdapter.notifyDataSetChanged();
                        // The renderer reads templates, and getSelectedTemplate reads the adapter;
                        // both use this same index.
                        renderer = new TemplateRenderer(PhotoGalaryActivity.this, templates.get(index));
                        attachRenderer(renderer);
                    }
                    selectedTemplateIndex = index;
                }
            }
        });

        // Insertion order defines the tab positions: 0 for template, 1 for filter, 2 for photo.
        pageViews.add(templateView);
        pageViews.add(filterView);
        pageViews.add(photoView);
        viewPager.setAdapter(tabAdapter);
    }

    /**
     * Opens the album screen with the full original list and the adapter's current list as the
     * selection.
     */
    private void openAlbumDetail() {
        AlbumDto sourceAlbum = new AlbumDto();
        sourceAlbum.setPics(photoAdapter.getPhotos());
        SecAlbumDetailActivity.startWithSelected(this, originalAlbum, sourceAlbum);
    }

    private void setupTabStrip() {
        // Converts dp values to pixels. At a density of 3, for example, the 1 dp underline becomes
        // 3 px, the 4 dp indicator 12 px, and the 30 dp padding 90 px.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        tabStrip.setDividerColor(0);
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        tabStrip.setUnderlineColorResource(R.color.underline_color);
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        tabStrip.setTabPaddingLeftRight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 30, dm));
        tabStrip.setIndicatorColor(getResources().getColor(
                R.color.indicator_color));
        tabStrip.setSelectedTextColor(getResources().getColor(
                R.color.checked_tab_text_color));
        tabStrip.setTabType(PagerSlidingTabStrip.TabType.MULTI);
        // Binds the strip to the pager, so it must run after setupTabPages has set the pager
        // adapter.
        tabStrip.setViewPager(viewPager);
        tabStrip.setShouldExpand(true);
    }

    /**
     * Treats a hidden play button as meaning playback is running. In that case it shows the button
     * and releases the music; when the button is already visible, nothing changes.
     */
    public void stopPreview() {
        if (playButton.getVisibility() != View.VISIBLE) {
            playButton.setVisibility(View.VISIBLE);
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            if (playButton.isEnabled()) {

            } else {
            }
        }
    }

    /**
     * Reads the adapter's template list rather than templates. The music and encoding therefore
     * follow the adapter's entry at selectedTemplateIndex.
     */
    public Template getSelectedTemplate() {
        return templateAdapter.getTemplate(selectedTemplateIndex);
    }

    public AlbumDto getAlbum() {
        return album;
    }

    /**
     * Serves the three prebuilt views in pageViews instead of inflating pages. instantiateItem
     * adds a view, destroyItem removes the same view, and identity comparison matches a page to
     * its view.
     */
    private class TabPagerAdapter extends PagerAdapter implements
            PagerSlidingTabStrip.IconResProvider, PagerSlidingTabStrip.TabViewProvider {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Builds a title whose leading space is replaced by the tab icon. The span covers index 0
         * to 1, and the label text after it is scaled to 1.2 times.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            SpannableStringBuilder sb = new SpannableStringBuilder(" "
                    + getResources().getStringArray(R.array.tab_name_array)[position]);
            int resId = 0;
            switch (position) {
                case 0:
                    resId = R.drawable.drawable_template;
                    break;
                case 1:
                    resId = R.drawable.drawable_filter;
                    break;
                case 2:
                    resId = R.drawable.drawable_photo;
                    break;
            }
            Drawable d = getResources().getDrawable(resId);
            // An ImageSpan needs drawable bounds to size itself, so the intrinsic size is used.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f);
            sb.setSpan(sizeSpan, 1, sb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sb;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        /**
         * Returns the same drawables as getPageTitle for indexes 0 to 2, and 0 for any other
         * index.
         */
        @Override
        public int getIconResId(int index) {
            int resId = 0;
            switch (index) {
                case 0:
                    resId = R.drawable.drawable_template;
                    break;
                case 1:
                    resId = R.drawable.drawable_filter;
                    break;
                case 2:
                    resId = R.drawable.drawable_photo;
                    break;
            }
            return resId;
        }

        /**
         * Inflates a tab with an icon and a label taken from tab_name_array at the same index.
         */
        @Override
        public View getTabView(int index) {
            View tabView = getLayoutInflater().inflate(R.layout.tab_view, null);
            ImageView iconView = (ImageView) tabView.findViewById(R.id.icon);
            TextView textView = (TextView) tabView.findViewById(R.id.text);

            switch (index) {
                case 0:
                    iconView.setImageResource(R.drawable.drawable_template);
                    textView.setText(getResources().getStringArray(
                                    R.array.tab_name_array)[0]
                    );
                    break;
                case 1:
                    iconView.setImageResource(R.drawable.drawable_filter);
                    textView.setText(getResources().getStringArray(
                                    R.array.tab_name_array)[1]
                    );
                    break;
                case 2:
                    iconView.setImageResource(R.drawable.drawable_photo);
                    textView.setText(getResources().getStringArray(
                                    R.array.tab_name_array)[2]
                    );
                    break;
            }

            return tabView;
        }
    }

    // Restarts the preview playback and its background music; optionally rebuilds the renderer first
    public void restartPreview(boolean rebuildRenderer) {
        if (rebuildRenderer) {
            renderer = new TemplateRenderer(this, templates.get(selectedTemplateIndex));
            attachRenderer(renderer);
        }

        // Any previous player is released first, so two tracks never play at once.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // The play button is hidden after a 100 ms delay. stopPreview relies on that visibility to
        // tell whether playback is running.
        playButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                playButton.setVisibility(View.GONE);
            }
        }, 100);

        // The resume is queued on the GL view's render thread instead of being called from the UI
        // thread.
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.resumeRendering();
            }
        });

        Template template = getSelectedTemplate();
        // Music comes from the template at selectedTemplateIndex in the adapter's list.
        int musicRes = template.getMusicRes();

        try {
            mediaPlayer = MediaPlayer.create(this, musicRes);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        if (currentFilter != null) {
            // Reapplies the filter in case the renderer was just replaced. A null filter is not
            // passed here.
            renderer.setFilter(currentFilter);
        }
    }

    /**
     * Encodes the preview to videoPath off the main thread. The encoder's progress callback goes
     * through publishProgress to onProgressUpdate on the UI thread, and onPostExecute then
     * finishes through onVideoReady.
     */
    private class GenerateVideoTask extends AsyncTask<Void, Integer, String> implements
            Encoder.ProgressCallback {
        private static final String TAG = "GenerateTask";

        private final Context context;
        /**
         * Written on the background thread and read in onVideoReady on the UI thread, hence
         * volatile.
         */
        private volatile RuntimeException error;
        private int progress = 0;
        /**
         * Set from the activity's cancel listener, and checked on each progress update and before
         * saving.
         */
        public boolean cancelRequested = false;

        public GenerateVideoTask(BaseActivity context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            // In the shown code the index always stays 0 or above, so the filtered constructor is
            // the one used. It receives the square screenWidth by screenWidth size.
            if (selectedFilterIndex >= 0) {
                videoGenerator = new VideoEncoder(PhotoGalaryActivity.this, 30, 3.0f, getSelectedTemplate(),
                        FilterItem.loadFilters(PhotoGalaryActivity.this).get(selectedFilterIndex),
                        screenWidth, screenWidth);
            } else {
                videoGenerator = new VideoEncoder(PhotoGalaryActivity.this, 30, 3.0f, getSelectedTemplate(),
                        screenWidth, screenWidth);
            }
            // Encodes pics, the same list the renderer and adapter were given.
            videoGenerator.setPictures(pics);

            try {
                // An encoding failure is kept in error, so onVideoReady neither saves nor shares
                // the missing or partial file.
                videoGenerator.encode(new File(videoPath), this);
            } catch (RuntimeException e) {
                e.printStackTrace();
                setError(context, e);
            }

            Logger.debug(TAG, "generate file ok");

            return videoPath;
        }

        @Override
        public void onProgress(int progress) {
            // Called from the encoder on the background thread. publishProgress moves the value to
            // the UI thread.
            publishProgress(progress);
        }

        /**
         * On cancel, it stops both the task and the encoder. Otherwise it forwards the value in
         * arg1 of a message to the share manager's handler.
         */
        protected void updateProgress(Integer... data) {
            progress = data[0];
            if (cancelRequested) {
                // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so
                // onVideoReady does not run.
                cancel(true);
                videoGenerator.cancel(true);
            } else {
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = progress;
                msg.arg2 = 1;
                shareManager.handler.sendMessage(msg);
            }
        }

        @Override
        protected void onPostExecute(String outputFilePath) {
            onVideoReady(outputFilePath);
        }

        @Override
        protected void onProgressUpdate(Integer... data) {
            updateProgress(data);
        }

        /**
         * Skips everything when the user cancelled or encoding failed. Otherwise it merges music
         * into the file, copies the result to the photo directory under a millisecond-timestamp
         * name, asks the media scanner to index it, and then shares it or asks for login.
         */
        protected void onVideoReady(String videoFilePath) {
            if (cancelRequested) {
                return;
            }
            String destFilePathName = BaseApplication.getInstance().getLeyuPhotoDir()
                    + File.separator + System.currentTimeMillis() + ".mp4";


            if (error == null) {
                // The save and share steps run only when the progress dialog's button exists.
                if (progressButton != null) {
                    progressButton.setProgress(100);
                    dismissAllDialogs();
                    String mergedPath = mergeAudio();
                    // If merging failed, mergeAudio returned the unmerged path, and the encoder's
                    // file is copied instead.
                    if(FileUtils.exists(mergedPath)) {
                        FileUtils.copyFile(mergedPath, destFilePathName);
                        scanFile(context, destFilePathName);
                        // Later shares, including the one after login, use the merged file.
                        videoPath = mergedPath;
                    }else{
                        FileUtils.copyFile(videoPath, destFilePathName);
                        scanFile(context, destFilePathName);
                    }
                    ToastUtils.showCustomToast(context, "已保存到相册");

                    if(LoginUtils.isLoggedIn(PhotoGalaryActivity.this)) {
                        shareManager.shareVideo(photoAdapter.getPhotos().get(0), videoPath);
                    } else {
                        // The login callback set in setupTitleBar shares the video once login
                        // succeeds.
                        showLoginDialog();
                    }
                }
            } else {
                Logger.error(TAG, error.toString());
            }
        }

        private void setError(Context context, RuntimeException exception) {
            error = exception;
        }
    }

    /**
     * Broadcasts a media-scanner request for the file's URI so the gallery can index the copied
     * video.
     */
    public void scanFile(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filePath);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * Writes the selected template's music to template.aac in the videos directory, then merges it
     * with the encoded video. For example, a path ending in share.mp4 gives share-1.mp4. A
     * negative merge result returns the original path; on success the original file is deleted and
     * the new path returned.
     */
    private String mergeAudio() {
        InputStream is = getResources().openRawResource(getSelectedTemplate().getMusicRes());
        String musicFile = BaseApplication.getInstance().getVideosDir() +
                File.separator + "template.aac";
        FileUtils.createFile(musicFile, false);
        FileUtils.writeStream(musicFile, is);
        String dstFile = videoPath.replace(".mp4", "-1.mp4");

        MediaApi mediaApi = new MediaApi();

        int merged = mediaApi.merge(videoPath, musicFile, dstFile);
        if (merged < 0) {
            dstFile = videoPath;
        } else {
            new File(videoPath).delete();
        }
        return dstFile;
    }

    // Puts a new GL view in front for the renderer; the old view is removed once the renderer is ready
    private void attachRenderer(final TemplateRenderer renderer) {
        // Captured here so the ready listener can remove the previous view after the new renderer
        // reports ready.
        final GalaryGLSurfaceView oldView = glSurfaceView;
        glSurfaceView = new GalaryGLSurfaceView(this, null);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        glSurfaceView.setLayoutParams(lParams);

        glSurfaceView.setRenderer(renderer);
        // Index 0 makes the new view the first child of the container.
        videoContainer.addView(glSurfaceView, 0);

        if (renderer != null) {
            renderer.setReadyListener(new TemplateRenderer.ReadyListener() {
                @Override
                public void onReady() {
                    if (oldView != null) {
                        // The removal is posted to the UI thread because view hierarchy changes
                        // must happen there.
                        PhotoGalaryActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                oldView.onDetachedFromWindow();
                                videoContainer.removeView(oldView);
                            }
                        });
                    }
                    // Every new renderer receives the picture list and starts playback here, which
                    // is why each renderer change goes through this method.
                    renderer.setPics(pics);
                    restartPreview(false);
                }
            });
        }
    }

    /**
     * Launches the preview for an album whose picture list must be non-null.
     */
    public static void start(Context context, AlbumDto dto) {
        Intent intent = new Intent(context, PhotoGalaryActivity.class);
        intent.putExtra(EXTRA_ALBUM, dto);
        context.startActivity(intent);
    }
}
