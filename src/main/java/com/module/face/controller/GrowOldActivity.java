/*
 * Shows aged, smiling, grimacing or gender-swapped versions of one photo. The photo is handed over
 * in a static bitmap before launch. startMerge finds a single face rectangle, and then each key a
 * bar selects is either decoded from a cached file or requested from a FaceMerger with that
 * rectangle. Results arrive through the merger callbacks, are written to a cache file on a
 * background thread, and are stored in fileCache so that reselecting a key does not merge again.
 * currentBarType (1 age, 2 expression, 3 gender) and currentKey (the image on screen) are shared
 * by almost every method and choose both the bar to update and the analytics event names. Saving
 * writes the cached image for currentKey to the media store and goes to the share screen. Each
 * failure code opens its own dialog, and most of those dialogs retry through showResult.
 */
package com.module.face.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import camera.photo.beauty.editor.R;

import com.ai.landmark.FaceDetector;
import com.ai.landmark.FaceResult;
import com.bumptech.glide.Glide;
import com.library.base.BaseActivity;
import com.library.exif.ExifBuilder;
import com.library.exif.ExifTag;
import com.library.photoview.PhotoView;
import com.library.utils.FileUtil;
import com.library.utils.AppPreferences;
import com.library.utils.SpanUtils;
import com.library.utils.ThreadUtil;
import com.module.camera.controller.CameraPreviewActivity;
import com.module.edit.bean.MediaBean;
import com.module.edit.view.ContrastView;
import com.module.face.bean.FaceBean;
import com.module.face.bean.MergeBean;
import com.module.face.view.AgeBarViewFace;
import com.module.face.view.FaceMergeLoadingView;
import com.module.face.view.GenderBarViewFace;
import com.module.face.view.GrowBarView;
import com.module.face.view.GrowTopBarView;
import com.module.face.view.base.BaseFaceSecondBarView;
import com.module.main.controller.MainActivity;
import com.module.share.controller.IntentFrom;
import com.module.share.controller.ShareActivity;
import com.snail.utilsdk.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import kotlin.Unit;

import unnamed.AdCallback;
import unnamed.AdManager;
import unnamed.Analytics;
import unnamed.DimenUtil;
import unnamed.ErrorDialog;
import unnamed.FaceMerger;
import unnamed.FaceTask;
import unnamed.MediaStoreHelper;
import unnamed.OnReadyCallback;
import unnamed.PathConfig;
import unnamed.ShareDialog;
import unnamed.ViewFunction;

/**
 * The activity is its own listener for the merger, the compare view, the top bar and both bars, so
 * every user action and merge result enters through the overridden methods below and ends in
 * showResult, saveResult or finish.
 */
public class GrowOldActivity extends BaseActivity
        implements FaceMerger.OnMergeListener,
                View.OnLayoutChangeListener,
                ContrastView.OnCompareListener,
                GrowBarView.OnGrowBarClickListener,
                GrowTopBarView.OnEditTopBarClickListener,
                BaseFaceSecondBarView.OnSecondBarClickListener {

    private GrowTopBarView topBar;
    private GrowBarView growBar;
    private GenderBarViewFace genderBar;
    private AgeBarViewFace ageBar;
    private AgeBarViewFace expressionBar;
    private PhotoView photoView;
    private ContrastView contrastView;
    private FaceMergeLoadingView loadingView;
    private View remindView;
    /**
     * Read from the launch intent in onCreate. Its gender and ethnicity go into every merge
     * request and every save event, and its gender also picks the gender bar's starting side and
     * the label for the contrary key.
     */
    private MergeBean mergeBean;
    /**
     * Static so it can be handed over before the activity exists, through setSourceBitmap. Every
     * instance reads the same bitmap, and onDestroy sets it to null, so each launch needs
     * setSourceBitmap called again first.
     */
    private static Bitmap sourceBitmap;
    /**
     * Maps a result key to the cache file holding that image. The three original keys share one
     * file, and a key is added only after its cache file was fully written.
     */
    private HashMap<String, File> fileCache = new HashMap<>();
    /**
     * Created only in startMerge once the source bitmap exists; while it is null, showResult
     * cannot request any uncached key.
     */
    private FaceMerger faceMerger;
    /**
     * Returned by getTopBarTitle; it is set to the current tab's result title in onMergeSuccess.
     */
    private String statisticsTitle = "";
    /**
     * Ordinal used as an index into IntentFrom.values() when the share screen is opened.
     */
    private int intentFromIndex = IntentFrom.NORMAL.ordinal();
    /**
     * Key of the image on screen. It changes only when a cached file is shown, a merge succeeds,
     * or a tab is switched (then it becomes that tab's original key). onMergeFail falls back to
     * the file cached under it.
     */
    private String currentKey = "AGE_NOW";
    /**
     * 1 is the age tab, 2 expression and 3 gender. onBarSelected maps bar index 0, 1, 2 onto it,
     * and every event-name switch and bar lookup reads it.
     */
    private int currentBarType = 1;
    /**
     * Stamped in onLoadingStart so onMergeSuccess can report how long the merge took.
     */
    private long startTime;
    /**
     * True from onLoadingStart until the merge succeeds or fails. Back handling and the home-key
     * receiver read it to choose the loading events over the result events.
     */
    private boolean isLoading;
    /**
     * True while the face-detection task of startMerge may still be running. The teardown paths
     * call cancelMerge only while it is set, and cancelMerge clears it.
     */
    private boolean isMerging = false;
    /**
     * One id per activity, built in startMerge and passed to the merger constructor and to every
     * merge call.
     */
    private String taskId;
    /**
     * Held in a field because the background save thread reads it after saveResult returns.
     */
    private Bitmap saveBitmap;
    /**
     * Set by a successful merge when ads are enabled. The first back action clears it and, if the
     * ad is ready, finishes only after the ad closes.
     */
    private boolean pendingAd;
    /**
     * Copy of the detected face box, passed unchanged to every merge request. It stays null until
     * detection succeeds.
     */
    private Rect faceRect;

    /**
     * Must run before start, because onCreate reads this field at once and shows the
     * unusable-photo dialog when it is null.
     */
    public static void setSourceBitmap(Bitmap bitmap) {
        GrowOldActivity.sourceBitmap = bitmap;
    }

    /**
     * The MergeBean travels as a parcelable extra under "key_merge", the same key onCreate reads
     * back.
     */
    public static void start(Context context, MergeBean mergeBean) {
        Intent starter = new Intent(context, GrowOldActivity.class);
        starter.putExtra("key_merge", mergeBean);
        context.startActivity(starter);
    }

    @Override
    public String getTopBarTitle() {
        return statisticsTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Glide's memory cache is emptied and a collection is requested before any full-size
        // bitmaps are decoded on this screen.
        Glide.get(this).clearMemory();
        System.gc();
        setContentView(R.layout.activity_grow_old);

        mergeBean = getIntent().getParcelableExtra("key_merge");
        initViews();
        startMerge();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerHomeReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterHomeReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A failing release is printed and swallowed so the bitmap and file cleanup after it still
        // runs.
        try {
            if (isMerging) {
                cancelMerge();
            }
            if (faceMerger != null) {
                faceMerger.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveBitmap = null;
        sourceBitmap = null;
        // The directory holds the files fileCache points at, so the map must not be used after
        // this point.
        ThreadUtil.runOnBackground(
                new Runnable() {
                    @Override
                    public void run() {
                        FileUtil.clearDir(PathConfig.cacheDir);
                    }
                });
    }

    /** 初始化View */
    private void initViews() {
        topBar = findViewById(R.id.grow_top_bar);
        topBar.setOnEditTopBarClickListener(this);

        growBar = findViewById(R.id.grow_bar_view);
        growBar.setOnGrowBarClickListener(this);
        // The first-level bar shows the grow variant, whose items map to the three tabs handled in
        // onBarSelected.
        growBar.setBarType(GrowBarView.BarType.GROW);

        photoView = findViewById(R.id.image_view);
        photoView.getAttacher().setZoomable(true);
        // The registered layout callback is empty, so this line has no visible effect on the
        // image.
        photoView.addOnLayoutChangeListener(this);

        contrastView = findViewById(R.id.contrast_view);
        contrastView.setOnContrastViewTouchListener(this);
        loadingView = findViewById(R.id.loading_animation);

        // The age bar is inflated here because the age tab is shown first. A ViewStub can be
        // inflated once only, which is why showSecondBar checks for null before inflating.
        ageBar = (AgeBarViewFace) ((ViewStub) findViewById(R.id.second_bar_age)).inflate();
        ageBar.setFaceType(AgeBarViewFace.FaceType.AGE);
        ageBar.setOnSecondBarClickListener(this);
        ageBar.setVisibility(View.VISIBLE);
        remindView = findViewById(R.id.view_face_remind);
    }

    /**
     * Runs one face detection on the source bitmap. On success it caches the original photo and
     * asks for the 60-year result. A missing bitmap, a missing face or an empty face box opens the
     * unusable-photo dialog instead.
     */
    private void startMerge() {
        if (sourceBitmap == null) {
            showPhotoSnapFail("SourceBitmap is NULL");
            return;
        }
        // The millisecond clock keeps the id different between launches; the same id is used for
        // the merger and all of its requests.
        taskId = "face_marge" + System.currentTimeMillis();
        faceMerger = new FaceMerger(taskId);
        faceMerger.setListener(this);
        loadingView.setVisibility(View.VISIBLE);

        // The callback is registered and the task started before init and setImage give it the
        // bitmap size and pixels. The face result is read back inside onReady.
        FaceTask.getInstance()
                .setTimeout(70)
                .setCallback(
                        new OnReadyCallback() {
                            @Override
                            public void onReady() {
                                // Posted to the main thread because the views and fields below are
                                // touched from here.
                                ThreadUtil.runOnMain(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // When the screen is closing, detection resources
                                                // are released and nothing is shown.
                                                if (isFinishing()) {
                                                    cancelMerge();
                                                    return;
                                                }
                                                // Only face index 0 is used, even when the photo
                                                // contains more than one.
                                                FaceResult oneFace =
                                                        FaceDetector.getInstance().getFace(0);
                                                if (oneFace == null) {
                                                    cancelMerge();
                                                    showPhotoSnapFail("oneFace is NULL");
                                                    return;
                                                }
                                                // The box must exist and have a positive width and
                                                // height. For example, a box of width 0 counts as no
                                                // face and ends in the failure dialog.
                                                boolean isRectOk =
                                                        oneFace.rect != null
                                                                && oneFace.rect.width() > 0
                                                                && oneFace.rect.height() > 0;
                                                if (!isRectOk) {
                                                    cancelMerge();
                                                    showPhotoSnapFail("FaceRect is NULL");
                                                    return;
                                                }
                                                // A fresh Rect copy is kept because the detector is
                                                // released on the next line and the box is still
                                                // needed for every later merge.
                                                faceRect = new Rect(oneFace.rect);
                                                // Detection is finished once the box is copied, so
                                                // the task and the detector are released on the
                                                // success path too.
                                                cancelMerge();
                                                // A new map replaces any earlier entries before the
                                                // original image is cached.
                                                fileCache = new HashMap<>();
                                                ThreadUtil.runOnBackground(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Encoding the full photo is done off the main
                                                                // thread; the result is null if the cache file could
                                                                // not be written.
                                                                final File nowFile =
                                                                        saveCacheImage(
                                                                                sourceBitmap,
                                                                                "AGE_NOW");
                                                                ThreadUtil.runOnMain(
                                                                        new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // The write may end after the user has left, so
                                                                                // nothing is touched then.
                                                                                if (isFinishing()) {
                                                                                    return;
                                                                                }
                                                                                // One file backs the original key of all three tabs,
                                                                                // so picking the original on any tab just decodes
                                                                                // it.
                                                                                fileCache.put(
                                                                                        "AGE_NOW",
                                                                                        nowFile);
                                                                                fileCache.put(
                                                                                        "expression_now",
                                                                                        nowFile);
                                                                                fileCache.put(
                                                                                        "gender_now",
                                                                                        nowFile);
                                                                                photoView.setImageBitmap(
                                                                                        sourceBitmap);
                                                                                loadingView
                                                                                        .setVisibility(
                                                                                                View
                                                                                                        .GONE);
                                                                                // With a connection, the 60-year result is requested
                                                                                // at once and ad placement 1020 is loaded for later
                                                                                // use by the back handlers. Without one, the
                                                                                // original stays current and the network dialog's
                                                                                // retry asks for the 60-year key again.
                                                                                if (NetworkUtil
                                                                                        .isNetworkAvailable(
                                                                                                GrowOldActivity
                                                                                                        .this)) {
                                                                                    showResult(
                                                                                            "AGE_60_YEAR_OLD");
                                                                                    if (MainActivity
                                                                                            .isAdEnabled()) {
                                                                                        AdManager
                                                                                                .getInstance()
                                                                                                .load(1020);
                                                                                    }
                                                                                } else {
                                                                                    currentKey =
                                                                                            "AGE_NOW";
                                                                                    showNetworkFail(
                                                                                            "AGE_60_YEAR_OLD");
                                                                                    // Re-syncs the age bar after the failed first
                                                                                    // request.
                                                                                    ageBar
                                                                                            .refreshSelection();
                                                                                }
                                                                            }
                                                                        });
                                                            }
                                                        });
                                            }
                                        });
                            }
                        })
                .setShowLoading(false)
                .start();

        // Set after start so the teardown paths know detection may still report; onReady clears it
        // through cancelMerge on every path.
        isMerging = true;
        FaceTask.getInstance()
                .init(this, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        FaceTask.getInstance().setImage(sourceBitmap);
    }

    /**
     * Releases both detection singletons. It is called from onReady on every outcome and from
     * destroy and the back handlers while isMerging is set.
     */
    public void cancelMerge() {
        isMerging = false;
        FaceTask.getInstance().release();
        FaceDetector.getInstance().release();
    }

    @Override
    public void onComparePressed() {
        if ("AGE_NOW".equals(currentKey)) {
            Analytics.event("face_compare_c").put("eb_key1", "original").send();
        } else if ("AGE_60_YEAR_OLD".equals(currentKey)) {
            Analytics.event("face_compare_c").put("eb_key1", "60").send();
        } else if ("AGE_100_YEAR_OLD".equals(currentKey)) {
            Analytics.event("face_compare_c").put("eb_key1", "100").send();
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            // When the original is already on screen, swapping in the same image is skipped.
            if (!"AGE_NOW".equals(currentKey)) {
                photoView.setImageBitmap(sourceBitmap);
            }
        }
    }

    @Override
    public void onBarSelected(int index) {
        BaseFaceSecondBarView currentBar = showSecondBar(index);
        // The default selection is made before the keys are set; the cache hit in showResult, or
        // onMergeSuccess, marks the final key.
        currentBar.selectDefault();
        String key = null;
        switch (index) {
            case 0:
                currentBarType = 1;
                key = "AGE_60_YEAR_OLD";
                // currentKey falls back to the original first, so if the merge fails, onMergeFail
                // re-shows the original file rather than an image from another tab.
                currentKey = "AGE_NOW";
                Analytics.event("face_enter").send();
                break;
            case 1:
                currentBarType = 2;
                key = "expression_smile";
                currentKey = "expression_now";
                Analytics.event("smile_enter").send();
                break;
            case 2:
                currentBarType = 3;
                key = "contrary";
                currentKey = "gender_now";
                Analytics.event("gender_enter").send();
                break;
            default:
                break;
        }
        // Switching tabs hides the first-result hint that onMergeSuccess may have shown.
        if (remindView != null) {
            if (remindView.getVisibility() == View.VISIBLE) {
                remindView.setVisibility(View.GONE);
            }
        }
        showResult(key);
    }

    /** 选择二级通道分类 */
    @Override
    public void onSecondBarSelected(FaceBean faceBean) {
        if (currentKey.equals(faceBean.getKey())) {
            return;
        }
        if ("AGE_NOW".equals(faceBean.getKey())) {
            Analytics.event("face_result_c").put("eb_key1", "original").send();
        } else if ("AGE_60_YEAR_OLD".equals(faceBean.getKey())) {
            Analytics.event("face_result_c").put("eb_key1", "60").send();
        } else if ("AGE_100_YEAR_OLD".equals(faceBean.getKey())) {
            Analytics.event("face_result_c").put("eb_key1", "100").send();
        } else if ("expression_now".equals(faceBean.getKey())) {
            Analytics.event("smile_result_c").put("eb_key1", "original").send();
        } else if ("expression_smile".equals(faceBean.getKey())) {
            Analytics.event("smile_result_c").put("eb_key1", "smile").send();
        } else if ("expression_grimace".equals(faceBean.getKey())) {
            Analytics.event("smile_result_c").put("eb_key1", "grimace").send();
        } else if ("gender_now".equals(faceBean.getKey())) {
            Analytics.event("gender_result_c").put("eb_key1", "original").send();
        } else if ("contrary".equals(faceBean.getKey())) {
            if ("female".equals(mergeBean.getGender())) {
                Analytics.event("gender_result_c").put("eb_key1", "male").send();
            } else {
                Analytics.event("gender_result_c").put("eb_key1", "female").send();
            }
        }
        if (remindView != null) {
            if (remindView.getVisibility() == View.VISIBLE) {
                remindView.setVisibility(View.GONE);
            }
        }
        showResult(faceBean.getKey());
    }

    /** 显示结果 */
    private void showResult(String key) {
        // The guard stops work on a closing screen; fileCache is always assigned, so the finishing
        // check is the one that acts.
        if (fileCache == null || isFinishing()) {
            return;
        }
        File file = fileCache.get(key);
        // A cached result is decoded and becomes current right away. Otherwise a merge is
        // requested, and currentKey changes only when onMergeSuccess stores the new file.
        if (file != null && file.exists()) {
            photoView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            currentKey = key;
            // Called for its side effect: it marks currentKey as selected on the current tab's
            // bar.
            getCurrentSecondBar();
        } else {
            // The flag is true for the smile, grimace, 60 and 100 keys and false for contrary and
            // anything else. For example, "contrary" sends false with the bean's gender and
            // ethnicity.
            boolean isAge = false;
            if ("expression_grimace".equals(key)
                    || "expression_smile".equals(key)
                    || "AGE_60_YEAR_OLD".equals(key)
                    || "AGE_100_YEAR_OLD".equals(key)) {
                isAge = true;
            }
            // Without a merger, since startMerge stopped at a missing bitmap, an uncached key
            // simply shows nothing new.
            if (faceMerger != null) {
                faceMerger.merge(
                        taskId,
                        key,
                        mergeBean.getGender(),
                        mergeBean.getEthnicity(),
                        sourceBitmap,
                        faceRect,
                        isAge);
            }
        }
    }

    /** 显示分类 */
    private BaseFaceSecondBarView showSecondBar(int type) {
        // All three bars are hidden first, so exactly one second bar is visible after the switch
        // below. Bars not yet inflated are skipped.
        setViewsVisibility(View.GONE, ageBar, expressionBar, genderBar);
        BaseFaceSecondBarView showBar = null;
        switch (type) {
            case 0:
                if (ageBar == null) {
                    // The null check also keeps the stub from being inflated twice, because after
                    // inflation the stub is no longer in the layout.
                    ageBar = (AgeBarViewFace) ((ViewStub) findViewById(R.id.second_bar_age)).inflate();
                    ageBar.setFaceType(AgeBarViewFace.FaceType.AGE);
                    ageBar.setOnSecondBarClickListener(this);
                }
                showBar = ageBar;
                break;
            case 1:
                if (expressionBar == null) {
                    expressionBar = (AgeBarViewFace) ((ViewStub) findViewById(R.id.second_bar_expression)).inflate();
                    expressionBar.setFaceType(AgeBarViewFace.FaceType.EXPRESSION);
                    expressionBar.setOnSecondBarClickListener(this);
                }
                showBar = expressionBar;
                break;
            case 2:
                if (genderBar == null) {
                    genderBar = (GenderBarViewFace) ((ViewStub) findViewById(R.id.second_bar_gender)).inflate();
                    genderBar.setOnSecondBarClickListener(this);
                    // The gender bar starts from the bean's gender, true only when it is "male".
                    genderBar.setGender("male".equals(mergeBean.getGender()));
                }
                showBar = genderBar;
                break;
            default:
                break;
        }
        if (showBar != null) {
            showBar.setVisibility(View.VISIBLE);
        }
        // Null for a type outside 0 to 2, in which case every bar stays hidden.
        return showBar;
    }

    /**
     * Maps currentBarType back to its bar and marks currentKey on it. It returns null when that
     * bar was never inflated or the type is unknown.
     */
    private BaseFaceSecondBarView getCurrentSecondBar() {
        BaseFaceSecondBarView secondBar = null;
        switch (currentBarType) {
            case 1:
                secondBar = ageBar;
                break;
            case 2:
                secondBar = expressionBar;
                break;
            case 3:
                secondBar = genderBar;
                break;
            default:
                break;
        }
        if (secondBar != null) {
            secondBar.setSel(currentKey);
        }
        return secondBar;
    }

    /**
     * Saves the result currently shown. Without a cached file for currentKey (the face is still
     * being found, or caching the photo failed) nothing is saved.
     */
    private void saveResult() {
        if (currentKey == null || fileCache.get(currentKey) == null) {
            return;
        }

        if ("AGE_NOW".equals(currentKey)) {
            // Each key sends its own save event. eb_key2 is the bean's gender and ethnicity joined
            // by an underscore.
            Analytics.event("face_result_save_c")
                    .put("eb_key1", "original")
                    .put("eb_key2", mergeBean.getGender() + "_" + mergeBean.getEthnicity())
                    .send();
        } else if ("AGE_60_YEAR_OLD".equals(currentKey)) {
            Analytics.event("face_result_save_c")
                    .put("eb_key1", "60")
                    .put("eb_key2", mergeBean.getGender() + "_" + mergeBean.getEthnicity())
                    .send();
        } else if ("AGE_100_YEAR_OLD".equals(currentKey)) {
            Analytics.event("face_result_save_c")
                    .put("eb_key1", "100")
                    .put("eb_key2", mergeBean.getGender() + "_" + mergeBean.getEthnicity())
                    .send();
        } else if ("expression_now".equals(currentKey)) {
            Analytics.event("smile_result_save_c")
                    .put("eb_key1", "original")
                    .put("eb_key2", mergeBean.getGender() + "_" + mergeBean.getEthnicity())
                    .send();
        } else if ("expression_smile".equals(currentKey)) {
            Analytics.event("smile_result_save_c")
                    .put("eb_key1", "smile")
                    .put("eb_key2", mergeBean.getGender() + "_" + mergeBean.getEthnicity())
                    .send();
        } else if ("expression_grimace".equals(currentKey)) {
            Analytics.event("smile_result_save_c")
                    .put("eb_key1", "grimace")
                    .put("eb_key2", mergeBean.getGender() + "_" + mergeBean.getEthnicity())
                    .send();
        } else if ("gender_now".equals(currentKey)) {
            Analytics.event("gender_result_save_c")
                    .put("eb_key1", "original")
                    .put("eb_key2", mergeBean.getGender() + "_" + mergeBean.getEthnicity())
                    .send();
        } else if ("contrary".equals(currentKey)) {
            if ("female".equals(mergeBean.getGender())) {
                Analytics.event("gender_result_save_c")
                        .put("eb_key1", "male")
                        .put("eb_key2", mergeBean.getGender() + "_" + mergeBean.getEthnicity())
                        .send();
            } else {
                Analytics.event("gender_result_save_c")
                        .put("eb_key1", "female")
                        .put("eb_key2", mergeBean.getGender() + "_" + mergeBean.getEthnicity())
                        .send();
            }
        }

        // The cached file is decoded on the main thread into the field the background thread then
        // encodes. The loading view covers the screen until the share dialog appears.
        saveBitmap = BitmapFactory.decodeFile(fileCache.get(currentKey).getAbsolutePath());
        loadingView.setVisibility(View.VISIBLE);
        ThreadUtil.runOnBackground(
                new Runnable() {
                    @Override
                    public void run() {

                        // With no stream passed, saveToStream opens its own media output file. A
                        // null result means it already showed a toast and is finishing the screen.
                        final MediaBean media = saveToStream(saveBitmap, null);

                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The save may end after the screen has closed, so neither
                                        // the loader nor the dialog is touched then.
                                        if (isFinishing()) {
                                            return;
                                        }
                                        loadingView.setVisibility(View.GONE);
                                        showShareDialog(media);
                                    }
                                });
                    }
                });
    }

    /**
     * Encodes the bitmap as JPEG with width, height, date and software EXIF tags. On success with
     * a file, it registers that file with the media store and returns its description. Otherwise
     * it posts a success or failure toast, finishes the screen and returns null.
     */
    private MediaBean saveToStream(Bitmap bitmap, OutputStream os) {
        // An output file is created even when a stream is passed in, because only a file can be
        // registered with the media store afterwards.
        File file = MediaStoreHelper.createOutputFile(MediaStoreHelper.MEDIA_TYPE_IMAGE);
        // A stream passed by the caller is used as it is; otherwise a stream is opened on the new
        // file, and a failed open leaves os null so nothing is written.
        if (os == null && file != null) {
            try {
                os = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        boolean saveSuccess = false;
        if (os != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ExifBuilder builder = new ExifBuilder();
                ExifTag tagWidth =
                        builder.newTag(
                                ExifBuilder.TAG_IMAGE_WIDTH, Integer.valueOf(bitmap.getWidth()));
                ExifTag tagHeight =
                        builder.newTag(
                                ExifBuilder.TAG_IMAGE_HEIGHT, Integer.valueOf(bitmap.getHeight()));
                // The EXIF date form is colon-separated with a 24-hour clock, such as "14:05:09"
                // for the time part. Locale.US keeps the digits ASCII on every device locale.
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                String time = fmt.format(new Date(System.currentTimeMillis()));

                ExifTag tagDate = builder.newTag(ExifBuilder.TAG_DATE_TIME, time);
                ExifTag tagSoftware =
                        builder.newTag(
                                ExifBuilder.TAG_SOFTWARE, getApplicationInfo().name);
                builder.addTag(tagWidth);
                builder.addTag(tagHeight);
                builder.addTag(tagDate);
                builder.addTag(tagSoftware);

                // The whole JPEG with its tags is built in memory and written in one call, so a
                // failure in encoding writes nothing to the stream.
                builder.write(bitmap, baos);
                os.write(baos.toByteArray());

                os.flush();
                os.close();
                saveSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (saveSuccess && file != null) {
            // The file is registered with the media store as image/jpeg stamped with the current
            // time; the returned uri goes into the description handed to the share screen.
            Uri uri = MediaStoreHelper
                    .insertImage(
                            this,
                            file,
                            "image/jpeg",
                            System.currentTimeMillis(),
                            null,
                            0,
                            bitmap.getWidth(),
                            bitmap.getHeight());
            MediaBean media = new MediaBean();
            media.uri = uri;
            media.path = file.getAbsolutePath();
            media.dateTaken = System.currentTimeMillis();
            media.width = bitmap.getWidth();
            media.height = bitmap.getHeight();
            media.mediaType = 3;
            return media;
        }
        // Reached when writing failed or no file was created. The toast and finish are posted to
        // the main thread and skipped if the screen is already closing.
        final boolean finalSaveSuccess = saveSuccess;
        ThreadUtil.runOnMain(
                new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (finalSaveSuccess) {
                            Toast.makeText(GrowOldActivity.this, R.string.global_tips_success, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(GrowOldActivity.this, R.string.global_tips_fail, Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                });
        return null;
    }

    /*
     *缓存图片
     */
    private File saveCacheImage(Bitmap bitmap, String key) {
        File cacheDir = new File(PathConfig.cacheDir, key);
        // The directory for the key is ensured before the file itself is created in the cache
        // directory.
        FileUtil.ensureDir(cacheDir);
        File file = FileUtil.createFile(PathConfig.cacheDir, key);
        if (file == null) {
            return null;
        }
        // A failed open leaves fos null, so the method skips writing and returns null.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        boolean saveSuccess = false;
        if (fos != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ExifBuilder builder = new ExifBuilder();
                ExifTag tagWidth =
                        builder.newTag(
                                ExifBuilder.TAG_IMAGE_WIDTH, Integer.valueOf(bitmap.getWidth()));
                ExifTag tagHeight =
                        builder.newTag(
                                ExifBuilder.TAG_IMAGE_HEIGHT, Integer.valueOf(bitmap.getHeight()));
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                String time = fmt.format(new Date(System.currentTimeMillis()));

                ExifTag tagDate = builder.newTag(ExifBuilder.TAG_DATE_TIME, time);
                ExifTag tagSoftware =
                        builder.newTag(
                                ExifBuilder.TAG_SOFTWARE, getApplicationInfo().name);
                builder.addTag(tagWidth);
                builder.addTag(tagHeight);
                builder.addTag(tagDate);
                builder.addTag(tagSoftware);

                builder.write(bitmap, baos);
                fos.write(baos.toByteArray());

                fos.flush();
                fos.close();
                saveSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        // A partly written file is never returned, so fileCache never points at an incomplete
        // image.
        if (saveSuccess) {
            return file;
        }
        return null;
    }

    private void showShareDialog(final MediaBean media) {
        // A null description means saveToStream already reported the failure and is finishing the
        // screen, so no dialog is shown.
        if (media == null) {
            return;
        }
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.init();
        shareDialog.show();
        // Dismissing the dialog in any way opens the share screen with the saved media and closes
        // this one.
        shareDialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ShareActivity.Companion.start(
                                GrowOldActivity.this,
                                media,
                                2,
                                IntentFrom.values()[intentFromIndex]);
                        finish();
                    }
                });
    }

    /**
     * Null entries are skipped so bars whose stubs were never inflated can be passed in.
     */
    private void setViewsVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    @Override
    public void onSwitchDone() {
        showResult(currentKey);
    }

    @Override
    public void onTopBarClick(View view, int type) {
        switch (type) {
            case 0:
                String key = "face result";
                switch (currentBarType) {
                    case 1:
                        key = "face result";
                        break;
                    case 2:
                        key = "smile result";
                        break;
                    case 3:
                        key = "gender result";
                        break;
                    default:
                        break;
                }
                Analytics.event("back_c").put("eb_key1", key).send();
                if (isMerging) {
                    cancelMerge();
                }
                if (pendingAd) {
                    pendingAd = false;
                    // The same placement that startMerge loads once the first result is requested.
                    int placement = 1020;
                    if (AdManager.getInstance().isReady(placement, this)) {
                        AdManager.getInstance().show(
                                placement,
                                new AdCallback(new AdCallback.Listener() {
                                    @Override
                                    public void onClosed() {
                                        finish();
                                    }
                                }, placement)
                        );
                        // Leaves the switch without finishing; the ad's onClosed calls finish
                        // instead.
                        break;
                    }
                }
                // Reached when no ad is pending or it is not ready; pendingAd is already cleared,
                // so a later back takes this path directly.
                finish();
                break;
            case 1:
                saveResult();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (pendingAd) {
            // Cleared before the readiness check, so an ad that is not ready is not tried again on
            // the next press.
            pendingAd = false;
            int placement = 1020;
            if (AdManager.getInstance().isReady(placement, this)) {
                AdManager.getInstance().show(
                        placement,
                        new AdCallback(new AdCallback.Listener() {
                            @Override
                            public void onClosed() {
                                reportBack();
                                finish();
                            }
                        }, placement)
                );
                return;
            }
        }
        super.onBackPressed();
        reportBack();
    }

    /**
     * Logs a back event named after the current tab, with the loading names while a merge is in
     * progress and the result names otherwise. It also releases detection if it has not reported
     * yet.
     */
    private void reportBack() {
        if (isLoading) {
            String key = "face_result_loading";
            switch (currentBarType) {
                case 1:
                    key = "face_result_loading";
                    break;
                case 2:
                    key = "smile_result_loading";
                    break;
                case 3:
                    key = "gender_result_loading";
                    break;
                default:
                    break;
            }
            Analytics.event("back_c").put("eb_key1", key).send();
        } else {
            String key = "face result";
            switch (currentBarType) {
                case 1:
                    key = "face result";
                    break;
                case 2:
                    key = "smile result";
                    break;
                case 3:
                    key = "gender result";
                    break;
                default:
                    break;
            }
            Analytics.event("back_c").put("eb_key1", key).send();
        }

        if (isMerging) {
            cancelMerge();
        }
    }

    @Override
    public void onLayoutChange(
            View v,
            int left,
            int top,
            int right,
            int bottom,
            int oldLeft,
            int oldTop,
            int oldRight,
            int oldBottom) {}

    @Override
    public void onLoadingStart() {
        if (isFinishing()) {
            return;
        }
        isLoading = true;
        loadingView.setVisibility(View.VISIBLE);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onMergeSuccess(final Bitmap bitmap, int time, final String key) {
        if (isFinishing()) {
            return;
        }
        if (MainActivity.isAdEnabled()) {
            pendingAd = true;
        }
        isLoading = false;
        String loadingEvent = "face_result_loading_s";
        String successEvent = "face_success_s";
        // The event value defaults to face_60 and is overwritten for the other transformed keys.
        // For contrary it names the opposite of the bean's gender: a male bean gives gender_girl.
        String value = "face_60";
        statisticsTitle = "face result";
        switch (currentBarType) {
            case 1:
                statisticsTitle = "face result";
                loadingEvent = "face_result_loading_s";
                successEvent = "face_success_s";
                break;
            case 2:
                statisticsTitle = "smile result";
                loadingEvent = "smile_result_loading_s";
                successEvent = "smile_success_s";
                break;
            case 3:
                statisticsTitle = "gender result";
                loadingEvent = "gender_result_loading_s";
                successEvent = "gender_success_s";
                break;
            default:
                break;
        }
        if ("AGE_60_YEAR_OLD".equals(key)) {
            value = "face_60";
        } else if ("AGE_100_YEAR_OLD".equals(key)) {
            value = "face_100";
        } else if ("expression_smile".equals(key)) {
            value = "smile_smile";
        } else if ("expression_grimace".equals(key)) {
            value = "smile_grimace";
        } else if ("contrary".equals(key)) {
            value =
                    "male".equals(mergeBean.getGender())
                            ? "gender_girl"
                            : "gender_boy";
        }

        // The hint appears only once, because the preference is set as it is shown. It is skipped
        // on the expression tab, which leaves the preference unset for a later age or gender
        // result.
        if (!AppPreferences.getBoolean(this, "sp_marge_hint")) {
            if (currentBarType != 2) {
                AppPreferences.putBoolean(this, "sp_marge_hint", true);
                if (remindView != null) {
                    remindView.setVisibility(View.VISIBLE);
                }
            }
        }

        StatisticsHelper.setTitle(statisticsTitle);
        StatisticsHelper.report();
        // Duration in seconds as a float: a start 2500 ms earlier is sent as "2.5".
        Analytics.event(loadingEvent)
                .put(
                        "eb_key1",
                        String.valueOf(
                                (System.currentTimeMillis() - startTime)
                                        / 1000.0F))
                .send();
        Analytics.event(successEvent).put("eb_key1", value).send();
        ThreadUtil.runOnBackground(
                new Runnable() {
                    @Override
                    public void run() {
                        // The merged bitmap is written under its key off the main thread before it
                        // is added to fileCache.
                        final File file = saveCacheImage(bitmap, key);
                        ThreadUtil.runOnMain(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isFinishing()) {
                                            return;
                                        }
                                        loadingView.setVisibility(View.GONE);
                                        // When the cache write fails, only the loader is hidden;
                                        // the previous image and currentKey stay as they were.
                                        if (file != null) {
                                            fileCache.put(key, file);
                                            photoView.setImageBitmap(
                                                    BitmapFactory.decodeFile(file.getAbsolutePath()));
                                            currentKey = key;
                                            // getCurrentSecondBar marks the new key selected and
                                            // refreshSelection re-syncs the same bar.
                                            getCurrentSecondBar().refreshSelection();
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Handles a failed merge: no network, a failed merge or service offers a retry, the request
     * limit shows its text, and an unusable photo says so. Any other code only resets the view.
     */
    @Override
    public void onMergeFail(final int errorCode, final String msg, final String resultKey) {
        if (isFinishing()) {
            return;
        }
        // Every failure first stops loading and re-syncs the current tab's bar.
        isLoading = false;
        loadingView.setVisibility(View.GONE);
        BaseFaceSecondBarView currentBar = null;
        switch (currentBarType) {
            case 1:
                currentBar = ageBar;
                break;
            case 2:
                currentBar = expressionBar;
                break;
            case 3:
                currentBar = genderBar;
                break;
            default:
                break;
        }
        if (currentBar != null) {
            currentBar.refreshSelection();
        }
        // currentKey still names the image shown before the request, since it changes only on
        // success, so that cached image is restored. If it has no file, the view is cleared with
        // null.
        File file = fileCache.get(currentKey);
        Bitmap b = null;
        if (file != null) {
            b = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        photoView.setImageBitmap(b);
        if (errorCode == FaceMerger.ERROR_NO_NETWORK) {
            showNetworkFail(resultKey);
        } else if (errorCode == FaceMerger.ERROR_MERGE_FAILED) {
            // Merge failure: event names follow the tab, and the message is logged. The
            // non-cancelable dialog's retry requests resultKey again, while cancel only logs and
            // leaves the restored image.
            String failEvent = "face_result_fail_s";
            String retryEvent = "face_result_retry_c";
            String cancelEvent = "face_result_cancel_c";
            switch (currentBarType) {
                case 1:
                    failEvent = "face_result_fail_s";
                    retryEvent = "face_result_retry_c";
                    cancelEvent = "face_result_cancel_c";
                    break;
                case 2:
                    failEvent = "smile_result_fail_s";
                    retryEvent = "smile_result_retry_c";
                    cancelEvent = "smile_result_cancel_c";
                    break;
                case 3:
                    failEvent = "gender_result_fail_s";
                    retryEvent = "gender_result_retry_c";
                    cancelEvent = "gender_result_cancel_c";
                    break;
                default:
                    break;
            }
            Analytics.event(failEvent)
                    .put("eb_key1", "face++ merge fail")
                    .put("eb_key2", String.valueOf(msg))
                    .send();
            ErrorDialog errorDialog = new ErrorDialog(this);
            errorDialog.setCancelable(false);
            SpanUtils spanUtils = new SpanUtils();
            spanUtils.append(getString(R.string.face_error_unavailable_retry))
                    .setSize(
                            DimenUtil.sp(
                                    16.0F));
            Spanned spanned = spanUtils.build();
            errorDialog.setContent(spanned);
            final String finalRetryEvent = retryEvent;
            errorDialog.setPositiveButton(
                    R.string.face_change_retry,
                    new ViewFunction() {
                        // The dialog takes a Kotlin-style function object. invoke casts its
                        // argument to the clicked View and returns the Unit result of onClick,
                        // which is null here.
                        @Override
                        public Object invoke(Object o) {
                            return onClick((View) o);
                        }

                        public Unit onClick(View v) {
                            Analytics.event(finalRetryEvent)
                                    .put("eb_key1", " face++ merge fail")
                                    .put("eb_key2", String.valueOf(msg))
                                    .send();
                            showResult(resultKey);
                            return null;
                        }
                    });
            final String finalCancelEvent = cancelEvent;
            errorDialog.setNegativeButton(
                    R.string.gdpr_cancel,
                    new ViewFunction() {
                        @Override
                        public Object invoke(Object o) {
                            return onClick((View) o);
                        }

                        public Unit onClick(View v) {
                            Analytics.event(finalCancelEvent)
                                    .put("eb_key1", " face++ merge fail")
                                    .put("eb_key2", String.valueOf(msg))
                                    .send();
                            return null;
                        }
                    });
            errorDialog.show();
        } else if (errorCode == FaceMerger.ERROR_SERVICE_FAILED) {
            // Service failure follows the same dialog and retry shape as merge failure, with its
            // own event names and only the message in eb_key1.
            String failEvent = "face_result_photoapifail_s";
            String retryEvent = "face_result_photoapifail_try_c";
            String cancelEvent = "face_result_photoapifail_cancel_c";
            switch (currentBarType) {
                case 1:
                    failEvent = "face_result_photoapifail_s";
                    retryEvent = "face_result_photoapifail_try_c";
                    cancelEvent = "face_result_photoapifail_cancel_c";
                    break;
                case 2:
                    failEvent = "smile_result_photoapifail_s";
                    retryEvent = "smile_result_photoapifail_try_c";
                    cancelEvent = "smile_result_photoapifail_cancel_c";
                    break;
                case 3:
                    failEvent = "gender_result_photoapifail_s";
                    retryEvent = "gender_result_photoapifail_try_c";
                    cancelEvent = "gender_result_photoapifail_cancel_c";
                    break;
                default:
                    break;
            }
            Analytics.event(failEvent).put("eb_key1", String.valueOf(msg)).send();
            ErrorDialog errorDialog = new ErrorDialog(this);
            errorDialog.setCancelable(false);
            SpanUtils spanUtils = new SpanUtils();
            spanUtils.append(getString(R.string.face_error_unavailable_retry))
                    .setSize(
                            DimenUtil.sp(
                                    16.0F));
            Spanned spanned = spanUtils.build();
            errorDialog.setContent(spanned);
            final String finalRetryEvent = retryEvent;
            errorDialog.setPositiveButton(
                    R.string.face_change_retry,
                    new ViewFunction() {
                        @Override
                        public Object invoke(Object o) {
                            return onClick((View) o);
                        }

                        public Unit onClick(View v) {
                            showResult(resultKey);
                            Analytics.event(finalRetryEvent)
                                    .put("eb_key1", String.valueOf(msg))
                                    .send();
                            return null;
                        }
                    });
            final String finalCancelEvent = cancelEvent;
            errorDialog.setNegativeButton(
                    R.string.gdpr_cancel,
                    new ViewFunction() {
                        @Override
                        public Object invoke(Object o) {
                            return onClick((View) o);
                        }

                        public Unit onClick(View v) {
                            Analytics.event(finalCancelEvent).put("eb_key1", String.valueOf(msg)).send();
                            return null;
                        }
                    });
            errorDialog.show();
        } else if (errorCode == FaceMerger.ERROR_REQUEST_LIMIT) {
            // The request-limit dialog shows the limit text. Its retry first marks the bean's
            // ethnicity as selected and then requests resultKey again.
            String failEvent = "face_result_requestfail_s";
            String retryEvent = "face_result_requestfail_try_c";
            String cancelEvent = "face_result_requestfail_cancel_c";
            switch (currentBarType) {
                case 1:
                    failEvent = "face_result_requestfail_s";
                    retryEvent = "face_result_requestfail_try_c";
                    cancelEvent = "face_result_requestfail_cancel_c";
                    break;
                case 2:
                    failEvent = "smile_result_requestfail_s";
                    retryEvent = "smile_result_requestfail_try_c";
                    cancelEvent = "smile_result_requestfail_cancel_c";
                    break;
                case 3:
                    failEvent = "gender_result_requestfail_s";
                    retryEvent = "gender_result_requestfail_try_c";
                    cancelEvent = "gender_result_requestfail_cancel_c";
                    break;
                default:
                    break;
            }
            Analytics.event(failEvent).put("eb_key1", String.valueOf(msg)).send();
            ErrorDialog errorDialog = new ErrorDialog(this);
            errorDialog.setCancelable(false);
            SpanUtils spanUtils = new SpanUtils();
            spanUtils.append(getString(R.string.face_error_limit_request))
                    .setSize(
                            DimenUtil.sp(
                                    16.0F));
            Spanned spanned = spanUtils.build();
            errorDialog.setContent(spanned);
            final String finalRetryEvent = retryEvent;
            errorDialog.setPositiveButton(
                    R.string.face_change_retry,
                    new ViewFunction() {
                        @Override
                        public Object invoke(Object o) {
                            return onClick((View) o);
                        }

                        public Unit onClick(View v) {
                            mergeBean.setEthnicitySelected(true);
                            showResult(resultKey);
                            Analytics.event(finalRetryEvent).put("eb_key1", String.valueOf(msg)).send();
                            return null;
                        }
                    });
            final String finalCancelEvent = cancelEvent;
            errorDialog.setNegativeButton(
                    R.string.gdpr_cancel,
                    new ViewFunction() {
                        @Override
                        public Object invoke(Object o) {
                            return onClick((View) o);
                        }

                        public Unit onClick(View v) {
                            Analytics.event(finalCancelEvent).put("eb_key1", String.valueOf(msg)).send();
                            return null;
                        }
                    });
            errorDialog.show();
        } else if (errorCode == FaceMerger.ERROR_UNUSABLE_PHOTO) {
            // An unusable photo cannot be retried with the same image, so it goes to the dialog
            // that sends the user back to the camera.
            showPhotoSnapFail(msg);
        }
    }

    /**
     * Hides the loader and shows a dialog whose button reopens the camera preview with the same
     * bean, plus a close button. This screen is not finished by the dialog.
     */
    private void showPhotoSnapFail(final String msg) {
        loadingView.setVisibility(View.GONE);
        String failEvent = "face_result_photosnapfail_s";
        String retryEvent = "face_result_photosnapfail_try_c";
        switch (currentBarType) {
            case 1:
                failEvent = "face_result_photosnapfail_s";
                retryEvent = "face_result_photosnapfail_try_c";
                break;
            case 2:
                failEvent = "smile_result_photosnapfail_s";
                retryEvent = "smile_result_photosnapfail_try_c";
                break;
            case 3:
                failEvent = "gender_result_photosnapfail_s";
                retryEvent = "gender_result_photosnapfail_try_c";
                break;
            default:
                break;
        }
        Analytics.event(failEvent).put("eb_key1", String.valueOf(msg)).send();
        ErrorDialog errorDialog = new ErrorDialog(this);
        errorDialog.setCancelable(false);
        SpanUtils spanUtils = new SpanUtils();
        spanUtils.append(getString(R.string.face_error_unavailable_picture))
                .setSize(
                        DimenUtil.sp(
                                16.0F));
        Spanned spanned = spanUtils.build();
        errorDialog.setContent(spanned);
        final String finalRetryEvent = retryEvent;
        errorDialog.setPositiveButton(
                R.string.unavailable_try,
                new ViewFunction() {
                    @Override
                    public Object invoke(Object o) {
                        return onClick((View) o);
                    }

                    public Unit onClick(View v) {
                        CameraPreviewActivity.start(
                                GrowOldActivity.this, 1, mergeBean, true);
                        Analytics.event(finalRetryEvent).put("eb_key1", String.valueOf(msg)).send();
                        return null;
                    }
                });
        errorDialog.setCloseVisible(true);
        errorDialog.show();
    }

    /**
     * Shows the no-network dialog. Its text ends with a clickable settings link that opens the
     * data roaming settings, retry requests key again, and cancel only logs.
     */
    private void showNetworkFail(final String key) {
        String failEvent = "face_result_networkfail_s";
        String retryEvent = "face_result_networkfail_try_c";
        String cancelEvent = "face_result_networkfail_cancel_c";
        String networkEvent = "face_result_networkfail_network_c";
        switch (currentBarType) {
            case 1:
                failEvent = "face_result_networkfail_s";
                retryEvent = "face_result_networkfail_try_c";
                cancelEvent = "face_result_networkfail_cancel_c";
                networkEvent = "face_result_networkfail_network_c";
                break;
            case 2:
                failEvent = "smile_result_networkfail_s";
                retryEvent = "smile_result_networkfail_try_c";
                cancelEvent = "smile_result_networkfail_cancel_c";
                networkEvent = "smile_result_networkfail_network_c";
                break;
            case 3:
                failEvent = "gender_result_networkfail_s";
                retryEvent = "gender_result_networkfail_try_c";
                cancelEvent = "gender_result_networkfail_cancel_c";
                networkEvent = "gender_result_networkfail_network_c";
                break;
            default:
                break;
        }
        Analytics.event(failEvent).send();
        ErrorDialog errorDialog = new ErrorDialog(this);
        errorDialog.setCancelable(false);
        SpanUtils spanUtils = new SpanUtils();
        final String finalNetworkEvent = networkEvent;
        Spanned spanned =
                spanUtils.append(getString(R.string.face_error_no_network))
                        .setSpacing(10)
                        .append(getString(R.string.face_error_network_setting))
                        .setColor(getResources().getColor(R.color.hint_setting_color))
                        .setBackground(Color.WHITE)
                        .appendSpan(
                                new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        Analytics.event(finalNetworkEvent).send();
                                        Intent intent =
                                                new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                                        startActivity(intent);
                                    }

                                    // The link keeps the settings color and drops the default
                                    // underline that a ClickableSpan would draw.
                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setColor(
                                                getResources().getColor(R.color.hint_setting_color));
                                        ds.setUnderlineText(false);
                                    }
                                })
                        .setSize(DimenUtil.sp(16.0F))
                        .build();
        errorDialog.setContent(spanned);
        final String finalRetryEvent = retryEvent;
        errorDialog.setPositiveButton(
                R.string.face_change_retry,
                new ViewFunction() {
                    @Override
                    public Object invoke(Object o) {
                        return onClick((View) o);
                    }

                    public Unit onClick(View v) {
                        showResult(key);
                        Analytics.event(finalRetryEvent).send();
                        return null;
                    }
                });
        final String finalCancelEvent = cancelEvent;
        errorDialog.setNegativeButton(
                R.string.gdpr_cancel,
                new ViewFunction() {
                    @Override
                    public Object invoke(Object o) {
                        return onClick((View) o);
                    }

                    public Unit onClick(View v) {
                        Analytics.event(finalCancelEvent).send();
                        return null;
                    }
                });
        errorDialog.show();
    }

    @Override
    public String getStatisticsName() {
        return "";
    }

    private void registerHomeReceiver(Context context) {
        // A new receiver is created on every resume and stored in the field that
        // unregisterHomeReceiver reads.
        homeReceiver = new HomeWatcherReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeReceiver, filter);
    }

    private void unregisterHomeReceiver(Context context) {
        // The field stays non-null after unregistering, and the next onResume replaces it before
        // registering again.
        if (homeReceiver != null) {
            context.unregisterReceiver(homeReceiver);
        }
    }

    /**
     * Inner class so it can read isLoading and currentBarType. Only a home-key press during a
     * merge sends an event; the other reasons are just logged.
     */
    public class HomeWatcherReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("HomeReceiver", "onReceive: action: " + action);
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // The close-system-dialogs broadcast carries the cause in its "reason" extra; a
                // missing extra matches none of the branches.
                String reason = intent.getStringExtra("reason");
                Log.i("HomeReceiver", "reason: " + reason);

                if ("homekey".equals(reason)) {
                    Log.i("HomeReceiver", "homekey");
                    if (isLoading) {
                        String key = "face_result_loading_home";
                        switch (currentBarType) {
                            case 1:
                                key = "face_result_loading_home";
                                break;
                            case 2:
                                key = "smile_result_loading_home";
                                break;
                            case 3:
                                key = "gender_result_loading_home";
                                break;
                            default:
                                break;
                        }
                        Analytics.event("back_c").put("eb_key1", key).send();
                    }
                } else if ("recentapps".equals(reason)) {
                    Log.i("HomeReceiver", "long press home key or activity switch");
                } else if ("assist".equals(reason)) {
                    Log.i("HomeReceiver", "assist");
                }
            }
        }
    }

    private GrowOldActivity.HomeWatcherReceiver homeReceiver = null;
}
