/*
 * A roulette game for MIDP phones, in which the player picks a bet type from a list and fills in
 * that type's form. placeBet turns each entry into one or more Bet records, takes the stake from
 * cash once and keeps per-table totals in stakes, which are checked against the limits in maxBets.
 * Spinning shows WheelCanvas: its thread repaints a scrolling pocket until a timer ends the spin,
 * and showResult then adds up each Bet's payout, credits cash and writes the balance to the record
 * store. Startup runs on LoadingThread, which loads the wheel frames, opens the store, builds
 * every screen and command, and then shows a splash that leads to the bet list. Two balances are
 * kept: cash already has pending stakes taken off, while savedCash is the balance at the last
 * result, load or loan. Only savedCash is ever written to the store, so stakes that were never
 * spun come back on "Remove all bets", on resume or on the next launch.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * The MIDlet holds all game state. The nested static classes reach it through a game reference,
 * and the inner classes reach it directly. Package-private fields such as display, cash,
 * cashTicker and the screen size are read and written from those classes.
 */
public class Roulette extends MIDlet {

    /**
     * Stays null until the first startApp, so startApp uses it to tell a first launch from a
     * resume after pauseApp.
     */
    Display display;

    private List betList;
    /**
     * Indexed by the BET_ constants, which also match the row order of betList, so the selected
     * row index picks the form directly.
     */
    private CaptionedForm betForms[];
    private Form resultForm;
    private Form spareForm;
    private WheelCanvas wheelCanvas;

    private Command exitCommand;     
    private Command helpCommand;    
    private Command okCommand;
    private Command doneCommand;
    private Command backCommand;
    private Command aboutCommand;
    private Command spinCommand;
    private Command removeAllCommand;
    private CommandListener commandListener;

    private Gauge    loadingGauge;
    private StringItem dealerItem;
    /**
     * One ticker is shared by the bet list, every bet form and the result form, so a single
     * setString updates the balance shown on all of them.
     */
    Ticker cashTicker;

    /**
     * One field per bet type. Every type gets a field, even the types whose form never shows it,
     * so placeBet's finally block can clear it without a null check.
     */
    private TextField       numberFields[];
    private TextField       sumFields[];
    /**
     * Only the 50/50 form holds this group. Its selected index picks between even, odd, red,
     * black, low and high in placeBet.
     */
    private ChoiceGroup     evenOddChoice;
    /**
     * Help text for the list and result screens. betListScreen, showResult and startApp replace it
     * as the current screen changes, and bet forms use their caption instead.
     */
    private String infoText;
    private static final boolean debugFlag = false;

    private int screenWidth;
    private int screenHeight;

    private Image wheelImages[];
    /**
     * The live balance. Each placed bet lowers it at once, and showResult adds winnings back.
     */
    int cash;
    /**
     * Table limit per bet type, filled in by setupBetForm and compared against the running totals
     * in stakes.
     */
    private int maxBets[];
    /**
     * Balance as of the last result, load or loan. Only this value is written by saveCash, and
     * "Remove all bets" restores cash from it.
     */
    int savedCash;

    /**
     * 37 pockets in wheel order. The array index is the position the animation steps through, not
     * the pocket's number.
     */
    private Pocket pockets[];
    /**
     * Pending Bet entries since the last result or removal. A multi-number bet adds one entry per
     * covered number, each carrying the full stake.
     */
    private Vector<Bet> bets;
    private RecordStore recordStore;

    /**
     * Loop flag read by the wheel thread and written by the UI, the timer task and stopSpin.
     * Setting it to false ends the repaint loop.
     */
    private boolean spinning;
    /**
     * Running total staked per table since the last spin. Slots 0 to 8 follow the BET_ constants,
     * red/black uses slot 9 and low/high uses slot 10.
     */
    private int stakes[];
    /**
     * Outcome of the last placeBet call. Spinning from a bet form reads it to decide whether to
     * spin at all.
     */
    private boolean betPlaced;
    private boolean pendingFlag;
    /**
     * Number of loading steps finished: one per wheel image plus two in buildUi. It drives
     * loadingGauge.
     */
    private int loadProgress;

    /**
     * These values double as indices into betForms, numberFields, sumFields, maxBets and stakes,
     * and as betList row positions. Bet's constructor also uses them to pick the odds.
     */
    public static final int BET_STRAIGHT = 0;
    public static final int BET_SPLIT    = 1;
    public static final int BET_STREET   = 2;
    public static final int BET_CORNER   = 3;
    public static final int BET_SQUARE   = 4;
    public static final int BET_LINE     = 5;
    public static final int BET_COLUMN   = 6;
    public static final int BET_DOZEN    = 7;
    public static final int BET_EVEN_ODD = 8;

    private Form loadingForm;

    /**
     * The first call shows a loading gauge and hands the building work to LoadingThread. A later
     * call comes after pauseApp: it reloads the saved balance, drops all pending bets and returns
     * to the bet list.
     */
    public void startApp() {

        if (display == null) {

            display = Display.getDisplay(this);

            loadingForm = new Form("LOADING...");

            // Frames 0 to 7 make up the spin animation, and frame 8 is the splash image.
            final int numWheelImages = 9;
            wheelImages = new Image[numWheelImages];
            // Two steps are added for the two progress increments in buildUi, so with nine images
            // the gauge maximum is 11, and loading reaches it exactly.
            final int totalTasks = numWheelImages + 2;
            loadingGauge = new Gauge("Please wait", false, totalTasks, Gauge.CONTINUOUS_IDLE);
            loadingForm.append(loadingGauge);
            loadingGauge.setValue(0);

            display.setCurrent(loadingForm);

            // Loading runs on its own thread so startApp returns at once and the gauge can advance
            // while images are read. The thread ends by creating SplashCanvas, which shows itself.
            new LoadingThread(this).start();

        } else {

            // Reloading the saved balance gives back cash staked before the pause, so the bets are
            // discharged as "Remove all bets" does. The store stays open for later saveCash calls.
            openStore();
            loadCash();
            bets.removeAllElements();
            // Zeroing the running totals restores the full table limits for the bets placed after
            // the resume.
            clearStakes();
            cashTicker.setString("Your cash: " + Integer.toString(cash) + "$");

            // The resume lands on betList, so the help text is switched to the list's text.
            infoText = "Use the Navigation keys choose the desired type of bet.\n" +
                       "Confirm the selection with the Send key.\n" +
                       "Select \"Spin\" to spin the wheel now.";

            Alert warning = new Alert("Dealer say:", "Good to see you back! To " +
                                                     "prevent loss of information " +
                                                     "your last bet was discharged",
                                                      null, AlertType.ERROR);
            // With FOREVER the alert stays up until the player dismisses it, and then betList is
            // shown.
            warning.setTimeout(Alert.FOREVER);
            display.setCurrent(warning, betList);
        }
    }

    /**
     * Closes the record store and ignores failures whether or not it was open.
     */
    private void closeStore() {
        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreNotOpenException x) {
        } catch (RecordStoreException x) {
        }
    }

    /**
     * Passing true creates the "Money" store when it does not exist. If opening fails, the trace
     * is printed and recordStore keeps its previous value.
     */
    public void openStore() {
        try {
            recordStore = RecordStore.openRecordStore("Money", true);
        } catch (RecordStoreException x) {
            x.printStackTrace();
        }
    }

    /**
     * Adds a record holding the text "200" only when the store is empty. The first record in a new
     * store gets ID 1, which is the ID loadCash and saveCash address. The length in characters
     * equals the byte count because the text is ASCII digits.
     */
    public void seedRecord() {
        try {
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(Integer.toString(200).getBytes(), 0,
                                      Integer.toString(200).length());
            }
        } catch (RecordStoreException x) {
            x.printStackTrace();
        }
    }

    /**
     * Reads record 1 as decimal text and sets both balances to it, so no bets are pending right
     * after a load.
     */
    public void loadCash() {
        try {
            String data = new String(recordStore.getRecord(1));
            savedCash = cash = Integer.parseInt(data);
        } catch (RecordStoreException x) {
            x.printStackTrace();
        }
    }

    /**
     * Only savedCash is written, so stakes on the table at pause time are not persisted.
     * startApp's resume branch discharges those bets to match.
     */
    public void pauseApp() {
        saveCash();
    }

    /**
     * Zeroes all eleven slots, including the red/black and low/high slots, so every table starts
     * again at its full limit.
     */
    public void clearStakes() {
        int numStakes = stakes.length;
        for (int i = 0; i < numStakes; i++) {
            stakes[i] = 0;
        }
    }

    /**
     * spinning is set before the thread starts, so WheelCanvas.run does not see false and exit at
     * once. Stakes are cleared so the next round has full limits, but the Bet entries stay until
     * showResult pays them out.
     */
    public void startSpin() {
        Thread wheelThread = new Thread(wheelCanvas);
        clearStakes();
        spinning = true;
        display.setCurrent(wheelCanvas);
        wheelThread.start();
    }

    /**
     * Overwrites record 1 with the text of savedCash. It relies on seedRecord having created that
     * record.
     */
    public void saveCash() {
        String data = Integer.toString(savedCash);
        try {
            recordStore.setRecord(1, data.getBytes(), 0, data.length());
        } catch (RecordStoreException x) {
            x.printStackTrace();
        }
    }

    /**
     * Every path back to the list goes through here so the help text matches the list screen.
     */
    public List betListScreen() {
        infoText = "Using the Navigation keys choose the desired type of bet.\n" +
                   "Select \"Spin\" to spin the wheel now.";
        return betList;    
    }

    /**
     * The id is the bet type and indexes the form's fields. The sum is parsed and checked first,
     * then the type's own number or choice, and only a bet that passes every check adds its
     * entries, lowers cash and updates the stake totals. Parsing errors and refused bets show an
     * alert and return to the same form. The fields are emptied in every case.
     */
    public void placeBet(int id) {
        StringBuffer selection = new StringBuffer();
        try {
            int sum = Integer.parseInt(sumFields[id].getString().trim());

            // These stay -1 for the bet types that read no number field.
            int end = -1;
            int num = -1;
            Bet bet = null;

            // A bet must be positive, and both the table limit and the cash on hand cap it. The
            // running total already on the table is checked inside each case.
            if (sum <= 0 || sum > maxBets[id] || sum > cash) {
                throw new AppException("You can't bet that sum!");
            }

            switch (id) {

                case BET_STRAIGHT:

                    num = Integer.parseInt(numberFields[id].getString().trim());

                    // Straight accepts 0 to 36. Adding stakes[BET_STRAIGHT] keeps several straight
                    // bets together within the limit.
                    if (num < 0 || num > 36 || sum + stakes[BET_STRAIGHT] > maxBets[id]) {
                        throw new AppException("You can't place this bet! See help.");
                    }

                    selection.append(num);

                    // A single entry with odds 35. If that number comes up, the bet returns 36
                    // times the stake, for example 360 on a stake of 10.
                    bet = new Bet(sum, id, num, Bet.BY_NUMBER);
                    bets.addElement(bet);

                    stakes[BET_STRAIGHT] += sum;
                    break;

                case BET_SPLIT:

                    num = Integer.parseInt(numberFields[id].getString().trim());
                    // A split covers num and num + 1. For example, 35 gives 35 and 36, while 36 is
                    // refused because end would be 37.
                    end = num + 1;

                    if (num <= 0 || end > 36 || sum + stakes[BET_SPLIT] > maxBets[id]) {
                        throw new AppException("You can't place this bet! See help.");
                    }

                    selection.append(num).append(", ");
                    // Both entries carry the full stake, but cash is lowered only once below. Only
                    // one entry can match the winning number, so a win on either pays sum + 17 ×
                    // sum.
                    bet = new Bet(sum, id, num, Bet.BY_NUMBER);
                    bets.addElement(bet);
                    selection.append(end);
                    bet = new Bet(sum, id, end, Bet.BY_NUMBER);
                    bets.addElement(bet);

                    stakes[BET_SPLIT] += sum;
                    break;

                case BET_STREET:

                    num = Integer.parseInt(numberFields[id].getString().trim());
                    // A street covers three numbers in a row starting at num. For example, 34
                    // covers 34, 35 and 36, and the selection reads "34, 35, 36".
                    end = num + 2;

                    if (num <= 0 || end > 36 || sum + stakes[BET_STREET] > maxBets[id]) {
                        throw new AppException("You can't place this bet! See help.");
                    }

                    for (int i = num; i <= end; i++) {
                        selection.append(i);
                        if (i != end) {
                            selection.append(", ");
                        }
                        bet = new Bet(sum, id, i, Bet.BY_NUMBER);
                        bets.addElement(bet);
                    }
                    stakes[BET_STREET] += sum;
                    break;

                case BET_CORNER:

                    num = Integer.parseInt(numberFields[id].getString().trim());
                    // Four numbers in a row from num, so the highest accepted start is 33, which
                    // covers 33 to 36.
                    end = num + 3;

                    if (num <= 0 || end > 36 || sum + stakes[BET_CORNER] > maxBets[id]) {
                        throw new AppException("You can't place this bet! See help.");
                    }

                    for (int i = num; i <= end; i++) {
                        selection.append(i);
                        if (i != end) {
                            selection.append(", ");
                        }
                        bet = new Bet(sum, id, i, Bet.BY_NUMBER);
                        bets.addElement(bet);
                    }
                    stakes[BET_CORNER] += sum;
                    break;

                case BET_SQUARE:

                    // The numbers are fixed at 0 to 3 and no number field is read. This is why the
                    // square form shows betItem instead of a number field.
                    if (sum + stakes[BET_SQUARE] > maxBets[id]) {
                        throw new AppException("You can't place this bet! See help.");
                    }

                    for (int i = 0; i < 4; i++) {
                        selection.append(i);
                        if (i != 3) {
                            selection.append(", ");
                        }
                        bet = new Bet(sum, id, i, Bet.BY_NUMBER);
                        bets.addElement(bet);
                    }
                    stakes[BET_SQUARE] += sum;
                    break;

                case BET_LINE:

                    num = Integer.parseInt(numberFields[id].getString().trim());
                    // Six numbers in a row from num. For example, 31 covers 31 to 36, and any
                    // higher start is refused.
                    end = num + 5;

                    if (num <= 0 || end > 36 || sum + stakes[BET_LINE] > maxBets[id]) {
                        throw new AppException("You can't place this bet! See help.");
                    }

                    for (int i = num; i <= end; i++) {
                        selection.append(i);
                        if (i != end) {
                            selection.append(", ");
                        }
                        bet = new Bet(sum, id, i, Bet.BY_NUMBER);
                        bets.addElement(bet);
                    }
                    stakes[BET_LINE] += sum;
                    break;

                case BET_COLUMN:

                    num = Integer.parseInt(numberFields[id].getString().trim());

                    // A column starts at 1, 2 or 3 and steps by 3. The separator test i < 34 holds
                    // for every member except the last: column 2 gives 2, 5, …, 32, 35, with no
                    // comma after 35.
                    if (num <= 0 || num >= 4 || sum + stakes[BET_COLUMN] > maxBets[id]) {
                        throw new AppException("You can't place this bet! See help.");
                    }

                    for (int i = num; i <= 36; i += 3) {
                        selection.append(i);
                        if (i < 34) {
                            selection.append(", ");
                        }
                        bet = new Bet(sum, id, i, Bet.BY_NUMBER);
                        bets.addElement(bet);
                    }
                    stakes[BET_COLUMN] += sum;
                    break;

                case BET_DOZEN:

                    // The dozen number itself is not range-checked here. The inner switch's
                    // default refuses anything other than 1, 2 or 3, while the limit is checked
                    // first, so an over-limit sum is reported before a bad dozen.
                    num = Integer.parseInt(numberFields[id].getString().trim());

                    if (sum + stakes[BET_DOZEN] > maxBets[id]) {
                        throw new AppException("You can't bet above maximum bet!");
                    }

                    switch (num) {

                        case 1:
                            for (int i = 1; i <= 12; i++) {
                                selection.append(i);
                                if (i != 12) {
                                    selection.append(", ");
                                }
                                bet = new Bet(sum, id, i, Bet.BY_NUMBER);
                                bets.addElement(bet);
                            }
                            break;

                        case 2:
                            for (int i = 13; i <= 24; i++) {
                                selection.append(i);
                                if (i != 24) {
                                    selection.append(", ");
                                }
                                bet = new Bet(sum, id, i, Bet.BY_NUMBER);
                                bets.addElement(bet);
                            }
                            break;

                        case 3:
                            for (int i = 25; i <= 36; i++) {
                                selection.append(i);
                                if (i != 36) {
                                    selection.append(", ");
                                }
                                bet = new Bet(sum, id, i, Bet.BY_NUMBER);
                                bets.addElement(bet);
                            }
                            break;

                        default:
                            throw new AppException("Pick first, second or third dozen!");
                    }
                    // Reached only after one of the three valid dozens has added its twelve
                    // entries.
                    stakes[BET_DOZEN] += sum;
                    break;

                case BET_EVEN_ODD:

                    // The index follows the append order in setupBetForm: 0 is Even, 1 Odd, 2 Red,
                    // 3 Black, 4 Low 18 and 5 High 18.
                    int option = evenOddChoice.getSelectedIndex();
                    switch (option) {

                        case 0: // even

                            // Even and odd share slot 8, so together they cannot pass the 50/50
                            // limit.
                            if (sum + stakes[BET_EVEN_ODD] > maxBets[id]) {
                                throw new AppException("You can't bet above maximum bet!");
                            }

                            selection.append("Evens");
                            // A parity bet with odds 1. Bet.winningsFor treats zero as a loss for
                            // both even and odd.
                            bet = new Bet(sum, true, Bet.BY_PARITY);
                            bets.addElement(bet);
                            stakes[BET_EVEN_ODD] += sum;
                            break;

                        case 1: // odd

                            if (sum + stakes[BET_EVEN_ODD] > maxBets[id]) {
                                throw new AppException("You can't bet above maximum bet!");
                            }

                            selection.append("Odds");
                            bet = new Bet(sum, false, Bet.BY_PARITY);
                            bets.addElement(bet);
                            stakes[BET_EVEN_ODD] += sum;
                            break;

                        case 2: // red

                            // Red and black use slot 9 rather than slot 8, so each pair of 50/50
                            // choices has its own running total against the same limit.
                            if (sum + stakes[9] > maxBets[id]) {
                                throw new AppException("You can't bet above maximum bet!");
                            }

                            selection.append("Reds");
                            bet = new Bet(sum, true, Bet.BY_COLOR);
                            bets.addElement(bet);
                            stakes[9] += sum;
                            break;

                        case 3: // black

                            if (sum + stakes[9] > maxBets[id]) {
                                throw new AppException("You can't bet above maximum bet!");
                            }

                            selection.append("Blacks");
                            bet = new Bet(sum, false, Bet.BY_COLOR);
                            bets.addElement(bet);
                            stakes[9] += sum;
                            break;

                        case 4: // low

                            // Low and high share slot 10, the third separate running total for the
                            // 50/50 form.
                            if (sum + stakes[10] > maxBets[id]) {
                                throw new AppException("You can't bet above maximum bet!");
                            }

                            selection.append("Low 18");
                            for (int i = 1; i <= 18; i++) {
                                // Low is built from 18 number entries of type BET_EVEN_ODD, so
                                // each has odds 1. For example, a stake of 20 and a result of 7
                                // return 40.
                                bet = new Bet(sum, id, i, Bet.BY_NUMBER);
                                bets.addElement(bet);
                            }
                            stakes[10] += sum;
                            break;

                        case 5: // high

                            if (sum + stakes[10] > maxBets[id]) {
                                throw new AppException("You can't bet above maximum bet!");
                            }

                            selection.append("High 18");
                            for (int i = 19; i <= 36; i++) {
                                bet = new Bet(sum, id, i, Bet.BY_NUMBER);
                                bets.addElement(bet);
                            }
                            stakes[10] += sum;
                            break;
                    }
                    break;

                default:
                    break;
            }

            // The stake leaves cash once, however many entries the bet added. For example, cash
            // 200 and a split of 10 leave 190.
            cash -= sum;
            cashTicker.setString("Your cash: " + Integer.toString(cash) + "$");
            // A true value lets the spin command on a bet form go on to startSpin.
            betPlaced = true;
            selection.append(" - the sum of ").append(sum).append("$.");
            Alert info = new Alert("Dealer say:", "Your bet is on :" +
                                   selection.toString(), null, AlertType.INFO);
            // The info alert is shown first, then the list, so the player can add more bets.
            display.setCurrent(info, betListScreen());

        } catch (NumberFormatException x) {

            // Raised when the sum field, or a number field the type reads, is empty or not a
            // number. The sum is parsed first, so an empty sum is caught before the number is
            // looked at.
            betPlaced = false;

            Alert error = new Alert("Dealer say:", "Please fill all fields!",
                                    null, AlertType.ERROR);
            display.setCurrent(error, betForms[id]);

        } catch (AppException x) {

            betPlaced = false;

            Alert error = new Alert("Dealer say:", x.getMessage(), null, AlertType.ERROR);
            display.setCurrent(error, betForms[id]);

        } finally {

            // Both fields are emptied after success and failure alike, so a rejected entry must be
            // typed in again. This also runs for forms that never show their number field.
            numberFields[id].setString("");
            sumFields[id].setString("");
        }
    }

    /**
     * Deleting index 0 once for each original item empties the form, because each delete shifts
     * the remaining items down. The size is read once, before any deletion.
     */
    public void clearForm(Form form) {
        int size = form.size();
        for (int i = 0; i < size; i++) {
            form.delete(0);
        }
    }

    /**
     * Called when a list row is chosen, just before the form is shown, so the label reflects the
     * current cash and that table's stake.
     */
    public void updateSumLabel(int id) {
        // Shows the smaller of cash and the table limit, cut to what the limit leaves after the
        // stake already placed if adding both would pass the limit. Example: cash 300, limit 25
        // and 10 staked give 25, then 25 + 10 > 25, so the label reads 15.
        int max = 0;
        if (cash < maxBets[id]) {
            max = cash;
        } else {
            max = maxBets[id];
        }
        if (max + stakes[id] > maxBets[id]) {
            max = maxBets[id] - stakes[id];
        }
        sumFields[id].setLabel("What is your bet (max:" + max + ")?");
    }

    /**
     * Called once per id by buildUi, in ascending order, after betForms[id] exists and the field
     * and limit arrays have been allocated. It sets the title, table limit, labels and help
     * caption, then adds the items.
     */
    public void setupBetForm(int id) {

        // The number field accepts up to two digits and the sum field up to three, so the input
        // caps are 99 and 999. The checks in placeBet enforce the tighter limits.
        numberFields[id] = new TextField("", "", 2, TextField.NUMERIC);
        sumFields[id] =    new TextField("", "", 3, TextField.NUMERIC);
        // A new group is made on every call. Because buildUi calls ids 0 to 8 in order, the
        // instance left in the field comes from the BET_EVEN_ODD call, which is also the one added
        // to that form and the one placeBet reads.
        evenOddChoice = new ChoiceGroup("Choose your bet :", ChoiceGroup.EXCLUSIVE);

        StringItem sayItem = new StringItem("Dealer say:", "");
        // Shown only on the square form, to state the fixed numbers in place of a number field.
        StringItem betItem = new StringItem("Your bet: ", "0 ,1, 2 and 3.");

        String buttons = " Select \"Done\" to place the bet and return to the Betting List " +
                         "in order to bet more. Select \"Spin\" to place the bet and spin " +
                         "the wheel.";

        String caption = "";
        switch (id) {

            case BET_STRAIGHT:

                caption = "This is one number bet. It pays 35 to 1. Input number you " +
                          "want to bet on into first space. It should be between 0 and 36 " +
                          "including. Input sum you want to bet into second space. It " +
                          "shouldn't be more than 25.";
                betForms[id].setTitle("One number bet");
                maxBets[id] = 25;
                numberFields[id].setLabel("Num to bet:");
                break;

            case BET_SPLIT:

                caption = "This is two numbers bet. It pays 17 to 1. Input first number " +
                          "you want to bet on into first space. Second number will be the " +
                          "following. First number should be between 1 and 35 including. " +
                          "Input sum you want to bet into the second space. It shouldn't " +
                          "be more than 50.";
                betForms[id].setTitle("Two numbers bet");
                maxBets[id] = 50;
                numberFields[id].setLabel("1st num to bet:");
                break;

            case BET_STREET:

                caption = "This is three numbers bet. It pays 11 to 1. Input first " +
                          "number you want to bet on into first space. Other two numbers " +
                          "will be the following. First number should be between 1 and " +
                          "34 including. Input sum you want to bet into the second space. " +
                          "It shouldn't be more than 75.";
                betForms[id].setTitle("Three numbers bet");
                maxBets[id] = 75;
                numberFields[id].setLabel("1st num to bet:");
                break;

            case BET_CORNER:

                caption = "This is four numbers bet. It pays 8 to 1. Input first " +
                          "number you want to bet on into first space. Other thee " +
                          "numbers will be the following. First number should be between " +
                          "1 and 33 including. Input sum you want to bet into the second " +
                          "space. It shouldn't be more than 100.";
                betForms[id].setTitle("Four numbers bet");
                maxBets[id] = 100;
                numberFields[id].setLabel("1st num to bet:");
                break;

            case BET_SQUARE:

                caption = "This is a special preset four numbers bet. It pays 8 to 1. " +
                          "The bet is on zero, one, two and three. Input sum you want to bet " +
                          "into the space. It shouldn't be more than 100.";
                betForms[id].setTitle("0,1,2,3 bet");
                maxBets[id] = 100;
                break;

            case BET_LINE:

                caption = "This is six numbers bet. It pays 5 to 1. Input first number " +
                          "you want to bet on into first space. Other five numbers will be " +
                          "the following. First number should be between 1 and 31 " +
                          "including. Input sum you want to bet into the second space. " +
                          "It shouldn't be more than 125.";
                betForms[id].setTitle("Six numbers bet");
                maxBets[id] = 125;
                numberFields[id].setLabel("1st num to bet:");
                break;

            case BET_COLUMN:

                caption = "This is 12 numbers bet. It pays 2 to 1. Column is 12 numbers " +
                          "starting 1, 2 or 3 and increasing by 3 until 36. Input colunm you " +
                          "want to bet starting number on into first space. Input sum you " +
                          "want to bet into second space. It shouldn't be more than 175.";
                betForms[id].setTitle("Column bet");
                maxBets[id] = 175;
                // A single digit is enough to pick column 1, 2 or 3.
                numberFields[id].setMaxSize(1);
                numberFields[id].setLabel("Column (1,2 or 3):");
                break;

            case BET_DOZEN:

                caption = "This is 12 numbers bet. It pays 2 to 1. Dozen is 12 numbers " +
                          "in ranges 1-12, 13-24 or 25-36. Input dozen number you want to " +
                          "bet on into first space. Input sum you want to bet into second " +
                          "space. It shouldn't be more than 175.";
                betForms[id].setTitle("Dozen bet");
                maxBets[id] = 175;
                numberFields[id].setMaxSize(1);
                numberFields[id].setLabel("Dozen (1,2 or 3):");
                break;

            case BET_EVEN_ODD:

                caption = "Those are 18 numbers bets. They pays 1 to 1. Choose your " +
                          "bet form the list. Input sum you want to bet into the space. " +
                          "It shouldn't be more than 200.";
                betForms[id].setTitle("YES or NO bets");
                maxBets[id] = 200;
                evenOddChoice.append("Even", null);
                evenOddChoice.append("Odd", null);
                evenOddChoice.append("Red", null);
                evenOddChoice.append("Black", null);
                evenOddChoice.append("Low 18", null);
                evenOddChoice.append("High 18", null);
                break;
        }

        // The button help is added to every caption, and HelpForm shows this caption when Help is
        // chosen on the form.
        betForms[id].setCaption(caption + buttons);
        betForms[id].append(sayItem);

        // The items go in this order: the dealer line, then the number field, the fixed-number
        // text or the choice group, and the sum field last.
        if (id != BET_EVEN_ODD) {
            if (id == BET_SQUARE) {
                betForms[id].append(betItem);
            } else {
                betForms[id].append(numberFields[id]);
            }
        } else {
            betForms[id].append(evenOddChoice);
        }

        betForms[id].append(sumFields[id]);
    }

    /**
     * Called from the timer thread by SpinEndTask with the number in the pocket where the wheel
     * stopped. It appends to resultForm, which the OK command empties again.
     */
    public void showResult(int num) {
        infoText = "This screen displays the results of the spin, and winnig " +
                   "information, if bets won. Select \"OK\" to return to the " +
                   "bets list and start a new bet.";
        String oddEven = "";
        String color = "";
        int winnings = 0;

        // Zero counts as even here, but the zero branch below shows "Zero." in its place.
        if (num % 2 == 0)
            oddEven = "Even";
        else
            oddEven = "Odd";

        // Finds the color by scanning for the pocket that holds num. Pocket 0 is green and matches
        // neither test, so its color stays empty.
        int max = pockets.length;
        for (int i = 0; i < max; i++) {
            if (pockets[i].getNumber() == num) {
                if (pockets[i].getColor() == Pocket.COLOR_RED)
                    color = "Red";

                if (pockets[i].getColor() == Pocket.COLOR_BLACK)
                    color = "Black";
            }
        }

        resultForm.setTitle("NUMBER " + Integer.toString(num) + " WINS!");

        StringItem resultItem;
        if (num != 0) {
            resultItem = new StringItem("Dealer say: ", Integer.toString(num) + ", "
                         + color + ", " + oddEven + ".");
        } else {
            resultItem = new StringItem("Dealer say: ", "Zero.");
        }

        resultForm.append(resultItem);

        // Each payout already includes the stake, because the stake left cash when the bet was
        // placed.
        int numBets = bets.size();
        for (int i = 0; i < numBets; i++) {
            Bet bet = bets.elementAt(i);
            winnings += bet.winningsFor(num);
        }

        // Example: cash is 190 after a straight bet of 10 on 17. If 17 wins, the entry pays 10 +
        // 10 × 35 = 360, and cash becomes 550.
        cash += winnings;
        // The new balance is committed to savedCash and written to the store, so winnings survive
        // a pause or exit.
        savedCash = cash;
        saveCash();
        // Emptying the list means the next round only pays bets placed after this result.
        bets.removeAllElements();

        cashTicker.setString("Your cash: "
                             + Integer.toString(cash) + "$");
        resultForm.setTicker(cashTicker);

        resultForm.setCommandListener(commandListener);

        // A win shows a congratulation alert over the result form, and a loss shows the form
        // directly.
        if (winnings > 0) {
            resultForm.append(new StringItem("You win ", winnings + "$!"));
            Alert congrats = new Alert("OK!", "Player wins!", null, AlertType.INFO);
            display.setCurrent(congrats, resultForm);
        } else {
            display.setCurrent(resultForm);
        }        
    }

    /**
     * Persists savedCash before tearing down, then tells the platform the MIDlet has ended.
     */
    public void quit() {
        saveCash();
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Drops references to the screens, commands, images, pockets and store handle. It reads the
     * lengths of betForms, numberFields, sumFields, wheelImages and pockets, so buildUi must have
     * run first.
     */
    public void destroyApp(boolean unconditional) {
        aboutCommand = null;
        commandListener = null;
        backCommand = null;
        bets = null;
        int betFormsNum = betForms.length;
        for (int i = 0; i < betFormsNum; i++) {
            betForms[i] = null;
        }
        betForms = null;
        int numFieldsNum = numberFields.length;
        for (int i = 0; i < numFieldsNum; i++) {
            numberFields[i] = null;
        }
        numberFields = null;
        int sumFieldsNum = sumFields.length;
        for (int i = 0; i < sumFieldsNum; i++) {
            sumFields[i] = null;
        }
        betForms = null;
        removeAllCommand = null;
        betList = null;
        wheelCanvas = null;
        display = null;
        exitCommand = null;
        evenOddChoice = null;
        spareForm = null;
        helpCommand = null;
        infoText = null;
        int wheelImagesNum = wheelImages.length;
        for (int i = 0; i < wheelImagesNum; i++) {
            wheelImages[i] = null;
        }
        wheelImages = null;

        int pocketsNum = pockets.length;
        for (int i = 0; i < pocketsNum; i++) {
            pockets[i] = null;
        }
        pockets = null;

        loadingGauge = null;

        cashTicker = null;
        doneCommand = null;
        okCommand = null;
        spinCommand = null;
        resultForm = null;
        recordStore = null;
    }

    /**
     * An inner class holding one wheel position's number and color. Instances are made with
     * game.new in buildUi.
     */
    class Pocket {

        private int number;
        private int color;

        /**
         * WheelCanvas compares these colors to pick the slot background, and showResult and Bet
         * use them to resolve red and black.
         */
        public static final int COLOR_RED   = 0;
        public static final int COLOR_BLACK = 1;
        public static final int COLOR_GREEN = 2;

        public Pocket(int number, int color) {
            this.number = number;
            this.color = color;
        }

        public int getNumber() {
            return number;
        }

        public int getColor() {
            return color;
        }
    }

    /**
     * Runs the spin animation: run repaints about every 70 ms while game.spinning is true, a Timer
     * chooses when the spin stops, and the pocket at currentSlot at that moment is the result.
     */
    static class WheelCanvas extends Canvas implements Runnable {

        /**
         * Off-screen image that each frame is drawn into before being copied to the screen in one
         * call.
         */
        private Image       buffer;
        private Graphics    bufferGraphics;
        private final Roulette game;

        private Timer spinTimer;
        private Random random;
        private Font font;

        private int backgroundColor;
        private int textColor;
        /**
         * Vertical shift of the slot box. It moves in steps of 7 from -14 to 14, then resets as
         * the next pocket comes in.
         */
        private int scrollOffset;

        /**
         * Index into game.pockets for the pocket being shown. It is not reset between spins, so
         * each spin starts where the last one stopped.
         */
        private int currentSlot;
        private int stopDelay;
        private int imageWidth;
        private int imageHeight;
        private int frameIndex;

        WheelCanvas(Roulette game) {
            this.game = game;
            spinTimer = new Timer();
            random = new Random();
            backgroundColor = 0;
            textColor = 0;
            // Starting at -14 draws the first number 14 pixels below the center, so it slides up
            // into view.
            scrollOffset = -14;
            currentSlot = 0;
            stopDelay = 0;
            imageWidth = 0;
            imageHeight = 0;
            frameIndex = 0;
        }

        /**
         * Runs each time the canvas becomes visible. It sizes the buffer from the screen size
         * recorded by SplashCanvas, takes the frame size from image 0 to center every frame, and
         * schedules the stop.
         */
        protected void showNotify() {
            buffer = Image.createImage(game.screenWidth, game.screenHeight);
            bufferGraphics = buffer.getGraphics();
            imageWidth = game.wheelImages[0].getWidth();
            imageHeight = game.wheelImages[0].getHeight();
            // the wheel stops after 4 to 12 seconds
            stopDelay = Math.abs(random.nextInt()) % 8000 + 4000;
            // The task fires once on the timer thread after stopDelay milliseconds and reports the
            // result.
            spinTimer.schedule(new SpinEndTask(this), stopDelay);
            game.spinning = true;
        }

        /**
         * Stops the spin on the timer thread, shows the final pocket for a second and then hands
         * its number to showResult.
         */
        private static class SpinEndTask extends TimerTask {
            private final WheelCanvas wheel;

            private SpinEndTask(WheelCanvas wheel) {
                this.wheel = wheel;
            }

            public void run() {
                // This makes the repaint loop in run exit, so only the repaint below is left to
                // draw.
                wheel.game.spinning = false;
                // An offset of 0 centers the pocket number in the final frame.
                wheel.scrollOffset = 0;
                wheel.repaint();
                // Waits for that paint to finish before the pause, so the final pocket is on
                // screen during the second's delay.
                wheel.serviceRepaints();
                try { Thread.sleep(1000); } catch (InterruptedException x) {
                    x.printStackTrace();
                }
                // The winning number is whatever pocket currentSlot points at when the timer
                // fires.
                wheel.game.showResult(wheel.game.pockets[wheel.currentSlot].getNumber());
            }
        }

        /**
         * Called when Back is pressed on the wheel. Cancelling drops the pending SpinEndTask, so
         * no result is shown and the bets stay pending. A cancelled java.util.Timer cannot
         * schedule again, so a new one replaces it for the next showNotify.
         */
        private void stopSpin() {
            spinTimer.cancel();
            game.spinning = false;
            spinTimer = new Timer();
            scrollOffset = 0;
        }

        /**
         * Each pass paints one frame and waits, and the loop ends as soon as SpinEndTask or
         * stopSpin clears game.spinning.
         */
        public void run() {
            while (game.spinning) {
                System.gc();
                repaint();
                serviceRepaints();
                try { Thread.sleep(70); } catch (InterruptedException ignored) { }
            }
        }

        /**
         * Draws a white background, then a wheel frame centered on the screen, then the sliding
         * pocket number, all into the buffer, and finally copies the buffer to the screen.
         */
        public void paint(Graphics g) {
            bufferGraphics.setColor(0xFFFFFF);
            bufferGraphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
            bufferGraphics.drawImage(game.wheelImages[frameIndex], (game.screenWidth
                                                        - imageWidth) / 2,
                                                        (game.screenHeight
                                                        - imageHeight) / 2,
                                                        Graphics.TOP
                                                        | Graphics.LEFT);
            // The check runs before the increment. With nine images, frame 7 passes 7 >= 7 and the
            // index returns to 0, so frames 0 to 7 loop and frame 8 is never drawn here.
            if (frameIndex++ >= game.wheelImages.length - 2)
                frameIndex = 0;

            // The font has to be set before drawSlot, which measures the number with it.
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                                Font.SIZE_LARGE);
            bufferGraphics.setFont(font);
            textColor = 0xFFFFFF;

            // The box takes its pocket's color: red, black or green.
            if (game.pockets[currentSlot].getColor() == Pocket.COLOR_RED)
                backgroundColor = 0xFF0000;

            if (game.pockets[currentSlot].getColor() == Pocket.COLOR_BLACK)
                backgroundColor = 0x000000;

            if (game.pockets[currentSlot].getColor() == Pocket.COLOR_GREEN)
                backgroundColor = 0x00FF00;

            drawSlot(bufferGraphics, game.pockets[currentSlot].getNumber());

            // Offsets drawn for one pocket are -14, -7, 0, 7 and 14. After the fifth frame the
            // offset reaches 21, resets to -14 and moves to the next pocket, wrapping from 36 back
            // to 0.
            scrollOffset += 7;
            if (scrollOffset == 21) {
                scrollOffset = -14;
                if (currentSlot++ >= game.pockets.length - 1)
                    currentSlot = 0;
            }
            g.drawImage(buffer, 0, 0, Graphics.TOP
                                      | Graphics.LEFT);
        }

        /**
         * Draws the pocket box and its number, moved up by scrollOffset and clipped to a 20 by 21
         * window at the screen center, so the number appears to roll past a fixed slot.
         */
        public void drawSlot(Graphics g, int number) {

            // Example: on a screen 176 wide the clip starts at x = 78. Anything shifted outside
            // the 20 by 21 window is cut off.
            g.setClip((game.screenWidth - 20) / 2, (game.screenHeight - 21) / 2, 20, 21);

            String text = Integer.toString(number);
            int width = font.stringWidth(text);
            int height = font.getHeight();

            g.setColor(backgroundColor);
            // The box moves with the text, so the color travels with the number as it scrolls.
            g.fillRect((game.screenWidth - 20) / 2,
                       (game.screenHeight - 21) / 2
                       - scrollOffset,
                       20, 21);

            g.setColor(textColor);
            // The number is centered horizontally by its measured width and vertically by the font
            // height, then shifted like the box.
            g.drawString(text, (game.screenWidth - width) / 2,
                         (game.screenHeight - height) / 2
                         - scrollOffset, Graphics.TOP
                                             | Graphics.LEFT);
            // Restoring the full clip lets the next frame's white fill and wheel image cover the
            // whole buffer.
            g.setClip(0, 0, game.screenWidth, game.screenHeight);
        }
    }

    /**
     * Handles commands for the list, bet forms, wheel and result form. Every test is a separate
     * if, and the Spin and OK cases also check the source screen, so the same command can act
     * differently on different screens.
     */
    class CommandHandler implements CommandListener {
        public void commandAction(Command command, Displayable screen) {

            if (command == exitCommand) 
                Roulette.this.quit();

            // An IMPLICIT list sends SELECT_COMMAND when a row is chosen.
            if (command == List.SELECT_COMMAND) {
                // The row index is the bet type id, because the list rows follow the BET_ constant
                // order.
                int id = betList.getSelectedIndex();
                // The limit label is refreshed before the form appears, so it reflects the current
                // cash and stake.
                updateSumLabel(id);
                display.setCurrent(
                        new Alert("Dealer say:", "You going to bet on "+ betList.getString(id)
                        + ".", null, AlertType.CONFIRMATION), betForms[id]);
            }

            if (command == doneCommand) {
                placeSelectedBet();
            }

            // Spinning from the list starts the wheel with whatever bets are already pending.
            if (command == spinCommand && screen == betList) {
                startSpin();
            }

            // The current screen is passed along so Back on the About form returns to it.
            if (command == aboutCommand) {
                display.setCurrent(new AboutForm(Roulette.this, screen));
            }

            if (command == helpCommand) {
                display.setCurrent(new HelpForm(Roulette.this, screen));
            }

            // Back from the wheel cancels the pending result first. From a bet form it just
            // returns to the list.
            if (command == backCommand) {
                if (screen == wheelCanvas)
                    wheelCanvas.stopSpin();
                display.setCurrent(betList);
            }

            if (command == removeAllCommand) {
                bets.removeAllElements();
                clearStakes();
                // Restoring savedCash refunds every stake placed since the last result, because
                // those stakes were only taken off cash.
                cash = savedCash;
                cashTicker.setString("Your cash: "
                                     + Integer.toString(cash) + "$");
                display.setCurrent(new Alert("Dealer say:",
                                   "Please notice that your bets have been discharged!",
                                   null, AlertType.ERROR), betList);
            }

            // The bet on the form is placed first, and the wheel spins only if placeBet succeeded.
            // A failure leaves its error alert on screen.
            if (command == spinCommand && screen instanceof CaptionedForm) {
                placeSelectedBet();
                if (betPlaced == true) {
                    startSpin();
                }
            }

            if (command == okCommand && screen == resultForm) {
                // A saved balance of zero means nothing is left to bet, so a loan form is offered
                // before the list.
                if (savedCash == 0) {
                    display.setCurrent(new LoanForm(Roulette.this));
                } else {
                    display.setCurrent(betListScreen());
                }
                // The result items are removed after switching screens, so the next showResult
                // starts with an empty form.
                clearForm(resultForm);
            }
        }

        /**
         * Relies on the list still selecting the row that opened the current form, whose index is
         * the bet type.
         */
        public void placeSelectedBet() {
            placeBet(betList.getSelectedIndex());
        }
    }

    /**
     * A bet form that keeps its caption, which HelpForm shows as that form's help.
     */
    static class CaptionedForm extends Form {

        /**
         * The help text set by setupBetForm. It is null until then.
         */
        private String caption;

        CaptionedForm(String title) {
            super(title);
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public String getCaption() {
            return caption;
        }
    }

    /**
     * A refused bet. placeBet shows its message in the dealer's error alert.
     */
    static class AppException extends Exception {

        AppException(String message) {
            super(message);
        }
    }

    /**
     * Shows help for the screen it was opened from and returns to that screen on any command.
     */
    static class HelpForm extends Form {
        final Roulette game;

        HelpForm(Roulette game, Displayable source) {
            super("Help on Roulette");
            this.game = game;

            // A bet form supplies its own caption as help. infoText stays for the other screens.
            String text = game.infoText;
            if (source instanceof CaptionedForm)
                text = ((CaptionedForm)source).getCaption();

            append(text);

            // The shared Back command is added here, but this form's own listener handles it, so
            // CommandHandler never sees it from here.
            addCommand(game.backCommand);
            
            setCommandListener(
                    new CommandListener() {
                
                public void commandAction(Command command, Displayable screen) {
                    // Back is the only command added, so any command returns to the originating
                    // screen.
                    game.display.setCurrent(source);
                }
            });
        }
    }

    /**
     * Shows fixed product text and returns to the screen it was opened from when Back is chosen.
     */
    static class AboutForm extends Form {
        final Roulette game;

        AboutForm(Roulette game, Displayable source) {
            super("About Roulette");
            this.game = game;
            append("Classic Roulette \nversion 1.1.0 \n" +
                    "Copyright 2002 Sample Software,Ltd." +
                    "\nAll rights reserved.\nDeveloped by Demo Studio" +
                    "\nwww.demostudio.example\n" + "Software is provided \"AS IS\" " +
                    "without warranty of any kind. In no event, shall we be liable for " +
                    "any claim, damages or other liability.");

            addCommand(game.backCommand);
            
            setCommandListener(
                    new CommandListener() {
                
                public void commandAction(Command command, Displayable screen) {
                    game.display.setCurrent(source);
                }
            });
        }
    }

    /**
     * Shows the splash image until a key press, a tap or a three-second timeout, then moves to the
     * bet list.
     */
    static class SplashCanvas extends Canvas {

        private final Roulette game;
        private Timer dismissTimer;

        public SplashCanvas(Roulette game) {
            this.game = game;
            dismissTimer = new Timer();
            // The canvas size is recorded in the game here. WheelCanvas uses it to size its buffer
            // and center its drawing, so the splash must be created before the wheel is ever
            // shown.
            game.screenWidth = getWidth();
            game.screenHeight = getHeight();

            // The splash puts itself on screen as soon as it is built.
            game.display.setCurrent(this);
        }

        protected void keyPressed(int keyCode) {
            dismiss();
        }

        protected void paint(Graphics g) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, game.screenWidth, game.screenHeight);
            // Image 8 is the one frame the wheel animation never uses, and here it is centered by
            // its anchor.
            g.drawImage(game.wheelImages[8], game.screenWidth / 2,
                        game.screenHeight / 2,
                        Graphics.VCENTER
                        | Graphics.HCENTER);
        }

        protected void pointerPressed(int x, int y) {
            dismiss();
        }

        /**
         * The timeout is scheduled when the canvas appears, not when it is built, so the three
         * seconds count from when the splash is visible.
         */
        protected void showNotify() {
            dismissTimer.schedule(
                new SplashTimeoutTask(this), 3000
            );
        }

        /**
         * Reached from a key, a tap or the timeout. Cancelling the timer keeps the timeout from
         * firing after an early dismissal.
         */
        private void dismiss() {
            dismissTimer.cancel();
            game.display.setCurrent(game.betListScreen());
        }

        /**
         * Runs on the Timer thread after 3000 ms and dismisses the splash from there.
         */
        private static class SplashTimeoutTask extends TimerTask {

            private final SplashCanvas splash;

            private SplashTimeoutTask(SplashCanvas splash) {
                this.splash = splash;
            }

            public void run() {
                splash.dismiss();
            }
        }
    }

    /**
     * Does all startup work off the platform's callback thread, in a fixed order: images, then the
     * UI and record store, then the splash.
     */
    public static class LoadingThread extends Thread {

        private final Roulette game;

        public LoadingThread(Roulette game) {
            this.game = game;
        }

        /**
         * buildUi has to finish before the splash, because dismissing it shows betList, which
         * buildUi creates.
         */
        public void run() {
            loadImages();
            buildUi();
            new SplashCanvas(game);
        }

        /**
         * Loads /roll0.png to /roll8.png into wheelImages. A failed load prints a trace and leaves
         * that slot null, but the finally block still counts it so the gauge reaches its maximum.
         */
        public void loadImages() {
            final int numImages = game.wheelImages.length;
            for (int i = 0; i < numImages; i++) {
                try {
                    game.wheelImages[i] = Image.createImage("/roll" + Integer.toString(i) + ".png");
                } catch (IOException x) {
                    x.printStackTrace();
                } finally {
                    game.loadProgress++;
                }
                game.loadingGauge.setValue(game.loadProgress);
            }
        }

        /**
         * Opens the store, then builds the pockets, screens, commands and listeners, and fills in
         * each bet form. It advances the gauge twice, once after the pockets and once at the end.
         */
        public void buildUi() {
            // Row order must match the BET_ constants, because a row's index is used as the bet
            // type id.
            String names[] = { "Straight (1 num)", "Split (2 nums)",
                               "Street (3 nums)", "Corner (4 nums)",
                               "Square (4 nums)", "Line (6 nums)",
                               "Column (2 to 1)", "Dozen (2 to 1)",
                               "50/50 bets"
                             };

            // Opening, seeding and loading have to happen in this order: seeding needs an open
            // store, and loading reads the record that seeding guarantees.
            game.openStore();
            game.seedRecord();
            game.loadCash();

            // The ticker is built after loadCash so it starts with the stored balance.
            game.cashTicker = new Ticker("Your cash: " + Integer.toString(game.cash) + "$");
            game.pockets = new Pocket[37];

            // stores how much $ players have on tables
            game.stakes = new int[11];

            // stores data regarding player's bets
            game.bets = new Vector<Bet>();

            // roulette menu
            game.betList = new List("Choose type of bet", List.IMPLICIT);

            // bet forms

            int betFormNum = 9;
            // Nine slots, one per bet type, matching names and the BET_ constants.
            game.betForms =  new CaptionedForm[betFormNum];
            game.numberFields =  new TextField[betFormNum];
            game.sumFields =   new TextField[betFormNum];
            game.maxBets = new int[betFormNum];

            // Each form must exist before commands are added to it and before setupBetForm sets
            // its title and items.
            for (int i = 0; i < game.betForms.length; i++) {
                game.betForms[i] = new CaptionedForm("Make your bet!");
            }

            // wheel animation canvas
            game.wheelCanvas = new WheelCanvas(game);

            // roulette result screen
            game.resultForm = new Form("");

            // various commands
            game.exitCommand =   new Command("Exit", Command.EXIT, 1);
            game.helpCommand =   new Command("Help", Command.HELP, 1);
            game.doneCommand =   new Command("Done", Command.OK, 1);
            game.backCommand =   new Command("Back", Command.BACK, 1);
            game.aboutCommand =  new Command("About", Command.HELP, 1);
            game.okCommand =     new Command("OK", Command.OK, 1);
            game.spinCommand =   new Command("Spin", Command.OK, 1);
            game.removeAllCommand = new Command("Remove all bets", Command.SCREEN, 1);

            // wheel items

            game.pockets[0] = game.new Pocket(0,   Pocket.COLOR_GREEN);
            // Pockets are stored in wheel order starting from zero, with black and red alternating
            // after it. Each pocket keeps its own number and color, while the animation steps
            // through the array index.
            game.pockets[1] = game.new Pocket(26,  Pocket.COLOR_BLACK);
            game.pockets[2] = game.new Pocket(3,   Pocket.COLOR_RED);
            game.pockets[3] = game.new Pocket(35,  Pocket.COLOR_BLACK);
            game.pockets[4] = game.new Pocket(12,  Pocket.COLOR_RED);
            game.pockets[5] = game.new Pocket(28,  Pocket.COLOR_BLACK);
            game.pockets[6] = game.new Pocket(7,   Pocket.COLOR_RED);
            game.pockets[7] = game.new Pocket(29,  Pocket.COLOR_BLACK);
            game.pockets[8] = game.new Pocket(18,  Pocket.COLOR_RED);
            game.pockets[9] = game.new Pocket(22,  Pocket.COLOR_BLACK);
            game.pockets[10] = game.new Pocket(9,   Pocket.COLOR_RED);
            game.pockets[11] = game.new Pocket(31,  Pocket.COLOR_BLACK);
            game.pockets[12] = game.new Pocket(14,  Pocket.COLOR_RED);
            game.pockets[13] = game.new Pocket(20,  Pocket.COLOR_BLACK);
            game.pockets[14] = game.new Pocket(1,   Pocket.COLOR_RED);
            game.pockets[15] = game.new Pocket(33,  Pocket.COLOR_BLACK);
            game.pockets[16] = game.new Pocket(16,  Pocket.COLOR_RED);
            game.pockets[17] = game.new Pocket(24,  Pocket.COLOR_BLACK);
            game.pockets[18] = game.new Pocket(5,   Pocket.COLOR_RED);
            game.pockets[19] = game.new Pocket(10,  Pocket.COLOR_BLACK);
            game.pockets[20] = game.new Pocket(23,  Pocket.COLOR_RED);
            game.pockets[21] = game.new Pocket(8,   Pocket.COLOR_BLACK);
            game.pockets[22] = game.new Pocket(30,  Pocket.COLOR_RED);
            game.pockets[23] = game.new Pocket(11,  Pocket.COLOR_BLACK);
            game.pockets[24] = game.new Pocket(36,  Pocket.COLOR_RED);
            game.pockets[25] = game.new Pocket(13,  Pocket.COLOR_BLACK);
            game.pockets[26] = game.new Pocket(27,  Pocket.COLOR_RED);
            game.pockets[27] = game.new Pocket(6,   Pocket.COLOR_BLACK);
            game.pockets[28] = game.new Pocket(34,  Pocket.COLOR_RED);
            game.pockets[29] = game.new Pocket(17,  Pocket.COLOR_BLACK);
            game.pockets[30] = game.new Pocket(25,  Pocket.COLOR_RED);
            game.pockets[31] = game.new Pocket(2,   Pocket.COLOR_BLACK);
            game.pockets[32] = game.new Pocket(21,  Pocket.COLOR_RED);
            game.pockets[33] = game.new Pocket(4,   Pocket.COLOR_BLACK);
            game.pockets[34] = game.new Pocket(19,  Pocket.COLOR_RED);
            game.pockets[35] = game.new Pocket(15,  Pocket.COLOR_BLACK);
            game.pockets[36] = game.new Pocket(32,  Pocket.COLOR_RED);

            // The first of buildUi's two gauge steps.
            game.loadProgress++;
            game.loadingGauge.setValue(game.loadProgress);

            // register commands with screens

            game.betList.setTicker(game.cashTicker);
            game.betList.addCommand(game.spinCommand);
            game.betList.addCommand(game.exitCommand);
            game.betList.addCommand(game.removeAllCommand);
            game.betList.addCommand(game.helpCommand);
            game.betList.addCommand(game.aboutCommand);

            // Commands are added, then setupBetForm runs for ids 0 to 8 in ascending order, an
            // order that the evenOddChoice setup depends on.
            for (int i = 0; i < game.betForms.length; i++) {
                game.betForms[i].setTicker(game.cashTicker);
                game.betForms[i].addCommand(game.doneCommand);
                game.betForms[i].addCommand(game.spinCommand);
                game.betForms[i].addCommand(game.backCommand);
                game.betForms[i].addCommand(game.exitCommand);
                game.betForms[i].addCommand(game.helpCommand);
                game.betForms[i].addCommand(game.aboutCommand);
                game.setupBetForm(i);
            }

            // The wheel offers only Back, which stops the spin.
            game.wheelCanvas.addCommand(game.backCommand);

            game.resultForm.setTicker(game.cashTicker);
            game.resultForm.addCommand(game.okCommand);
            game.resultForm.addCommand(game.exitCommand);
            game.resultForm.addCommand(game.helpCommand);
            game.resultForm.addCommand(game.aboutCommand);

            // The handler is created after every command exists, since it compares commands by
            // identity.
            game.commandListener = game.new CommandHandler();

            game.wheelCanvas.setCommandListener(game.commandListener);
            game.betList.setCommandListener(game.commandListener);

            for (int i = 0; i < game.betForms.length; i++) {
                game.betForms[i].setCommandListener(game.commandListener);
            }

            game.wheelCanvas.setCommandListener(game.commandListener);
            game.resultForm.setCommandListener(game.commandListener);

            // Rows are added in names order, so row index and bet type id agree.
            for (int i = 0; i < names.length; i++) {
                game.betList.append(names[i], null);
            }

            // The second gauge step, which brings loadProgress to 11, the gauge maximum set in
            // startApp.
            game.loadProgress++;
            game.loadingGauge.setValue(game.loadProgress);
        }
    }

    /**
     * Shown when the saved balance is zero. Its single Loan command restores 200 and returns to
     * the bet list.
     */
    static class LoanForm extends Form {

        final Roulette game;

        LoanForm(Roulette game) {
            super("OUT OF MONEY!");
            this.game = game;

            append("Dealer say: I am very sorry, but you seem to be out of cash. " +
                   "\nOur casino will provide you with 200$ loan.");

            addCommand(new Command("Loan", Command.OK, 1));

            setCommandListener(
                new CommandListener() {
                    public void commandAction(Command command, Displayable screen) {
                        // Both balances are set to 200 and saved right away, so the loan survives
                        // a pause or exit.
                        game.savedCash = game.cash = 200;
                        game.saveCash();
    
                        game.cashTicker.setString("Your cash: "
                                + Integer.toString(game.cash) + "$");
                        game.display.setCurrent(game.betListScreen());
                    }
                }
            );
        }
    }

    /**
     * An inner class, so BY_COLOR bets can look up pocket colors in the game's pockets array.
     */
    class Bet {

        private int number;
        private int amount;
        /**
         * The payout multiple on top of the returned stake: 35 for straight, 1 for 50/50.
         */
        private int odds;
        /**
         * True means even for parity bets and red for color bets. Number bets ignore it.
         */
        private boolean evenOrRed;
        /**
         * Selects which rule winningsFor applies: exact number, parity or color.
         */
        private int kind;

        private static final int BY_NUMBER = 0;
        private static final int BY_PARITY = 1;
        private static final int BY_COLOR  = 2;

        /**
         * Used for even/odd and red/black, which match on a property of the result rather than a
         * number, so the odds are always 1.
         */
        public Bet(int amount, boolean evenOrRed, int kind) {
            this.amount = amount;
            this.evenOrRed = evenOrRed;
            this.kind = kind;
            odds = 1;
        }

        /**
         * The bet type only picks the odds. The entry wins when the result equals its number.
         */
        public Bet(int amount, int type, int number, int kind) {

            this.amount = amount;
            this.number = number;
            this.kind = kind;

            switch (type) {
                case BET_STRAIGHT:
                    odds = 35;
                    break;

                case BET_SPLIT:
                    odds = 17;
                    break;

                case BET_STREET:
                    odds = 11;
                    break;

                case BET_CORNER:
                    odds = 8;
                    break;

                case BET_SQUARE:
                    odds = 8;
                    break;

                case BET_LINE:
                    odds = 5;
                    break;

                case BET_COLUMN:
                    odds = 2;
                    break;

                case BET_DOZEN:
                    odds = 2;
                    break;

                case BET_EVEN_ODD:
                    odds = 1;
                    break;
            }
        }

        /**
         * Returns the stake plus stake × odds when this entry wins and 0 otherwise, and showResult
         * adds these together over all entries.
         */
        public int winningsFor(int num) {
            switch (kind) {

                case BY_NUMBER:
                    if (num == number) {
                        // Example: a stake of 10 on a corner number pays 10 + 10 × 8 = 90.
                        return amount + (amount * odds);
                    }
                    break;

                case BY_PARITY:
                    // Zero never wins a parity bet, whichever side was chosen.
                    if (num != 0) {
                        if (num % 2 == 0 && evenOrRed == true
                                || num % 2 != 0 && evenOrRed == false) {
                            return amount + (amount * odds);
                        }
                    }
                    break;

                case BY_COLOR:
                    // The result's color is found by scanning pockets for its number. Zero is
                    // green and fails both the red and black tests.
                    int max = pockets.length;
                    for (int i = 0; i < max; i++) {
                        if (pockets[i].getNumber() == num) {
                            if (pockets[i].getColor() == Pocket.COLOR_RED && evenOrRed == true
                                    || pockets[i].getColor() == Pocket.COLOR_BLACK
                                    && evenOrRed == false) {
                                return amount + (amount * odds);
                            }
                        }
                    }
                    break;
            }
            return 0;
        }
    }
}
