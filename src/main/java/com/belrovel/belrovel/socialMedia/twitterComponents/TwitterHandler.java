/*
 * Registers Twitter with the shared SocialAuth adapter, then builds a tweet naming the given words
 * and the score and starts Twitter authorization with it. doAMessage converts each word from HTML
 * to plain text and joins the words on a background thread in the style of the requested language.
 * It formats the result through a string resource and stores it with SocialAuth.setWord before
 * calling authorize. initialiseTwitter must run before doAMessage, which relies on the context and
 * adapter it stores.
 */
package com.belrovel.belrovel.socialMedia.twitterComponents;

import android.content.Context;
import android.text.Html;

import com.belrovel.belrovel.R;
import com.belrovel.belrovel.socialMedia.SocialAuth;

import org.brickred.socialauth.android.SocialAuthAdapter;

public class TwitterHandler{

    private static Context context;
    private static SocialAuthAdapter adapter;
    private static String[] word;
    private static Integer points;

    public static void initialiseTwitter(Context activity) {
        context = activity;
        adapter = SocialAuth.adapter;
        adapter.addProvider(SocialAuthAdapter.Provider.TWITTER, R.drawable.twitter);
        adapter.addCallBack(SocialAuthAdapter.Provider.TWITTER, "http://socialauth.in/socialauthdemo/socialAuthSuccessAction.do");
    }

    public static void doAMessage(String[] message, Integer latestPoints,String language) throws Exception {
        word = new String[message.length];
        for (int i = 0; i < message.length; i++) {
            word[i] = Html.fromHtml(message[i]).toString();
        }
        points = latestPoints;
        // The thread reads this call's words and points, which a later call does not overwrite.
        final String[] word = TwitterHandler.word;
        final Integer points = latestPoints;
        final Thread finalizeMessage = new Thread() {
            @Override
            public void run() {
                String shareOutput = "";
                String output;
                // A null language throws NullPointerException here, on the background thread, so
                // nothing is posted.
                switch (language) {
                    case "Hebrew": {
                        shareOutput = "";
                        int i = 0;
                        // A separator goes before each word but the first: a comma before middle
                        // words, and before the last one a space and the single character from the
                        // HTML entity.
                        for (String s : word) {
                            if (shareOutput.length() > 0) {
                                if (i == word.length - 1) {
                                    shareOutput += " " + Html.fromHtml("&#1493;");
                                } else {
                                    shareOutput += ", ";
                                }
                            }
                            shareOutput += s;
                            i++;
                        }
                        // The Hebrew resource takes the words before the points, and the hashtag
                        // is appended outside the formatted string.
                        output = context.getString(R.string.twitter_post_message_hebrew, shareOutput, points)
                                + " #belrovel";
                        break;
                    }
                    case "Arabic": {
                        for (String s : word) {
                            if (shareOutput.length() > 0) {
                                // Unlike the other cases, every separator is the same: the
                                // character from the HTML entity followed by a space, with no
                                // commas.
                                shareOutput += Html.fromHtml("&#1608;").toString() + " ";
                            }
                            shareOutput += s;
                        }
                        output = context.getString(R.string.twitter_post_message_arabic, points, shareOutput);
                        break;
                    }
                    default: {
                        shareOutput = "";
                        int i = 0;
                        // For example [cat, dog, fox] gives "cat, dog and fox", two words give
                        // "cat and dog", and a single word stands alone.
                        for (String s : word) {
                            if (shareOutput.length() > 0) {
                                if (i == word.length - 1) {
                                    shareOutput += " and ";
                                } else {
                                    shareOutput += ", ";
                                }
                            }
                            shareOutput += s;
                            i++;
                        }
                        output = context.getString(R.string.twitter_post_message, points, shareOutput);
                        break;
                    }
                }
                SocialAuth.setWord(output);
                adapter.authorize(context, SocialAuthAdapter.Provider.TWITTER);
            }
        };
        finalizeMessage.start();
    }

}
