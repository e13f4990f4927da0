/*
 * Builds and shows an About screen. Hooks are called in a fixed order: subclass details,
 * application name and version with the build stamp, optional extra info, subclass links, then the
 * host line. When a screen was showing before, a Back command returns to it.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import uk.co.zenleza.midp.AbstractMIDlet;

public abstract class AboutForm implements CommandListener {

	private Command backCommand = new Command("Back",Command.BACK,1);

	private Display display;

	private Displayable previousScreen;

	private static Date buildDate;
	
	public static String getTitle() {
		return "About";
	}
	
	/**
	 * display is set here before any hook runs, so addImage only works from hooks that show calls.
	 */
	public final void show(AbstractMIDlet midlet) {
		display = Display.getDisplay(midlet);
		previousScreen = display.getCurrent();
		Form frm = new Form(getTitle());
		addDetails(frm);
		addAppInfo(midlet, frm);
		addExtraInfo(frm);
		addLinks(frm);
		addWebsite(frm);
		// Without a previous screen there is nothing to go back to, so no Back command is added.
		if (previousScreen != null) {
			frm.addCommand(backCommand);
			frm.setCommandListener(this);
		}
		display.setCurrent(frm);
	}

	public abstract void addDetails(Form frm);

	/**
	 * The image is added only on displays with more than two colours, in colour or gray by the
	 * display's type. A load failure is ignored, leaving the form without it.
	 */
	public final void addImage(Form frm, String colorImage, String grayImage, String fallBackText) {
		if (display.numColors() > 2) {
			String image = display.isColor() ? colorImage : grayImage;
			try {
				Image img = AbstractMIDlet.loadImage(image);
				frm.append(new ImageItem("",img,ImageItem.LAYOUT_CENTER|ImageItem.LAYOUT_NEWLINE_AFTER|ImageItem.LAYOUT_NEWLINE_BEFORE,fallBackText));
			} catch (Exception exc) {
				// the image is optional
			}
		}
	}

	static public void addAppInfo(AbstractMIDlet midlet, Form frm) {
		String name = midlet.getAppProperty("MIDlet-Name");
		String version = midlet.getAppProperty("MIDlet-Version");
		String thisName = AbstractMIDlet.simpleName(midlet.getClass());
		String buildTime = Integer.toString(Version.buildNumber);
		// The build number is padded to four digits, and a colon is later put after its first two,
		// so 930 becomes "0930" and then "09:30".
		while (buildTime.length() < 4) {
			buildTime = "0" + buildTime;
		}
		StringBuffer bld = new StringBuffer(Version.buildDate + " " + buildTime);
		// These positions assume the build date prints as eight digits, giving dashes after the
		// fourth and sixth digits. After the two inserts, index 13 falls two digits into the
		// padded number.
		bld.insert(4,'-');
		bld.insert(7,'-');
		bld.insert(13,':');
		buildTime = bld.toString();
		if (name == null) {
			name = "";
		}
		if (version != null) {
			version = "v" + version;
		} else {
			version = "";
		}
		// The class name appears in brackets only when it differs, ignoring case, from the
		// MIDlet-Name property.
		if (thisName.toUpperCase().equals(name.toUpperCase())) {
			thisName = "";
		} else {
			thisName = "(" + thisName + ")";
		}
		frm.append(new StringItem(name + " " + version + "\n" + thisName, buildTime));
	}

	public void addExtraInfo(Form frm) {
		
	}

	public abstract void addLinks(Form frm);

	private void addWebsite(Form frm) {
		frm.append(new StringItem(null,"http://" + getHost()));
	}

	public abstract String getHost();

	public void commandAction(Command cmd, Displayable displayable) {
		if (cmd == backCommand) {
			if (display != null) {
				display.setCurrent(previousScreen);
			}
		}
	}
	
	/**
	 * The value is computed once and cached. The eight-digit number is split by dividing by 10000
	 * for the year and by 100 for the month, and the remainder is the day. The month has 1
	 * subtracted because Calendar months are zero-based, and the time is set to midnight.
	 */
	public static Date getBuildDate() {
		if (buildDate == null) {
			int dte = Version.buildDate;
			int year = (dte / 10000);
			dte -= (year * 10000);
			int month = (dte / 100);
			dte -= (month * 100);
			int day = dte;
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR,year);
			cal.set(Calendar.MONTH,month - 1);
			cal.set(Calendar.DAY_OF_MONTH,day);
			cal.set(Calendar.HOUR_OF_DAY,0);
			cal.set(Calendar.MINUTE,0);
			cal.set(Calendar.SECOND,0);
			cal.set(Calendar.MILLISECOND,0);			
			buildDate = cal.getTime();
		}
		return buildDate;
	}

}
