package com.obdalin.mall.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obdalin.mall.activity.ViewActivity;
import com.obdalin.mall.activity.WebActivity;

/**
 * Opens a link from the server: maibeimall:// links go to ViewActivity (the router, which reads
 * the Uri), http and https links to WebActivity (extra "url").
 */
public class DeepLinkingUtil {

    public void gotoLinking(Context context, String url) {
        if (url.startsWith("maibeimall://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setClass(context, ViewActivity.class);
            context.startActivity(intent);
        } else if (url.startsWith("http")) {
            Intent intent = new Intent(context, WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }
}
