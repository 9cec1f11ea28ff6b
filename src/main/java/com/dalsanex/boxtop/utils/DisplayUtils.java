/*
 * Collects the app's UI entry points. It shows short toasts from a resource id or a text, and the
 * playlist, add-playlist, rename, update and rate-us dialogs, each under its own FRAGMENT_TAG
 * through the given FragmentManager. It also sends an ACTION_VIEW intent for this app's store
 * page. Only showPlaylist defers its work through a Handler. The other dialogs show at once, so
 * they must be called while the fragment manager can still commit, that is, before the activity
 * saves its state.
 */
package com.dalsanex.boxtop.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.dalsanex.boxtop.BoxTop100App;
import com.dalsanex.boxtop.fragment.FragmentDialogAddPlaylist;
import com.dalsanex.boxtop.fragment.FragmentDialogPlaylist;
import com.dalsanex.boxtop.fragment.FragmentDialogRateUS;
import com.dalsanex.boxtop.fragment.FragmentDialogRenamePlaylist;
import com.dalsanex.boxtop.fragment.FragmentDialogUpdate;
import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.model.Playlist;

/**
 * Toasts, the app's dialogs and the store page.
 */
public class DisplayUtils {

    private static final String MARKET_URL = "market://details?id=";
    private static final String AMAZON_URL = "amzn://apps/android?p=";

    public static void showInfo(Context context, int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
    }

    public static void showInfo(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown through the handler, so a popup menu that calls this from its click has closed first.
     */
    public static void showPlaylist(final FragmentManager fragmentManager, Handler handler, final BaseVideo video) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is built only when the posted runnable runs, not when showPlaylist is
                // called; video is captured as final for that purpose.
                FragmentDialogPlaylist dialog = FragmentDialogPlaylist.newInstance();
                dialog.setVideo(video);
                dialog.show(fragmentManager, FragmentDialogPlaylist.FRAGMENT_TAG);
            }
        });
    }

    public static void addPlaylist(FragmentManager fragmentManager) {
        FragmentDialogAddPlaylist.newInstance().show(fragmentManager, FragmentDialogAddPlaylist.FRAGMENT_TAG);
    }

    public static void renamePlaylist(FragmentManager fragmentManager, Playlist playlist) {
        // The playlist is set on the new dialog before show adds it under its tag.
        FragmentDialogRenamePlaylist dialog = FragmentDialogRenamePlaylist.newInstance();
        dialog.setPlaylist(playlist);
        dialog.show(fragmentManager, FragmentDialogRenamePlaylist.FRAGMENT_TAG);
    }

    public static void showUpdate(FragmentManager fragmentManager) {
        FragmentDialogUpdate.newInstance().show(fragmentManager, FragmentDialogUpdate.FRAGMENT_TAG);
    }

    public static void showRateUs(FragmentManager fragmentManager) {
        FragmentDialogRateUS.newInstance().show(fragmentManager, FragmentDialogRateUS.FRAGMENT_TAG);
    }

    /**
     * Opens this app's page in the Amazon store on Amazon builds, otherwise in the market.
     */
    public static void showMarket(Context context) {
        String url = BoxTop100App.getInstance().isAmazonBuild() ? AMAZON_URL : MARKET_URL;
        // The package name is read from the context, so each build opens its own page. If no app
        // can view the URI, startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url + context.getPackageName())));
    }
}
