/*
 * Base activity for a front-camera preview on a SurfaceView, with subclasses supplying the view
 * and reacting to the chosen preview size. The subclass calls onViewIsCreate, which registers this
 * activity as the holder callback; surfaceCreated then opens the front camera, configures NV21
 * format, focus, display rotation and preview size, and starts the preview. onResume and onPause
 * restart and stop the preview, while surfaceDestroyed and onDestroy release the camera. The flags
 * cameraIsInit and cameraIsPreView hold the shared state that decides whether starting, stopping
 * or reopening does anything. Zoom helpers and a preview-size chooser are offered to subclasses.
 */
package com.belmevan.facerecognition;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.framework.xutils.common.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BasePreviewActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
    /**
     * Created in onCreate, enabled only after the camera opens in surfaceCreated, and disabled
     * when the surface is destroyed.
     */
    private IOrientationListener orientationListener;
    protected String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected SurfaceHolder mHolder;
    //相机是否初始化了
    protected boolean cameraIsInit = false;
    //Surface已被创建
    protected boolean surfaceIsCreate = false;
    /**
     * True between startPreview and stopPreview, so stopping twice does nothing.
     */
    protected boolean cameraIsPreView = false;
    private int surfaceViewWidth;
    protected Camera mCamera;
    /**
     * Resumed in onStart and paused in onStop; onAutoFocus below also unlocks its focus.
     */
    protected SensorController mSensorController;
    //预览比例
    private float previewRate = 0F;

    /**
     * Must be called with the preview view before its surface is created, since the callback
     * registered here is what opens the camera. previewRate is the target height/width ratio that
     * each supported size is compared with.
     */
    protected void onViewIsCreate(SurfaceView surfaceView, float previewRate)
    {
        if (surfaceView == null)
            throw new NullPointerException("SurfaceView 不能为空");
        else
        {
            this.previewRate = previewRate;
            // Passed to getPreviewSize as the height threshold used to break ties between sizes
            // with equally close ratios.
            surfaceViewWidth = 750;
            mHolder = surfaceView.getHolder();
            mHolder.setFormat(PixelFormat.TRANSPARENT);//translucent 半透明 transparent 透明
            mHolder.addCallback(this);
            initCamera();
        }
    }

    /**
     * Receives the chosen size's height/width ratio so the subclass can match its view to it; for
     * example, 1280×720 gives 0.5625.
     */
    protected abstract void onShouldChangeViewRate(float rate);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        //初始化旋转监听
        orientationListener = new IOrientationListener(mContext);
    }

    //第一步初始化相机
    private void initCamera()
    {
        mSensorController = SensorController.getInstance();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Does nothing until cameraIsInit is set, so on first launch the preview actually starts
        // from surfaceCreated.
        startPreView();
    }

    @Override
    protected void onPause()
    {
        // Only the preview stops here; the camera stays open until the surface or the activity is
        // destroyed.
        stopPreView();
        super.onPause();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (mSensorController != null)
            mSensorController.onResume();
    }

    @Override
    protected void onStop()
    {
        if (mSensorController != null)
            mSensorController.onPause();
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Does nothing if surfaceDestroyed has already released the camera.
        releaseCamera();
        super.onDestroy();
    }

    //surfaceCreated 的时候,开始预览
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        surfaceIsCreate = true;
        // On failure, the orientation listener stays off and no preview is started.
        if (initCameraIfNeed() < 0)
        {
            LogUtil.e(TAG, "打开相机错误");
            return;
        }
        if (orientationListener != null)
            orientationListener.enable();
        //预览
        startPreView();
        //停止之前的对焦
        mCamera.cancelAutoFocus();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if (orientationListener != null)
            orientationListener.disable();
        // stopPreView and releaseCamera follow, so the next surfaceCreated opens the camera anew.
        surfaceIsCreate = false;
        stopPreView();
        releaseCamera();
    }

    //初始化相机
    private int initCameraIfNeed()
    {
        // Returns -1 for any failure and 0 when the camera is ready, including when it already
        // was.
        if (Camera.getNumberOfCameras() <= 0)
        {
            ToastUtils.showShort("当前手机没有摄像头");
            return -1;
        }

        if (mCamera != null && cameraIsInit)
        {
            LogUtil.d(TAG, "当前已经初始化了，不用再初始化");
            return 0;
        }
        try
        {
            //默认打开前置摄像头
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            // Camera.open throws RuntimeException when the camera is busy, denied or missing;
            // it is caught below with IOException from setPreviewDisplay.
            mCamera.setPreviewDisplay(mHolder);
            // Frames go to this activity's onPreviewFrame.
            mCamera.setPreviewCallback(this);
            //获取参数，进行配置
            Camera.Parameters parameters = mCamera.getParameters();
            // Continuous-picture focus is set only when it is listed as supported; otherwise the
            // camera's default focus mode stays.
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))//1连续对焦
            {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            //设置照片方向
            setCameraRotation();
            // Only NV21 is accepted; without it the method returns -1 and cameraIsInit stays
            // false.
            int supportFormat = ImageFormat.NV21;
            if (parameters.getSupportedPreviewFormats().contains(supportFormat))
            {
                parameters.setPreviewFormat(supportFormat);
                //根据支持的尺寸，计算获取当前最合适的尺寸
                Camera.Size suitablePrue = getPreviewSize(parameters, previewRate, surfaceViewWidth);
                // The size is applied here and again on every startPreView, and each time the
                // subclass is told the ratio.
                if (suitablePrue != null)
                {
                    parameters.setPreviewSize(suitablePrue.width, suitablePrue.height);
                    //通知上级改变viewrate
                    onShouldChangeViewRate((float) suitablePrue.height / (float) suitablePrue.width);
                }

                //设置参数
                mCamera.setParameters(parameters);

                // startPreView and the early return above both depend on this flag being set only
                // after the parameters are applied.
                cameraIsInit = true;
            }
            else
            {
                LogUtil.w(TAG, "该照相机不支持 NV21格式的数据");
                return -1;
            }
        }
        catch (IOException | RuntimeException e)
        {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Derives the preview display angle from the sensor mounting angle and the screen rotation.
     * For a front camera mounted at 270 with the screen at 0: (270+0)%360=270, then
     * (360-270)%360=90. For a back camera the formula is (orientation - display + 360) % 360.
     */
    private void setCameraRotation()
    {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // The id passed is the CAMERA_FACING_FRONT constant, the same value given to Camera.open
        // above.
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraInfo);
        //给(坐标系相反的方向)手机的角度摆放
        int displayDegree = 0;
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        // A rotation outside the four cases leaves displayDegree at 0.
        switch (rotation)
        {
            case Surface.ROTATION_0:
                displayDegree = 0;
                break;
            case Surface.ROTATION_90:
                displayDegree = 90;
                break;
            case Surface.ROTATION_180:
                displayDegree = 180;
                break;
            case Surface.ROTATION_270:
                displayDegree = 270;
                break;
        }
        int orientationDegree;//手机显示的角度
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
            orientationDegree = (cameraInfo.orientation - displayDegree + 360) % 360;
        else
            orientationDegree = (360 - (cameraInfo.orientation + displayDegree) % 360) % 360;

        // Only the on-screen preview is rotated; the rotation of captured pictures is set by the
        // orientation listener through setRotation.
        mCamera.setDisplayOrientation(orientationDegree);
    }

    private void startPreView()
    {
        // Every call recomputes the preview size and notifies the subclass again before starting.
        if (cameraIsInit && mCamera != null)
        {
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size suitablePrue = getPreviewSize(parameters, previewRate, surfaceViewWidth);
            if (suitablePrue != null)
            {
                setPreviewSize(parameters, suitablePrue);
                //通知上级改变viewrate
                onShouldChangeViewRate((float) suitablePrue.height / (float) suitablePrue.width);
            }
            mCamera.startPreview();
            cameraIsPreView = true;
        }
    }

    private void stopPreView()
    {
        if (mCamera != null && cameraIsPreView)
        {
            mCamera.stopPreview();
            cameraIsPreView = false;
        }
    }

    /**
     * Errors from stopping, cancelling or releasing are swallowed; the finally block still clears
     * mCamera and cameraIsInit, so the next surfaceCreated reopens the camera.
     */
    private void releaseCamera()
    {
        if (mCamera != null)
        {
            try
            {
                stopPreView();
                mCamera.cancelAutoFocus();
                mCamera.release();
            }
            catch (Exception e)
            {
            }
            finally
            {
                mCamera = null;
                cameraIsInit = false;
            }
        }
    }
    //旋转角度改变了等的监听
    public class IOrientationListener extends OrientationEventListener
    {
        IOrientationListener(Context context)
        {
            super(context);
        }

        /**
         * Repeats setCameraRotation's angle math on each orientation event while enabled and
         * applies the result as the picture rotation; the two calculations must be kept in step.
         */
        @Override
        public void onOrientationChanged(int angle)
        {
            // ORIENTATION_UNKNOWN comes when the device is lying flat. The value of angle is
            // otherwise unused, because the rotation is derived from the display.
            if (ORIENTATION_UNKNOWN != angle)
            {
                // Events can arrive after releaseCamera has cleared mCamera, so it is checked
                // here.
                if (mCamera != null)
                {
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraInfo);
                    //给(坐标系相反的方向)手机的角度摆放
                    int displayDegree = 0;
                    int rotation = getWindowManager().getDefaultDisplay().getRotation();
                    switch (rotation)
                    {
                        case Surface.ROTATION_0:
                            displayDegree = 0;
                            break;
                        case Surface.ROTATION_90:
                            displayDegree = 90;
                            break;
                        case Surface.ROTATION_180:
                            displayDegree = 180;
                            break;
                        case Surface.ROTATION_270:
                            displayDegree = 270;
                            break;
                    }
                    int orientationDegree;//手机显示的角度
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                        orientationDegree = (cameraInfo.orientation - displayDegree + 360) % 360;
                    else
                        orientationDegree = (360 - (cameraInfo.orientation + displayDegree) % 360) % 360;

                    //获取参数，进行配置
                    Camera.Parameters parameters = mCamera.getParameters();
                    // setRotation affects captured image data, not the preview display set by
                    // setDisplayOrientation.
                    parameters.setRotation(orientationDegree);
                    //设置参数
                    mCamera.setParameters(parameters);
                }
            }
        }
    }

    //对焦
    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback()
    {
        // After a focus attempt completes, the focus is cancelled and the sensor controller's
        // focus lock is released.
        @Override
        public void onAutoFocus(boolean success, Camera camera)
        {
            if (mCamera != null)
            {
                mCamera.cancelAutoFocus();
            }
            //这里结束锁定对焦动画
            if (mSensorController != null)
            {
                mSensorController.unlockFocus();
            }
        }
    };

    /**
     * 调整相机缩放
     * @param focus
     */
    protected void adjustCameraZoom(boolean focus)
    {
        // Unlike the int overload, this needs mCamera to be non-null; it moves one step and clamps
        // to 0..max, so at max with focus true the zoom stays at max.
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.isZoomSupported())
        {
            int max = parameters.getMaxZoom();
            int now = parameters.getZoom();
            int will = focus ? ++now : --now;
            will = will > max ? max : will;
            will = will < 0 ? 0 : will;
            parameters.setZoom(will);
            mCamera.setParameters(parameters);
        }
        else
            ToastUtils.showShort("不支持缩放");
    }
    /**
     * 调整相机缩放
     * @param value
     */
    protected void adjustCameraZoom(int value)
    {
        // A negative target throws, and a target above the maximum is clamped to it.
        if (value < 0)
            throw new RuntimeException("Zoom Val mast > 0");

        if (mCamera == null) return;

        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters == null) return;

        if (!parameters.isZoomSupported())
            ToastUtils.showShort("该相机不支持缩放");
        else
        {
            int max = parameters.getMaxZoom();
            value = value > max ? max : value;
            int now = parameters.getZoom();
            // Zoom moves one level per setParameters call toward the target; from 2 to 5 it sets
            // 3, 4 and then 5.
            if (value == now)
                return;
            else if (value < now)
                for (int i = now - 1; i >= value; i--)
                {
                    parameters.setZoom(i);
                    mCamera.setParameters(parameters);
                }
            else
                for (int i = now + 1; i <= value; i++)
                {
                    parameters.setZoom(i);
                    mCamera.setParameters(parameters);
                }
        }
    }

    /**
     * Returns {current, max}, or {0, 0} when there is no camera or zoom is unsupported.
     */
    protected int[] getZoomValue()
    {
        int[] values = new int[2];
        if (mCamera == null)
        {
            values[0] = 0;
            values[1] = 0;
        }
        else
        {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.isZoomSupported())
            {
                int now = parameters.getZoom();
                values[0] = now;
                values[1] = parameters.getMaxZoom();
            }
            else
            {
                values[0] = 0;
                values[1] = 0;
            }
        }
        return values;
    }

    /**
     * Picks the supported size whose height/width ratio is closest to prope; among equally close
     * sizes it takes the first height above poHeight, otherwise the tallest.
     */
    protected Camera.Size getPreviewSize(Camera.Parameters parameters, float prope, int poHeight)
    {
        if (parameters == null) return null;

        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (null == sizes || sizes.isEmpty()) return null;

        // Sizes are grouped by the absolute difference of their ratio from prope, and an equal
        // float difference shares one list.
        Map<Float, List<Camera.Size>> rateMap = new HashMap<>();
        Iterator<Camera.Size> iter = sizes.iterator();
        while (iter.hasNext())
        {
            Camera.Size size = iter.next();
            // With prope 0.75, 640×480 gives |0.75-0.75|=0 and 1280×720 gives
            // |0.75-0.5625|=0.1875.
            float rate = Math.abs(prope - (float) size.height / size.width);
            if (rateMap.containsKey(rate))
                rateMap.get(rate).add(size);
            else {
                List<Camera.Size> sameRateSizes = new ArrayList<>();
                sameRateSizes.add(size);
                rateMap.put(rate, sameRateSizes);
            }
        }
        List<Float> rates = new ArrayList<>(rateMap.keySet());
        // After sorting in ascending order, index 0 holds the smallest difference.
        Collections.sort(rates, Float::compare);
        List<Camera.Size> closestSizes = rateMap.get(rates.get(0));
        if (closestSizes.size() == 1)
            return closestSizes.get(0);
        else {
            // For a tie between 640×480 and 1024×768 with poHeight 750, the heights are sorted to
            // 480 and 768; 768 is the first above 750, so 1024×768 is chosen.
            Collections.sort(closestSizes,(o1,o2)-> Integer.compare(o1.height,o2.height));
            Camera.Size resultSize = null;
            for (Camera.Size size: closestSizes)
            {
                if (size.height > poHeight)
                {
                    resultSize = size;
                    break;
                }
            }
            if (resultSize == null)
                resultSize = closestSizes.get(closestSizes.size() - 1);
            LogUtil.e(TAG,"预览尺寸大小: "+resultSize.width+"  "+resultSize.height);
            return resultSize;
        }
    }


    /**
     *  设置预览大小
     * @param parameters
     * @param size
     */
    private void setPreviewSize(Camera.Parameters parameters, Camera.Size size)
    {
        if (size == null)
            return;
        //设置参数
        parameters.setPreviewSize(size.width, size.height);
        // Any failure from setParameters is ignored, and startPreview is called afterwards either
        // way.
        try
        {
            if (mCamera != null)
                mCamera.setParameters(parameters);
        }
        catch (Throwable throwable) { }
    }
    /**
     * Called for each preview frame once setPreviewCallback has run; subclasses override it to
     * handle the NV21 data.
     */
    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera)
    {

    }
}
