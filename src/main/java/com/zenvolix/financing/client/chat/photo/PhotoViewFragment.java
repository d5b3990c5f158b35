/*
 * Displays one image in a zoomable PhotoView, loading it through Universal Image Loader with
 * memory and disk caching and a circular progress bar that tracks the download. The URL is also
 * kept in the fragment arguments so it survives recreation. The disk-cached file is exposed so the
 * hosting activity can save it. Tapping the image closes the activity.
 */
package com.zenvolix.financing.client.chat.photo;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.fragment.BaseFragment;
import com.zenvolix.financing.client.utils.ImageLoaderUtils;
import com.zenvolix.financing.client.widget.CircularProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewFragment extends BaseFragment {

	private PhotoView photoView;
	private String imageUrl;
	private CircularProgressBar progressBar;

	@Override
	protected boolean skipStatistic() {
		return true;
	}

	/**
	 * The empty constructor is needed for the framework to recreate the fragment. It then reads
	 * imageUrl from the arguments it kept.
	 */
	public PhotoViewFragment() {}

	/**
	 * Lint flags fragment constructors with arguments; the annotation silences that because the
	 * value is also stored in the arguments bundle.
	 */
	@SuppressLint("ValidFragment")
	public PhotoViewFragment(String imageUrl) {
		this.imageUrl = imageUrl;
		Bundle arguments = new Bundle();
		arguments.putString("imageUrl", imageUrl);
		setArguments(arguments);
	}

	/**
	 * Looks up the loader's disk cache by the current URL; the entry is there once a load with
	 * disk caching, as set below, has stored it.
	 */
	public File getImageFile() {
		return ImageLoader.getInstance().getDiskCache().get(imageUrl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		
		View contentView = inflater.inflate(R.layout.fragment_photo_view, container, false);
		imageUrl = getArguments().getString("imageUrl");

		photoView = (PhotoView) contentView.findViewById(R.id.photoIm);
		progressBar = (CircularProgressBar) contentView.findViewById(R.id.progressBar);

		ImageLoader imageLoader = ImageLoader.getInstance();
		// initImageLoader runs before displayImage, which needs a configured loader.
		ImageLoaderUtils.initImageLoader(getActivity());
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				getActivity().finish();
			}
		});
		imageLoader.displayImage(imageUrl, photoView, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The URI check ignores callbacks for other images on the shared loader, so the
				// bar hides only when this fragment's image is done.
				if (imageUri.equals(imageUrl)) progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		}, new ImageLoadingProgressListener() {

			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				// Progress is a fraction: 512 of 2048 gives 0.25. The float cast avoids integer
				// division, which would give 0 until the load finished.
				progressBar.setProgressPecentage((float) current / total);
			}
		});

		return contentView;
	}
}
