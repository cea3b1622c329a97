/*
 * Builds and shows the campaign alert dialog from a MkCampaign's title, body and link plus the
 * host app's name. show copies those values into a Builder. The Builder's own show then assembles
 * a separate AlertDialog.Builder with the bundled icon, HTML-rendered title and message, and two
 * buttons. The positive button opens the campaign URL in an outside activity. Both buttons dismiss
 * the dialog through the Builder's mDialog field, which show assigns before display.
 */
package com.brirovia.adlibs.mkcampaign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.brirovia.adlibs.R;

public class MkCampaignDialog {

    /**
     * キャンペーンダイアログを表示する.
     *
     * @param activity
     * @param mk
     * @param appName
     */
    public static void show(Activity activity, MkCampaign mk, String appName) {
        MkCampaignDialog.Builder builder = new Builder(activity);
        // setIcon takes no argument and always loads the bundled campaign icon, not the downloaded
        // one.
        builder.setIcon();
        builder.setTitle(mk.getTitle());
        builder.setBody(mk.getBody());
        builder.setUrl(mk.getUrl());
        builder.setAppName(appName);
        builder.show();
    }

    /**
     * @param activity
     * @param accountName
     * !!!! まだ作っていない !!!!
     */
    public static void show(Activity activity, String accountName) {
        show(activity, accountName);
    }

    /** alertDialog(のbuilder)インナークラス */
    public static class Builder extends android.app.AlertDialog.Builder {
        /** context. */
        Activity mActivity = null;
        /** アラートダイアログ. */
        AlertDialog mDialog = null;

        /** アイコン */
        private Drawable mIcon = null;
        /** タイトル */
        private String mTitle = null;
        /** アプリ名 */
        private String mAppName = null;
        /** Body */
        private String mBody = null;
        /** Url */
        String mUrl = null;

        /**
         * コンストラクタ
         * 
         * @param activity
         */
        public Builder(Context activity) {
            super(activity);
            // The cast requires an Activity; any other Context throws ClassCastException here.
            mActivity = (Activity)activity;
        }

        /**
         * アイコンをセット
         */
        public Builder setIcon() {

        	mIcon = mActivity.getResources().getDrawable(R.drawable.mk_icon);

            return this;
        }

        /**
         * タイトルをセット
         *
         * @param title
         */
        public Builder setTitle(String title) {
        	mTitle = title;
        	return this;
        }

        /**
         * アプリ名をセット
         *
         * @param appName
         */
        public Builder setAppName(String appName) {
        	mAppName = appName;
        	return this;
        }

        /**
         * 説明(Body)をセット
         *
         * @param body
         */
        public Builder setBody(String body) {
        	mBody = body;
        	return this;
        }

        /**
         * URLをセット
         *
         * @param url
         */
        public Builder setUrl(String url) {
        	mUrl = url;
        	return this;
        }

        /**
         * アラートダイアログを表示する.
         * 
         * @return アラートダイアログ
         */
        @Override
        public AlertDialog show() {

        	String title = "";
        	// The choice hinges on mBody: with an empty or null body the title comes from the
        	// resource string and mTitle is ignored.
        	if (TextUtils.isEmpty(mBody)) {
        		title = mActivity.getString(R.string.common_mk_campaign_dialog_title);
        	} else {
        		title = mTitle;
        	}

        	String body = "";
        	if (TextUtils.isEmpty(mBody)) {
        		// The resource message is formatted with the app name as its argument; for a
        		// non-empty body a different resource prefix is formatted the same way and the
        		// server body is appended to it.
        		body = mActivity.getString(R.string.common_mk_campaign_dialog_message, mAppName);
        	} else {
        		body = mActivity.getString(R.string.common_mk_campaign_dialog_message_sub, mAppName) + mBody;
        	}

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
            alertDialogBuilder.setIcon(mIcon);

            // Html.fromHtml renders server-sent markup in the title and body as styled text.
            alertDialogBuilder.setTitle(Html.fromHtml(title));

            alertDialogBuilder.setMessage(Html.fromHtml(body));

            alertDialogBuilder.setPositiveButton(
            		mActivity.getString(R.string.common_mk_campaign_dialog_ok),
                    new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	// The link goes to whatever activity handles ACTION_VIEW for that URI;
                	// startActivity throws ActivityNotFoundException if none does.
                	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                	mActivity.startActivity(i);

                	mDialog.dismiss();
                }
            });

            alertDialogBuilder.setNegativeButton(mActivity.getString(
            		R.string.common_mk_campaign_dialog_cancel),
                    new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	mDialog.dismiss();
                }
            });

            // The back key can also close the dialog, without opening the link.
            alertDialogBuilder.setCancelable(true);

            // mDialog is set before show so the button listeners have a dialog to dismiss.
            mDialog = alertDialogBuilder.create();

            mDialog.show();

            return mDialog;
        }

    }
}
