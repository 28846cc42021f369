package jp.draralor.kikaku.jorudanstyle.activity.mail;

import java.util.Calendar;

/**
 * One mail, filled by MailDataLoader.
 */
public class MailData {
	public String	ItemId;
	public String	Title;
	public String	MainText;
	/**
	 * Set only by the list load; the single-mail load leaves it null.
	 */
	public Calendar	Received;
}
