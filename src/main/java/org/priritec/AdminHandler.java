/*
 * Handles the "jshAdmin" domain's administrative commands: installing a license, copying the
 * device log to the browser console, clearing the instrument cache, reporting a diagnostic dump,
 * and re-instrumenting all files. handleEvent chooses the action by command name. Commands that
 * answer return a Params reply; the others return null, so no reply is sent. readLogcat takes a
 * different path: it runs the logcat tool, filters each line by pid, tag and priority, and writes
 * the lines it keeps to the session as console messages. Any command not named here goes to the
 * MessageHandler base.
 */
package org.priritec;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Handler for pririTec and Android specific debug commands
 */
public final class AdminHandler
extends MessageHandler
{
	/**
	* Pattern to capture logcat lines in threadtime format
	*/
	private static final Pattern logcatPattern = Pattern.
	compile("([0-9\\-]+)\\s+([0-9\\-:.]+)\\s+(\\d+)\\s+(\\d+)\\s+(.)\\s+([^\\s:]+)\\s*:\\s+(.*)");

	/**
	 * Mapping of log priorities to browser console levels
	 */
	private static final Map<String, String> levelNames = new HashMap<String, String>();

	/**
	* Construct an admin message handler
	* 
	* @param session debug session
	*/
	public AdminHandler(DebugSession session)
	{
		super(session, "jshAdmin");
		// levelNames is static, so each construction puts the same five entries again, and put
		// simply replaces them. Any logcat priority letter missing from this map is shown as
		// "error" by readLogcat.
		levelNames.put("W", "warning");
		levelNames.put("I", "info");
		levelNames.put("E", "error");
		levelNames.put("D", "debug");
		levelNames.put("V", "log");
	}

	/**
	 * @see MessageHandler#handleEvent
	 * (WebSocketSession, String, Params)
	 */
	@Override
	public final Params handleEvent(WebSocketSession session, String command, Params request)
	{
		// The reply is a new Params built by installLicense, not the incoming request.
		if ("installLicense".equals(command))
		{
			request = installLicense(request);
		}
		else if ("logcat".equals(command))
		{
			// readLogcat always returns null, so the browser gets no reply, only console messages.
			request = readLogcat(session, request);
		}
		else if ("clearInstrumentCache".equals(command))
		{
			InstrumentCache.getInstance().clear();
			request = null;
		}
		else if ("dumpInfo".equals(command))
		{
			// dumpInfo adds its fields to the incoming request and returns it, so the reply also
			// carries whatever the request already held.
			request.put("product", LicenseManager.getDeploymentType());
			request.put("version", "4.5.8");
			request.put("signature", LicenseManager.getSignature());
			request.put("config", DebugService.getInstance().getConfig());
			if (LicenseManager.hasAndroid)
			{
				request.put("providerProtocol", DebugContentProvider.getProviderProtocol());
			}
			// Off Android, API is reported as 0 so that Build is never read.
			request.put("API", (LicenseManager.hasAndroid) ? Build.VERSION.SDK_INT : 0);
			request.put("currentDate", new Date().toString());
			request.put("currentMilliseconds", System.currentTimeMillis());
			request.put("currentSession", debugSession.getId());
			// The pending counts are added only while a target is attached.
			if (debugSession.getTarget() != null)
			{
				request.put("pendingMesssagesCount", debugSession.getTarget().getPendingMessagesCount());
				request.put("pendingRepliesCount", debugSession.getTarget().getPendingRepliesCount());
			}
			List <Params> sessions = new ArrayList <Params>(); 
			// Every session entry repeats the same static time and trial limits, next to its own
			// per-session fields.
			for (DebugSession sess : DebugService.getInstance().getDebugServer().getSessions())
			{
				sessions.add(new Params()
				.put("id",					sess.getId())
				.put("title", 				sess.getTitle())
				.put("url", 				sess.getUrl())
				.put("connected", 			sess.isConnected())
				.put("timeLimit", 			DebugSession.getTimeLimit())
				.put("trialLimit", 			DebugSession.getTrialLimit())
				.put("lastUsedTime", 		sess.getLastUsedTime())
				);
			}
			request.put("sessions", sessions);
			List <Params> threads = new ArrayList <Params>(); 
			// Each stack frame becomes "Class.method(File:line)", for example
			// "Foo.bar(Foo.java:42)". The file may print as "null", and the line number is
			// negative when it is unknown.
			Map<Thread, StackTraceElement[]> ts = Thread.getAllStackTraces();
			for (Map.Entry<Thread, StackTraceElement[]> e : ts.entrySet())
			{
				List <String> stack = new ArrayList <String>();
				for (StackTraceElement ste : e.getValue())
				{
					stack.add(ste.getClassName() + "." + ste.getMethodName() + "(" + ste.getFileName() + ":" + ste.getLineNumber() + ")");
				}
				threads.add(new Params()
				.put("id", e.getKey().getId())
				.put("name", e.getKey().getName())
				.put("state", e.getKey().getState())
				.put("stacktrace", stack)
				);
			}
			request.put("threads", threads);
		}
		else if ("instrumentAllFiles".equals(command))
		{
			// Profiling clears the exclusion pattern so every file, minified ones included, is
			// instrumented. Otherwise the configured "excludeFiles" option is used, with
			// "*.min.js" as the default. The pattern must be set before instrumentAllFiles runs.
			if (request.getBoolean("profiling"))
			{
				DebugService.getInstance().getInstrumentationProvider().setExcludeFiles("");
			}
			else
			{
				DebugService.getInstance().getInstrumentationProvider().setExcludeFiles(LicenseManager.getStringOption(DebugService.getInstance().getConfig(), "excludeFiles", "*.min.js"));
			}
			DebugService.getInstance().getInstrumentationProvider().instrumentAllFiles();
			request = null;
		}
		else
		{
			// Any reply from the base handler is dropped, and this command returns null.
			super.handleEvent(session, command, request);
			request = null;
		}
		return request;
	}

	/**
	 * Checks the provided license 
	 * 
	 * @param request message with a license that is applied
	 * @return license status
	 */
	private static Params installLicense(Params request)
	{
		String licenseInfo;
		boolean licensed;
		try
		{
			// The license is written to its file first and then checked against the product and
			// version. Any failure, whether a license error or another kind, gives licensed=false
			// and uses the exception message, which may be null, as licenseInfo.
			LicenseManager.writeLicenseFile((String) request.get("license"));
			licenseInfo = LicenseManager.checkLicense("pririTec", "4.5.8");
			licensed = true;
		}
		catch (LicenseException le)
		{
			licenseInfo = le.getMessage();
			licensed = false;
		}
		catch (Exception e)
		{
			licenseInfo = e.getMessage();
			licensed = false;
		}
		return new Params()
		.put("licensed", licensed)
		.put("licenseInfo", licenseInfo);
	}

	/**
	 * Get the logcat output of this program and write it to the Web Console
	 * 
	 * @param request message request
	 * @param session Web Socket Session to write the output to
	 * @return null
	 */
	private static Params readLogcat(WebSocketSession session, Params request)
	{
		if (! LicenseManager.hasAndroid)
		{
			// Off Android, a single error line is logged and nothing is run.
			ConsoleHandler.log(session, "error", null, "logcat command not availble on non android platform!");
		}
		else
		{
			Process process;
			// By default only lines from this process are kept. A "pid" filter of "*" keeps every
			// process.
			String pid = String.valueOf(android.os.Process.myPid());
			String tag = null;
			String priority = null;
			BufferedReader reader;
			try
			{
				Params filter;
				if (request.has("filter"))
				{
					filter = request.getParams("filter");
				}
				else
				{
					filter = null;
				}
				if (filter != null)
				{
					if (filter.has("pid"))
					{
						pid = filter.getString("pid");
					}
					if (filter.has("tag"))
					{
						tag = filter.getString("tag");
					}
					if (filter.has("priority"))
					{
						priority = filter.getString("priority");
					}
				}
				// "-d" dumps the current buffer and exits. "-v threadtime" gives the fields
				// logcatPattern expects: date, time, pid, tid, priority letter, tag and message.
				process = Runtime.getRuntime().exec("logcat -d -v threadtime");
				synchronized (process)
				{
					// Waits up to one second on the process object before reading. readLine still
					// blocks until the output ends.
					process.wait(1000);
				}
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line;
				Matcher matcher;
				String level;
				// Assume we have nothing to read (if no permission is
				// present)
				boolean nothing_to_read = true;
				while ((line = reader.readLine()) != null)
				{
					matcher = logcatPattern.matcher(line);
					if (matcher.matches())
					{
						// Group 3 is the pid, group 5 the priority letter and group 6 the tag. For
						// example, "01-02 03:04:05.678  1234  1250 W MyTag: text" gives pid "1234"
						// and the level "warning".
						if (pid == null || pid.equals("*") || pid.equals(matcher.group(3)))
						{
							level = levelNames.get(matcher.group(5));
							// filter tag and priority
							if ((priority != null && !priority.equals(matcher.group(5))) || (tag != null && !tag.equals(matcher.group(6))))
							{
								// Lines dropped by the filter still count as output, so the
								// permission hint is not shown just because the filter removed
								// everything.
								nothing_to_read = false;
								continue;
							}
							if (level == null)
							{
								level = "error";
							}
							ConsoleHandler.log(session, level, null, line);
							nothing_to_read = false;
							continue;
						}
					}
					else
					{
						// Lines that do not match the format are sent as plain "log" messages,
						// without checking the pid, tag or priority filters.
						ConsoleHandler.log(session, "log", null, line);
					}
					nothing_to_read = false;
				}
				reader.close();
				// Make a special case for no output (which might be
				// caused by missing permission)
				if (nothing_to_read)
				{
					// Only when standard output was empty is the error stream copied to the
					// console, followed by the permission hint.
					reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
					while ((line = reader.readLine()) != null)
					{
						ConsoleHandler.log(session, "error", null, line);
					}
					ConsoleHandler.log(session, "error", null, "Have you added the android.permission.READ_LOGS permission to the AndroidManifest.xml file?");
					reader.close();
				}
			}
			catch (Exception e)
			{
				// Any failure, such as exec failing or the wait being interrupted, is shown in the
				// console as a full stack trace.
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				ConsoleHandler.log(session, "error", null, sw.toString());
			}
		}
		// all messages are generated in the form of console messages. Don't
		// send a reply.
		return null;
	}
}
