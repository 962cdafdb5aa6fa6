package jv.rsrc;

import java.io.IOException;
import java.util.Calendar;

import jv.number.PuString;
import jv.object.PsConfig;

/**
 * Simple class to generate documented bug report and send it by e-mail to
 * JavaView support. Method sendEmail() launches default email client and bug
 * report as preformated flat text in form of an email. User has just to fill
 * out sections of this email and send it.
 */
public class PuBugReport {

	/**
	 * Create a report on a bug and send it by email. Generates a simple, flat
	 * text version of the bug report form.
	 */
	public static void sendEmail() {

		String to = PsConfig.getEmail();
		String cc = null;
		String bcc = null;
		String subject = "Bugreport: ";

		StringBuffer body = new StringBuffer();
		body.append("JavaView Bugreport\n"
				+ "1. Fill out the following form\n"
				+ "2. Save current scene as JVX+JVD and PPM preview,\n"
				+ "   and attached those files to this e-mail. (optionally)\n\n\n");

		// Find author's name (first single author).
		String name = "";
		PsAuthorInfo authorInfo = PsJavaView.getAuthorInfo();
		// Only the first author entry is used. Without author info the Found by field stays empty.
		if (authorInfo != null && authorInfo.getNumAuthors() > 0) {
			name = authorInfo.getInfo(0, 0) + " " + authorInfo.getInfo(0, 1);
		}
		body.append("Title       : \n");
		body.append("Found by    : " + name + "\n");
		body.append("Assigned to : Support (or name someone)\n");
		Calendar date = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1. Month and day are written without zero
		// padding.
		String dateStr = String.valueOf(date.get(Calendar.YEAR)) + "-"
				+ String.valueOf(date.get(Calendar.MONTH) + 1) + "-"
				+ String.valueOf(date.get(Calendar.DAY_OF_MONTH));
		body.append("Date(found) : " + dateStr + "\n");
		body.append("Status      : Found\n");
		body.append("Priority    : Normal (High || Normal)\n");
		body.append("Version     : " + PsConfig.getVersion() + "\n");
		body.append("OS          : " + PsConfig.getOSName() + "\n");
		// The VM vendor and runtime version are preferred. When the VM vendor is absent,
		// java.vendor and java.version are used instead.
		if (PsConfig.getParameter("java.vm.vendor") != null) {
			body.append("Java VM     : " + PsConfig.getParameter("java.vm.vendor") + " "
					+ PsConfig.getParameter("java.runtime.version") + "\n");
		}
		else {
			body.append("Java VM     : " + PsConfig.getParameter("java.vendor") + " "
					+ PsConfig.getParameter("java.version") + "\n");
		}
		body.append("Description : \n\n\n");
		body.append("Date(Solved): " + String.valueOf(date.get(Calendar.YEAR)) + "-xx-xx\n");
		body.append("Available in: JavaView x.xx.xxx\n");
		body.append("Solution    : \n");

		String bodyStr = body.toString();
		// Perform simple replacing of spaces and line breaks.
		bodyStr = PuString.replace(bodyStr, " ", "%20");
		bodyStr = PuString.replace(bodyStr, "\n", "%0A");
		sendMail(to, cc, bcc, subject, bodyStr);
	}

	/**
	 * Open the default mail client with a mailto URL.
	 * 
	 * @param to
	 *            receiver of email
	 * @param cc
	 *            carbon copy receiver
	 * @param bcc
	 *            blind carbon copy receiver
	 * @param subject
	 *            subject the email
	 * @param body
	 *            content of email
	 */
	public static void sendMail(String to, String cc, String bcc, String subject, String body) {

		String str = "";

		// Add other input parameters.
		boolean bFirst = true;
		// bFirst makes the first present field open the query with '?' and later fields use '&'.
		// With only subject and body the result is to?subject=...&body=... . Null or empty fields
		// are skipped.
		if (to != null) {
			str = to;
		}
		if (cc != null && cc.length() > 0) {
			str += (bFirst ? "?" : "&") + "cc=" + cc;
			bFirst = false;
		}
		if (bcc != null && bcc.length() > 0) {
			str += (bFirst ? "?" : "&") + "bcc=" + bcc;
			bFirst = false;
		}
		if (subject != null && subject.length() > 0) {
			str += (bFirst ? "?" : "&") + "subject=" + subject;
			bFirst = false;
		}
		if (body != null && body.length() > 0) {
			str += (bFirst ? "?" : "&") + "body=" + body;
			bFirst = false;
		}
		// Send mail.
		try {
			// The mailto URL is handed to the Windows URL handler through rundll32. An IOException
			// from starting it is only printed.
			Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler Mailto:" + str);
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
}
