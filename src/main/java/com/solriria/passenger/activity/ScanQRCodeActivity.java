/*
 * Scans a QR code, either from the live camera preview or from one photo picked in the gallery,
 * and returns the decoded text to the caller through setResult under the extra key
 * "ScanQRCodeActivity". The static start methods launch it for a result, asking for camera
 * permissions first when the caller lacks them. The camera opens in onSurfaceTextureAvailable or
 * onResume, closes in onPause, and gets its decoder once openCameraSuccess reports. Both input
 * paths share mGraphicDecoder, which is created lazily by whichever path needs it first. Live
 * results must repeat before they count, while a gallery decode is handled at once.
 */
package com.solriria.passenger.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.simonlee.xcodescanner.core.CameraScanner;
import cn.simonlee.xcodescanner.core.GraphicDecoder;
import cn.simonlee.xcodescanner.core.NewCameraScanner;
import cn.simonlee.xcodescanner.core.ZBarDecoder;
import cn.simonlee.xcodescanner.view.AdjustTextureView;

import com.solriria.passenger.R;
import com.solriria.passenger.SolririaApplication;
import com.solriria.passenger.fragment.BaseFragment;
import com.solriria.passenger.utils.DebugZBarDecoder;
import com.work.util.ToastUtil;
import com.workstation.permission.PermissionsResultAction;

import java.util.List;

public class ScanQRCodeActivity extends BaseActivity implements View.OnClickListener, CameraScanner.CameraListener, TextureView.SurfaceTextureListener, GraphicDecoder.DecodeListener {
    private AdjustTextureView mTextureView;
    private View mScannerFrameView;
    private TextView mFlashButton;
    private CameraScanner mCameraScanner;
    protected GraphicDecoder mGraphicDecoder;

    /**
     * Starts the scanner for a result right away when the fragment's permission check passes;
     * otherwise it asks through onPermissionChecker, starts from onGranted, and shows the
     * camera-denied message from onDenied.
     */
    public static void start(BaseFragment fragment, int requestCode) {
        String[] cameraPermissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (fragment.hasPermission(cameraPermissions)) {
            final Intent intent = new Intent(fragment.mActivity, ScanQRCodeActivity.class);
            fragment.startActivityForResult(intent, requestCode);
        } else {
            fragment.onPermissionChecker(cameraPermissions, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    final Intent intent = new Intent(fragment.mActivity, ScanQRCodeActivity.class);
                    fragment.startActivityForResult(intent, requestCode);
                }

                @Override
                public void onDenied(String permission) {
                    fragment.mActivity.showPermissionDeniedCamera(R.string.permission_camera);
                }
            });
        }
    }

    /**
     * Same flow for an activity caller, so the result and requestCode come back to that activity's
     * onActivityResult.
     */
    public static void start(BaseActivity activity, final int requestCode) {
        String[] cameraPermissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (activity.hasPermission(cameraPermissions)) {
            final Intent intent = new Intent(activity, ScanQRCodeActivity.class);
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.onPermissionChecker(cameraPermissions, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    final Intent intent = new Intent(activity, ScanQRCodeActivity.class);
                    activity.startActivityForResult(intent, requestCode);
                }

                @Override
                public void onDenied(String permission) {
                    activity.showPermissionDeniedCamera(R.string.permission_camera);
                }
            });
        }
    }

    @Override
    public int onCustomContentId() {
        return R.layout.zxing_capture;
    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        mTextureView = findViewById(R.id.textureview);
        mTextureView.setSurfaceTextureListener(this);
        mScannerFrameView = findViewById(R.id.scannerframe);
        mFlashButton = findViewById(R.id.btn_flash);
        mFlashButton.setOnClickListener(this);
        // The scanner is only created here; the camera is opened later, once the texture surface
        // exists.
        mCameraScanner = new NewCameraScanner(this);
    }

    @Override
    public View onCustomTitleRight(TextView view) {
        // The title bar's right-hand text becomes the gallery entry, and its click lands in
        // onRightClickListener.
        view.setText(R.string.gallery);
        return view;
    }

    @Override
    public void onRightClickListener(View textTitleRight) {
        super.onRightClickListener(textTitleRight);
        // GalleryFinal is initialised through the application only if it has no core config yet,
        // so the gallery can always open from here.
        if (GalleryFinal.getCoreConfig() == null) {
            ((SolririaApplication) getApplication()).initGallery();
        }
        GalleryFinal.openGallerySingle(200, new GalleryFinal.OnHandlerResultCallback() {
            @Override
            public void onHandlerSuccess(int requestCode, List<PhotoInfo> resultList) {
                // Only the first selected photo is decoded, and an empty selection does nothing.
                if (!resultList.isEmpty()) {
                    if (null == mGraphicDecoder) {
                        mGraphicDecoder = new ZBarDecoder(ScanQRCodeActivity.this, null);
                    }
                    // The photo id is appended to the MediaStore external images URI, so id 42
                    // gives that URI plus "/42"; request code 999 tells decodeComplete that this
                    // is a gallery decode.
                    mGraphicDecoder.decodeForResult(ScanQRCodeActivity.this, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(resultList.get(0).getPhotoId())), 999);
                }
            }

            @Override
            public void onHandlerFailure(int requestCode, String errorMsg) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The button's selected state mirrors the flash: when it is selected the flash is on and
        // the label offers to close it.
        if (v.getId() == R.id.btn_flash) {
            if (v.isSelected()) {
                mFlashButton.setText(R.string.flash_open);
                v.setSelected(false);
                mCameraScanner.closeFlash();
            } else {
                mFlashButton.setText(R.string.flash_close);
                v.setSelected(true);
                mCameraScanner.openFlash();
            }
        }
    }

    @Override
    protected void onPause() {
        // The camera is released while paused, and the button goes back to unselected with the
        // "open" label, so the next tap calls openFlash.
        mCameraScanner.closeCamera();
        mFlashButton.setText(R.string.flash_open);
        mFlashButton.setSelected(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // On first launch the texture is not ready yet, so onSurfaceTextureAvailable opens the
        // camera; when the texture already exists, as after a pause, the camera is reopened here.
        if (null != mTextureView && mTextureView.isAvailable()) {
            mCameraScanner.setPreviewTexture(mTextureView.getSurfaceTexture());
            mCameraScanner.setPreviewSize(mTextureView.getWidth(), mTextureView.getHeight());
            mCameraScanner.openCamera(getApplicationContext());
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The decoder is unhooked from the scanner and its listener cleared before both are
        // detached, so decode results stop reaching this activity.
        mCameraScanner.setGraphicDecoder(null);
        if (null != mGraphicDecoder) {
            mGraphicDecoder.setDecodeListener(null);
            mGraphicDecoder.detach();
        }
        mCameraScanner.detach();
        super.onDestroy();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Opens the camera the first time the surface appears, sized to the view's current
        // dimensions.
        mCameraScanner.setPreviewTexture(surfaceTexture);
        mCameraScanner.setPreviewSize(width, height);
        mCameraScanner.openCamera(this);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void openCameraSuccess(int width, int height, int orientation) {
        // Fits the preview to the camera frame's size and orientation.
        mTextureView.setImageFrameMatrix(width, height, orientation);
        // A gallery pick that ran earlier may already have created a ZBarDecoder, which is then
        // reused for the live preview.
        if (null == mGraphicDecoder) {
            mGraphicDecoder = new DebugZBarDecoder(this, null);
        }
        // Passes the scanner frame view's bounds, in its parent's coordinates, as the frame
        // rectangle.
        mCameraScanner.setFrameRect(mScannerFrameView.getLeft(), mScannerFrameView.getTop(), mScannerFrameView.getRight(), mScannerFrameView.getBottom());
        mCameraScanner.setGraphicDecoder(mGraphicDecoder);
    }

    @Override
    public void openCameraError() {
    }

    /**
     * The sign shows dark (positive) or bright (negative), and the size is how many callbacks in a
     * row fell on that side; readings 60, 40, 40 give -1, 1, 2.
     */
    int mBrightnessCount = 0;

    @Override
    public void cameraBrightnessChanged(int brightness) {
        // A brightness of exactly 50 counts as dark.
        if (brightness <= 50) { //偏暗，渐变累加，便于取正
            if (mBrightnessCount < 0) {//亮过渡到暗，直接赋值
                mBrightnessCount = 1;
            } else {//暗度持续增加
                mBrightnessCount += 1;
            }
        } else {//偏亮，渐变累减，便于取负
            if (mBrightnessCount > 0) {//暗过渡到亮，直接赋值
                mBrightnessCount = -1;
            } else {//亮度持续增加
                mBrightnessCount -= 1;
            }
        }
    }

    @Override
    public void cameraDisconnected() {

    }

    @Override
    public void noCameraPermission() {
    }

    /**
     * mCount and mResult track how many consecutive non-null live results carried the same text.
     */
    int mCount = 0;
    String mResult = null;

    @Override
    public void decodeComplete(String result, int format, int quality, int requestCode) {
        // A gallery decode is handled at once, even a null result, which handleQrCode reports as
        // unrecognised.
        if (requestCode == 999) {
            handleQrCode(result);
        } else {
            // 同一结果连续识别超过三次才处理
            if (null != result) {
                // A null result is skipped without resetting the count, so A, null, A still counts
                // as two.
                if (!result.equals(mResult)) {
                    mCount = 1;
                    mResult = result;
                } else {
                    ++mCount;
                    // The sequence A, A, A, A gives counts 1, 2, 3, 4, and only the fourth call
                    // hands the result on.
                    if (mCount > 3) {
                        handleQrCode(mResult);
                    }
                }
            }
        }
    }

    private void handleQrCode(final String result) {
        // Later frames can repeat the result after finish() was called, and this guard ignores
        // them.
        if (isFinishing()) {
            return;
        }
        // An empty or null result shows a toast and keeps the scanner open.
        if (TextUtils.isEmpty(result)) {
            ToastUtil.error(ScanQRCodeActivity.this, R.string.zxing_qr_can_not_recognized);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("ScanQRCodeActivity", result);
        setResult(RESULT_OK, intent);
        finish();
    }


}
