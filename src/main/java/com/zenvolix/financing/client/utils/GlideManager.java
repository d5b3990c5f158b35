/*
 * Loads images from a URL into an ImageView through Glide, each static method adding its own
 * decoding, transformation, cache strategy and animation. Most cache the transformed result on
 * disk, while the GIF and bordered-circle loaders cache the source data.
 */
package com.zenvolix.financing.client.utils;

import android.app.Fragment;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideManager {

    public static void loadImage(Context context, String url, ImageView imageView) {
        // Glide.with ties the request to the context's lifecycle; RESULT stores the decoded,
        // transformed image on disk so later loads skip decoding.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .crossFade()
                .into(imageView);
    }

    public static void loadImage(Fragment context, String url, int placeholder, ImageView imageView) {
        // The android.app.Fragment overload scopes the request to that fragment's lifecycle.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .crossFade()
                .into(imageView);
    }

    public static void loadGif(Context context, String url, int placeholder, ImageView imageView) {
        // asGif decodes animated frames; SOURCE caches the original bytes because the whole file
        // is needed to replay the animation.
        Glide.with(context)
                .load(url)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade()
                .into(imageView);
    }

    public static void loadImgWithCache(Context context, String url, int placeholder, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .crossFade()
                .into(imageView);
    }

    public static void loadImgWithRadiusBlurred(Context context, String url, int placeholder, ImageView imageView
            , int dp, int radius) {
        // Transformations run in order: blur at the given radius, centre crop to the view, then
        // round the corners with radius StringUtils.getIntDip(dp) and margin 0.
        Glide.with(context)
                .load(url)
                .bitmapTransform(new BlurTransformation(context, radius),
                        new CenterCrop(context),
                        new RoundedCornersTransformation(context, StringUtils.getIntDip(dp), 0))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .crossFade()
                .into(imageView);
    }

    public static void loadImgWithBlurred(Context context, String url, int placeholder, ImageView imageView
            , int blur, int sampling) {
        // The sampling argument downscales before blurring, so a larger value gives a cheaper,
        // coarser blur.
        Glide.with(context)
                .load(url)
                .bitmapTransform(new BlurTransformation(context, blur, sampling))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .crossFade()
                .into(imageView);
    }

    public static void loadImgWithRadiusInCache(Context context, String url, int placeholder, ImageView imageView
            , int dp) {
        Glide.with(context)
                .load(url)
                .bitmapTransform(new CenterCrop(context),
                        new RoundedCornersTransformation(context, StringUtils.getIntDip(dp), 0))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .crossFade()
                .into(imageView);
    }


    public static void LoadCircleImageWithBorder(Context context, String url, ImageView imageView, int borderWidth, int borderColor) {
        // asBitmap forces a still bitmap so the custom transform receives one; with SOURCE caching
        // the circle and border are re-applied on each load rather than read back from disk.
        Glide.with(context)
                .load(url)
                .asBitmap()
                .transform(new GlideCircleBorderTransform(context, borderWidth, borderColor))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    public static void loadImgWithRadius(Context context, String url, int placeholder, ImageView imageView, int dp) {
        Glide.with(context)
                .load(url)
                .bitmapTransform(new CenterCrop(context),
                        new RoundedCornersTransformation(context, StringUtils.getIntDip(dp), 0))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .crossFade()
                .into(imageView);
    }

    public static void loadImgWithRadiusAndCornerType(Context context, String url, int placeholder, ImageView imageView, int dp, RoundedCornersTransformation.CornerType type) {
        // The corner type selects which corners are rounded; dontAnimate shows the image without
        // the cross-fade the other loaders use.
        Glide.with(context)
                .load(url)
                .bitmapTransform(new CenterCrop(context),
                        new RoundedCornersTransformation(context, StringUtils.getIntDip(dp), 0, type))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate()
                .into(imageView);
    }
}
