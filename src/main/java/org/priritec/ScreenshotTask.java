/*
 * Runs on the UI thread. It copies the Web View's drawing cache into a bitmap, compresses it as
 * JPEG at the page's quality, and sends it base64 encoded as a Page.screencastFrame event with
 * screen offsets and the scale factors and viewport held by PageHandler. The finally block clears
 * frameInFlight so sendScreencastFrame can schedule the next frame.
 */
package org.priritec;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.util.Base64;
import android.view.Display;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
* Task that makes a screenshot in the UI thread and sends it as a screencast frame
*/
final class ScreenshotTask
implements Runnable
{
	private PageHandler page;

	private WebSocketSession session;

	/**
	 * These are the screencast event's params; their viewport takes precedence over the page's
	 * stored viewport.
	 */
	private Params request;

	/**
	* Constructors an screenshot task 
	* 
	* @param page page message handler
	* @param ws Web Socket
	* @param params request or message parameters to fetch viewport
	*/
	ScreenshotTask(PageHandler page, WebSocketSession ws, Params params)
	{
		this.page = page;
		this.session = ws;
		this.request = params;
	}

	/**
	 * @see Runnable#run()
	 */
	@Override
	public final void run()
	{
		try
		{
			Display display = ((WebViewTarget) this.page.debugSession.getTarget()).getActivity().getWindowManager().getDefaultDisplay();
			int screenHeight;
			// API 13 and later fill a Point from getSize; older versions fall back to getHeight.
			if (Build.VERSION.SDK_INT >= 13)
			{
				Point sz = new Point();
				display.getSize(sz);
				screenHeight = sz.y;
			}
			else
			{
				screenHeight = display.getHeight();
			}
			// capture screenshot on UI thread
			long t = System.currentTimeMillis();
			WebView webview = ((WebViewTarget) this.page.debugSession.getTarget()).getWebView();
			// The drawing cache is enabled only long enough to copy it into a new bitmap, and is
			// then destroyed.
			webview.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(webview.getDrawingCache());
			webview.setDrawingCacheEnabled(false);
			webview.destroyDrawingCache();
			// 80000 is only the starting buffer size; the stream grows as needed.
			ByteArrayOutputStream bas = new ByteArrayOutputStream(80000);
			Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, this.page.quality, bas);
			Log2.info("PageMsgHandler", "Generate screenshot took: " + (System.currentTimeMillis() - t) + "ms, W: " + bitmap.getWidth() + ", H: " + bitmap.getHeight());
			// offsetTop is the view's top on screen, and offsetBottom is the screen space below
			// it. For example, with a 1280 screen and a 1000-high view at y=200, offsetTop is 200
			// and offsetBottom is 80.
			int[] coords = new int[2];
			webview.getLocationOnScreen(coords);
			// send screenshot
			this.session.sendText(new JsonBuilder()
			.object()
			.key("method").value("Page.screencastFrame")
			.key("params")
			.object()
			.key("data").value(Base64.encodeToString(bas.toByteArray(), Base64.DEFAULT))
			.key("deviceScaleFactor").value(this.page.deviceScaleFactor)
			.key("offsetBottom").value(screenHeight - (webview.getHeight() + coords[1]))
			.key("offsetTop").value(coords[1])
			.key("pageScaleFactor").value(this.page.pageScaleFactor)
			.key("viewport").value((this.request.has("viewport") ? this.request.getParams("viewport") : this.page.viewport))
			.endObject()
			.endObject()
			.toString()
			);
			bas.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (SendException p)
		{
			p.printStackTrace();
		}
		finally
		{
			// This also runs after any runtime exception not caught above, so a failed capture
			// does not block later frames.
			this.page.frameInFlight.set(false);
		}
	}
}
