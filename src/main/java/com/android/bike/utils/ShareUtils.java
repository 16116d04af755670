/*
 * Shares a web link, with a title, a description and the launcher icon as thumbnail, through the
 * Umeng share library. When the SINA platform is chosen and AppExitUtils finds its package
 * missing, it shows a toast instead.
 */
package com.android.bike.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.zaldaria.usebike.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareUtils {

    public static void shareByUrl(
            Context context, SHARE_MEDIA share_media, UMShareListener mListener, String link, String title, String des){
        if (("SINA".equals(share_media.name()) && !AppExitUtils.isWeiboInstalled(context))) {
            Toast.makeText(context, R.string.sina_uninstalled_tips, Toast.LENGTH_SHORT).show();
        } else {
            UMWeb web = new UMWeb(link);
            web.setTitle(title);//标题
            web.setThumb(new UMImage(context, R.mipmap.ic_launcher));  //缩略图
            web.setDescription(des);//描述
            // The context is cast to Activity, so passing any other Context throws
            // ClassCastException.
            new ShareAction((Activity) context).withMedia(web)
                    .setPlatform(share_media)
                    .setCallback(mListener).share();
        }
    }

}
