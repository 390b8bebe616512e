/*
 * Registers Instagram with the adapter shared through SocialAuth, and later posts a message by
 * handing its plain text to SocialAuth and starting authorization on a new thread.
 * initialiseInstagram must run first, since doAMessage uses the context and adapter it stores.
 */
package com.belrovel.belrovel.socialMedia.instagramComponents;

import android.content.Context;
import android.text.Html;

import com.belrovel.belrovel.R;
import com.belrovel.belrovel.socialMedia.SocialAuth;

import org.brickred.socialauth.android.SocialAuthAdapter;

public class InstagramHandler {

    private static Context context;
    private static SocialAuthAdapter adapter;
    private static String word;
    private static Integer points;

    public static void initialiseInstagram(Context activity) {
        context = activity;
        adapter = SocialAuth.adapter;
        adapter.addProvider(SocialAuthAdapter.Provider.INSTAGRAM, R.mipmap.ic_instagram);
        adapter.addCallBack(SocialAuthAdapter.Provider.INSTAGRAM, "http://www.game-site.example/");
    }

    public static void doAMessage(final String message, Integer latestPoints) throws Exception {
        final Thread finalizeMessage = new Thread() {
            @Override
            public void run() {
                // Html.fromHtml strips markup and resolves entities, so the word stored is plain
                // text.
                SocialAuth.setWord(Html.fromHtml(message).toString());
                adapter.authorize(context, SocialAuthAdapter.Provider.INSTAGRAM);
            }
        };
        finalizeMessage.start();
    }

}
