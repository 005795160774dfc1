/*
 * Tests the roulette MIDlet end to end by launching it in MicroEmulator's headless host and acting
 * on its screens through DisplayAccess, the way a user would. launch sets the game and access
 * fields that every other helper reads, so each test calls launch or start first. await polls the
 * current displayable, and choose, fill and place build on it to take a bet through the type list,
 * the dealer's alert and the bet form. settle and result skip the wheel and read the outcome form.
 * Assertions check alert text, the cash ticker and record 1 of the "Money" store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the MIDlet in MicroEmulator's headless host, as a phone does, and drives its own screens
 * and commands. Every test starts it anew, with a fresh record store held in memory.
 */
public class RouletteTest {

    /**
     * The numbers this test treats as red, used to predict the colour in the result text and
     * whether a Reds bet pays.
     */
    private static final java.util.List<Integer> REDS = Arrays.asList(1, 3, 5, 7, 9, 12, 14, 16,
            18, 19, 21, 23, 25, 27, 30, 32, 34, 36);

    private Roulette game;
    private DisplayAccess access;

    private void launch() {
        // The in-memory store gives each launch an empty record store, and loading the MIDlet
        // through the system class loader lets the cast below refer to the same Roulette class
        // this test compiles against.
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Roulette" });
        // The cast gives tests direct access to members such as clearStakes and showResult.
        game = (Roulette) MIDletBridge.getCurrentMIDlet();
        access = MIDletBridge.getMIDletAccess(game).getDisplayAccess();
    }

    /** Starts the game and skips the splash with a key press. */
    private void start() throws Exception {
        launch();
        await(d -> d instanceof Canvas, "splash");
        // Any key press leaves the splash canvas, and the bet list is expected to follow.
        access.keyPressed(Canvas.KEY_NUM5);
        await("Choose type of bet");
    }

    private Displayable await(Predicate<Displayable> wanted, String what) throws Exception {
        // Polls every 2 ms with a 20 second deadline and returns the first current displayable the
        // predicate accepts. On timeout, fail throws, so the null return is never reached.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            Displayable d = access.getCurrent();
            if (d != null && wanted.test(d)) {
                return d;
            }
            Thread.sleep(2);
        }
        fail("never shown: " + what + "; shown: " + access.getCurrent().getTitle());
        return null;
    }

    /** Waits for the screen with this title, or the alert with this text. */
    private Displayable await(String text) throws Exception {
        // String.valueOf turns a null title, as a canvas may have, into "null", so startsWith
        // never sees null. Alerts are matched by their text instead of their title.
        return await(d -> String.valueOf(d.getTitle()).startsWith(text)
                || d instanceof Alert && ((Alert) d).getString().startsWith(text), text);
    }

    private void press(String label) {
        Displayable screen = access.getCurrent();
        // Only commands attached to the current screen's UI are searched, and the first label
        // match is delivered as if the user had picked it.
        for (Object ui : access.getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                access.commandAction(command, screen);
                return;
            }
        }
        fail("no command " + label + " on " + screen.getTitle());
    }

    private String dismiss() throws Exception {
        Alert alert = (Alert) await(d -> d instanceof Alert, "an alert");
        access.commandAction(Alert.DISMISS_COMMAND, alert);
        // Waiting until the alert has gone keeps a following await from matching the same alert
        // again.
        await(d -> d != alert, "the screen after the alert");
        return alert.getString();
    }

    private Form choose(int type) throws Exception {
        List list = (List) await("Choose type of bet");
        // The type argument is the list position, which is why the Roulette.BET_ constants are
        // passed for it.
        list.setSelectedIndex(type, true);
        access.commandAction(List.SELECT_COMMAND, list);
        // Every choice is followed by a dealer alert naming the list entry, and it must be
        // dismissed before the form appears.
        assertEquals("You going to bet on " + list.getString(type) + ".", dismiss());
        return (Form) await(d -> d instanceof Form && d.getTicker() != null, "bet form");
    }

    /** Fills a bet form's number (or 50/50 choice) and sum, and gives the command. */
    private void fill(int type, String number, String sum, String command) throws Exception {
        Form form = choose(type);
        // Item 1 is either a number field or the 50/50 choice group, where the number string
        // becomes the selected index. For a type with neither, such as type 4, the number is
        // ignored.
        if (form.get(1) instanceof TextField) {
            ((TextField) form.get(1)).setString(number);
        } else if (form.get(1) instanceof ChoiceGroup) {
            ((ChoiceGroup) form.get(1)).setSelectedIndex(Integer.parseInt(number), true);
        }
        ((TextField) form.get(2)).setString(sum);
        press(command);
    }

    /** Places a bet with Done and returns the dealer's answer. */
    private String place(int type, String number, String sum) throws Exception {
        // The dealer's alert text is returned for accepted and refused bets alike, so callers
        // decide what counts as success.
        fill(type, number, sum, "Done");
        return dismiss();
    }

    private String cash() {
        // Reads the ticker of whatever is current, so the caller must be on a screen that has one.
        return access.getCurrent().getTicker().getString();
    }

    private String record() throws Exception {
        // The saved cash is stored as decimal text in record 1. Passing false means the store must
        // already exist.
        return new String(RecordStore.openRecordStore("Money", false).getRecord(1));
    }

    /** Waits for the result, past the winner's alert, and returns the sum won. */
    private int result() throws Exception {
        // Matches either the winner's "OK!" alert or the result form titled "NUMBER n WINS!".
        Displayable d = await(s -> String.valueOf(s.getTitle()).matches("OK!|NUMBER.*"), "result");
        if (d instanceof Alert) {
            assertEquals("Player wins!", dismiss());
        }
        Form form = (Form) await("NUMBER");
        // A result form with one item means nothing was won. Otherwise item 1 reads like "360$!",
        // which parses to 360.
        String won = form.size() < 2 ? "0$!" : ((StringItem) form.get(1)).getText();
        return Integer.parseInt(won.replace("$!", ""));
    }

    /** Settles on a chosen number, as the wheel's SpinEndTask does after startSpin. */
    private int settle(int number) throws Exception {
        // Skips the wheel's random stop so a test can choose the winning number.
        game.clearStakes();
        game.showResult(number);
        return result();
    }

    @Test
    public void startShowsLoadingThenSplashThenBetList() throws Exception {
        launch();
        await(d -> d instanceof Canvas, "splash");
        long splashAt = System.currentTimeMillis();
        List list = (List) await("Choose type of bet");
        // The splash must stay up for roughly three seconds before the list replaces it.
        assertTrue(System.currentTimeMillis() - splashAt > 2900);
        // The loading form is current for a few milliseconds only, too short to watch for.
        Field loading = Roulette.class.getDeclaredField("loadingForm");
        loading.setAccessible(true);
        Form form = (Form) loading.get(game);
        assertEquals("LOADING...", form.getTitle());
        Gauge gauge = (Gauge) form.get(0);
        // A full gauge shows that loading finished.
        assertEquals(gauge.getMaxValue(), gauge.getValue());
        assertEquals(9, list.size());
        assertEquals("Straight (1 num)", list.getString(0));
        assertEquals("50/50 bets", list.getString(8));
        assertEquals("Your cash: 200$", cash());
        assertEquals("200", record());
    }

    @Test
    public void choosingTypeShowsDealerThenFormWithMaximum() throws Exception {
        start();
        Form form = choose(Roulette.BET_CORNER);
        assertEquals("Four numbers bet", form.getTitle());
        assertEquals("What is your bet (max:100)?", form.get(2).getLabel());
        press("Back");
        // Less what is staked, and at most the cash on hand.
        place(Roulette.BET_STRAIGHT, "5", "20");
        assertEquals("What is your bet (max:5)?", choose(Roulette.BET_STRAIGHT).get(2).getLabel());
        press("Back");
        place(Roulette.BET_EVEN_ODD, "0", "175");
        assertEquals("What is your bet (max:5)?", choose(Roulette.BET_CORNER).get(2).getLabel());
    }

    @Test
    public void doneOnEachTypePlacesBet() throws Exception {
        start();
        String[][] bets = {
            { "0", "7", "7" }, { "1", "7", "7, 8" }, { "2", "7", "7, 8, 9" },
            { "3", "7", "7, 8, 9, 10" }, { "4", "", "0, 1, 2, 3" },
            { "5", "7", "7, 8, 9, 10, 11, 12" },
            { "6", "2", "2, 5, 8, 11, 14, 17, 20, 23, 26, 29, 32, 35" },
            { "7", "2", "13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24" },
            { "8", "0", "Evens" }, { "8", "1", "Odds" }, { "8", "2", "Reds" },
            { "8", "3", "Blacks" }, { "8", "4", "Low 18" }, { "8", "5", "High 18" },
        };
        // Each accepted 10$ bet lowers the ticker, so after bet i the cash is 190 - 10i. For
        // example, the sixth bet (i = 5) leaves 140.
        for (int i = 0; i < bets.length; i++) {
            assertEquals("Your bet is on :" + bets[i][2] + " - the sum of 10$.",
                         place(Integer.parseInt(bets[i][0]), bets[i][1], "10"));
            await("Choose type of bet");
            assertEquals("Your cash: " + (190 - 10 * i) + "$", cash());
        }
    }

    @Test
    public void refusedBetsChargeNothing() throws Exception {
        start();
        String[][] refused = {
            { "0", "", "10", "Please fill all fields!" },
            { "0", "5", "30", "You can't bet that sum!" },
            { "0", "5", "-50", "You can't bet that sum!" },
            { "0", "37", "10", "You can't place this bet! See help." },
            { "7", "4", "10", "Pick first, second or third dozen!" },
        };
        // A refused bet leaves its form on screen, so Back returns to the list before the next
        // attempt.
        for (String[] bet : refused) {
            assertEquals(bet[3], place(Integer.parseInt(bet[0]), bet[1], bet[2]));
            assertEquals("Your cash: 200$", cash());
            press("Back");
        }
        // A running total past the table limit is refused too.
        place(Roulette.BET_STRAIGHT, "5", "20");
        assertEquals("You can't place this bet! See help.",
                     place(Roulette.BET_STRAIGHT, "6", "10"));
        press("Back");
        // 200 - 20 - 180 leaves 0 in cash, so even a 1$ bet fails on its sum and the form stays
        // up.
        place(Roulette.BET_EVEN_ODD, "0", "180");
        assertEquals("You can't bet that sum!", place(Roulette.BET_STRAIGHT, "6", "1"));
        await("One number bet");
        assertEquals("Your cash: 0$", cash());
    }

    @Test
    public void numbersOutsideEachTableAreRefused() throws Exception {
        start();
        // Type, the last first number it takes, the first it refuses.
        String[][] edges = { { "0", "0", "37" }, { "1", "35", "36" }, { "1", "1", "0" },
                             { "2", "34", "35" }, { "3", "33", "34" }, { "5", "31", "32" },
                             { "6", "3", "4" }, { "6", "1", "0" } };
        for (String[] edge : edges) {
            int type = Integer.parseInt(edge[0]);
            // Each pair brackets one table's range. For example, a split accepts 35 but refuses 36
            // and 0.
            assertTrue(place(type, edge[1], "1").startsWith("Your bet is on :" + edge[1]));
            assertEquals("You can't place this bet! See help.", place(type, edge[2], "1"));
            press("Back");
        }
    }

    @Test
    public void spinFromListAndFromBetFormSettles() throws Exception {
        start();
        place(Roulette.BET_EVEN_ODD, "0", "10");
        press("Spin");
        await(d -> d instanceof Canvas, "wheel");
        int won = result();
        Form form = (Form) access.getCurrent();
        int n = Integer.parseInt(form.getTitle().replaceAll("\\D", ""));
        assertEquals(n == 0 ? "Zero." : n + ", " + (REDS.contains(n) ? "Red" : "Black") + ", "
                     + (n % 2 == 0 ? "Even" : "Odd") + ".", ((StringItem) form.get(0)).getText());
        // An Evens stake of 10 returns 20 on a nonzero even number. Zero and odd numbers return
        // nothing.
        assertEquals(n != 0 && n % 2 == 0 ? 20 : 0, won);
        int cash = 190 + won;
        assertEquals("Your cash: " + cash + "$", cash());
        assertEquals(Integer.toString(cash), record());
        press("OK");

        // Spin on a bet form both places the bet and starts the wheel, so the Reds stake is
        // charged before the result.
        fill(Roulette.BET_EVEN_ODD, "2", "10", "Spin");
        await(d -> d instanceof Canvas, "wheel");
        won = result();
        n = Integer.parseInt(access.getCurrent().getTitle().replaceAll("\\D", ""));
        assertEquals(REDS.contains(n) ? 20 : 0, won);
        // The saved balance is the cash after the first round, less the second stake, plus the
        // second win.
        assertEquals(Integer.toString(cash - 10 + won), record());
    }

    @Test
    public void winningsFollowEachTypesOdds() throws Exception {
        start();
        // Type, number or choice, the number that wins, what 10$ returns.
        int[][] wins = { { 0, 5, 5, 360 }, { 1, 5, 6, 180 }, { 2, 4, 6, 120 }, { 3, 3, 6, 90 },
                         { 4, 0, 2, 90 }, { 5, 1, 6, 60 }, { 6, 3, 36, 30 }, { 7, 3, 25, 30 },
                         { 8, 0, 6, 20 }, { 8, 1, 7, 20 }, { 8, 2, 1, 20 }, { 8, 3, 2, 20 },
                         { 8, 4, 18, 20 }, { 8, 5, 19, 20 } };
        for (int[] win : wins) {
            place(win[0], Integer.toString(win[1]), "10");
            assertEquals(win[3], settle(win[2]));
            press("OK");
            await("Choose type of bet");
            // Settled bets are gone: the same number pays nothing again.
            assertEquals(0, settle(win[2]));
            press("OK");
            await("Choose type of bet");
        }
        // Zero loses every 50/50 bet.
        for (int choice = 0; choice < 6; choice++) {
            place(Roulette.BET_EVEN_ODD, Integer.toString(choice), "10");
        }
        assertEquals(0, settle(0));
        assertEquals("Zero.", ((StringItem) ((Form) access.getCurrent()).get(0)).getText());
    }

    @Test
    public void backWhileSpinningKeepsBets() throws Exception {
        start();
        place(Roulette.BET_STRAIGHT, "5", "10");
        press("Spin");
        await(d -> d instanceof Canvas, "wheel");
        // Back while the wheel turns returns to the list without settling, and the stake stays
        // held.
        press("Back");
        await("Choose type of bet");
        // The wheel would have stopped within 13 seconds: no result may follow.
        Thread.sleep(13000);
        assertEquals("Choose type of bet", access.getCurrent().getTitle());
        assertEquals("Your cash: 190$", cash());
        // The straight bet on 5 survives the abandoned spin and still pays 360 when settled.
        assertEquals(360, settle(5));
    }

    @Test
    public void removeAllBetsRestoresSavedCash() throws Exception {
        start();
        place(Roulette.BET_STRAIGHT, "5", "25");
        place(Roulette.BET_SPLIT, "5", "50");
        await("Choose type of bet");
        // Removing the bets returns the 75 staked, and the straight limit goes back to 25.
        press("Remove all bets");
        assertEquals("Please notice that your bets have been discharged!", dismiss());
        await("Choose type of bet");
        assertEquals("Your cash: 200$", cash());
        assertEquals("What is your bet (max:25)?", choose(Roulette.BET_STRAIGHT).get(2).getLabel());
        press("Back");
        // Nothing is left to pay on 5 once the bets have been removed.
        assertEquals(0, settle(5));
    }

    private String help(String command, String back) throws Exception {
        press(command);
        // Help and About open different titled forms, and Back must return to the screen named by
        // back.
        Form form = (Form) await(command.equals("Help") ? "Help on Roulette" : "About Roulette");
        press("Back");
        await(back);
        // Item 0 is read after returning, so the form keeps its text once it is no longer shown.
        return ((StringItem) form.get(0)).getText();
    }

    @Test
    public void helpAndAboutReturnToTheirScreen() throws Exception {
        start();
        String listHelp = help("Help", "Choose type of bet");
        assertTrue(listHelp.startsWith("Using the Navigation keys"));
        assertTrue(help("About", "Choose type of bet").startsWith("Classic Roulette"));
        choose(Roulette.BET_CORNER);
        assertTrue(help("Help", "Four numbers bet").startsWith("This is four numbers bet."));
        assertTrue(help("About", "Four numbers bet").startsWith("Classic Roulette"));
        press("Back");
        await("Choose type of bet");
        // The list's help is unchanged after viewing the corner form's help, so each screen
        // supplies its own text.
        assertEquals(listHelp, help("Help", "Choose type of bet"));
        settle(1);
        assertTrue(help("Help", "NUMBER 1 WINS!").startsWith("This screen displays the results"));
        assertTrue(help("About", "NUMBER 1 WINS!").startsWith("Classic Roulette"));
    }

    @Test
    public void outOfMoneyGivesLoan() throws Exception {
        start();
        // Staking all 200 on Evens and settling on 1 leaves a saved balance of 0, which leads to
        // the out-of-money screen.
        place(Roulette.BET_EVEN_ODD, "0", "200");
        assertEquals(0, settle(1));
        assertEquals("0", record());
        press("OK");
        await("OUT OF MONEY!");
        // The loan resets both the ticker and the saved record to 200.
        press("Loan");
        await("Choose type of bet");
        assertEquals("Your cash: 200$", cash());
        assertEquals("200", record());
    }

    @Test
    public void exitSavesSettledBalanceAndEnds() throws Exception {
        start();
        place(Roulette.BET_STRAIGHT, "5", "10");
        await("Choose type of bet");
        press("Exit");
        // Once Exit is given, the host no longer reports this MIDlet as current.
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
        // The 10 staked but never settled is not deducted from the saved balance.
        assertEquals("200", record());
    }

    @Test
    public void resumeDischargesBetsAndKeepsSaving() throws Exception {
        start();
        place(Roulette.BET_STRAIGHT, "5", "25");
        MIDletAccess host = MIDletBridge.getMIDletAccess(game);
        // Pausing and restarting through the host is expected to bring a welcome-back alert, with
        // the earlier stake returned.
        host.pauseApp();
        host.startApp();
        assertTrue(dismiss().startsWith("Good to see you back!"));
        await("Choose type of bet");
        assertEquals("Your cash: 200$", cash());
        place(Roulette.BET_STRAIGHT, "5", "10");
        assertEquals(360, settle(5));
        // 200 - 10 + 360 = 550, so the balance is saved again after resuming.
        assertEquals("550", record());
    }
}
