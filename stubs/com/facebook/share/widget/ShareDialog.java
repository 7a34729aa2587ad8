package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

/**
 * Stand-in for Facebook's ShareDialog. show starts an ACTION_SHARE activity for result with
 * REQUEST_CODE, the content in the EXTRA_* extras. The result, forwarded to
 * CallbackManager.onActivityResult, is a success when RESULT_OK, an error when it carries
 * EXTRA_ERROR, and a cancel otherwise.
 */
public class ShareDialog {
    public static final int REQUEST_CODE = 64207;
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";
    public static final String EXTRA_LINK = "com.facebook.share.link";
    public static final String EXTRA_QUOTE = "com.facebook.share.quote";
    public static final String EXTRA_HASHTAG = "com.facebook.share.hashtag";
    public static final String EXTRA_PHOTOS = "com.facebook.share.photos";
    public static final String EXTRA_ERROR = "com.facebook.share.error";

    /** How the dialog is shown; the stand-in has one way. */
    public enum Mode { AUTOMATIC }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Link and photo content can be shown. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.equals(contentType) || SharePhotoContent.class.equals(contentType);
    }

    /** Without a callback manager no result can arrive, so nothing is registered. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        if (callbackManager == null) {
            return;
        }
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                if (resultCode == Activity.RESULT_OK && error == null) {
                    callback.onSuccess(new Sharer.Result());
                } else if (error != null) {
                    callback.onError(new FacebookException(error));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public static void show(Activity activity, ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        if (content.getShareHashtag() != null) {
            intent.putExtra(EXTRA_HASHTAG, content.getShareHashtag().getHashtag());
        }
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.putExtra(EXTRA_LINK, String.valueOf(link.getContentUrl()))
                    .putExtra(EXTRA_QUOTE, link.getQuote());
        } else if (content instanceof SharePhotoContent) {
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                bitmaps.add(photo.getBitmap());
            }
            intent.putParcelableArrayListExtra(EXTRA_PHOTOS, bitmaps);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void show(ShareContent content, Mode mode) {
        show(activity, content);
    }
}
