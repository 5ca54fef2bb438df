/*
 * Drives Cal end to end through CalViewer against a real busybox httpd that serves src/main/webapp
 * and keeps calendar files in a temporary directory passed as CAL_DIR. Each test starts from an
 * empty directory, writes calendar files with store and week, opens the viewer on its own thread,
 * then acts through AWT events sent on the event thread. Results are checked by painting the grid
 * into an image and sampling pixel colours at computed cell positions, or by reading the saved
 * files back. The server starts once per class; the failure test kills it and starts it again
 * before it returns.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs Cal's jobs as a user would: CalViewer, Cal, busybox httpd, the CGI scripts and their files. */
public class CalTest {
  /**
   * Expected fill colours sampled by colour(): the tests map file kinds F to NOT_ENABLED, L to
   * ENABLED, S to PARTLY and a yearly A mark to YEARLY_NOT_ENABLED.
   */
  private static final Color ENABLED = Color.green, NOT_ENABLED = Color.lightGray,
      YEARLY_NOT_ENABLED = new Color(0xb000), PARTLY = Color.yellow;
  /**
   * Shared with the server through CAL_DIR, so files written here are what the CGI scripts load,
   * and files they save can be read back here.
   */
  private static File calDir;
  private static Process httpd;

  /**
   * Assigned on the launch thread and read on the test thread, hence volatile.
   */
  private volatile CalViewer viewer;
  /**
   * The thread running the CalViewer constructor; joining it means init() and start() have
   * returned.
   */
  private Thread starting;
  private Cal cal;
  /**
   * GregorianCalendar months are 0-based, so one is added to get 1 to 12 as the month list and the
   * saved files use.
   */
  private final int month = new GregorianCalendar().get(GregorianCalendar.MONTH) + 1;
  private final int year = new GregorianCalendar().get(GregorianCalendar.YEAR);

  @BeforeClass
  public static void startServer() throws Exception {
    calDir = Files.createTempDirectory("calendars").toFile();
    startHttpd();
  }

  @AfterClass
  public static void stopServer() throws Exception {
    httpd.destroy();
    httpd.waitFor();
  }

  private static void startHttpd() throws Exception {
    // -f keeps busybox in the foreground so destroy() stops the very process that serves port 80.
    ProcessBuilder pb = new ProcessBuilder("busybox", "httpd", "-f", "-p", "80", "-h", "src/main/webapp");
    pb.environment().put("CAL_DIR", calDir.getPath());
    httpd = pb.inheritIO().start();
    // start() returns before the server listens; polling a connect avoids the first test racing
    // it.
    waitFor(() -> {
      try (Socket s = new Socket("localhost", 80)) {
        return true;
      } catch (Exception e) {
        return false;
      }
    });
  }

  @Before
  public void clearCalendars() {
    // Each test starts with no calendars, so list contents and directory listings can be asserted
    // exactly.
    for (File f : calDir.listFiles()) f.delete();
  }

  @After
  public void closeWindows() {
    // Disposes leftover dialogs too, so dialog() in the next test cannot find a stale window by
    // title.
    for (Window w : Window.getWindows()) w.dispose();
  }

  // --- the jobs ---

  @Test
  public void openShowsCurrentMonthListAndDisabledButtons() throws Exception {
    store("alpha", week("F"));
    open();
    // Choice 0 is the month list, 1 the year list, 2 the calendar list, 3 and 4 the band's from
    // and to, in the depth-first order all() returns.
    assertEquals(month - 1, choice(0).getSelectedIndex());
    assertShows(year, month);
    BufferedImage grid = paint();
    assertEquals(NOT_ENABLED, colour(grid, weekday(0)));
    assertEquals(ENABLED, colour(grid, weekday(1)));
    // Before a calendar is chosen the list holds a blank first item ahead of the stored names.
    assertArrayEquals(new String[] {"", "alpha"}, items(choice(2)));
    for (String b : new String[] {"Open New", "Save Actual", "Delete Actual"})
      assertFalse(button(cal, b).isEnabled());
    assertTrue(labels(cal).contains("Yearly Partly Enabled"));
    int parts = cal.getComponentCount();
    // A second start() must not add components again, which the unchanged count checks.
    EventQueue.invokeAndWait(cal::start); // the browser's start on coming back to the page
    assertEquals(parts, cal.getComponentCount());
  }

  @Test
  public void monthAndYearListsRedrawTheGrid() throws Exception {
    open();
    // Index 1 of the year list gives year + 1 and index 1 of the month list gives February, so the
    // grid must show February of next year.
    pick(choice(1), 1);
    pick(choice(0), 1);
    assertShows(year + 1, 2);
  }

  @Test
  public void choosingACalendarLoadsItAndEnablesButtons() throws Exception {
    store("work", week("F"), " 10/" + month + "/" + year + " S 18 30", " 20/" + month + "/0000 A 0 48");
    open();
    pick(choice(2), 1);
    BufferedImage grid = paint();
    assertEquals(NOT_ENABLED, colour(grid, weekday(1)));
    assertEquals(PARTLY, colour(grid, cell(10)));
    assertEquals(YEARLY_NOT_ENABLED, colour(grid, cell(20)));
    // Once a calendar is loaded the blank item is dropped from the list.
    assertArrayEquals(new String[] {"work"}, items(choice(2)));
    for (String b : new String[] {"Open New", "Save Actual", "Delete Actual"})
      assertTrue(button(cal, b).isEnabled());
  }

  @Test
  public void calendarParameterOpensItAndAMonthPickShowsThatMonth() throws Exception {
    store("other", week("L"));
    store("working-hours", week("F"));
    store("zeta", week("L"));
    open("calendar=working-hours");
    assertEquals("working-hours", choice(2).getSelectedItem());
    assertEquals(NOT_ENABLED, colour(paint(), weekday(1)));
    // Wraps December to January, e.g. month 12 gives 12 % 12 + 1 = 1; only the month list changes,
    // so the year stays the same.
    int next = month % 12 + 1;
    pick(choice(0), next - 1);
    assertShows(year, next);
    press(button(cal, "Save Actual"));
    assertEquals("working-hours", choice(2).getSelectedItem());
    // The Monday line of week("F") shows Save Actual writes back to the calendar named by the
    // parameter.
    assertTrue(read("working-hours").contains(" 1 F 0 48"));
  }

  @Test
  public void markedRunsOfDaysAreSavedAndYearlyMarksHoldEveryYear() throws Exception {
    open();
    assertTrue(menuShownOnRelease(cell(10)));
    drag(cell(10), cell(12), "m_f");
    // The list index equals the half-hour count written to the file, so indexes 18 and 30 save as
    // S 18 30.
    choice(3).select(18);
    choice(4).select(30);
    drag(cell(5), cell(5), "m_sf");
    drag(cell(20), cell(20), "m_fa");
    BufferedImage grid = paint();
    assertEquals(NOT_ENABLED, colour(grid, cell(12)));
    assertEquals(PARTLY, colour(grid, cell(5)));
    saveAs("marks");
    String saved = read("marks");
    for (int d = 10; d <= 12; d++) assertTrue(saved.contains(" " + d + "/" + month + "/" + year + " F 0 48\n"));
    assertTrue(saved.contains(" 5/" + month + "/" + year + " S 18 30\n"));
    assertTrue(saved.contains(" 20/" + month + "/0000 A 0 48\n"));
    // Index 3 of the year list is three years on; a mark saved with year 0000 must still colour
    // the 20th there.
    pick(choice(1), 3);
    assertEquals(YEARLY_NOT_ENABLED, colour(paint(), cell(20)));
  }

  @Test
  public void weekdayHeaderMarksThatWeekdayInEveryWeek() throws Exception {
    open();
    choice(3).select(18);
    choice(4).select(30);
    drag(header(3), header(3), "m_sf");
    assertEquals(PARTLY, colour(paint(), weekday(3)));
    saveAs("wed");
    assertTrue(read("wed").contains(" 3 S 18 30\n"));
  }

  @Test
  public void rightClickShowsTheDaysKindAndBand() throws Exception {
    open();
    assertArrayEquals(new String[] {"Enabled", "From: 8:00 To: 20:00"}, dayInfo(weekday(1)));
  }

  @Test
  public void setForAllGivesTheBandToEachWeekdayOfThatKind() throws Exception {
    open();
    choice(3).select(18);
    choice(4).select(34);
    drag(header(5), header(5), "m_sf");
    choice(4).select(40);
    // Friday keeps its own band from the m_sf mark; Set for All Enabled gives 18 to 40 to each L
    // weekday, then Partly gets 20 to 26, so only Friday takes the second band.
    press(button(cal, "     Set for All Enabled     "));
    choice(3).select(20);
    choice(4).select(26);
    press(button(cal, "Set for All Partly Enabled"));
    saveAs("band");
    assertEquals(" 0 F 0 48\n 1 L 18 40\n 2 L 18 40\n 3 L 18 40\n 4 L 18 40\n 5 S 20 26\n 6 L 18 40\n",
        read("band"));
  }

  @Test
  public void newGoesBackToTheDefaultWeek() throws Exception {
    store("work", week("F"), " 10/" + month + "/" + year + " S 18 30");
    open("calendar=work");
    press(button(cal, "Open New"));
    BufferedImage grid = paint();
    assertEquals(NOT_ENABLED, colour(grid, weekday(0)));
    assertEquals(ENABLED, colour(grid, weekday(1)));
    // Day 10 sits at grid index first + 9; under the default week it is not enabled only when that
    // falls on a Sunday, e.g. a month starting Tuesday gives (2 + 9) % 7 = 4, a Thursday, so
    // ENABLED.
    assertEquals((firstIndex(year, month) + 9) % 7 == 0 ? NOT_ENABLED : ENABLED, colour(grid, cell(10)));
  }

  @Test
  public void saveWritesTheSelectedCalendar() throws Exception {
    store("work", week("L"));
    open();
    pick(choice(2), 1);
    drag(cell(10), cell(10), "m_f");
    press(button(cal, "Save Actual"));
    assertEquals(week("L") + " 10/" + month + "/" + year + " F 0 48\n", read("work"));
  }

  @Test
  public void saveAsCleansTheNameAndSelectsIt() throws Exception {
    open();
    saveAs("my plan/A&B and more");
    // The expected name is the input cut to 15 characters with each space, slash and ampersand
    // turned into a hyphen.
    assertEquals(week("L"), read("my-plan-A-B-and"));
    assertEquals("my-plan-A-B-and", choice(2).getSelectedItem());
  }

  @Test
  public void emptySaveAsNameSavesNothingAndKeepsTheMarks() throws Exception {
    store("work", week("L"));
    open();
    pick(choice(2), 1);
    drag(cell(10), cell(10), "m_f");
    saveAs("");
    assertArrayEquals(new String[] {"work"}, calDir.list());
    assertArrayEquals(new String[] {"work"}, items(choice(2)));
    int next = month % 12 + 1;
    pick(choice(0), next - 1);
    assertShows(year, next);
    pick(choice(0), month - 1);
    // The mark made before the empty Save As survives leaving the month and coming back.
    assertEquals(NOT_ENABLED, colour(paint(), cell(10)));
  }

  @Test
  public void deleteAsksFirstAndRemovesTheCalendar() throws Exception {
    store("a", week("L"));
    store("b", week("L"));
    open();
    pick(choice(2), 2);
    press(button(cal, "Delete Actual"));
    press(button(dialog("Delete Calendar?"), "No"));
    assertTrue(new File(calDir, "b").exists());
    press(button(cal, "Delete Actual"));
    press(button(dialog("Delete Calendar?"), "Yes"));
    assertArrayEquals(new String[] {"a"}, calDir.list());
    assertArrayEquals(new String[] {"a"}, items(choice(2)));
    press(button(cal, "Delete Actual"));
    press(button(dialog("Delete Calendar?"), "Yes"));
    assertEquals(0, calDir.list().length);
    // Deleting the last calendar leaves the list with one item, empty.
    assertArrayEquals(new String[] {"empty"}, items(choice(2)));
  }

  @Test
  public void failedServerCallsSayWhichOne() throws Exception {
    store("work", week("L"));
    launch("calendar=missing");
    closeNetworkError("Error loading calendar", "Continue");
    shown();
    pick(choice(2), 1);
    // From here every server call fails; the finally block restarts httpd so later tests have a
    // server again.
    httpd.destroy();
    httpd.waitFor();
    try {
      press(button(cal, "Save Actual"));
      closeNetworkError("Error saving calendar", "Continue");
      press(button(cal, "Delete Actual"));
      press(button(dialog("Delete Calendar?"), "Yes"));
      closeNetworkError("Error deleting calendar", "Continue");
      launch();
      closeNetworkError("Error loading calendars list", "Continue");
      shown();
    } finally {
      startHttpd();
    }
    // None of the failed calls changed the stored file.
    assertEquals(week("L"), read("work"));
  }

  @Test
  public void readOnlyBrowsesOpensAndInformsButDoesNotEdit() throws Exception {
    store("work", week("F"));
    open("PERM=0");
    pick(choice(2), 1);
    assertEquals(NOT_ENABLED, colour(paint(), weekday(1)));
    for (String b : new String[] {"Open New", "Save Actual", "Delete Actual", "  Save As  "})
      assertFalse(button(cal, b).isEnabled());
    assertFalse(choice(3).isEnabled() || choice(4).isEnabled());
    assertFalse(menuShownOnRelease(cell(10)));
    assertEquals("Not Enabled", dayInfo(weekday(1))[0]);
  }

  @Test
  public void italianLabelsMenusAndMessages() throws Exception {
    // With a missing calendar the load error dialog appears, which is how the Italian message and
    // button label are checked.
    launch("LANG=1", "calendar=missing");
    closeNetworkError("Errore nel caricamento", "Continua");
    shown();
    assertEquals("Gennaio", choice(0).getItem(0));
    assertTrue(button(cal, "Salva").isVisible());
    assertEquals("Imposta a Non Abilitato", popup("daymenu").getItem(2).getLabel());
    assertArrayEquals(new String[] {"Abilitato", "Da: 8:00 A: 20:00"}, dayInfo(weekday(1)));
  }

  @Test
  public void oldMicrosoftVmIsWarnedAndAbortLeavesTheAppletBlank() throws Exception {
    String vendor = System.getProperty("java.vendor"), version = System.getProperty("java.version");
    // Cal reads these properties in init(), so they must be set before launch and restored
    // afterwards for the other tests.
    System.setProperty("java.vendor", "Microsoft Corp.");
    System.setProperty("java.version", "1.1.3");
    try {
      launch();
      Dialog warning = dialog("Warning...");
      assertTrue(labels(warning).contains("An old version of the Java VM has been detected"));
      press(button(warning, "Continue"));
      shown();
      assertTrue(cal.getComponentCount() > 0);
      launch();
      press(button(dialog("Warning..."), "Abort"));
      // After Abort the constructor still returns; joining waits for it before the empty applet is
      // checked.
      starting.join(10000);
      assertEquals(0, ((Container) viewer.getComponent(0)).getComponentCount());
    } finally {
      System.setProperty("java.vendor", vendor);
      System.setProperty("java.version", version);
    }
  }

  // --- helpers: the viewer, its components and dialogs ---

  private void launch(String... args) {
    // The constructor runs init() and start(), which may show modal dialogs; on the test thread
    // that would block until someone pressed a button.
    starting = new Thread(() -> viewer = new CalViewer(args));
    starting.start();
  }

  private void open(String... args) throws Exception {
    launch(args);
    shown();
  }

  /** Waits until init() and start() have returned and the first paint has dropped the list's sizing item. */
  private void shown() throws Exception {
    starting.join(10000);
    cal = (Cal) viewer.getComponent(0);
    // Waits for the list to hold a real item rather than the sizing item, then drains the event
    // queue.
    waitFor(() -> choice(2).getItemCount() > 0 && !choice(2).getItem(0).equals("0123456789012340"));
    sync();
  }

  private static void waitFor(BooleanSupplier condition) throws Exception {
    // Polls every 50 ms up to 200 times, about 10 s, then fails with timed out if the condition
    // still does not hold.
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue("timed out", condition.getAsBoolean());
  }

  /** Lets the event thread handle all that is queued, repaints included. */
  private static void sync() throws Exception {
    EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
    // Runs at least one empty task, then keeps going while events are queued, up to 100 rounds, so
    // repaints posted by earlier tasks are handled too.
    for (int i = 0; i < 100 && (i == 0 || queue.peekEvent() != null); i++) EventQueue.invokeAndWait(() -> { });
  }

  /** Presses a button as a click would; a modal dialog it opens stays open. */
  private static void press(Button b) throws Exception {
    // invokeLater rather than invokeAndWait, so a modal dialog opened by the action does not leave
    // the test thread waiting.
    EventQueue.invokeLater(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand())));
    sync();
  }

  private void pick(Choice c, int index) throws Exception {
    EventQueue.invokeLater(() -> {
      // A programmatic select() fires no ItemEvent in AWT, so the event Cal listens for is
      // dispatched by hand.
      c.select(index);
      c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getItem(index), ItemEvent.SELECTED));
    });
    sync();
  }

  private void saveAs(String name) throws Exception {
    ((TextField) all(cal, TextField.class).get(0)).setText(name);
    press(button(cal, "  Save As  "));
  }

  private void mouse(int id, int[] at, int modifiers) throws Exception {
    // Coordinates are relative to cal, matching the grid positions computed by at() and header().
    EventQueue.invokeAndWait(() -> cal.dispatchEvent(new MouseEvent(cal, id, System.currentTimeMillis(),
        modifiers, at[0], at[1], 1, false)));
  }

  /** Press on one day, release on another, then the mark menu's item with that command. */
  private void drag(int[] from, int[] to, String command) throws Exception {
    mouse(MouseEvent.MOUSE_PRESSED, from, InputEvent.BUTTON1_MASK);
    mouse(MouseEvent.MOUSE_RELEASED, to, InputEvent.BUTTON1_MASK);
    // Calls the action handler with the menu command directly instead of clicking the popup, whose
    // items are native.
    EventQueue.invokeAndWait(() -> cal.actionPerformed(new ActionEvent(cal, ActionEvent.ACTION_PERFORMED, command)));
  }

  /** Whether a press and release on that day changes the screen below it within 2 s: a mark menu. */
  private boolean menuShownOnRelease(int[] at) throws Exception {
    Point origin = cal.getLocationOnScreen();
    // Captures a 60 by 40 area just below and right of the point, where the popup would open.
    Rectangle below = new Rectangle(origin.x + at[0] + 2, origin.y + at[1] + 2, 60, 40);
    Robot robot = new Robot();
    BufferedImage before = robot.createScreenCapture(below);
    mouse(MouseEvent.MOUSE_PRESSED, at, InputEvent.BUTTON1_MASK);
    mouse(MouseEvent.MOUSE_RELEASED, at, InputEvent.BUTTON1_MASK);
    // Compares captures every 100 ms, 20 times; any changed pixel counts as a shown menu.
    for (int wait = 0; wait < 20; wait++) {
      Thread.sleep(100);
      BufferedImage after = robot.createScreenCapture(below);
      for (int x = 0; x < below.width; x++)
        for (int y = 0; y < below.height; y++) if (before.getRGB(x, y) != after.getRGB(x, y)) return true;
    }
    return false;
  }

  /** The info menu's items after a right click on that day. */
  private String[] dayInfo(int[] at) throws Exception {
    // A right button release then click is what makes Cal fill its info menu for that day.
    mouse(MouseEvent.MOUSE_RELEASED, at, InputEvent.BUTTON3_MASK);
    mouse(MouseEvent.MOUSE_CLICKED, at, InputEvent.BUTTON3_MASK);
    PopupMenu menu = popup("infomenu");
    String[] items = new String[menu.getItemCount()];
    for (int i = 0; i < items.length; i++) items[i] = menu.getItem(i).getLabel();
    return items;
  }

  private PopupMenu popup(String name) throws Exception {
    // The popup is read from Cal's private field of that name by reflection, so renaming the field
    // breaks these helpers.
    Field f = Cal.class.getDeclaredField(name);
    f.setAccessible(true);
    return (PopupMenu) f.get(cal);
  }

  private Choice choice(int n) {
    return (Choice) all(cal, Choice.class).get(n);
  }

  private static String[] items(Choice c) {
    String[] items = new String[c.getItemCount()];
    for (int i = 0; i < items.length; i++) items[i] = c.getItem(i);
    return items;
  }

  private static Button button(Container in, String label) {
    for (Component b : all(in, Button.class)) if (((Button) b).getLabel().equals(label)) return (Button) b;
    throw new AssertionError("no button " + label);
  }

  private static List<String> labels(Container in) {
    List<String> texts = new ArrayList<>();
    for (Component l : all(in, Label.class)) texts.add(((Label) l).getText());
    return texts;
  }

  private static List<Component> all(Container in, Class<?> type) {
    List<Component> found = new ArrayList<>();
    for (Component c : in.getComponents()) {
      if (type.isInstance(c)) found.add(c);
      // Recurses into nested containers, so components inside panels are found in depth-first
      // order.
      if (c instanceof Container) found.addAll(all((Container) c, type));
    }
    return found;
  }

  private static Dialog dialog(String title) throws Exception {
    Dialog[] found = new Dialog[1];
    waitFor(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof Dialog && w.isVisible() && ((Dialog) w).getTitle().equals(title)) found[0] = (Dialog) w;
      return found[0] != null;
    });
    return found[0];
  }

  private static void closeNetworkError(String message, String close) throws Exception {
    Dialog error = dialog("Network error");
    // The dialog must hold exactly one label, the message naming which server call failed.
    assertEquals(Arrays.asList(message), labels(error));
    press(button(error, close));
    // Waits until the dialog is hidden so the next dialog() call cannot find this one again.
    waitFor(() -> !error.isVisible());
  }

  // --- helpers: the grid as painted ---

  private BufferedImage paint() throws Exception {
    // Paints off-screen at the viewer's preferred size, so colours do not depend on what covers
    // the window.
    BufferedImage image = new BufferedImage(580, 365, BufferedImage.TYPE_INT_RGB);
    EventQueue.invokeAndWait(() -> cal.paint(image.getGraphics()));
    return image;
  }

  private static Color colour(BufferedImage grid, int[] at) {
    // Samples 16 pixels right of and 14 above the cell middle, inside the fill and clear of the
    // drawn band.
    return new Color(grid.getRGB(at[0] + 16, at[1] - 14));
  }

  /** The middle of the cell at that index of the grid (0 to 41, Sunday first). */
  private static int[] at(int index) {
    // Cells are 43 by 44 pixels from x 1 and y 54, with the header taking the first row; e.g.
    // index 9 is column 2, row 1, giving x 1 + 86 + 21 = 108 and y 54 + 88 + 22 = 164.
    return new int[] {1 + 43 * (index % 7) + 21, 54 + 44 * (1 + index / 7) + 22};
  }

  private static int[] header(int weekday) {
    return new int[] {1 + 43 * weekday + 21, 54 + 22};
  }

  private int firstIndex(int y, int m) {
    // DAY_OF_WEEK is 1 for Sunday, so this gives the first day's column, 0 to 6, Sunday first.
    return new GregorianCalendar(y, m - 1, 1).get(GregorianCalendar.DAY_OF_WEEK) - 1;
  }

  private int[] cell(int day) {
    // Uses the month and year lists' current selection, not the fields, so it follows any pick
    // made in the test.
    int m = choice(0).getSelectedIndex() + 1, y = Integer.parseInt(choice(1).getSelectedItem());
    return at(firstIndex(y, m) + day - 1);
  }

  /** That weekday's cell in the grid's second week row (a day from the 2nd to the 14th). */
  private int[] weekday(int weekday) {
    return at(7 + weekday);
  }

  /** Each cell with a time band drawn is a day of that month, and only those. */
  private void assertShows(int y, int m) throws Exception {
    BufferedImage grid = paint();
    int first = firstIndex(y, m);
    int length = new GregorianCalendar(y, m - 1, 1).getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
    for (int i = 0; i < 42; i++) {
      boolean band = false;
      for (int x = -18; x < 10; x++) for (int dy = -16; dy < -4; dy++)
        band |= grid.getRGB(at(i)[0] + x, at(i)[1] + dy) == Color.blue.getRGB();
      // Only cells from the first day's index up to the month's length may have a band, checked
      // across all 42 cells of six weeks.
      assertEquals("cell " + i, i >= first && i < first + length, band);
    }
  }

  // --- helpers: the server's calendar files ---

  private static String week(String monday) {
    // Lines for weekdays 0 to 6; Sunday is F 0 48 and Tuesday to Saturday are L 16 40, which the
    // info menu shows as From: 8:00 To: 20:00, so values count half hours.
    return " 0 F 0 48\n 1 " + monday + (monday.equals("F") ? " 0 48" : " 16 40")
        + "\n 2 L 16 40\n 3 L 16 40\n 4 L 16 40\n 5 L 16 40\n 6 L 16 40\n";
  }

  private static void store(String name, String week, String... days) throws Exception {
    StringBuilder text = new StringBuilder(week);
    // Each extra day line gets its own newline, matching the format Cal writes when saving.
    for (String d : days) text.append(d).append('\n');
    Files.write(new File(calDir, name).toPath(), text.toString().getBytes());
  }

  private static String read(String name) throws Exception {
    return new String(Files.readAllBytes(new File(calDir, name).toPath()));
  }
}
