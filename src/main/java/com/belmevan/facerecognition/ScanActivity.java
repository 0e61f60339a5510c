/*
 * Runs a face check against a remote service using frames from the camera preview. onPreviewFrame
 * keeps only the newest frame in dataBuffer, guarded by lock. On the first resume a tips dialog is
 * shown, and its dismissal sets allowCamera, which the polling needs before it does anything.
 * startFaceRecognition then polls once a second. When a tick finds a frame and no check already
 * holds the currentIsJudge claim, checkFaceWithRetries runs on the io scheduler. Each try crops
 * the circle region out of the newest frame, JPEG/Base64-encodes it and posts it with the user id.
 * The results go back to the main thread: 2 updates the tip, 0 finishes with RESULT_OK, and 1 asks
 * whether to try again.
 */
package com.belmevan.facerecognition;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.renderscript.RenderScript;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.framework.xutils.common.util.LogUtil;
import com.framework.xutils.http.RequestParams;
import com.framework.xutils.x;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.belmevan.R;

import io.github.silvaren.easyrs.tools.Nv21Image;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScanActivity extends BasePreviewActivity {
    private static final boolean DEBUG = false;
    private static final float PREVIEW_RATE = 0.75F;
    private SurfaceView mSurfaceView;
    private CircleView mCircleView;
    private TextView mTipsTv;

    /**
     * The polling subscription. While it is non-null and not disposed, a run is active, and
     * startFaceRecognition returns early instead of starting a second interval.
     */
    private Disposable mDisposable;
    //动画
    private AnimatorSet mAnimatorSet;

    private String userId;
    private String faceRecognitionUrl;
    private String livingBodyUrl;
    /**
     * Non-null only while the first-resume tips dialog is up; the dismiss callback clears it, and
     * back presses close it before anything else.
     */
    private FaceDialog mDialog;
    /**
     * Cleared on the first onResume, so the tips dialog appears once per activity instance and
     * later resumes go straight to polling.
     */
    private boolean shouldShowTips = true;

    /**
     * Guards writes and reads of dataBuffer; the field is also volatile because the polling filter
     * reads it without taking the lock.
     */
    private final Object lock = new Object();
    private volatile byte[] dataBuffer;
    //重试的次数
    private static final int MAX_RETRY_COUNT = 8;

    /**
     * Stays false until the tips dialog is dismissed, so every polling tick is filtered out before
     * then, even if a resume behind the dialog started an interval.
     */
    private AtomicBoolean allowCamera = new AtomicBoolean(false);

    /**
     * 当前是否正在识别
     */
    private AtomicBoolean currentIsJudge = new AtomicBoolean(false);

    /**
     * 当前是否正在写入数据
     */
    private AtomicBoolean currentIsAddData = new AtomicBoolean(false);

    /**
     * Both overloads pass the user id under the "userId" extra, which initData reads. The caller
     * gets RESULT_OK with boolean extra "data" set to true on success, and RESULT_CANCELED when
     * the user backs out or declines to retry.
     */
    public static void gotoScanActivity(Fragment fragment, String userId, int requestCode){
        Intent intent = new Intent(fragment.getContext(), ScanActivity.class);
        intent.putExtra("userId", userId);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void gotoScanActivity(Activity activity, String userId, int requestCode) {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra("userId", userId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        initData();

        initView();

        //判断是否开启摄像头权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){    //6.0才用动态权限
            RxPermissions rxPermission = new RxPermissions(this);
            rxPermission.request(Manifest.permission.CAMERA)
                    .subscribe(granted -> {
                        if (granted) {
                            onViewIsCreate(mSurfaceView, PREVIEW_RATE);
                        } else {
                            ToastUtils.showShort("你已拒绝相机权限无法使用该功能");
                        }
                    }, throwable -> {
                        ToastUtils.showShort("权限申请失败无法使用该功能");
                    });
        } else {
            onViewIsCreate(mSurfaceView, PREVIEW_RATE);
        }
    }

    private void initData() {
        userId = getIntent().getStringExtra("userId");

        // Both endpoints are fixed here. Only faceRecognitionUrl is passed to checkFaceWithRetries in this
        // class.
        faceRecognitionUrl = "https://portal.example/app/app/mobile/raceRecognition/login";
        livingBodyUrl = "https://portal.example/app/app/mobile/raceRecognition/aliveCheck";
    }

    private void initView() {
        mSurfaceView = findViewById(R.id.m_surfaceView);
        mCircleView = findViewById(R.id.m_circleView);
        // Disposes and nulls the polling before leaving, so no tick fires against a finishing
        // activity.
        findViewById(R.id.m_toolbar_back)
                .setOnClickListener(v -> {
                    if (mDisposable != null) {
                        if (!mDisposable.isDisposed()) {
                            mDisposable.dispose();
                        }
                        mDisposable = null;
                    }
                    setResult(RESULT_CANCELED);
                    finish();
                });
        mTipsTv = findViewById(R.id.tips_tv);
        //设置动画
        ImageView mRotateImage = findViewById(R.id.m_rotate_image);
        ImageView mRotateImage2 = findViewById(R.id.m_rotate_image2);
        //旋转
        ObjectAnimator rotate = ObjectAnimator.ofFloat(mRotateImage, View.ROTATION, 0, 359.9F);
        //缩放
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mRotateImage, View.SCALE_X, 1, 1.1F, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mRotateImage, View.SCALE_Y, 1, 1.1F, 1);
        rotate.setRepeatMode(ValueAnimator.RESTART);
        rotate.setRepeatCount(ValueAnimator.INFINITE);
        scaleX.setRepeatMode(ValueAnimator.RESTART);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatMode(ValueAnimator.RESTART);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator rotate2 = ObjectAnimator.ofFloat(mRotateImage2, View.ROTATION, 0, -359.9F);
        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(mRotateImage2, View.SCALE_X, 1, 1.15F, 1);
        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(mRotateImage2, View.SCALE_Y, 1, 1.15F, 1);
        rotate2.setRepeatMode(ValueAnimator.RESTART);
        rotate2.setRepeatCount(ValueAnimator.INFINITE);
        scaleX2.setRepeatMode(ValueAnimator.RESTART);
        scaleX2.setRepeatCount(ValueAnimator.INFINITE);
        scaleY2.setRepeatMode(ValueAnimator.RESTART);
        scaleY2.setRepeatCount(ValueAnimator.INFINITE);

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(rotate, scaleX, scaleY, rotate2, scaleX2, scaleY2);
        mAnimatorSet.setDuration(2500L);
    }

    @Override
    public void onBackPressed() {
        // While the tips dialog is showing, back only closes it and the screen stays open.
        if (mDialog != null && mDialog.isVisible()) {
            mDialog.dismiss();
            return;
        }

        if (mDisposable != null) {
            if (!mDisposable.isDisposed()) {
                mDisposable.dispose();
            }
            mDisposable.dispose();
        }

        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A paused animator set is resumed so the spin continues from where it stopped; a set that
        // was never started or was cancelled is started instead.
        if (shouldShowTips) {
            shouldShowTips = false;
            mDialog = new FaceDialog();
            mDialog.setDismissCallback(() -> {
                allowCamera.set(true);
                if (mAnimatorSet != null) {
                    if (mAnimatorSet.isPaused()) {
                        mAnimatorSet.resume();
                    } else {
                        mAnimatorSet.start();
                    }
                }
                mDialog = null;
                startFaceRecognition();
            });
            mDialog.show(getSupportFragmentManager(), "face");
        } else {
            if (mAnimatorSet != null) {
                if (mAnimatorSet.isPaused()) {
                    mAnimatorSet.resume();
                } else {
                    mAnimatorSet.start();
                }
            }
            startFaceRecognition();
        }
    }

    @Override
    protected void onPause() {
        // Stops polling while in the background, since the camera frames and views cannot be
        // relied on then. A check cut off here never reports, so its claim is dropped too.
        if (mDisposable != null) {
            if (!mDisposable.isDisposed()) {
                mDisposable.dispose();
            }
            mDisposable = null;
            // The claim is released only when there was a subscription to cut, since an in-flight
            // check would otherwise never release it.
            currentIsJudge.set(false);
        }

        // Paused rather than cancelled so that onResume can continue it.
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mAnimatorSet != null) {
            // Cancelled whether paused or running, then dropped so later null checks skip it.
            if (mAnimatorSet.isPaused() || mAnimatorSet.isRunning()) {
                mAnimatorSet.cancel();
            }
            mAnimatorSet = null;
        }

        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
    }

    /**
     * Keeps a reference to the frame array rather than a copy, replacing any earlier frame.
     */
    private void setDataBuffer(byte[] dataBuffer) {
        if (currentIsAddData.get()) {
            return;
        }

        synchronized (lock) {
            currentIsAddData.set(true);
            this.dataBuffer = dataBuffer;
            currentIsAddData.set(false);
        }
    }

    public byte[] getDataBuffer() {
        synchronized (lock) {
            return this.dataBuffer;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        setDataBuffer(data);
    }

    @Override
    protected void onShouldChangeViewRate(float rate) {

    }

    /**
     * 根据圈圈位置截取yuv数据进行活体检测
     */
    private Bitmap getBitmap() {
        byte[] buffer = getDataBuffer();
        Camera camera = this.mCamera;
        if (buffer == null || buffer.length <= 0 || camera == null) {
            return null;
        }
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        // A RenderScript context is created for each conversion and destroyed right after it.
        RenderScript rs = RenderScript.create(ScanActivity.this);
        Bitmap bitmap = Nv21Image.nv21ToBitmap(rs, buffer, previewSize.width, previewSize.height);
        rs.destroy();
        Matrix matrix = new Matrix();
        // 旋转270度得到正向图片
        matrix.setRotate(270);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source is recycled only when createBitmap returned a distinct object, so the bitmap
        // still in use is never recycled.
        if (rotated != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        // 按圈圈在视图中的比例换算出图片上的截取区域
        float left = (mCircleView.getCenterX() - mCircleView.getRadius()) / mCircleView.getWidth() * rotated.getWidth();
        if (left < 0) {
            left = 0;
        }
        float top = (mCircleView.getCenterY() - mCircleView.getRadius()) / mCircleView.getHeight() * rotated.getHeight();
        if (top < 0) {
            top = 0;
        }
        // Example: radius 300 in a 1080-wide view over a 480-wide bitmap gives 600/1080*480 ≈
        // 266.7, truncated to 266. If left were 300, then 300+266 > 480 and the width would be
        // trimmed to 180.
        float clipWidth = (float) (mCircleView.getRadius() * 2) / mCircleView.getWidth() * rotated.getWidth();
        if (left + clipWidth > rotated.getWidth()) {
            clipWidth = rotated.getWidth() - left;
        }
        float clipHeight = (float) (mCircleView.getRadius() * 2) / mCircleView.getHeight() * rotated.getHeight();
        if (top + clipHeight > rotated.getHeight()) {
            clipHeight = rotated.getHeight() - top;
        }
        // The final true lets the library recycle rotated once the clipped copy is made.
        return ImageUtils.clip(rotated, (int) left, (int) top, (int) clipWidth, (int) clipHeight, true);
    }

    /**
     * A null bitmap yields null, which checkFace treats as a failure. NO_WRAP keeps the Base64
     * text on one line with no newlines inside the form parameter.
     */
    private String bitmapToBase64(Bitmap bitmap) {
        String imgBase64 = null;
        if (bitmap == null) {
            LogUtil.e(TAG, "bitmapToBase64() bitmap为空");
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //JPEG压缩，质量50
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] bytes = baos.toByteArray();
        imgBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        if (!TextUtils.isEmpty(imgBase64)){
            LogUtil.e(TAG, "人脸数据：length: "+imgBase64.length()+" bytesSize:"+imgBase64.getBytes().length);
        }

        return imgBase64;
    }

    private void startFaceRecognition() {
        // First tick at 1s, then every 1s. Each tick passes the filters only when no check is
        // running, so there is at most one checkFaceWithRetries chain in flight. A polling run still going
        // (started on a resume behind a dialog) is kept rather than joined by a second one.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            return;
        }
        mDisposable = Observable.interval(1000, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(time -> {
                    // Ticks arriving after the activity has started finishing are dropped.
                    return !isDestroyed() && !isFinishing();
                })
                .filter(time -> {
                    // Both filters run on the main thread, so the check-then-set on currentIsJudge
                    // cannot interleave with another tick. The frame is only checked for presence
                    // here; the actual bytes are read later on the io thread.
                    boolean isOk = (mCamera != null && allowCamera.get()
                            && dataBuffer != null && dataBuffer.length > 0);
                    if (isOk) {
                        if (!currentIsJudge.get()) {
                            currentIsJudge.set(true);
                            mTipsTv.setText("正在识别...");
                            return true;
                        }
                    }
                    return false;
                })
                .observeOn(Schedulers.io())
                .flatMap(time -> checkFaceWithRetries(MAX_RETRY_COUNT, faceRecognitionUrl, userId))
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> 1)
                .subscribe(integer -> {
                    //检测中
                    if (integer == 2) {
                        // Shown on each uncertain try within a chain, so it can repeat up to eight
                        // times. Errors anywhere upstream are turned into 1 by onErrorReturn.
                        mTipsTv.setText("检测中，请眨眼...");
                    } else {
                        // Results 0 and 1 end the run: the interval is disposed and nulled, and
                        // the claim is released, before the activity finishes or the dialog is
                        // shown.
                        if (mDisposable != null && !mDisposable.isDisposed()) {
                            mDisposable.dispose();
                            mDisposable = null;
                        }
                        currentIsJudge.set(false);
                        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
                            mAnimatorSet.pause();
                        }

                        //识别通过
                        if (integer == 0){
                            ToastUtils.showLong("识别通过");
                            Intent intent = new Intent();
                            intent.putExtra("data", true);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // The dialog cannot be cancelled. Confirm resumes the paused animation
                            // and calls startFaceRecognition, which builds a fresh interval
                            // because mDisposable was nulled above.
                            if (integer == 1) {
                                new MaterialDialog.Builder(mContext)
                                        .cancelable(false).autoDismiss(true)
                                        .content("人脸验证失败,是否继续？")
                                        .positiveText("确认")
                                        .negativeText("取消")
                                        .onNegative((dialog, which) -> {
                                            setResult(RESULT_CANCELED);
                                            finish();
                                        })
                                        .onPositive((dialog, which) -> {
                                            if (mAnimatorSet != null && mAnimatorSet.isPaused()) {
                                                mAnimatorSet.resume();
                                            }
                                            startFaceRecognition();
                                        })
                                        .show();
                            }
                        }
                    }
                });
    }

    /**
     * Calls checkFace synchronously up to maxRetryCount times and emits each uncertain 2 as
     * progress. It stops at the first 0 or 1. Example: answers 2, 2, 0 emit 2, 2, 0; eight 2s emit
     * eight 2s and then 1.
     */
    private Observable<Integer> checkFaceWithRetries(final int maxRetryCount, String url, String userId) {
        return Observable.<Integer>create(emitter -> {
            boolean finished = false;
            Integer result = 2;
            int retryCount = 1;
            for (int i = retryCount; i <= maxRetryCount; i++) {
                result = checkFace(url, userId);
                if (result == 0) {
                    finished = true;
                    emitter.onNext(0);
                    break;
                } else if (result == 1) {
                    finished = true;
                    emitter.onNext(1);
                    break;
                } else {
                    emitter.onNext(2);
                }
            }

            // 重试次数用完仍未得出结果，按失败处理
            if (!finished) {
                emitter.onNext(1);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    /**
     * 返回0成功  1失败  2不确定
     */
    private int checkFace(String url, String userId){
        Bitmap bitmap = getBitmap();
        String imgBase64 = bitmapToBase64(bitmap);
        // With no frame or an encoding that came out empty, the check counts as a failure at once,
        // not as uncertain.
        if (TextUtils.isEmpty(imgBase64)){
            return 1;
        }

        // postSync blocks, which is why this runs only on the io scheduler inside checkFaceWithRetries.
        RequestParams params = new RequestParams(url);
        params.addParameter("imgBase64", imgBase64);
        params.addParameter("userId", userId);
        try {
            String json = x.http().postSync(params, String.class);
            LogUtil.e(TAG, "响应结果"+json);
            if (!TextUtils.isEmpty(json)){
                JSONObject jsonObject = JSONObject.parseObject(json);
                String msg = jsonObject.getString("msg");
                if (msg == null) {
                    return 1;
                } else if ("1".equals(msg)) {
                    return 0;
                } else if ("0".equals(msg)) {
                    return 1;
                } else if ("2".equals(msg)) {
                    return 2;
                }
            }
        } catch (Throwable throwable) {
        }

        return 1;
    }
}
