package com.belrovel.belrovel.modelComponents;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.belrovel.belrovel.JavascriptInterface;
import com.belrovel.belrovel.R;

/**
 * 
 * This class is responsible for the sharing components of belrovel, which is
 * currently just for the android sharing Ui to share your username to other apps
 */
class ModelSharer extends Model
{
	/**
	 * Prompts the user to share the app using the android system share ui
	 * @param model
	 */
	public static void shareGame(Model model)
	{
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		// Needs an activity from JavascriptInterface; the subject and body text come from string
		// resources, and the body ends with the user's name.
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, JavascriptInterface.getActivity().getString(R.string.official_app_name));
		shareIntent.putExtra(Intent.EXTRA_TEXT, JavascriptInterface.getActivity().getString(R.string.share_text_email_message) + " " + JavascriptInterface.getActivity().getString(R.string.share_link) + " - "+ model.getMyUsername());
		shareIntent.setType("text/plain");
		try
		{
			// The chooser lets the user pick a target app; if the device has none, the toast is
			// shown rather than the app crashing.
			JavascriptInterface.getActivity().startActivity(Intent.createChooser(shareIntent, "Send via SMS or Email"));
		}
		catch (ActivityNotFoundException ex)
		{
			JavascriptInterface.messageToast("There are no Email or SMS clients installed");
		}
	}
}
