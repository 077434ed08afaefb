/*
 * Shows banner pages as zoomable photos loaded by Fresco. The banner calls createImageView to
 * build a full-size PhotoDraweeView for each page, then calls displayImage to load a path into
 * that view. A path starting with "/" is turned into a file URI before loading. When the final
 * image arrives, its size is passed to the view so zooming fits the picture. Tapping the photo
 * finishes the hosting activity.
 */
package com.solriria.passenger;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.solriria.passenger.activity.BaseActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.youth.banner.loader.ImageLoader;

import me.relex.photodraweeview.PhotoDraweeView;

public class BannerImageLoader extends ImageLoader {

    private final BaseActivity mActivity;

    public BannerImageLoader(BaseActivity activity) {
        mActivity = activity;
    }

    @Override
    public void displayImage(Context context, Object path, final ImageView imageView) {
        // The cast works only because createImageView creates every page view; any other ImageView
        // type would throw ClassCastException here.
        final PhotoDraweeView photoView = (PhotoDraweeView) imageView;
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        String filePath = null;
        if (path instanceof String) {
            filePath = (String) path;
            // Only String paths that begin with "/" get the file scheme prefixed. Other strings
            // are parsed as they are.
            if (filePath.startsWith("/")) {
                filePath = "file:///" + path;
            }
        }
        builder.setUri(Uri.parse(filePath));
        // Handing over the view's current controller lets Fresco reuse it when the banner rebinds
        // a page.
        builder.setOldController(photoView.getController());
        builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(
                    String id,
                    @Nullable ImageInfo imageInfo,
                    @Nullable Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                // A null ImageInfo carries no size, so the view is left unchanged.
                if (imageInfo == null) {
                    return;
                }
                // Gives the zoom view the decoded width and height so it can scale the picture to
                // fit.
                photoView.update(imageInfo.getWidth(), imageInfo.getHeight());

            }
        });
        photoView.setController(builder.build());

        // The scale listener is an empty no-op; only the tap has an effect.
        photoView.setOnPhotoTapListener((view, x, y) -> mActivity.finish());
        photoView.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> {});
    }

    @Override
    public ImageView createImageView(Context context) {
        final PhotoDraweeView photoView = new PhotoDraweeView(context);
        // MATCH_PARENT in both directions makes each page fill the banner.
        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return photoView;
    }
}
