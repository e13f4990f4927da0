/*
 * Runs the quiz MIDlet's life cycle: it restores the saved profile, question set, answers and
 * event log from the "QM RS" record store at start, builds the main menu commands, and turns menu
 * choices into state codes. processState later acts on those codes on the BaseMidlet worker path.
 * Records are fixed by index: 1 profile, 2 current question set, 3 answers, 4 event log, 5 local
 * high scores, 6 list of available question sets. Answers are saved locally, then sent through the
 * QuizServerClient engine, and every server reply goes through handleResult. That reply may be a
 * new question list, a league table, a nested Vector or a message.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
* Handles storage and transmission of questions via RMS.
* It also provides a menu.
*/

public abstract class QuestionMaster extends BaseMidlet
{
    private String startLabel = "Start";
    private String restartLabel = "Restart";
    private String newLabel = "New";
    private String highScoresLabel = "High Scores";
    private String infoNumLabel = "Infonum";


    /**
     * MIDP sorts commands of the same type by priority, lower numbers first, so Resume comes ahead
     * of Start and the SCREEN commands.
     */
    private Command resumeCommand = new Command("Resume",MAIN_COMMAND_TYPE,1);
    private Command startCommand = new Command(startLabel, MAIN_COMMAND_TYPE, 2);
    private Command restartCommand = new Command(restartLabel, Command.SCREEN, 2);

    private Command newCommand = new Command(newLabel,Command.SCREEN,3);
    private Command highScoresCommand = new Command(highScoresLabel,Command.SCREEN,3);

    /**
     * Created once, in the first startApp call, and kept across later pause and start cycles; it
     * also gets this MIDlet as its owner.
     */
    public QuizServerClient engine = null;

    public PlayerProfile profile = null;
    public QuestionSet questionSet = null;
    public AnswerHistory answers = null;
    public AnswerBuffer eventLog = null;

    /**
     * Created by setupListener; the MENU case in processState calls it, so a menu can only be
     * handled after Resume, Start, Restart or reinitialize has run.
     */
    private CommandHandler listener;


    /**
     * Lazy cache of the question sets stored in record 6, filled by loadQuestions; handleResult
     * sets it to null after saving a new list, which forces a reread.
     */
    private QuestionList questions;
    /**
     * Set by showMenu and read by the MENU case of processState on the next pass.
     */
    private Item[] menuItems;
    private Command[] menuCommands;

    public QuestionMaster()
    {
        new Command("Cancel",Command.SCREEN,1);
        new Command(infoNumLabel,Command.SCREEN,3);

        engine = null;
        profile = null;
        questionSet = null;
        answers = null;
        eventLog = null;

        // Help text is keyed by the visible label, so it has to match the label strings above.
        display.addHelp(startLabel,"Start a set of "+itemNoun());
        display.addHelp(restartLabel,"Restart questions from the beginning");
        display.addHelp("Resume","Continue from before");
        display.addHelp(newLabel,"Choose a new set of "+itemNoun());
        display.addHelp(highScoresLabel,"Show highest scores achieved");
        display.addHelp("Reset to defaults","Reset all questions and answers");


    }

    public static String itemNoun()
    {
        return "questions";
    }

    public final String getIntroText()
    {
        return "You will be asked a subset of the available questions during the trial.";
    }


    public final void addTitle(Vector items)
    {
        items.addElement(createTitleItem());
    }

    private Item createTitleItem()
    {
        return new StringItem(null,"\n  Question Master\n  "+getQuestionSetName());
    }

    private Item createLogoItem()
    {
        return new ImageItem("", loadImage("/images/logo.png",null), Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER, "");
    }

    /**
     * Restores persistent state only when the record store is not already open, so a resume after
     * a pause keeps the objects already in memory.
     */
    public void startApp() throws MIDletStateChangeException
    {
        super.startApp();

        try
        {
            // Balanced by the decrement at the end of the method, which also runs after an error
            // has been logged, because every Throwable is caught in between.
            startDepth++;

            boolean save = false;
            if (engine == null)
            {
                engine = createEngine();
                engine.owner = this;
            }

            // The whole load sequence runs only when no open store is known under this name, for
            // example on the first start.
            if (getRecordStore("QM RS") == null)
            {
                questionSet = null;
                answers = null;

                try
                {
                    RecordStore rs = null;
                    // A leftover marker store means the previous initialisation did not finish
                    try
                    {
                        try
                        {
                            // If the marker store already exists, an earlier start stopped between
                            // creating it and deleting it below, so the main store is treated as
                            // damaged.
                            rs = RecordStore.openRecordStore("RS INIT ONLY",false);
                            throw new Exception("Previous init incomplete");
                        }
                        catch (RecordStoreNotFoundException ee)
                        {
                            // Creates the marker only when none was found, so it exists only while
                            // the profile is being loaded.
                            rs = RecordStore.openRecordStore("RS INIT ONLY",true);
                        }
                    }
                    catch (Exception ee)
                    {
                        // Drops the possibly half-written main store; the openRecordStore call
                        // below then creates an empty one.
                        RecordStore.deleteRecordStore("QM RS");
                    }
                    finally
                    {
                        if (rs != null) rs.closeRecordStore();
                    }

                    openRecordStore("QM RS", true);

                    try
                    {
                        // Record 1 is the profile; a missing or unreadable record resets the store
                        // and rethrows, and the outer catch then falls back to a default profile.
                        DataStream ds = loadRecord(1);
                        profile = new PlayerProfile(ds);
                    }
                    catch (Exception ee)
                    {
                        resetToDefaults();
                        openRecordStore("QM RS", true);
                        throw ee;
                    }
                }
                catch (Exception ee) // Couldn't load profile
                {
                    // A default profile is not yet on disk, so save makes saveState write it at
                    // the end.
                    profile = createDefaultProfile();
                    save = true;
                }
                // Removing the marker records that initialisation got past the profile step.
                RecordStore.deleteRecordStore("RS INIT ONLY");


                try
                {
                    try
                    {
                        // Record 2 holds the current question set; setQuestionSet may also start
                        // user registration.
                        DataStream ds = loadRecord(2);
                        Object o;
                        o = ds.readObject();
                        this.setQuestionSet((QuestionSet)o);
                        profile.selectedSetId = questionSet.id;
                    }
                    catch (Exception ee) // this.setQuestionSet might throw
                    {
                        // Every failure here, including a bad cast, becomes a
                        // RecordStoreException, so it reaches the fallback that picks a set from
                        // the stored list.
                        throw new RecordStoreException(ee.toString());
                    }

                    // Sets carrying flag 8 are checked against the server before use, and the
                    // server's reply is handled like any other result.
                    if (questionSet.hasFlag(8))
                        try
                        {
                            handleResult(engine.checkValidity(profile,questionSet));
                        }
                        catch (ServerException ee)
                        {
                            questionSet = null;
                            save = true;
                            // Code 3004 is rethrown as code 3002. Code 10001 means the server copy
                            // has changed, so the set is fetched again. Any other code is
                            // rethrown; the rethrown exceptions are caught by the handlers below
                            // and shown as a message.
                            switch (ee.code)
                            {
                                case 3004:
                                    throw new ServerException(3002,ee);
                                case 10001:
                                    showAlert(null,"The questions have changed and will be reloaded");
                                    reloadQuestionSet(); 
                                    break;
                                default:throw ee;
                            }
                        }
                }
                catch (RecordStoreException ex)
                {
                    // With no usable current set, one is chosen only when record 6 lists exactly
                    // one set; otherwise questionSet stays null until the user picks one through
                    // New.
                    Vector availableSets = loadQuestions();
                    if (availableSets.size() == 1)
                    {
                        profile.selectedSetId = ((QuestionSet)availableSets.elementAt(0)).id;
                        reloadQuestionSet();
                    }
                }
                catch (OutOfMemoryError ex)
                {
                    showMessage("Out of memory loading existing questions");
                }
                catch (Exception ex)
                {
                    showMessage("Exception loading existing questions, "+ex);
                }


                // Answers and the event log only mean something with a set, so they are loaded
                // only if a set survived or was reloaded above.
                if (questionSet != null) // may have been cleared above
    			{
                    try
                    {
                        // A missing record 3 leaves answers unchanged, which is null on a first
                        // start; out of memory also forces a save.
                        this.answers = new AnswerHistory(loadRecord(3));
                    }
                    catch (RecordStoreException ee)    
                    {
                    }
                    catch (OutOfMemoryError ex)
                    {
                        answers = null;
                        save = true;
                        showMessage("Out of memory loading earlier answers");
                    }

                    try
                    {
                        // Record 4 is rebuilt from its raw bytes rather than read as an object; a
                        // missing record leaves eventLog unchanged.
                        byte[] data = loadRecord(4).toByteArray();
                        this.eventLog = new AnswerBuffer(data);
                    }
                    catch (RecordStoreException ee) 
                    {
                    }
                    catch (OutOfMemoryError ex)
                    {
                        this.eventLog = null;
                        save = true;
                        showMessage("Out of memory loading event log");
                    }
                }
            }
            // Writes back only what was replaced by defaults or cleared, so a clean load does not
            // rewrite the store.
            if (save) saveState();
        }
        catch (Throwable ee)
        {
            display.logError("startApp",ee);
        }
        startDepth--;
    }

    public static QuizServerClient createEngine()
    {
        return new QuizServerClient();
    }

    /**
     * With no answer history there is neither Start nor Resume. An empty history offers Start, and
     * one with answers offers Resume and Restart. New is always offered, and High Scores only for
     * sets with flag 16.
     */
    public final void addCommands(Vector vec)
    {
        if (this.answers != null)
        {
            if (!this.answers.isEmpty())
            {
                vec.addElement(resumeCommand);
                vec.addElement(restartCommand);
            }
            else vec.addElement(startCommand);
        }
        vec.addElement(newCommand);
        if (questionSet!= null && questionSet.hasFlag(16))
            vec.addElement(highScoresCommand);

        super.addCommands(vec); 
    }

    public final String getAppName()
    {
        return getAppProperty("MIDlet-Name");
    }

    public final String getQuestionSetName()
    {
        if (questionSet == null) return "";
        else return questionSet.getName();
    }

    /**
     * Returns the name of the next screen only when the base class handled the command. The local
     * commands change state or the session and return null.
     */
    public final String handleCommand(ScreenSpec spec) throws Exception
    {
        String c = spec.commandName;
        String nextScreen = null;
        boolean load = false;
        boolean save = false;

        try
        {
            // Labels are compared by reference, which works because the command name is expected
            // to be the same String object as the label field.
            if (c == "Resume") load = true;
            else if (c == restartLabel || c == startLabel)
            {
                // Start and Restart both discard the session, reset the set's own progress and
                // save before the listener is rebuilt.
                clearSession();
                load = true;
                save = true;
                this.questionSet.reset();
            }
            else if (c == newLabel)
            {
                // Only shows a waiting form here; the choice dialog itself runs later in
                // processState under NEW_QUESTIONS.
                showForm("Selecting new questions");
                state = NEW_QUESTIONS;
            }
            else if (c == highScoresLabel) state = VIEW_HIGH_SCORES;
            else nextScreen = super.handleCommand(spec);

            // Saving comes before building the listener, so the cleared session is on disk before
            // questions are shown.
            if (save) saveState();
            if (load) setupListener();
        }
        catch (Exception ee)
        {
            display.logError("Error, command "+c,ee);
        }
        return nextScreen;
    }

    public final void populateScreen(ScreenSpec spec) throws Exception
    {
        String name = spec.title;
        // Only the screen titled with the MIDlet-Name property gets the logo and title; any other
        // title goes to the base class.
        if (name.equals(getAppName()))
        {
            spec.items = new Item[] {createLogoItem(),createTitleItem()};
            spec.commands = getCommands();
        }
        else super.populateScreen(spec);
    }

    public static PlayerProfile createDefaultProfile() throws Exception 
    {
        PlayerProfile profile = new PlayerProfile();
        // Bit 1 in flags is the remembered upload choice, so a new profile defaults to Yes in
        // submitScore.
        profile.flags = (Object)new Integer(1);
        return profile;
    }

    public final void register(PlayerProfile profile,char mode) throws Exception
    {
        // Mode 'A' registers silently under the fixed name AUTO. Any other mode asks for a name
        // and retries while the server reports it as taken.
        if (mode != 'A')
        {
            TextField userItem;
            String name;
            int counter = 0;
            String alt = null;
            String prompt = "Please enter a name you wish to be known by";
            String defaultName = PlayerProfile.savedName();

            // Allows at most 10 prompts; a successful registration breaks out with counter below
            // 10.
            for (; counter < 10; counter++)
            {
                Item reason = new StringItem(null,prompt);
                
                userItem = new TextField("Name",defaultName,16,TextField.ANY);
                showItems("User Registration",new Item[] {userItem,reason});
                name = userItem.getString();
                PlayerProfile.rememberName(name);
                try
                {
                    engine.registerUser(profile);
                    display.flash("  Welcome "+name+"\n  Registration successful",2000);
                    break;
                }
                catch (ServerException ee)
                {
                    // Code 10005 means the name is already in use, and the exception data may
                    // carry a suggested name. Any other server error ends registration.
                    if (ee.code != 10005) throw ee;
                    alt = (String)ee.data;
                    prompt = "";
                    if (alt != null)
                    {
                        defaultName = alt;
                        prompt = "accept this suggestion or ";
                    }
                    // Example: "bob" is taken and "bob2" is suggested; the next prompt reads "bob
                    // is already in use. Please accept this suggestion or try another", with bob2
                    // prefilled.
                    prompt = "Please "+prompt+"try another";
                    if (name.trim().length() > 0) prompt = name+" is already in use. "+prompt;
                }
            }
            // Only reached with counter 10 after every attempt was refused.
            if (counter >= 10) throw new ServerException("Too many registration attempts");
        }
        else 
        {
            PlayerProfile.rememberName("AUTO");
            engine.registerUser(profile);
        }
        // The profile is saved only after the server has accepted it.
        saveRecord(1,profile);
    }

    private void setupListener()
    {
        listener = new CommandHandler(this);
        // Installs the handler as screen 16 and makes it its own command listener, so later
        // command events reach it directly.
        display.setScreen(16,listener);
        listener.setCommandListener(listener);
    }

    public final void reinitialize() throws Exception
    {
        this.reloadQuestionSet();
        setupListener();
    }

    public final void requestAnswerProcessing()
    {
        state = WORKING;
    }

    /**
     * Runs on the worker path after requestAnswerProcessing. Answers and the event log are written
     * before the upload, so a failed upload does not lose them. The screen is refreshed even on
     * failure.
     */
    public final void processAnswers()
    {
        try
        {
            saveRecord(3,answers);
            saveRecord(4,eventLog);
            uploadAnswers();
            saveState();
        }
        catch (Exception ex)
        {
            display.logError("Process Answers",ex);
        }
        finally
        {
            refreshScreen();
        }
    }

    public final void uploadAnswers() throws Exception
    {
        QuestionSet set = questionSet;
        // Score-keeping sets (flag 16) go through the local score dialog; the others send the raw
        // answers and start a new session once the reply has been handled.
        if (set.hasFlag(16))
        {
            submitScore();
        }
        else
        {
            Object result;
            result = engine.sendAnswers(profile,answers,eventLog,"Uploading answers");
            handleResult(result);
            clearSession();
        }
    }

    public final void submitScore() throws Exception
    {
        try
        {
            TextField nameItem;
            ChoiceGroup uploadItem;
            Vector items;
            int toPost = -1;
            String name = null;

            QuestionSet set = questionSet;
            // Reads slots 0, 1 and 3 of the evaluation as score, maximum and percentage.
            int[] results = answers.evaluate(set,set.getQuestions().size());
            int total = results[0];
            int outOf = results[1];
            int percent = results[3];

            ScoreTable scores = loadScores();
            String playerName = PlayerProfile.savedName();

            nameItem = new TextField("Name",playerName,16,TextField.ANY);
            showItems("New Score",new Item[] {nameItem, new StringItem("Score",""+total)});
            String myName = nameItem.getString();
            name = myName;
            int slot = -1;
            // A score enters the local table only if it beats some row and the entered name is not
            // blank; the table is saved to record 5 right away.
            if ( (slot = scores.findSlot(total)) != -1 && name.trim().length() > 0)
            {
                toPost = slot;
                scores.insertEntry(toPost,total,name);
                saveRecord(5,scores); 
            }

            // bit 1 of the profile flags remembers whether uploading was chosen last time
            int lastState = 1;
            int mode = 0;
            Object oMode = profile.flags;
            // Example: flags 1 shows Yes preselected; choosing No flips bit 1 with XOR to 0, so No
            // is preselected next time.
            if (oMode != null) mode = ((Integer)oMode).intValue();
            if ((mode & 1) == 0) lastState = 0;

            uploadItem = new ChoiceGroup("Upload score to league table?",ChoiceGroup.EXCLUSIVE,new String[] {"Yes","No"},null);
            uploadItem.setSelectedIndex(lastState != 0 ? 0 : 1,true);
            showItems("League Table",new Item[] {uploadItem, new StringItem(null,"This requires transmission of data which may incur a small charge")});
            boolean didUpload = (uploadItem.isSelected(0));
            if (didUpload != (lastState != 0)) profile.flags = (Object) new Integer(mode ^ 1) ;
            if (didUpload)
            {
                // An unregistered player (status -1) is registered under the entered name before
                // the score can be uploaded.
                if (PlayerProfile.registrationStatus() == -1)
                {
                    PlayerProfile.rememberName(name);
                    this.register(profile,'M');
                }
                answers.addScore(total,name);
                handleResult(engine.sendAnswers(profile,answers,eventLog,"Uploading Score"));
            }
            else
            {
                items = new Vector();
                // The congratulation needs both a place in the table and more than 40 percent; the
                // percentage is hidden for sets with flag 1.
                if (slot != -1 && percent > 40) items.addElement(new StringItem(null,"WELL DONE - a new high score!\n"));
                String percentString = "";
                if (!set.hasFlag(1))
                    percentString = " ("+percent+"%)";

                items.addElement(new StringItem(null,"You scored "+total+"/"+outOf+percentString+"\n\n"));

                String heading = "Score";

                showScores(heading,items,"High Scores",scores);
            }
        }
        finally
        {
            // The finally block always clears the session, even if the upload fails, so the
            // answers just scored are not carried into the next round.
            showForm(" ");
            clearSession();
        }

    }

    public final void clearSession()
    {
        // Resets progress and replaces answers and log with empty objects; saving is left to the
        // caller.
        profile.progress = 0;
        this.answers = new AnswerHistory();
        this.eventLog = new AnswerBuffer();
    }

    public final Vector loadQuestions() throws Exception
    {
        // Reads record 6 only on the first call after the cache was cleared; later calls return
        // the same list.
        if (questions == null)
        {
            questions = createQuestionList();
            // Any failure, including a missing record or a wrong type, is ignored and leaves the
            // list empty or partly filled.
            try
            {
                DataStream ds;
                ds = loadRecord(6);
                Vector vec = (Vector)ds.readObject();

                Enumeration enumm = vec.elements();
                while (enumm.hasMoreElements())
                {
                    Object o = enumm.nextElement();
                    QuestionSet qs = (QuestionSet)o;
                    questions.addElement(qs);
                }                
            }
            catch (Throwable ee) {}
        }
        return questions;
    }

    //Override to supply a different QuestionList
    public QuestionList createQuestionList()
    {
        return new QuestionList();
    }

    private boolean chooseQuestionSet() throws Exception
    {
        Vector questionSets = loadQuestions();
        // Preselects the set whose id matches the profile's choice, or the first entry when none
        // matches.
        int activeId = profile.selectedSetId;

        int selected = 0;

        ChoiceGroup sets = new ChoiceGroup(null,ChoiceGroup.EXCLUSIVE);

        for (int i=0; i < questionSets.size(); i++)
        {
            QuestionSet set = (QuestionSet)questionSets.elementAt(i);
            sets.append(set.getName(),null);
            if (set.id == activeId) selected = i;
        }
        sets.setSelectedIndex(selected,true);

        Command[] commands = {okCommand,cancelCommand};
        Command response = display.showChoice("New",sets,commands);
        // Cancel leaves the profile untouched; OK stores the chosen set's id, which reinitialize
        // then fetches.
        if (response == cancelCommand) return false;

        int index = sets.getSelectedIndex();
        profile.selectedSetId = ((QuestionSet)loadQuestions().elementAt(index)).id;
        return true;
    }

	public final void addPoweredByItem(String pro)
	{
		showForm(createPoweredByItem(pro));
	}

    private Item createPoweredByItem(String pro)
    {
		return new ImageItem(pro, loadImage("/images/QMsmall.png",null), Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER, "Powered by Question Master");
    }


    private void reloadQuestionSet() throws Exception
    {
        // Fetches the set chosen in the profile, starts a fresh session for it, and saves
        // everything so the new set becomes record 2.
        this.setQuestionSet(engine.loadQuestionSet(profile));
        profile.progress = 0;
        this.answers = new AnswerHistory();
        this.eventLog = new AnswerBuffer();

        saveState();
        refreshScreen();
    }

    private final void setQuestionSet(QuestionSet questionSet) throws Exception
    {
        this.questionSet = questionSet;
        // The set must be initialised with the platform details before use. An unregistered player
        // is registered in the set's mode, except in mode 'O', which skips registration.
        this.questionSet.initialize(getPlatformInfo());

        if (PlayerProfile.registrationStatus() == -1)
        {
            char mode = questionSet.mode;
            if (mode != 'O')
                register(profile,mode);
        }
    }

    public final void showMenu(Item[] items,Command[] commands)
    {
        // Only stores the menu; it is shown from processState once state is MENU.
        menuItems = items;
        menuCommands = commands;
        state = MENU;
    }

    public final void saveState() throws Exception
    {
        // Null members are skipped, so their older records stay in the store unchanged.
        if (profile!=null) saveRecord(1,profile);
        if (questionSet!=null)saveRecord(2,questionSet);
        if (answers!=null)saveRecord(3,answers);
        if (eventLog != null)saveRecord(4,eventLog);
    }

    /**
     * Serialises the object to bytes and overwrites the record at that index in "QM RS".
     */
    public final void saveRecord(int offset,Persistable object) throws RecordStoreException
    {
        ByteResponse response = new ByteResponse();
        byte[] data = response.toBytes(object);
        super.writeRecord("QM RS",offset,data);
    }

    public final DataStream loadRecord(int index) throws RecordStoreException
    {
        // Reverse of saveRecord: reads the record's bytes into a stream for readObject or a type's
        // stream constructor.
        DataStream response = new ByteResponse();
        byte[] data = readRecord("QM RS",index);
        response.load(data);
        return response;
    }

    public final void resetToDefaults()
    {
        showForm("Resetting to defaults");
        try
        {
            // Errors are ignored, because a missing store is already the reset state.
            removeRecord("QM RS");
            RecordStore.deleteRecordStore("QM RS");
        }
        catch (Exception ex)
        {
        }
    }


    /**
     * Private state codes, kept above the values the base class handles; unknown codes fall
     * through to super.processState.
     */
    private static final int INITIALIZE = 1001;
    private static final int WORKING = 1002;
    private static final int NEW_QUESTIONS = 1004;
    private static final int VIEW_HIGH_SCORES = 1005;
    private static final int MENU = 1006;
    private static final int MENU_LISTENING = 1007;


    public final void processState(long requestHandle) throws Throwable
    {
        switch (this.state)
        {
            case INITIALIZE: break;
            // Each step sets state back to 1 afterwards, so it runs once and the next pass does
            // not repeat it.
            case WORKING: processAnswers();state = 1; break;
            case MENU:
			{
				// OK hands the menu items to the listener; any other command is forwarded to the
				// listener as if pressed on its own screen.
				Command command = display.chooseCommand("",menuItems,menuCommands);
				state = 1;
				if (command == okCommand)
				{
					listener.setItems(menuItems);
				}
				else
				{
					listener.commandAction(command,listener);
				}
				break;
            }
            case MENU_LISTENING :break;
            case NEW_QUESTIONS:
            {
                // A new set is loaded only if the user confirmed a choice.
                if (chooseQuestionSet()) this.reinitialize();
                state = 1;
                break;
            }
            case VIEW_HIGH_SCORES:
            {
                ScoreTable scores = loadScores();
                showScores("Scores",new Vector(),"High Scores",scores);
                state = 1;
                break;
            }
            default: super.processState(requestHandle); break;
            
        }
    }

    public final void handleResult(Object result)
    {
        // A QuestionList reply is first trimmed of the sets already cached locally. Iterating a
        // copy keeps result whole, and the index steps back after each removal so no entry is
        // skipped.
        if (result == null) return;
        if (result instanceof QuestionList)
        {
            // The known sets are taken out of a copy, so result still holds the whole list.
            QuestionList list = createQuestionList();
            for (int i=0; i < ((QuestionList)result).size(); i++) list.addElement(((QuestionList)result).elementAt(i));
            for (int i=0; i < list.size(); i++)
            {
                QuestionSet qs = (QuestionSet)list.elementAt(i);
                int id = qs.id;
                Enumeration enumm = questions == null ? new Vector().elements() : questions.elements();
                while (enumm.hasMoreElements())
                {
                    if (id == ((QuestionSet)enumm.nextElement()).id)
                    {
                        list.removeElementAt(i);
                        i--;
                        break;
                    }
                }
            }
    
            DataStream ds;
            // changed stays true unless record 6 loads and has the same count as the trimmed list;
            // a read error counts as a change.
            boolean changed = true;
            try
            {
                ds = loadRecord(6);
                QuestionList oldList = (QuestionList)ds.readObject();
                int size = oldList.size();
                if (size == list.size())
                {
                    changed = false;
                    Hashtable hash = new Hashtable();
                    for (int i=0; i < size; i++)
                    {
                         QuestionSet qSet = (QuestionSet)oldList.elementAt(i);
                         // Revisions are matched by set name. Example: the old list has "Maths" at
                         // revision 3 and the new one "Maths" at revision 4, so changed becomes
                         // true.
                         hash.put(qSet.getName(),qSet.revision);
                    }
                    for (int i=0; i < size; i++)
                    {
                        QuestionSet qSet = (QuestionSet)list.elementAt(i);
                        String val = (String)hash.get(qSet.getName());
                        if (val == null || !val.equals(qSet.revision))
                        {
                            changed = true;
                            break;
                        }
                    }
                }
            }
            catch (Exception ee) {}

            // On a change, the full reply is stored as record 6 and the user is pointed to New or
            // Start.
            if (changed)
            {
                try
                {
                    // Saves the whole list, which list was copied from, and drops the cache so the
                    // next load rereads it.
                    saveRecord(6,(QuestionList)result);
                    questions = null;
                    showAlert(null,"New questions are available.\nSelect "+
                            newLabel+" to choose,\n or "+startLabel+" to try "+
                            questionSet.getName()+
                            " again");
                }
                catch (Exception e) {}
            }
        }
        else if (result instanceof ScoreTable)
        {
            // A score table reply from the server is shown as the league table.
            ScoreTable scores = (ScoreTable)result;
            showScores("League",new Vector(),"League Table",scores);
        }
        else if (result instanceof Vector)
        {
            // A Vector reply is handled element by element through recursion, so nested replies
            // are unpacked in order.
            Vector vec = (Vector)result;
            for (int i=0; i < vec.size(); i++)
                handleResult(vec.elementAt(i));
        }
        else super.showAlert(null,result);
    }


    /**
     * Any failure to read record 5 yields a new default table, so callers always get a table.
     */
    private ScoreTable loadScores()
    {
        ScoreTable scores;
        try
        {
            DataStream ds = loadRecord(5);
            scores = (ScoreTable)ds.readObject();
        }
        catch (Throwable ee)
        {
            scores = new ScoreTable();
        }
        return scores;
    }

    private void showScores(String title,Vector items,String subTitle,ScoreTable scores)
    {
        // The heading combines the current set's name with the subtitle, so a set must be loaded.
        addScoreItems(items,questionSet.getName()+"\n"+subTitle, scores);
        showItems(title,toItemArray(items));
    }

    private static void addScoreItems(Vector items,String title,ScoreTable scores)
    {
        items.addElement(new StringItem(null,title+"\n"));
        int limit = scores.size();
        if (limit > 0)
        {
            for (int i=0; i < limit; i++)
            {
                Vector line = (Vector)scores.elementAt(i);
                int score = ((Integer)line.elementAt(0)).intValue();
                if (score > 0)
                {
                    // Pads scores to two characters, so 7 becomes " 7"; rows with a score of 0 are
                    // left out.
                    String amount = ""+score;
                    while (amount.length() < 2) amount = " "+amount;
                    items.addElement(new StringItem(null,amount+"  "+line.elementAt(1)+"\n"));
                }
            }
        }
        else items.addElement(new StringItem(null,"None"));
    }

    public static Item[] toItemArray(Vector items)
    {
        int size = items.size();
        // Each element must be an Item, or the cast throws.
        Item[] result = new Item[size];
        for (int i=0; i < size; i++) result[i] = (Item)items.elementAt(i);
        return result;
    }

    public final void showMessage(Object message)
    {
        // Shows the message in a dialog whose only command is OK.
        display.showDialog(null,message,okCommand);
    }

	private void showForm(Object message)
	{
		// A screen with no title whose body is the message or item, used as a progress or filler
		// screen.
		ScreenSpec spec = new ScreenSpec(null,message);
		display.showScreen(spec);
	}

}
