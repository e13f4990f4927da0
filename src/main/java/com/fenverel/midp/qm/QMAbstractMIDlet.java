/*
 * Runs a quiz MIDlet whose user, question set, answers and event log live in public fields and are
 * kept as records 1 to 4 of the "QM RS" store through saveRecord and loadRecord. startApp rebuilds
 * those fields from the store, registers a new user when record 1 cannot be read, checks the
 * licence through the ServerClient and restores any saved alarm. Menu labels and dialog closings
 * only set the inherited state field to a code. processState, called later, performs the matching
 * long action: submitting answers, choosing or loading a question set, waiting out an alarm or
 * showing a queued dialog. saveState writes every non-null field, so it has to follow any change
 * that must survive a restart.
 */
package com.fenverel.midp.qm;

import com.fenverel.midp.TilMIDlet;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.ObjectStreamer;
import unnamed.ServerClient;
import unnamed.ServiceException;
import unnamed.QuizCanvas;
import unnamed.TimestampStream;
import unnamed.TypedObjectStream;
import unnamed.CommandForm;
import unnamed.Writable;
import unnamed.QuestionSet;
import unnamed.ResponseRecord;
import unnamed.ResultSet;

/**
 * Base MIDlet for quiz applications. Keeps the user, the question set, the
 * answers and the event log in the "QM RS" record store.
 */
public abstract class QMAbstractMIDlet extends TilMIDlet {

   /**
    * These labels are built from getItemNoun during field initialisation, so an override sees
    * the subclass fields before they are set. handleLabel matches against these exact String
    * instances.
    */
   private String startLabel = "Start " + getItemNoun();
   private String restartLabel = "Restart " + getItemNoun();
   private String newLabel = "New " + getItemNoun();

   /**
    * handleLabel matches "Resume" and "Cancel" as literals and the other three by the label fields
    * these commands are built from.
    */
   private Command resumeCommand = new Command("Resume",Command.SCREEN, 1);
   private Command startCommand = new Command(startLabel,Command.SCREEN, 2);
   private Command restartCommand = new Command(restartLabel,Command.SCREEN, 2);
   private Command newCommand = new Command(newLabel,Command.SCREEN, 3);
   private Command cancelCommand = new Command("Cancel",Command.SCREEN, 1);
   public ServerClient syncClient = null;
   /**
    * Records 1 to 4 of "QM RS" hold user, quizInfo, answers and eventLog in that order, and
    * saveState writes each one that is not null.
    */
   public ResponseRecord user = null;
   public QuestionSet quizInfo = null;
   public ResultSet answers = null;
   public TimestampStream eventLog = null;
   private CommandForm selectDialog;
   private QuizCanvas  quizScreen;
   private StringItem  statusItem;

   private boolean skipLogo = false;
   /**
    * Lets the welcome be queued once per instance even when createMainScreen runs again.
    */
   private boolean welcomeShown=false;
   /**
    * Fetched from the server on the first getCachedQuizzes call and reused after that.
    */
   private Vector cachedQuizzes;

   /**
    * Held from setPendingDialog until processState reaches state 1006 and shows them.
    */
   private Item[] pendingItems;
   private Command[] pendingCommands;

   /**
    * With skipLogo true, the logo and statusItem are never added to the main form, so
    * setStatusText falls back to alerts.
    */
   public QMAbstractMIDlet() {
      this.skipLogo = true;
   }

   // Functions intended to be overridden

   public String getItemNoun() {
      // Supplies the noun used in menu labels, alerts and the selector title, so subclasses can
      // rename what is being answered.
      return "question set";
   }

   public final Displayable createMainScreen() {
      String appName = getAppName();
      Form f = new Form(appName);

      if (!skipLogo)
         f.append(buildLogoItem());

      if (!skipLogo) {
         statusItem = new StringItem(null, "");
         f.append(statusItem);
      }

      // The welcome title and a logo item are handed to queueArray only on the first call.
      if (!welcomeShown) {
         String title = "Welcome to " + getAppName();
         queueArray(new Object[]{null,title,buildLogoItem()});
         welcomeShown=true;
      }

      // The inherited choiceList is replaced on every call and returned as the main screen.
      choiceList = new List("Menu", Choice.IMPLICIT);
      return (List) choiceList;
   }

   private Item buildLogoItem() {
       Image logo = loadImageOrFallback("/images/logo.png", null);
       // A new ImageItem is built each call, so the form and the welcome queue each get their own
       // item.
       return new ImageItem("",logo, Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER,"");
   }

   /**
    * Non-empty text gets a newline on each side, so "Paused" becomes "\nPaused\n". Without
    * statusItem, only non-empty text raises an INFO alert, so clearing with "" shows nothing.
    */
   public final void setStatusText(String text) {
      if (text.length()>0)
         text = "\n" + text + "\n";

      if (statusItem != null)
         statusItem.setText(text);
      else if (text.length()>0)
         showAlert(AlertType.INFO, text, Alert.FOREVER, displayable);
   }

   public void startApp() throws MIDletStateChangeException
   {
      super.startApp();
      // busyCount stays raised for the whole start-up; the Throwable catch below keeps start-up
      // errors from skipping the decrement.
      busyCount++;
      
      // changed marks that the fields differ from the store and need saveState; pause asks for the
      // quiz to open once start-up ends.
      boolean changed=false;
      boolean pause=false;

      try
        {
            // The client is created once and given a back-reference to this MIDlet.
            if (syncClient==null){
               syncClient = this.createSyncClient();
               syncClient.midlet = this;
            }

            // Fields are reloaded only when getStore returns null; otherwise the in-memory fields
            // are kept as they are.
            if (getStore("QM RS") == null) {   // check for our store
               // Not our store, clear datastructures
               quizInfo = null;
               answers = null;

               // Now we just initialise a "test RS" to see if it exists.
               try {
                  RecordStore rs = null;

                  try {
                     // If the marker store still exists, an earlier start-up never reached its
                     // deletion below, so "QM RS" is deleted. If "QM RS" is missing, that delete
                     // also throws RecordStoreNotFoundException, and the null check keeps the
                     // already open marker.
                     rs = RecordStore.openRecordStore("RS INIT ONLY", false);
                     // Delete stale RS
                     RecordStore.deleteRecordStore("QM RS");
                  }
                  catch (RecordStoreNotFoundException ex) {
                     if (rs == null) rs = RecordStore.openRecordStore("RS INIT ONLY", true);
                  }
                  // The marker is closed before "QM RS" is opened, and it is deleted once loading
                  // ends.
                  rs.closeRecordStore();

                  openStore("QM RS",true);

                  try {
                     dumpRecordStore();
                     user = new ResponseRecord(loadRecord(1));
                  }
                  catch (Exception ex) {
                  	  // Any failure reading the store or record 1 deletes "QM RS", reopens it
                  	  // empty and rethrows, which sends control to createUser.
                  	  onReset();
            	      openStore("QM RS",true);
            	      throw ex;	// re-throw it
                  }
               }
               catch (Exception ex) {
                  // Corrupt RS, create a user
                  user = createUser();
                  changed = true;
               }
               // Cleanup
               RecordStore.deleteRecordStore("RS INIT ONLY");
            
               try {
                  try {
                     quizInfo = new QuestionSet(loadRecord(2));
                     user.questionSetId = quizInfo.id;
                  }
                  catch (Exception ex) {
                     // Every failure on record 2 becomes a RecordStoreException, so it reaches the
                     // fallback below that picks a set from the server.
                     throw new RecordStoreException(ex.toString());
                  }
                  try {
               	     // The licence commands are enabled only when checkValidity returns null.
               	     setLicenceCommands(syncClient.checkValidity(user, quizInfo) == null);
                  }
                  catch (ServiceException ex) {
                     quizInfo = null;
                     changed = true;
                     // Every ServiceException clears quizInfo. Code 3004 is rethrown as a 3002
                     // wrapping the original. 10001 reloads the set from the server with cleared
                     // answers. Any other code is rethrown unchanged.
                     switch (ex.errorCode) {
                        case 3004:
                           throw new ServiceException(3002, ex);
                        case 10001:
                           showAlert(AlertType.WARNING,"The " + getItemNoun() + " has changed and will be reloaded", Alert.FOREVER);
                           reloadQuiz();
                           break;
                        default:
                           throw ex;
                     }
                  }
               }
               catch (RecordStoreException ex) {
                  // No saved question set: load it if only one is available
                  Vector v = getCachedQuizzes();
                  // With exactly one set on offer it is loaded automatically; with none or
                  // several, quizInfo stays null until the user picks one through the New command.
                  if (v.size() == 1) {
	                  user.questionSetId = ((QuestionSet) v.elementAt(0)).id;
	                  reloadQuiz();
                  }
               }
				catch (OutOfMemoryError e) {
					showAlert(AlertType.WARNING,"Out of memory loading existing " + getItemNoun(), Alert.FOREVER);
				}
				catch (Exception e) {
					showAlert(AlertType.WARNING,"Exception loading existing " + getItemNoun() + ", " + e,Alert.FOREVER);
				}
			
				// Answers and the event log are read only when a question set is loaded; a missing
				// record 3 or 4 leaves that field unchanged.
				if (quizInfo!=null) {
					try {
						answers = new ResultSet(loadRecord(3));
					}
					catch (RecordStoreException ex) {
						// No answers saved
					}
					catch (OutOfMemoryError ex) {
						answers = null;
						changed = true;
						showAlert(AlertType.WARNING,"Out of memory loading earlier answers", Alert.FOREVER);
					}
					try {
						// Record 4 is read back as a single byte[] object and wrapped in a
						// TimestampStream.
						eventLog = new TimestampStream((byte[]) loadRecord(4).readObject());
					}
					catch (RecordStoreException ex) {
						// No events saved
					}
					catch (OutOfMemoryError ex) {
						eventLog = null;
						changed = true;
						showAlert(AlertType.WARNING,"Out of memory loading event log", Alert.FOREVER);
					}
				}
			}

            // Check for saved Alarm  
            long     pauseTime = user.alarm;
            // An alarm of 0 means none. With a set and answers, a future alarm shows the paused
            // screen, while a past one is announced, cleared and followed by reopening the quiz.
            // Without a set or answers, the alarm is simply cleared.
            if (pauseTime!=0) {
                if (quizInfo!=null && answers!=null) {
                   if (pauseTime>currentTimeMillis()) 
                       showPaused(pauseTime);
                   else {
                       String message = "Received Alarm: "+formatDate(pauseTime);
                       showAlert(AlertType.ALARM,message,2000);
                       user.alarm = 0;
                       changed=true;
                       // pause makes the quiz open after start-up once the expired alarm has been
                       // reported.
                       pause=true;
                   }
                } else {
                    user.alarm = 0;
                    changed=true;
                }
            }
         
            // The store is written only if start-up changed something.
            if (changed)
               saveState();
		} catch (Throwable t) {
		  t.printStackTrace();
	 	  showAlert(AlertType.ERROR,ServiceException.wrap(3001, t), Alert.FOREVER);
		}

		if (pause) 
			showQuiz();
			
		busyCount--;
	}

   public ServerClient createSyncClient() {
   	  return new ServerClient();
   }

	/**
	 * Unlicensed, all six commands are removed. In state 1001 (paused) only Cancel is added.
	 * Otherwise non-empty answers add Resume and Restart, empty answers add Start, and null
	 * answers add neither; New and Reset are added in every licensed case outside 1001.
	 */
	public void setLicenceCommands(boolean licenced) {
		if (!licenced) {
			removeMenuCommand(resumeCommand);
			removeMenuCommand(restartCommand);
			removeMenuCommand(startCommand);
			removeMenuCommand(newCommand);
			removeMenuCommand(resetCommand);
			removeMenuCommand(cancelCommand);
		}
		else if (state == 1001)
			addMenuCommand(cancelCommand);
		else {
			if (answers!=null) {
				if (!answers.isEmpty()) {
					addMenuCommand(resumeCommand);
					addMenuCommand(restartCommand);
				}
				else addMenuCommand(startCommand);
			}
			addMenuCommand(newCommand);
			addMenuCommand(resetCommand);
		}

		super.setLicenceCommands(licenced);
	}

   public final String getAppName() {
      // Reads the MIDlet-Name attribute from the application descriptor.
      return getAppProperty ("MIDlet-Name");
   }

   public final String getQuizTitle() {
      if (quizInfo==null)
      	return "";
      	
      return quizInfo.title;
   }

   public boolean handleLabel(String command) {
      boolean rc = true;
      boolean startNew = false;
      boolean updateStatus = false;
      
      // Clears any old status before acting on the label.
      setStatusText("");

      try {
         // Resume reopens the quiz and keeps the answers. Start and Restart clear the answers,
         // reset the question order, save, then open the quiz. New leaves the selection to
         // processState through state 1004. Cancel clears the alarm and returns to the start
         // state. Other labels go to the superclass, and its result is returned.
         if (command=="Resume") {
         	startNew = true;
         }
         else if (command==restartLabel || command==startLabel) {
         	clearAnswers();
            startNew = true;
            updateStatus = true;
         	// Needs a loaded question set; with quizInfo null, the exception lands in the catch
         	// below as an error alert.
         	quizInfo.resetOrder();
         }
         else if (command==newLabel) {
         	showStatus("Selecting new " + getItemNoun());
            state = 1004;
         }
         else if (command=="Cancel") {
            user.alarm = 0;
            saveState();
            state = DISPSTATE_START;
         }
         else rc = super.handleLabel(command);
            
            
         if (updateStatus) {
	         showStatus("Saving state to phone");
            saveState();
         }

         if (startNew)
            showQuiz();
      }catch (Exception ex) {
         showAlert(AlertType.ERROR, ex, Alert.FOREVER, displayable);
      }
      return rc;
   }

   public ResponseRecord createUser() throws Exception {
      // The new record is registered with the server, which also saves it as record 1, before it
      // is returned.
      ResponseRecord user = new ResponseRecord();

      registerUser(user);
      return user;
   }
   
   /**
    * Shows a name form until the server accepts a name, then saves record 1. Only code 10005 leads
    * to another try; every other exception propagates to the caller.
    */
   public final void registerUser(ResponseRecord user) throws Exception {
      // Format the basic welcome
      String instruction = "Please enter a name you wish to be known by";
      String defaultName = user.userName;
      int maxRetries = 10;
      int retries = 0;


      // retries runs from 0 to 9 before the check fails, giving ten attempts.
      while (retries++ < maxRetries) {
         StringItem heading = new StringItem(null, instruction);
         TextField f = new TextField("Name", defaultName, 16, TextField.ANY);
         Item[] input = { f, heading };

         showForm("User Registration", input);
         String userName = f.getString();
         user.userName = userName;

         try {
            syncClient.register(user); 		// try user registration

            saveRecord(1, user);

            String message = "  Welcome " + userName + "\n  Registration successful";
            showAlert(AlertType.INFO, message, 2000);
            return;
         }
         catch (ServiceException ex) {
            if (ex.errorCode == 10005) {	// Server rejected the username
               String suggestion = (String) ex.detail;
               instruction = "";
               if (suggestion != null) {
                  defaultName = suggestion;
                  instruction = "accept this suggestion or ";
               }
               // With a suggestion the prompt reads "Please accept this suggestion or try another"
               // and the field is prefilled; without one it reads "Please try another".
               instruction = "Please " + instruction + "try another";
            }
            else throw ex;
            // A blank name leaves out the "already in use" prefix.
            if (userName.trim().length()>0)
               instruction = userName + " is already in use. " + instruction;
         }
      }
      throw new ServiceException("Too many registration attempts");
   }
   
   private void showQuiz() {
   	// A new canvas is built each time, and the field lets onDialogClosed and state 1006 recognise
   	// and reach it.
   	quizScreen = new QuizCanvas(this);
   	quizScreen.show();
   }
   
	public final void loadSelectedQuiz()  throws Exception
	{
		// Loads the set for the current user, clears and saves the answers, then opens the quiz.
		reloadQuiz();
		showQuiz();
	}
   
   /**
    * Answers and the event log are saved before uploading, so a failed upload keeps them on the
    * phone; once the upload has ended without error, the cleared answers are saved over them. The
    * menu is rebuilt whether the upload succeeds or fails.
    */
   public final void submitAnswers() {
      try {
         saveRecord(3, answers);
         saveRecord(4, eventLog);
         uploadAnswers();
         saveState();
         resetToMain();
      }
      catch (Exception ex) {
         String text = ex.getMessage();
         // A missing or empty message is replaced so the dialog never shows a blank text.
         if (text==null || text.length()==0)
            text = "Operation failed";
         String  label = "Details";
         Command details = new Command(label, Command.EXIT, 5);
         Command[] options = { details };
         Command  action = showDialog("Exception", new Item[] { new StringItem(null, text) }, options);
            
         // Choosing Details shows the exception's full toString.
         if (action == details) {
            showMessage(label, ex.toString());
         }
         resetToMain();
      }
      finally {
      	buildMenu();
      }
   }
   
   public void uploadAnswers() throws Exception {
      try {
         syncClient.sendAnswers(user, answers, eventLog, "Uploading answers");
         // Answers are cleared only after sendAnswers returns, and the status line is cleared
         // whether or not it does.
         clearAnswers();
         showAlert(AlertType.CONFIRMATION, "  Thank you for your time  ",Alert.FOREVER, displayable);
      }
      finally {
         showStatus(null);
      }
   }
   
	/**
	 * Resets the question position and replaces the answers and log with empty ones without saving
	 * them; callers call saveState when they need to.
	 */
	public final void clearAnswers() {
		user.questionId = 0;
		answers = new ResultSet();
		eventLog = new TimestampStream();
	}

   public Vector getCachedQuizzes() throws Exception {
   	if (cachedQuizzes==null) {
	      // The first fetch sets questionSetId to -1, so a selector opened right after it
	      // preselects index 0 unless a set has id -1.
	      cachedQuizzes = syncClient.loadQuestionSets(user);
	      user.questionSetId=-1;
      }
      return cachedQuizzes;
   }

   private void showQuizSelector() throws Exception {

      Vector v = getCachedQuizzes();
      int currentSet = user.questionSetId;
      int selectedIndex = 0;

      ChoiceGroup choice = new ChoiceGroup(getItemNoun(), Choice.EXCLUSIVE);
      Item[] items = { choice };
      // Choices are appended in vector order, so a choice index is also the vector index used in
      // onDialogClosed.
      for (int cx=0; cx<v.size(); cx++) {
         QuestionSet qz = (QuestionSet) v.elementAt(cx);
         String title = qz.title;
         choice.append(title, null);
         
         if (qz.id == currentSet)
            selectedIndex = cx;
      }
      choice.setSelectedIndex(selectedIndex, true);

      // Kept in selectDialog so onDialogClosed can recognise this dialog and store the chosen set
      // id.
      selectDialog = new CommandForm(this,"Select " + getItemNoun(), items, this);
      selectDialog.goBack();
   }
   
	private void reloadQuiz()  throws Exception {
		// Fetches the set from the server, clears the answers, saves everything and returns to the
		// main screen.
		quizInfo = syncClient.loadQuestionSet(user);
		this.clearAnswers();
		saveState();
		resetToMain();
	}

   public final void setPendingDialog(Item[] items, Command[] commands) {
      pendingItems = items;
      pendingCommands = commands;
      // State 1006 makes the next processState call show the dialog.
      state = 1006;
   }

   /**
    * Failures while saving propagate to the caller; only the store check afterwards is turned into
    * an alert.
    */
   public final void saveState() throws Exception {
      if (user != null) saveRecord(1, user);
      if (quizInfo != null) saveRecord(2, quizInfo);
      if (answers!=null) saveRecord(3, answers);
      if (eventLog!=null) saveRecord(4, eventLog);

		try {
         dumpRecordStore();
		}
		catch (Exception ex) {
         showAlert(AlertType.ERROR, "Error in RecordStore, " + ex, Alert.FOREVER);
		}
   }

	/**
	 * Reads the store statistics and each record size from 1 to the record count; any
	 * RecordStoreException propagates, and in startApp that triggers a reset.
	 */
	private void dumpRecordStore() throws Exception {
	   RecordStore rs = getStore("QM RS");
	   if (rs!=null) {
	      StringBuffer text = new StringBuffer();
	      int size = rs.getNumRecords();
	      int used = rs.getSize();
	      int free = rs.getSizeAvailable();

   	   text.append ("RS version: " + rs.getVersion());
   	   text.append (", nextFreeRec: " + rs.getNextRecordID());
   	   text.append (", numRecs:" + size);
   	   text.append (", used: " + used);
   	   text.append (", free:" + free);

   	   for (int rx=1; rx<=size; rx++) {
   	      int recSize = rs.getRecordSize(rx);
   	      text.append(" " + rx + ":" + recSize);
   	   }
   	}
	}
   
   public final void saveRecord(int position, Writable output) throws RecordStoreException {
		TypedObjectStream o = new TypedObjectStream();
		// The object is serialized to bytes and written at the given record position in "QM RS".
		byte[] data = o.serialize(output);
      super.writeRecord("QM RS", position, data);
   }

   public final ObjectStreamer loadRecord(int position) throws RecordStoreException {
      TypedObjectStream o = new TypedObjectStream();
      // Returns a stream set on the record bytes; the caller reads the objects from it.
      byte[] data = super.readRecord("QM RS", position);
      o.setInput(data);
		return o;
   }

	/**
	 * Handles the closing of dialogs.
	 */
   public final boolean onDialogClosed(Displayable dialog, Item[] items, Command action)
   {
      boolean rc = false;

      try
        {
           // Closing the selector stores the chosen set id and leaves loading to state 1003.
           // Closing the quiz screen leaves submission to state 1002. rc true marks the dialog as
           // handled.
           if (dialog == selectDialog) {
              ChoiceGroup choice = (ChoiceGroup) items[0];
              int index = choice.getSelectedIndex();
              Vector v = getCachedQuizzes();
              QuestionSet qz = (QuestionSet) v.elementAt(index);
           	  user.questionSetId = qz.id;

              state = 1003;
              rc = true;
           } 
           else if (dialog == quizScreen) {
              state = 1002;
              rc = true;
           } 
           else rc = super.onDialogClosed(dialog,items,action);	
         }
         catch (Exception ex)
         {
            showAlert(AlertType.ERROR, ex, Alert.FOREVER, displayable);
         }		  
         return rc;
    }

   public final void pauseUntil(long pauseTime) throws Exception {
   	  // The alarm is saved at once so a restart can find it in startApp.
   	  user.alarm = pauseTime;
      saveState();
	  showPaused(pauseTime);
   }

      
   private void showPaused(long pauseTime) {
      resetToMain();
	  String message = "Paused until\n" + formatDate(pauseTime);
      setStatusText(message);
      // State 1001 makes processState poll for the alarm to expire.
      state = 1001;
   }

   private String formatDate(long millis) {
      Date d = new Date(millis);
      Calendar cal = Calendar.getInstance();
      cal.setTime(d);
      StringBuffer text = new StringBuffer();

      String year = cal.get(Calendar.YEAR) + " ";
      text.append (""+cal.get(Calendar.DAY_OF_MONTH)+" ");
      // Calendar.MONTH is 0-based, so month 2 takes characters 6 to 9, "Mar". The result reads
      // day, month, year, then hh:mm.
      String month = "JanFebMarAprMayJunJulAugSepOctNovDec".substring(cal.get(Calendar.MONTH)*3,cal.get(Calendar.MONTH)*3+3);
      text.append (month+ " ");
      text.append (year);
      text.append (twoDigits(cal.get(Calendar.HOUR_OF_DAY)) + ":");
      text.append (twoDigits(cal.get(Calendar.MINUTE)));
      return text.toString();
   }

	private static String twoDigits(int x) {
	   String s = Integer.toString(x);
	   // Pads one digit to two, e.g. 7 gives "07"; longer strings are returned unchanged.
	   if (s.length()==1) s = "0" + s;
	   return s;
	}

	public static long currentTimeMillis() {
   	// Current time taken from a new Date
   	Date d = new Date();
   	// Gives the same epoch milliseconds as the system clock, taken through a new Date.
   	return d.getTime();
	}

	public final void onReset() {
      showStatus("Resetting to defaults");
      
      try {
         // The store is closed first because MIDP refuses to delete a record store that is still
         // open.
         closeStore("QM RS");
      	RecordStore.deleteRecordStore("QM RS");
      }
      catch (Exception ex) {	// either no store or currently in use
      }

   }
   
    public void processState(long ms) throws Throwable
	{
		switch (state) {
			// While paused, the alarm is checked every 5 seconds; once it has passed, state goes
			// to 1 and the app restarts.
			case 1001:
				// Check for alarm expiry
				long pauseTime = user.alarm;
				if (pauseTime<=currentTimeMillis()) {
					state = 1;	// Restart
					restartApp();
				}
				Thread.currentThread().sleep(5000);
				break;
			case 1002:
				// Runs after the quiz screen closes, then returns to state 1.
				submitAnswers();
				state = 1;
				break;
			case 1004:
            showQuizSelector();
            state = 1;
            break;
			case 1003:
            loadSelectedQuiz();
            state = 1;
            break;
         case 1006:
            Command action = showDialog("", pendingItems, pendingCommands);
            // State is reset before dispatching, so a failing handler does not bring the dialog
            // back. Confirm passes the items to the quiz screen's input handler, and any other
            // command is forwarded to its commandAction.
            state = 1;
            if (action==confirmCommand)
            	quizScreen.onInputSubmitted(pendingItems);
            else
            	quizScreen.commandAction(action,quizScreen);
            break;
			default:
				// Codes not handled here are passed to the superclass.
				super.processState(ms);
				break;
		}
	}

}
