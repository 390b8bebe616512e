/*
 * Hosts the app's WebView interface and links it to native services and the activity lifecycle.
 * onCreate styles the title, creates the JavascriptInterface, starts MQTT services, loads
 * index.html and initialises social, purchase, settings and ad helpers; most later work goes
 * through JavascriptInterface's static webView, model and dialog helpers. Two stacks record the
 * current page ("location") and its sub-state ("action"); the options menu and the back-button
 * dispatch both decide what to do from their tops. Lifecycle callbacks save the model and
 * settings, pause or restart the MQTT listener and release Facebook and purchase resources, while
 * the static activityRunning flag tells other code whether the activity counts as running.
 */
package com.belrovel.belrovel;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.belrovel.belrovel.ads.BannerAd;
import com.belrovel.belrovel.ads.FullScreenAd;
import com.belrovel.belrovel.exceptions.GameEndedException;
import com.belrovel.belrovel.exceptions.GameException;
import com.belrovel.belrovel.exceptions.ModelException;
import com.belrovel.belrovel.modelComponents.IOHandler;
import com.belrovel.belrovel.mqtt.MQTTInterface;
import com.belrovel.belrovel.mqtt.MQTTListenerService;
import com.belrovel.belrovel.mqtt.MQTTRegistrationIntentService;
import com.belrovel.belrovel.mqtt.MQTTService;
import com.belrovel.belrovel.settings.Settings;
import com.belrovel.belrovel.socialMedia.facebookComponents.FacebookHandler;
import com.belrovel.belrovel.socialMedia.instagramComponents.InstagramHandler;
import com.belrovel.belrovel.socialMedia.twitterComponents.TwitterHandler;
import com.belrovel.belrovel.util.WebInterface;

import java.util.Stack;

import org.priritec.DebugServiceClient;

/**
 * Entry point and code handling basic methods like caching and menus for the whole application.
 * <p>
 * Relies on JavascriptInterface for quite some methods.
 * It is referenced as JSInterface from JavaScript.
 */
public class MainActivity extends ActionBarActivity {
	/**
	 * Request code handed to the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Static so code without an activity reference can read assets; reassigned in onCreate and
	 * onResume to the current instance's assets.
	 */
	public static AssetManager am;
	protected BannerAd bannerAd;
	protected FullScreenAd fullScreenAd;
	/**
	 * Set true in onCreate, onResume, restartCode and sharedWordForceActivity, false in onPause,
	 * onStop and onDestroy; exposed through isRunning.
	 */
	static boolean activityRunning = false;
	/**
	 * When true, the next back press on gameOverview clears it and sends the task to the
	 * background instead of showing the closing toast.
	 */
	static boolean minimizeCheck = false;
	private static final String TAG = "Way Out Words";
	/**
	 * Page history whose bottom entry is "index"; setLocation never empties it, but removeLocation
	 * pops without a check, and peeking an empty stack throws EmptyStackException.
	 */
	private Stack<String> locations = new Stack<String>();
	/**
	 * Sub-state history with base entry "none", kept under the same rules as locations.
	 */
	private Stack<String> actions = new Stack<String>();
	/**
	 * Scratch reference reused for each item while onCreateOptionsMenu sets visibility.
	 */
	MenuItem menuItem;
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	private JavascriptInterface jsInterface;

	/**
	 * Initialisation of various components and social services:
	 * <ul>
	 *     <li>Action Bar cosmetics.
	 *     <li>Registration to Way Out Words' MQTT Service.
	 *     <li>Initialisation of Facebook Support.
	 *     <li>Initialisation of Twitter Support.
	 * </ul>
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AndroidBug5497Workaround.assistActivity(this);
		activityRunning = true;
		// Index 7 is fixed, so the app name must be at least 7 characters or setSpan throws;
		// characters from index 7 on are green, the whole title uses Bitter-Bold at 1.2 times the
		// normal size.
		Typeface bitterBold = Typeface.createFromAsset(getAssets(),"www/fonts/Bitter-Bold.otf");
		SpannableString s = new SpannableString(getResources().getString(R.string.app_name));
		s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), 7,s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new CustomTypefaceSpan("", bitterBold), 0, s.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new RelativeSizeSpan(1.2f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(s);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray)));

		am = getAssets();

		// Created before the page load below, which reaches the WebView through the static
		// JavascriptInterface.webView.
		jsInterface = new JavascriptInterface(this, (WebView) this.findViewById(R.id.mainWebView));

		// join makes onCreate wait until registerMQTT returns, so both services are requested
		// before the page loads; an interrupt only prints the trace and onCreate carries on.
		Thread register = new Thread() {
			@Override
			public void run() {
				registerMQTT();
			}
		};
		register.start();

		try {
			register.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// A fresh start loads the start page; with a saved bundle, onRestoreInstanceState restores
		// the WebView's earlier state instead.
		if (savedInstanceState == null) {
			if (StaticVariables.isJonasDebuggingUI) {
				JavascriptInterface.webView.loadUrl(DebugServiceClient.getDebugUrl("file:///android_asset/www/index.html"));
			} else {
				JavascriptInterface.webView.loadUrl("file:///android_asset/www/index.html");
			}
		}

		// Seeds both stacks so every getLocation and getAction peek that follows has an entry to
		// read.
		locations.push("index");
		actions.push("none");

		FacebookHandler.initializeFacebook(this);
		TwitterHandler.initialiseTwitter(this);
		InstagramHandler.initialiseInstagram(this);
		PurchaseHandler.initialise(this);
		Settings.initialise();

		// The banner is bound to the layout's ad view; the full-screen ad gets its unit id from a
		// string resource and this activity.
		bannerAd = new BannerAd((AdView) findViewById(R.id.gameOverviewBanner));
		fullScreenAd = new FullScreenAd(getString(R.string.banner_fullscreen_game), this);
	}

	/**
	 * Starts MQTTService and MQTTRegistrationIntentService only when WebInterface reports network
	 * access; without it nothing is started and this method does not retry.
	 */
	public void registerMQTT() {
		if (WebInterface.checkNetworkAccess()) {
			Intent intent = new Intent(getApplicationContext(), MQTTService.class);
			this.startService(intent);
			Intent intent2 = new Intent(this, MQTTRegistrationIntentService.class);
			this.startService(intent2);
		}
	}

	public static boolean isRunning() {
		return activityRunning;
	}

	/**
	 * Returns true only when the availability check yields SUCCESS; a recoverable error shows
	 * Google's error dialog, any other error shows an info dialog and finishes the activity, and
	 * both return false.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		boolean available;
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// runOnUiThread only calls this object's run on the UI thread; no separate thread
				// is started.
				runOnUiThread(new Thread() {
					@Override
					public void run() {
						GooglePlayServicesUtil.getErrorDialog(resultCode, JavascriptInterface.getActivity(),
								PLAY_SERVICES_RESOLUTION_REQUEST).show();
					}
				});
			} else {
				JavascriptInterface.infoDialog(getString(R.string.error), getString(R.string.error_no_google_play),
						getString(R.string.dialog_positive));
				finish();
			}
			available = false;
		} else {
			available = true;
		}
		return available;
	}

	/* --- Location and action handling --- */
	public void setLocation(String l) {
		// At 50 entries the history resets to just "index" before the push, e.g. size 50 becomes
		// ["index", l] of size 2; a value equal to the current top is not pushed twice.
		if (locations.size() == 50) {
			locations.clear();
			locations.push("index");
		}
		if (!getLocation().equals(l))
			locations.push(l);
		JavascriptInterface.updateMenu();
	}

	/**
	 * Throws EmptyStackException if the stack has been emptied by removeLocation.
	 */
	public String getLocation() {
		return locations.peek();
	}

	public void removeLocation() {
		locations.pop();
	}

	/**
	 * Same cap and duplicate rule as setLocation, with "none" as the base entry.
	 */
	public void setAction(String a) {
		if (actions.size() == 50) {
			actions.clear();
			actions.push("none");
		}
		if (!getAction().equals(a))
			actions.push(a);
		JavascriptInterface.updateMenu();
	}

	public String getAction() {
		return actions.peek();
	}

	public void removeAction() {
		actions.pop();
	}

	/**
	 * Forces the running flag without going through a lifecycle callback.
	 */
	public void sharedWordForceActivity() {
		activityRunning = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the WebView's state in the same bundle onCreate later receives; a non-null bundle
		// there skips the fresh page load.
		JavascriptInterface.webView.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		JavascriptInterface.webView.restoreState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Handling of Way Out Words' Popup Menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each item's visibility comes from the current location and action tops, read when the
		// menu is built.
		getMenuInflater().inflate(R.menu.menu_main, menu);

		menuItem = menu.findItem(R.id.action_newgame);
		menuItem.setVisible(getLocation().equals("gameOverview"));

		menuItem = menu.findItem(R.id.action_lettersLeft);
		menuItem.setVisible(getLocation().equals("game") && !getAction().equals("viewRemainingLetters"));

		// getGameState throws NullPointerException when no game is available, which hides resign;
		// otherwise resign shows in a game whose state is below 4, e.g. 3 shows it and 4 hides it.
		try {
			int gameState = JavascriptInterface.getGameState();
			menuItem = menu.findItem(R.id.action_resign);
			menuItem.setVisible(getLocation().equals("game") && gameState < 4);
		} catch (NullPointerException e) {
			menuItem = menu.findItem(R.id.action_resign);
			menuItem.setVisible(false);
		}

		try {
			// A NullPointerException anywhere along the model chain disables poke; menuItem is the
			// poke item in both branches, so the visibility line after the catch applies to it.
			boolean canPoke = JavascriptInterface.model.getInterface().getGame().canPoke();
			menuItem = menu.findItem(R.id.action_poke);
			menuItem.setEnabled(canPoke);
		} catch (NullPointerException e) {
			menuItem = menu.findItem(R.id.action_poke);
			menuItem.setEnabled(false);
		}
		menuItem.setVisible(getLocation().equals("game"));

		menuItem = menu.findItem(R.id.action_poke_all);
		// The && short-circuits, so the model's ongoing games are only read when the location is
		// gameOverview; this line has no NullPointerException catch.
		menuItem.setVisible(getLocation().equals("gameOverview")
				&& JavascriptInterface.model.getInterface().getOngoingGames().size() > 0);

		menuItem = menu.findItem(R.id.action_block_user);
		menuItem.setVisible(getLocation().equals("game"));

		menuItem = menu.findItem(R.id.action_shareWord);
		// getWords is only called in a game that is not already sharing; an empty "latest" result
		// hides the item.
		menuItem.setVisible(getLocation().equals("game") && !getAction().equals("sharing")
				&& JavascriptInterface.getWords("latest").length() > 0);

		menuItem = menu.findItem(R.id.action_shareGame);
		menuItem.setVisible(getLocation().equals("gameOverview") || getLocation().equals("newGame"));

		menuItem = menu.findItem(R.id.action_settings);
		menuItem.setVisible(getLocation().equals("gameOverview"));

		menuItem = menu.findItem(R.id.action_buy);
		// Buy shows only when the user is not premium and PurchaseHandler reports premium can be
		// bought.
		menuItem.setVisible(!PurchaseHandler.isPremium() && PurchaseHandler.canPremium());

		menuItem = menu.findItem(R.id.action_restart);
		menuItem.setVisible(true);

		menuItem = menu.findItem(R.id.action_quit);
		menuItem.setVisible(true);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returns true without changing items, so visibility stays as onCreateOptionsMenu set it.
		return true;
	}

	/**
	 * Handle clicks on the Popup Menu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// cancel joker selection first
		if(getLocation().equals("game") && getAction().equals("selectJoker")){
			// Removing the action before the switch means the selected item runs with the game
			// state below the joker selection.
			removeAction();
			JavascriptInterface.runJS("updateGame();");
		}
		switch(item.getItemId()) {
			case R.id.action_newgame:
				JavascriptInterface.runJS("loadPage('newGame.html')");
				break;
			case R.id.action_lettersLeft:
				JavascriptInterface.runJS("viewRemainingLetters()");
				break;
			case R.id.action_resign:
				// The last argument labels the dialog as "resign" for whatever handles its answer;
				// the same pattern is used for block_warning and exit.
				JavascriptInterface.messageDialog(getString(R.string.game_resign),
						getString(R.string.game_resign_prompt), getString(R.string.dialog_yes),
						getString(R.string.dialog_no), "resign");
				break;
			case R.id.action_poke:
				// The poke runs on a new thread so this method returns at once; the success dialog
				// only appears if sendPoke throws none of the three exceptions, each of which goes
				// to its own JavascriptInterface handler.
				Thread poke = new Thread() {
					@Override
					public void run() {
						try {
							JavascriptInterface.model.sendPoke();
							JavascriptInterface.infoDialog(getString(R.string.poke_title),
									getString(R.string.poke_text_me, JavascriptInterface.getOpponentName()),
									getString(R.string.dialog_positive));
						} catch (ModelException e) {
							JavascriptInterface.handleModelExceptions(e);
						} catch (GameException e) {
							JavascriptInterface.handleGameExceptions(e);
						} catch (GameEndedException e) {
							JavascriptInterface.handleGameEndedExceptions(e);
						}
					}
				};
				poke.start();
				break;
			case R.id.action_poke_all:
				// Same pattern as the single poke, sending to all ongoing games with the generic
				// text.
				Thread pokeAll = new Thread() {
					@Override
					public void run() {
						try {
							JavascriptInterface.model.sendAllPokes();
							JavascriptInterface.infoDialog(getString(R.string.poke_title),
									getString(R.string.poke_text_all),
									getString(R.string.dialog_positive));
						} catch (ModelException e) {
							JavascriptInterface.handleModelExceptions(e);
						} catch (GameException e) {
							JavascriptInterface.handleGameExceptions(e);
						} catch (GameEndedException e) {
							JavascriptInterface.handleGameEndedExceptions(e);
						}
					}
				};
				pokeAll.start();
				break;
			case R.id.action_block_user:
				JavascriptInterface.messageDialog(getString(R.string.block_title),
						getString(R.string.block_info,JavascriptInterface.getOpponentName()),
						getString(R.string.dialog_continue), getString(R.string.dialog_negative),
						"block_warning");
				break;
			case R.id.action_shareWord:
				JavascriptInterface.runJS("share()");
				break;
			case R.id.action_settings:
				JavascriptInterface.runJS("loadPage('settings.html')");
				break;
			case R.id.action_shareGame:
				// Unlike the pokes, sharing the game runs directly on the calling thread.
				JavascriptInterface.model.shareGame();
				break;
			case R.id.action_buy:
				PurchaseHandler.onUpgradeAppButtonClicked();
				break;
			case R.id.action_restart:
				JavascriptInterface.restart();
				break;
			case R.id.action_quit:
				JavascriptInterface.messageDialog(getString(R.string.exit),
						getString(R.string.exit_message), getString(R.string.dialog_yes),
						getString(R.string.dialog_negative), "exit");
				break;
			// Ids not listed are consumed here and never passed to the superclass; listed items
			// return the superclass's result.
			default:
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back button handling depending on the current location and action.
	 */
	@Override
	public void onBackPressed() {
		// Action checks come first, so readingInfo and readingMessage apply on any page; this
		// removes the last infoDialog element, then hides the overlay and looks for remaining
		// dialogs.
		if (getAction().equals("readingInfo")) {
			JavascriptInterface.runJS("document.getElementsByClassName('infoDialog')[document.getElementsByClassName('infoDialog').length-1].outerHTML = '';");
			JavascriptInterface.runJS("hideOverlay();checkInfoDialogs();");
		} else if (getAction().equals("readingMessage") ){
			//don't do anything
		} else if ((getLocation().equals("newUser") && !getAction().equals("readingtos")) || getLocation().equals("login")) {
			// moveTaskToBack sends the app to the background without finishing the activity.
			moveTaskToBack(true);
		} else if (getLocation().equals("gameOverview")) {
			// Two-step exit: the first press reloads the overview, calls prepareMinimize(true)
			// from the page and shows a toast; a press while minimizeCheck is true clears it and
			// backgrounds the task.
			if (minimizeCheck) {
				minimizeCheck = false;
				moveTaskToBack(true);
			} else {
				JavascriptInterface.runJS("loadPage('gameOverview.html');window.JSInterface.prepareMinimize(true);");
				JavascriptInterface.messageToast(getString(R.string.closing_soon));
			}
		} else if (getLocation().equals("newUser") && getAction().equals("readingtos")) {
			removeAction();
			JavascriptInterface.runJS("document.getElementById('newUser').style.display = 'block'; document.getElementById('termsofservice').style.display = 'none';");
		} else if (getLocation().equals("newGame") && getAction().equals("selectOpponent")) {
			// go back to user selection
			removeAction();
			JavascriptInterface.runJS("document.getElementById('selectUser').style.display = 'block';");
			JavascriptInterface.runJS("document.getElementById('searchOpponent').style.display = 'none'; newGameButtons();");
		} else if (getLocation().equals("newGame") && getAction().equals("selectingLanguage")) {
			// The action is popped before the new top is read: for ["none", "selectOpponent",
			// "selectingLanguage"] the top becomes "selectOpponent" and the opponent search
			// returns; any other top returns to user selection.
			removeAction();
			if (getAction().equals("selectOpponent")) {
				// back to opponent selection
				JavascriptInterface.runJS("document.getElementById('searchOpponent').style.display = 'block';");
				JavascriptInterface.runJS("document.getElementById('selectLanguage').style.display = 'none'; newGameButtons();");
			} else {
				// back to quickMatch
				JavascriptInterface.runJS("document.getElementById('selectUser').style.display = 'block';");
				JavascriptInterface.runJS("document.getElementById('selectLanguage').style.display = 'none'; newGameButtons();");
			}
		} else if (getLocation().equals("resetPassword") && getAction().equals("none")) {
			JavascriptInterface.runJS("loadPage('login.html')");
		} else if (getLocation().equals("newGame") && getAction().equals("none")) {
			JavascriptInterface.runJS("loadPage('gameOverview.html')");
		} else if (getLocation().equals("game") && getAction().equals("playing")) {
			// The game branches below pop their action and undo its view through JavaScript;
			// playing, evaluating and readingResponse also load the overview.
			removeAction();
			JavascriptInterface.runJS("loadPage('gameOverview.html')");
		} else if (getLocation().equals("game") && getAction().equals("evaluating")) {
			removeAction();
			JavascriptInterface.runJS("document.getElementsByClassName('evaluateWords')[0].outerHTML = ''; loadPage('gameOverview.html')");
		} else if (getLocation().equals("game") && getAction().equals("explaining")) {
			removeAction();
			JavascriptInterface.runJS("rebindButtons();showGame(); document.getElementsByClassName('explainWords')[0].outerHTML = '';");
		} else if (getLocation().equals("game") && getAction().equals("selectJoker")) {
			removeAction();
			JavascriptInterface.runJS("updateGame(); document.getElementsByClassName('selectJoker')[0].outerHTML = ''; hideOverlay();");
		} else if (getLocation().equals("game") && getAction().equals("viewRemainingLetters")) {
			removeAction();
			JavascriptInterface.runJS("showGame(); document.getElementsByClassName('remainingLetters')[0].outerHTML = '';");
		} else if (getLocation().equals("game") && getAction().equals("swapping")) {
			removeAction();
			JavascriptInterface.runJS("updateRack();dragEverything();");
		} else if (getLocation().equals("game") && getAction().equals("readingResponse")) {
			removeAction();
			JavascriptInterface.runJS("document.getElementById('overlay').off(); document.getElementsByClassName('responseContainer')[0].off();");
			JavascriptInterface.runJS("removeAllPopups();hideOverlay();loadPage('gameOverview.html')");
		} else if (getLocation().equals("game") && getAction().equals("sharing")){
			removeAction();
			// Refreshing the menu after the pop lets the share item appear again, since it is
			// hidden while the action is "sharing".
			JavascriptInterface.updateMenu();
			JavascriptInterface.runJS("document.getElementsByClassName('share')[0].outerHTML = '';hideOverlay();");
		} else if (getLocation().equals("settings") && getAction().equals("none")) {
			JavascriptInterface.runJS("loadPage('gameOverview.html');");
		} else if (getLocation().equals("settings") && getAction().equals("newpass")) {
			removeAction();
			JavascriptInterface.runJS("removeAllPopups();hideOverlay();");
		} else if (getLocation().equals("settings") && getAction().equals("newemail")) {
			removeAction();
			JavascriptInterface.runJS("removeAllPopups();hideOverlay();");
		} else if (getLocation().equals("settings") && getAction().equals("clearlang")) {
			removeAction();
			JavascriptInterface.runJS("removeAllPopups();hideOverlay();");
		} else if (getLocation().equals("settings") && getAction().equals("selectingLanguage")) {
			removeAction();
			JavascriptInterface.runJS("document.getElementById('settings').style.display = 'block'; document.getElementById('selectLanguage').style.display = 'none'; bindSettings();");
		} else {
			// Any other location and action pair falls back to the default back behaviour.
			super.onBackPressed();
		}
	}

	/**
	 * Handles the saving of the application status.
	 * <p>
	 * Such as: model, settings
	 */
	public void save(){
		// Nothing is saved on the login or newUser pages or while no model exists; settings are
		// saved only together with the model.
		if (!getLocation().equals("login") && !getLocation().equals("newUser")){
			if (JavascriptInterface.model != null) {
				IOHandler.save(JavascriptInterface.model, this);
				Settings.onPause();
			}
		}
	}

	/**
	 * Handler that restarts MQTTListenerService and reconnects if the service has been killed.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// onStop marks the listener stopped, so after a stop and start cycle this thread runs
		// restartCode; the check runs off the UI thread.
		Thread t = new Thread() {
			@Override
			public void run() {
				if (MQTTListenerService.getStopped()) {
					restartCode();
				}
			}
		};
		t.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		activityRunning = true;
		am = getAssets();
		AppEventsLogger.activateApp(this);
		// Lets the interface know the UI can be used again; onPause clears this flag.
		JavascriptInterface.UIReady = true;
	}

	/**
	 * Finer handler of killed states.
	 */
	@Override
	public void onPause() {
		// UIReady and isLoggedIn are cleared before saving, and activityRunning is cleared only
		// after the listener has been paused.
		JavascriptInterface.UIReady = false;
		JavascriptInterface.isLoggedIn = false;
		// Saving runs after the UI and login flags are cleared and before the model and MQTT state
		// are paused.
		save();
		if(JavascriptInterface.model != null){
			// Names are moved to the listener before the model pauses and MQTTInterface saves; the
			// listener itself is paused even when no model exists.
			JavascriptInterface.model.moveNamesToListener();
			JavascriptInterface.model.onPause();
			MQTTInterface.save();
		}
		MQTTListenerService.onPause();
		AppEventsLogger.deactivateApp(this);
		activityRunning = false;
		super.onPause();
	}

	@Override
	public void onStop(){
		// Read by onStart on the next start to decide whether restartCode runs.
		MQTTListenerService.setStopped(true);
		activityRunning = false;
		super.onStop();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	private void restartCode() {
		// MQTT state is reloaded only when a model exists; a NullPointerException from a missing
		// service reference is swallowed so the thread ends quietly.
		activityRunning = true;
		Thread t = new Thread() {
			@Override
			public void run() {
				if (JavascriptInterface.model != null) {
					MQTTInterface.load();
				}
				try {
					StaticVariables.myMQTTService.onRestart();
				} catch (NullPointerException e) {
				}
			}
		};
		t.start();
	}

	/**
	 * Finer handler of being destroyed.
	 * <p>
	 * Unsubscribes from MQTT, stops the MQTT service, cleans up Facebook and purchases.
	 */
	@Override
	public void onDestroy() {
		// Unregistering happens first; a failure while unsubscribing or destroying the service is
		// only logged, and stopSelf is still attempted when the service reference is set.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		try {
			MQTTRegistrationIntentService.unSubscribeTopics();
			StaticVariables.myMQTTService.onDestroy();
		} catch (Exception e) {
			Log.e("Error", "Failed to unsubsribe from MQTT OR MQTT has not been subscribed yet!");
		}
		if (StaticVariables.myMQTTService != null) {
			StaticVariables.myMQTTService.stopSelf();
		}
		FacebookHandler.stopTrackingProfile();
		PurchaseHandler.onDestroy();
		activityRunning = false;
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result reaches both handlers regardless of its request code.
		FacebookHandler.onActivityResult(requestCode, resultCode, data);
		PurchaseHandler.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Calls the superclass handler directly, without passing through the Facebook and purchase
	 * forwarding in onActivityResult.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


}
