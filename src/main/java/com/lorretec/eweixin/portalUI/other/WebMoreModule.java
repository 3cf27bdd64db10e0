package com.lorretec.eweixin.portalUI.other;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorretec.common.log.Log;
import com.selnotix.kkplus.R;

import java.util.List;

/** The "more" menu of a web page: share the page, copy its link, reload it. */
public class WebMoreModule {
    private static final String TAG = "WebMoreModule";

    public enum ShareType {
        MENU_SHARE_WX(R.string.m00_web_share_wx),
        MENU_SHARE_WX_TIMELINE(R.string.m00_web_share_wx_timeline),
        MENU_SHARE_SYSTEM(R.string.m00_web_share_system),
        MENU_COPY_URL(R.string.m00_web_copy_url),
        MENU_RELOAD(R.string.m00_web_reload);

        final int label;

        ShareType(int label) {
            this.label = label;
        }
    }

    /** The object web pages reach as "__js2java_proxy"; no page parameters are read yet. */
    public static class paramFetcher {
    }

    private final List<ShareType> options;

    private WebMoreModule(List<ShareType> options) {
        this.options = options;
    }

    /** A menu with these entries, in this order. */
    public static WebMoreModule getInstance(List<ShareType> options) {
        return new WebMoreModule(options);
    }

    /** A page has loaded: "more" shows and opens the menu for that page. */
    public void onPageFinishedWebUrl(final WebView webView, final Context context, TextView more, int adId) {
        Log.debug(TAG, "page of ad " + adId + ": " + webView.getUrl());
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] labels = new String[options.size()];
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = context.getString(options.get(i).label);
                }
                new AlertDialog.Builder(context).setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onMenu(options.get(which), webView, context);
                    }
                }).show();
            }
        });
    }

    private void onMenu(ShareType type, WebView webView, Context context) {
        String url = webView.getUrl();
        switch (type) {
            case MENU_COPY_URL:
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(webView.getTitle(), url));
                break;
            case MENU_RELOAD:
                webView.reload();
                break;
            default:
                // The share entries all go through the system's share sheet, where the chosen
                // app (a messenger or its timeline) takes the link.
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, webView.getTitle()).putExtra(Intent.EXTRA_TEXT, url);
                context.startActivity(Intent.createChooser(send, context.getString(type.label)));
                break;
        }
    }
}
