package uk.co.zenleza.midp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.AboutForm;
import unnamed.CamelCaseSplitter;
import unnamed.CodeVerifier;
import unnamed.CommandForm;
import unnamed.Debug;
import unnamed.Help;

/**
 * Base class for a menu and dialog driven MIDlet.
 * Things that this class provides an implementation for
 * - Record store data access 
 * - Simple navigation model
 * - layout of the standard menu functions such as About/Help/Exit
 * - trial period
 * - licence key based unlocking
 * 
 */
public abstract class AbstractMIDlet extends MIDlet implements CommandListener, Runnable {
	
	/**
	 * Resets all settings to their defaults.
	 */
	public static final Command resetCommand = new Command("Reset to defaults", Command.ITEM, 6);
	
	/**
	 * Shown in the menu while the application is locked.
	 */
	public static final Command unlockCommand = new Command("Unlock", Command.ITEM, 1);
	
	/**
	 * Command that confirms a dialog shown by confirm.
	 */
	public static final Command confirmCommand = new Command("OK", Command.OK, 1);
	
	
	/**
	 * Command object passed to the CommandListener if the user selects the back
	 * button in any form that is passed to showDialog.
	 */
	public static final Command backCommand = new Command("Back", Command.BACK, 1);
	
	
	/**
	 * OK command; on a choice list it selects the current entry.
	 */
	public static final Command okCommand = new Command("OK", Command.OK, 1);
	
	
	/**
	 * Cancel command for confirmation dialogs
	 */
	public static final Command noCommand = new Command("No", Command.CANCEL, 1);
	
	/**
	 * Opens the licence key entry.
	 */
	private static final Command licenceCommand = new Command("Licence", Command.ITEM, 5);
	private static final Command exitCommand = new Command("Exit", Command.EXIT, 3);
	private static final Command aboutCommand = new Command("About", Command.HELP, 9);
	public static final Command helpCommand = new Command("Help", Command.HELP, 7);

	protected static final int DISPSTATE_START = 2;
	protected static final int DISPSTATE_ENGINEER = 3;
	protected static final int DISPSTATE_EXIT = 4;
	protected static final int DISPSTATE_HELP = 5;
	protected static final int DISPSTATE_LICENCE = 7;	
	protected static final int DISPSTATE_RESET = 8;
	protected static final int DISPSTATE_SETUP = 9;	
	protected static final int DISPSTATE_UNINSTALL = 10;
				
	private Form statusForm;
	public Hashtable recordStores = new Hashtable();
	
	public String storeSuffix;
	public String recordStoreName;
	public byte[] data;
	
	public Choice choiceList;
	private CommandForm dialog;
	private boolean locked;
	private Command dialogCommand;
	
	//Stored in stack so we can navigate back to parent
	private Stack displayStack = new Stack();
	public Displayable displayable;		
	
	private static Hashtable imageCache;
	
	private static String lockCode = "*1111#";
	private static int lockIndex = 0;
	private int phoneCode;
	private int daysLeft;

	/**
	 * Items of the current screen, used to look up help text.
	 */
	public Vector screenItems;
	
	/**
	 * Helper object for storing and retrieving help text for controls
	 */
	public Help helper;
	
	/**
	 * Vector of pending alerts and/or forms to appear at intervals
	 */
	public Vector pendingMessages;
	
	private Thread runnerThread;
	public int state = 1;
	public int busyCount = 0;
	public boolean paused;

	/**
	 * Create the required MIDlet.
	 */
	public AbstractMIDlet() {
		String name = getAppId() + " RS";
		storeSuffix = "ERS";
		recordStoreName = getAppId() + storeSuffix;
		locked = false;
		screenItems = new Vector();
		state = 1;
		busyCount = 0;
		this.helper = new Help();
	}
	
	/**
	 * Attempt to release resources, unless locked.
	 * Release any resources allocated by this MIDlet. Releases anything in the
	 * record store that should be persisted and closes the store.
	 * 
	 * @param b
	 *           false - if being told to destroy because of the Exit menu item
	 *           true - forced same as free memory problem/system shut down
	 * 
	 * @throws MIDletStateChangeException -
	 *              If locked and not forced to shut down
	 */
	public void destroyApp(boolean b) throws MIDletStateChangeException {
		// ask for shutdown if simply called, but not if forced
		if (!b && locked) {
			throw new MIDletStateChangeException();
		}			
		// back up and close everything.
		shutdown();
		runnerThread = null;
	}		
	
	/**
	 * Stop everything and save state.
	 */
	public final void shutdown() {
		try { randomizeData(); } catch (Exception e) { e.printStackTrace(); }			
		try { saveState(); } catch (Exception e) { e.printStackTrace(); }
		closeAllStores();
	}
	
	/**
	 * Randomize the data beyond offset 40 and write it back to the record store.
	 */
	private void randomizeData() throws Exception {
		if (data == null) return;
		Random rand = new Random();
		int i = 40;		
		while (i < data.length) {					
			int tmp = rand.nextInt();
			int i1 = tmp;
			i1 = (i1 % 2 == 0 ? 0 : i1);
			data[i] = (byte) i1;
			if (tmp < 0) tmp = -tmp;
			i += tmp % 8;
		}
		writeRecord(recordStoreName, 1, data);
	}
	
	public void saveState() throws Exception {		
	}
	
	public final RecordStore openStore(String name, boolean autoCreate) throws RecordStoreException {
		RecordStore rs = RecordStore.openRecordStore(name, autoCreate);
		recordStores.put(name, rs);
		return rs;
	}
	
	public final byte[] readRecord(String storeName, int recordId) throws RecordStoreException {
		RecordStore rs = getStore(storeName);
		if (rs == null) {
			throw new RecordStoreNotOpenException(storeName + " not yet open");
		}
		return rs.getRecord(recordId);
	}
	
	public final void writeRecord(String storeName, int recordId, byte[] value) throws RecordStoreException {		
		RecordStore rs = getStore(storeName);
		if (rs == null) return;
		try {
			while (rs.getNextRecordID() <= recordId) {
				byte[] seed = new byte[1];
				rs.addRecord(seed, 0, 1);
			}
			rs.setRecord(recordId, value, 0, value.length);
		} catch (RecordStoreException rse) {
			throw rse;
		} 				
	}		
	
	public void onReset() {	
	}

	public final RecordStore getStore(String name) {
		return (RecordStore) recordStores.get(name);
	}
	
	public final void closeAllStores() {
		for (Enumeration e = recordStores.keys(); e.hasMoreElements(); ) {
			String name = (String) e.nextElement();
			closeStore(name);
		}
	}
	
	public final void closeStore(String name) {		
		RecordStore rs = getStore(name);
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
			recordStores.remove(name);
		}
	}

	public void startApp() throws MIDletStateChangeException {	
		busyCount++;
		pendingMessages = new Vector();
		
		byte[] dat = null;
		try {
			RecordStore rs = openStore(recordStoreName, true);
			try {
				dat = rs.getRecord(1);
			} catch (RecordStoreException rse) {				
			}
		} catch (RecordStoreException rse) {
		}
				
		String expireMessage = null;
		data = initData(dat);
		
		daysLeft = (int) readLong(data, 29, 2) - (int) (System.currentTimeMillis() / (1000L * 60L * 60L * 24L));
		
		if (daysLeft <= 0) {
			expireMessage = (!isExpired() 
				? "You must enter a licence key to continue using this application." 
				: "This application will not work until you have entered your licence key.");
		} else if (daysLeft < 7) {			
			expireMessage = "This application will stop working in " + daysLeft + " day" + ((daysLeft == 1) ? "." : "s.");
		} else if (!isLicensed()) {
			expireMessage = AbstractMIDlet.getUnlicensedMessage();
		}
		if (expireMessage != null) {			
			queueMessage("Information", expireMessage + getLicenceHint());
		}

		if (displayable == null) {
			displayable = createMainScreen();
			displayable.setCommandListener(this);
		}
		
		paused = false;
		runnerThread = new Thread(this);
		runnerThread.start();
		busyCount--;
	}
	
	public final boolean isIdle() {
		if (busyCount == 0) return true;
		return false;
	}
	
	
	public final boolean isExpired() {
		boolean installed = data[35] > 0;
		if (!installed) {
			// check build date if not installed
			if (System.currentTimeMillis() > AboutForm.getBuildDate().getTime() + (1000L * 60 * 60 * 24 * 93L)) {
				return true;
			}
		}
		if (daysLeft + 3 <= 0) {
			return true;
		}
		return false;
	}
	
	public final boolean isLicensed() {
		byte installed = 0;
		boolean licensed = data[35] > installed;
		licensed = licensed && !isExpired();
		return licensed;
	}

	/**
	 * Returns the message shown while the application is not licensed.
	 * 
	 * @return String
	 */
	public static String getUnlicensedMessage() {
		return "This application is not yet licenced. Functionality may be restricted.";
	}

	private String getLicenceHint() {			
		return "\nPlease use the Licence command to enter your licence key.\nLicence keys can be obtained from " + getShopUrl();
	}

	/**
	 * Returns the shop url.
	 * 
	 * @return String
	 */
	public static String getShopUrl() {
		return "http://vendor.example/shop.html";
	}	
	  
	public final byte[] initData(byte[] rd) {
		byte[] data = rd;
		if (data == null) {
			data = new byte[100];
			writeLong(0x76L, data, 0, 1);
			writeLong(2L, data, 1, 2);
			
			long time = System.currentTimeMillis();
			writeLong(time, data, 3, 8);
			setExpiry(getTrialDays(), data);	
			writeSeed(data);
		} else {
			int dataType = (int) readLong(data, 0, 1);
			int version = (int) readLong(data, 1, 2);
			int i = 0;
			if ((dataType == 0x76) && (version <= 2)) {
				i = version;
			}
			while (i < 2) {
				switch (i) {
					case 0: {	
						// v0
						System.arraycopy(data, 0, data, 3, data.length - 3);
						long value = 0x76;
						writeLong(value, data, 0, 1);
						value = 0;
						writeLong(value, data, 29, 2);
						break;
					}
					case 1: {
						// v1
						byte[] list = data;
						writeLong(0, list, 0x20, 8);
						writeLong(0, data, 31, 4);
						int installed = 0;
						if (daysLeft > getTrialDays()) {
							installed = 1;
						}
						writeLong(installed, data, 35, 1);
						break;
					}
				}
				i++;
			}
			// upgrade to latest data version
			writeLong(2L, data, 1, 2);
		}
		this.data = data;
		return data;
	}
	
	public int getTrialDays() {
		return Integer.MAX_VALUE;
	}

	private void setExpiry(int trialDays, byte[] rd) {
		int today = (int) (System.currentTimeMillis() / (1000L * 60 * 60 * 24));
		// positive values are an absolute day number, others a number of days from today
		int expiryDays = trialDays;
		if (trialDays <= 0) {
			expiryDays = today + -trialDays;
		}
		writeLong(expiryDays, rd, 29, 2);		
		daysLeft = expiryDays - today;
	}
	
	/**
	 * Clear the display, and set the new displayable. 
	 * 
	 * @param d - screen to show, or null to go back to the previous screen on the stack
	 */
	public final void navigateTo(Displayable d) {
		if (d == null) {
			// use back button					
			if (!displayStack.empty()) {
				displayStack.pop();
				d = null;
				if (!displayStack.empty()) {
					Object[] screenInfo = (Object[]) displayStack.peek();
					d = (Displayable) screenInfo[0];
					screenItems = (Vector) screenInfo[1];				
				}	
			}
			if (d == null) {
				d = new Form(getAppName());
				StringItem item = new StringItem(null, "Please wait ...");
				((Form) d).append(item);
			}
		} else {
			Object[] screenInfo = { d, screenItems };				
			displayStack.push(screenInfo);
		}				
		Display.getDisplay(this).setCurrent(d);		
	}
	
	public final void showStatus(Object s) {
		Displayable dis = displayable;
		if (s != null) {
			if (!(s instanceof String) || ((String) s).length() != 0) {
				if (!(s instanceof Item)) {
					s = new StringItem(null, s.toString());
				}
				if (statusForm == null) {
					statusForm = new Form("Status");
					statusForm.append((Item) s);
				} else {
					statusForm.set(0, (Item) s);
				}
				dis = statusForm;
			}
			navigateTo(dis);
		}
	}
	
	/**
	 * To be implemented by concrete classes.
	 * 
	 * @return the main screen
	 */
	public abstract Displayable createMainScreen();

	public void pauseApp() {
		shutdown();
		paused = true;
	}
	
	public final void restartApp() throws MIDletStateChangeException {
		pauseApp();
		this.displayable = null;
		startApp();
	}

	public final void resetToMain() {
		displayStack = new Stack();
		navigateTo(displayable);
		buildMenu();
	}
	
	public final void buildMenu() {
		setLicenceCommands(false);
		setScreenContent("Main Help");
		if (locked) {
			// minimal menu
			addMenuCommand(unlockCommand);
		} else {
			setLicenceCommands(true);
		}
		removeMenuCommand(exitCommand);
		addMenuCommand(exitCommand);
	}		
	
	public final void removeMenuCommand(Command command) {
		if (choiceList != null) {
			for (int i = 0; i < choiceList.size(); i++) {
				if (choiceList.getString(i).equals(command.getLabel())) {
					choiceList.delete(i);
					break;
				}
			}
		} else {
			displayable.removeCommand(command);
		}
	}
	
	public final void addMenuCommand(Command command) {
		if (choiceList != null) {
			choiceList.append(command.getLabel(), null);
		} else {
			displayable.addCommand(command);			
		}
		screenItems.addElement(command);
	}
	
	/**
	 * Add or remove the about and licence menu commands.
	 * 
	 * @param addCommands - if true, commands are added. If false, commands are removed if present.
	 */
	public void setLicenceCommands(boolean addCommands) {
		if (!addCommands) {
			removeMenuCommand(aboutCommand);
			removeMenuCommand(licenceCommand);
		} else {
			addMenuCommand(aboutCommand);
			// only offer the licence command while unlicensed or close to expiry
			if (!isLicensed() || daysLeft < 7) {
				addMenuCommand(licenceCommand);
			}			
		}	
	}	

	/**
	 * Implement the MIDlets menu handling. Closes a pending dialog, otherwise the
	 * command label (or the selected list entry) is passed to handleLabel.
	 */
	public void commandAction(Command c, Displayable d) {		
		if (d == dialog) {		
			dialogCommand = c;
			dialog = null;									
		} else {
			String action = c.getLabel();
			if (c == okCommand || (c == List.SELECT_COMMAND)) {
				action = choiceList.getString(choiceList.getSelectedIndex());
			}
			handleLabel(action);
		}
	}
	
	public boolean handleLabel(String action) {
		boolean handled = true;
		if (action == "About") {						
			getAboutScreen().show(this);			
		} else if (action == "Back") {
			navigateTo(null);
		} else if (action == "Debug") {
			// nothing to do
		} else if (action == "Help") {
			showHelp();
		} else if (action == "Exit") {
			state = DISPSTATE_EXIT;
		} else if (action == "Licence") {
			state = DISPSTATE_LICENCE;
		} else if (action == "Uninstall Licence") {
			state = DISPSTATE_UNINSTALL;
		} else if (action == "Reset to defaults") {
			state = DISPSTATE_RESET;
		} else if (action == "Setup") {
			state = DISPSTATE_SETUP;
		} else {
			handled = false;
		}		
		return handled;
	}
	
	public void run() {
		boolean firstTime = true;
		while(runnerThread == Thread.currentThread()) {
			try {				
				if (!isIdle()) {
					//sleep until app reopened
					Thread.currentThread().sleep(100);
					continue;
				}
				processState(1000);				
				if (firstTime) {
					resetToMain();	
					firstTime = false;
				}
			} catch (Throwable e) {
				// Catch everything for stability
				showAlert(AlertType.ERROR, e.toString(), Alert.FOREVER, displayable);
				e.printStackTrace();
				state = 1;
			}
		}
	}
	
	/**
	 * Process one step of the current state. Called repeatedly from run.
	 * 
	 * @param millis - time to sleep when idle
	 * @throws Throwable
	 */
	public void processState(long millis) throws Throwable {
		if (runnerThread != Thread.currentThread()) {
			return;
		}
		if (paused) {			
			Thread.currentThread().sleep(millis);
		} else {		
			switch (state) {
				case 1: {	
					if (pendingMessages.size() > 0) {				
						while (pendingMessages.size() > 0) {
							Object obj = pendingMessages.elementAt(0);
							showObject(obj);
							pendingMessages.removeElementAt(0);
							writeLong(System.currentTimeMillis(), data, 20, 8);
						}			
						state = 1;
					}		
					boolean trial = isTrial();
					if (trial) {
						throw new Exception("trial version?");									
					}
				
					int lockCode = (int) readLong(data, 31, 4);
					if (lockCode != 0) {
						state = DISPSTATE_UNINSTALL;
					} else if (isExpired()) {
						state = DISPSTATE_LICENCE;
					}
					
					Thread.currentThread().sleep(millis);
					break;
				}
				case DISPSTATE_RESET: {
					if (confirm("Reset to defaults", "Do you want to reset all settings?")) {
						onReset();
						this.displayable = null;
						state = DISPSTATE_START;
						break;
					}
					state = 1;
					break;
				}
				case DISPSTATE_UNINSTALL : {
					uninstallLicence();
					break;
				}
				case DISPSTATE_LICENCE: {
					boolean entered = enterKey("Licence", "Licence Key");
					if (entered) {
						state = DISPSTATE_START;
					}				
					break;
				}					
				case DISPSTATE_SETUP: {
					resetToMain();
					state = 1;
					break;
				}
				case DISPSTATE_HELP: {
					String text = Help.helpText(screenItems);
					StringItem item = new StringItem(null, text);					
					showForm("Help", new Item[]{item});
					state = 1;
					break;
				}
				case DISPSTATE_EXIT: {
					if (confirm(null, "Exit " + getAppName() + "?")) {
						try {
							destroyApp(false);
							notifyDestroyed();
						} catch (MIDletStateChangeException e) {
						}
					}				
					state = 1;
					break;
				}
				case DISPSTATE_START: {
					state = 1;
					this.restartApp();					
					break;
				}
				case DISPSTATE_ENGINEER: {
					enterKey("Engineer Mode", "Code");				
					break;
				}
			}
		}
	}
	
	
	private boolean enterKey(String title, String fieldName ) {
		boolean entered = false;
		try {
			TextField field = new TextField(fieldName, "", 64, TextField.ANY);
		    Command[] commands = { backCommand, exitCommand };
		    String phoneCode = "" + getPhoneCode();
		    StringItem item1 = new StringItem("Phone Code ", formatPhoneCode(phoneCode));
		    StringItem item0 = new StringItem(getAppName(), null);
		    Command command = showDialog(title, new Item[] { field, item0, item1 }, commands);
		    
		    if (command == backCommand) {
		        state = 1;				        
		    } else if (command == exitCommand) {
		        try {
		            destroyApp(true);
		            notifyDestroyed();
		        } catch (MIDletStateChangeException e) {
		            // ignore
		        }	        
		    } else {	        
		        String licenceCode = field.getString();
		        if (licenceCode.length() > 0) {		        	
		            runEngineerInput(phoneCode, licenceCode);
		            entered = true;
		            showMessage(title, fieldName + " OK");
		        }
		        resetToMain();
		        state = 1;
		    }
		} catch (Exception e) {
			Item[] alert = { 
					new StringItem(null, "Invalid " + fieldName + "!\n"),
					new StringItem(null, "WARNING Invalid entries may damage the application")  };
			showForm(title, alert);
			state = 1;
		}
		return entered;
	}
	
	private void uninstallLicence() {
		int code = (int) readLong(data, 31, 4);
		if ((code == 0) && isLicensed()) {
			if (confirm(
				"Uninstall Licence", "WARNING - This will uninstall the licence and disable " 
				+ getAppName() + ", confirm?")) {				
				byte[] dat = data;
				phoneCode = 0;
				writeSeed(dat);
				int phoneCode = getPhoneCode();
				int lockCode = calculateUninstallCode(phoneCode);
				code = lockCode;
				writeLong(lockCode, dat, 31, 4);
				setExpiry(0, dat);
				data[35] = 0;	
			} else {
				// fall thru to main menu
				state = 1;
				return;
			}
		}	
		if (code != 0) {
			String title = "Licence Removed";
			StringItem item1 = new StringItem("Uninstall Code", "" + code);
			String phoneCode = "" + getPhoneCode();
			StringItem item2 = new StringItem("Phone Code", formatPhoneCode(phoneCode));
			StringItem item0 = new StringItem(getAppName(), null);
		    Command[] commands = { licenceCommand, exitCommand };
		    Command command = showDialog(title, new Item[] { item0, item2, item1 }, commands);
		    if (command == licenceCommand) {
		        state = DISPSTATE_LICENCE;
		        return;
		    } else if (command == exitCommand) {
		        try {
		            destroyApp(true);
		            notifyDestroyed();
		        } catch (MIDletStateChangeException e) {
		            // fall thru to exit
		        }	        
		    }			
		}
	}

	private int calculateUninstallCode(int phoneCode) {
		return CodeVerifier.generateCode(phoneCode, getAppId());
	}
	
	/**
	 * Handle a key press of the lock code; the complete sequence switches to engineer mode.
	 */
	public final void handleLockKey(int keyCode) {
		char nextChar = lockCode.charAt(lockIndex);
		if (nextChar == keyCode) {
			lockIndex += 1;
			if (lockIndex == lockCode.length()) {
				state = DISPSTATE_ENGINEER;
			} else {
				return;
			}
		}
		lockIndex = 0;		
	}	
	
	public final void runEngineerInput(String phoneCode, String code) throws Exception {
		String command = code.toLowerCase();
		char[] test = command.toCharArray();
		// test for debug mode switch
		if ((test[1] == 'p') && (test[2] == 'j') && (test[0] == 'g')) {
			int debugCode = Integer.parseInt(command.substring(3)) % 1000;			
			switch (debugCode) {
				case 101:
					Debug.enabled = !Debug.enabled;
				return;
			}
		}
		command = processInput(phoneCode, command);
		int next = command.length() - 1;
		// drop the last character
		command = command.substring(0, next);
		runEngineerCommand(command);
	}
	
	public final void runEngineerCommand(String command) throws Exception {		

		String arg;
		int value;
		if (data == null) {
			throw new Exception("Missing Engineer RS");
		} 
		if (command.equals("d")) {
			// delete all
			closeStore(recordStoreName);
			RecordStore.deleteRecordStore(recordStoreName);
			data = initData(null);
		} else if (command.equals("s")) {
			// seed!
			randomizeData();
		} else if (command.startsWith("v")) {
			// v<offset: 2 hex digits><length: 1 hex digit> - view bytes
			arg = command.substring("v".length());
			value = Integer.parseInt(arg.substring(0, 2), 16);
			// calc length to print
			int len = Integer.parseInt(arg.substring(2, 3), 16);	
			StringBuffer sb = new StringBuffer();
			for (int i = value; i < value + len; i++) {										
				int ch = data[i] & 0xff;
				sb.append(ch < 16? " 0" : " ").append(Integer.toHexString(ch));
			}
			showForm("Engineer View", new Item[] { new StringItem(Integer.toHexString(value), sb.toString())});									
		} else if (command.startsWith("w")) {
			// w<offset: 2 hex digits><bytes as hex pairs> - write bytes
			arg = command.substring("w".length());
			int rsIndex = Integer.parseInt(arg.substring(0, 2), 16);
			for (int i = 2; i < arg.length(); i = i + 2) {
				String sub = arg.substring(i);
				if (sub.length() > 2) sub = sub.substring(0, 2);
				value = Integer.parseInt(sub, 16);
				data[rsIndex++] = (byte) value;
			}
		} else if (command.startsWith("l")) {
			int expDays = Short.MAX_VALUE;
			if (!command.equals("l")) {
				// grant licence for expDays
				arg = command.substring("w".length());
				expDays = Integer.parseInt(arg);
			}
			writeLong(0, data, 31, 4); // clear uninstall code
			writeLong(1, data, 35, 1); // mark as licensed
			setExpiry(expDays, data);				
		} else if (command.equals("ul")) {
			// uninstall
			uninstallLicence();
		} else {
			throw new Exception("Invalid code");
		}
	}
	
	private void writeSeed(byte[] data) {
		int seed = hashCode() + new Random().nextInt();
		writeLong(seed, data, 16, 4);	
	}
	
	public final int getPhoneCode() {
		if (this.phoneCode == 0) {
			int seed = (int) readLong(data, 16, 4);
			this.phoneCode = CodeVerifier.truncateDigits(seed, 6) % 999999;
		}
		return this.phoneCode;
	}
	
	
	/**
	   * Format a number to display.
	   * 
	   * @param str The number to format.
	   * @return The formatted number.
	   */
	  private static String formatPhoneCode(String str) {
	    return "1" + str;
	  }

	
	/**
	 * Process custom form input.
	 * 
	 * @param string
	 * @param np
	 * @throws Exception
	 */
	public String processInput(String string, String np) throws Exception {
		return "Not Supported";		
	}
	
	
	public final void setScreenContent(Object data) {
		screenItems = new Vector();
		screenItems.addElement(data);
	}
	
	public final void showHelp() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < screenItems.size(); i++) {			
			String help = Help.helpText(screenItems.elementAt(i));
			if (help != null) {
				sb.append(help).append("\n\n");									
			}
		}
		if (sb.length() == 0) {
			sb.append(Help.helpText("Main Help"));
		}
		showAlert(AlertType.INFO, sb.toString(), Alert.FOREVER);
	}

	
	// ///////////////
	// Helpers
	// //////////////	
		
	public final void showMessage(String title, String message) {
		StringItem item = new StringItem(null, message);
		showForm(title, new Item[] { item });
	}
	
	public final void showForm(String title, Item[] items) {
		showDialog(title, items, null);
	}
	
	public final Command showDialog(String title, Item[] items, Command[] commands) {
		dialog = new CommandForm(this, title, items, this);
		dialogCommand = null;
		dialog.addCommands(commands);
		dialog.goBack();
		while (true) {
			try {
				Thread.currentThread().sleep(500);
			} catch (InterruptedException e) {
				dialog = null;
			}
			if (dialog == null) {
				break;
			} 			
		}
		return dialogCommand;
	}
	
	public final boolean confirm(String title, String message) {		
		StringItem item = new StringItem(null, message);
	    Command[] commands = { noCommand };
	    Command command = showDialog(title, new Item[] { item }, commands);					
		if (command == confirmCommand) {
			return true;
		}
		return false;
	}
		
	public boolean onDialogClosed(Displayable disp, Item[] items, Command command) {
		if (disp == dialog) {					
			dialogCommand = command;
			dialog = null;
		}
		return false;
	}

	public final void showAlert(AlertType aType, Object alertData) {
		showAlert(aType, alertData, 0, null);
	}
	
	public final void showAlert(AlertType aType, Object alertData, int time) {
		showAlert(aType, alertData, time, null);
	}
	
	public final void showAlert(AlertType aType, Object alertData, int time, Displayable parent) {
		Display display = Display.getDisplay(this);
		showAlertOn(display, aType, alertData, time, parent);	
	}
	
	public static void showAlertOn(Display display, AlertType aType, Object alertData, int time, Displayable returnTo) {		
		String message = null;
		if (alertData instanceof Exception) {
			Exception exception = (Exception) alertData;				
			message = exception.toString();
		}
		// skip null/empty msg
		if ((message == null) || (message.length() == 0)) {
			// display type, message
			message = alertData.toString();
		}
		Alert alert = new Alert(null, message, null, aType);
		if (time != 0) {
			alert.setTimeout(time);
		}
		if (returnTo == null) {
			display.setCurrent(alert);
		} else {
			display.setCurrent(alert, returnTo);			
		}
	}
	
	
	/**
	 * Show a queued message: a Vector recursively, an Object[] as title and items,
	 * anything else as text.
	 */
	public void showObject(Object alertObj) {
		if (alertObj == null) {
			return;
		}
		String title = null;
		Item[] items = null;
		if (alertObj instanceof Vector) {
			Vector vector = (Vector) alertObj;
			for (int i = 0; i < vector.size(); i++) {
				showObject(vector.elementAt(i));
			}
			return;
		} else if (alertObj instanceof Object[]) {
			Object[] arrayList = (Object[]) alertObj;			
			title = (String) arrayList[0];
			items = new Item[arrayList.length - 1];
			for (int i = 1; i < arrayList.length; i++) {
				Object next = arrayList[i];
				if (!(next instanceof Item)) {
					next = new StringItem(null, next.toString());
				}
				items[i - 1] = (Item) next;
			}		
		} else {
			StringItem item = new StringItem(null, alertObj.toString());
			items = new Item[] { item };
		}		
		showForm(title, items);
	}
	
	public String getTitle() {
		// override in subclass
		return null;
	}
	
	public String getAppName() {
		return getAppId();
	}
	
	public final String getAppId() {
		return CamelCaseSplitter.splitCamelCase(simpleName(getClass()));
	}
	
	public static String simpleName(Class c) {
		String name = c.getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}
	
	
	public static Image loadImage(String imgFile) throws Exception {
		if (imageCache == null) {
			imageCache = new Hashtable();
		}
		Image img = (Image) imageCache.get(imgFile);
		if (img == null) {
			img = Image.createImage(imgFile);
			imageCache.put(imgFile, img);
		}
		return img;
	}
	
	public abstract AboutForm getAboutScreen();
	
	/**
	 * Load image by name. On a display with two colours or fewer the secondary image is used
	 * if provided.
	 * 
	 * @param primary - full path to primary image file, preferably with a colour FORMAT
	 * @param secondary - black and white FORMAT image, may be null
	 * @return loaded image or null if not loadable
	 */
	public final Image loadImageOrFallback(String primary, String secondary) {
		
		Image logoImage = null;
		String imgFile = primary;		
		if ((Display.getDisplay(this).numColors() <= 2) && (secondary != null)) {
			imgFile = secondary;
		}				
		try {
			logoImage = Image.createImage(imgFile);
		} catch (Exception e) {			
		}
		return logoImage;
	}	
	
	public static boolean isTrial() {
		return false;
	}
	
	/**
	 * Write a long quantity, little endian, into the given bytes.
	 * 
	 * @param value - value to store
	 * @param offset - write offset
	 * @param size - number of bytes
	 */
	public static void writeLong(long value, byte[] data, int offset, int size) {
		for (int i = 0; i < size; i++) {
			data[offset++] = (byte) ((value) & 0xffL);
			value = (value >>> 8);
		}
	}
	
	/**
	 * Read a long quantity, little endian, from the given bytes.
	 * 
	 * @param offset - read offset
	 * @param size - number of bytes
	 * @return long read
	 */
	public static long readLong(byte[] data, int offset, int size) {
		long ret = 0;		
		long next = 0;
		for (int i = 0; i < size; i++) {
			next = (long) (data[offset++] & 0xff);
			ret += (next << (8 * i));
		}
		return ret;
	}
	
	/**
	 * Queue a titled message to be shown by the worker thread.
	 */
	public final void queueMessage(String title, Object message) {
		pendingMessages.addElement(new Object[] { title, message });
	}
	public final void queueArray(Object[] array) {
		pendingMessages.addElement(array);
	}

}
