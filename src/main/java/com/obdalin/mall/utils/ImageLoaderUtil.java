package com.obdalin.mall.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdalin.mall.R;

/**
 * Loads a network image into an ImageView with universal-image-loader (set up in MyApplication),
 * showing the default picture while loading, on failure and for an empty url.
 */
public class ImageLoaderUtil {

    private DisplayImageOptions mOptions;

    public ImageLoaderUtil() {
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_default_adimage)
                .showImageOnFail(R.mipmap.ic_default_adimage)
                .showImageForEmptyUri(R.mipmap.ic_default_adimage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, mOptions);
    }
}
