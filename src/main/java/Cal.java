/*
 * An AWT applet that shows one month as a grid of day cells, colors each cell by its day type
 * (enabled, not enabled, partly enabled, and yearly variants of the last two) with a half-hour
 * working band, and lets the user retype days through popup menus. Named calendars are loaded,
 * saved and deleted by posting plain text to CGI scripts on the applet's code-base host. Weekly
 * defaults live in periodics and dated exceptions in nonperiodics. init_month merges both into the
 * days grid for the chosen month and year. paint draws that grid and records each cell's position,
 * which the mouse and menu handlers then use for hit-testing. After any change to periodics,
 * nonperiodics, month or year, init_month must run before repaint, or the grid shows stale values.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 * Serves as its own mouse, action and item listener, so every button, menu item and choice in the
 * layout reports back to the three handler methods below, which tell events apart by action
 * command or by comparing selection indexes.
 */
public class Cal extends Applet implements MouseListener, ActionListener, ItemListener {

  // Colori calendario
  private final Color col_dixell = new Color(0X6593b1);
  /**
   * Day-type colors are compared by reference (==) in mouseClicked, actionPerformed and the save
   * code, so a CalDay must hold one of these exact instances; a new Color with the same RGB value
   * would match no type and would be saved as "L".
   */
  private final Color col_feriale = Color.green;
  private final Color col_festivo = Color.lightGray;
  private final Color col_festivo_ann  = new Color(0Xb000);
  private final Color col_semifestivo = Color.yellow;
  private final Color col_semifestivo_ann = new Color(0Xc85a00);
  private final Color col_days = Color.pink;
  
  // Colori GUI Java
  private final Color col_g_blu = new Color(0X6894b0);
  private final Color col_g_grigio = Color.gray;
  private final Color col_g_azur = new Color(0Xc8dce8);
  private final Color col_g_grigio_ch = new Color(0Xc8dce8);
  private final Color col_g_button = new Color(0Xd6d6d6);
  
  // Definizione disegno calendario
  private static final int x_start = 1;
  /**
   * Top-left pixel of the painted grid; row 0 of the grid holds the weekday names and rows 1 to 6
   * hold the weeks.
   */
  private static final int y_start = 54;
  
  /**
   * Right and bottom pixel limits used by mouseReleased to ignore releases outside the grid, which
   * is 7 columns of xx by 7 rows of yy pixels starting at x_start, y_start.
   */
  private static final int x_end = 301;
  private static final int y_end = 363;
  
  // Dimensioni dell'applet
  private static final int app_x = 580;
  /**
   * Size of the outer background rectangle that paint fills before drawing the panels and the
   * grid.
   */
  private static final int app_y = 365;

  /**
   * 0 makes the applet read-only (editing buttons, hour choices and the day menus are disabled);
   * 1, the default, allows editing; set from the PERM parameter.
   */
  private int permissions = 1; // Permessi utente
  
  // Per il disegno del calendario (grandezza riquadri)
  private static final float xx=43;
  /**
   * Cell width and height in pixels; the handlers turn a pixel into a column or row by (coordinate
   * - start) / size truncated to int, e.g. x = 130 gives (130 - 1) / 43 = 3, the fourth column.
   */
  private static final float yy=44;
  
  /**
   * Indexed by weekday with 0 = Sunday, matching Calendar.DAY_OF_WEEK - 1; only color, h_start and
   * h_end are read when init_month builds the grid.
   */
  private CalDay periodics[] = new CalDay[7]; // definizione del calendario mensile di base
  /**
   * Keys are day captions plus month and year, " d/m/yyyy" for one year or " d/m/0000" for every
   * year, with the leading space the captions carry; values are CalDay objects whose caption is
   * null.
   */
  private Hashtable nonperiodics = new Hashtable(); // Hashmap per i giorni non periodici

  /**
   * Reused scratch calendar: init_month sets it to the first of the displayed month and rolls it
   * forward through the days.
   */
  private GregorianCalendar mycal; // Inizializzazione calendario "corrente"
  /**
   * Indexed [column][row]: column is the weekday (0 = Sunday), row 0 holds the weekday names and
   * rows 1 to 6 hold the weeks; blank cells have the caption " ".
   */
  private CalDay days[][] = new CalDay[7][7]; // Array del calendario

  // Menu' a tendina
  private PopupMenu daymenu;
  private PopupMenu pdaymenu;
  private PopupMenu infomenu;

  private MenuItem menu_l;
  private MenuItem menu_f;
  private MenuItem menu_sf;
  private MenuItem menu_fa;
  private MenuItem menu_sfa;

  private MenuItem pmenu_l;
  private MenuItem pmenu_f;
  private MenuItem pmenu_sf;

  private int month; // Mese attuale
  private int year; // Anno attuale

  private Button file_save; // Pulsante di salvataggio
  private Button file_save_as; // Pulsante di salvataggio con nome
  private Button file_newbut; // Pulsante di nuovo file
  private Button set_dhour; // Pulsante per il settaggio delle ore del giorno
  // (abilitati)
  private Button set_dhour_p; // Pulsante per il settaggio dell'orario giornaliero
  // (semiabilitati)
  private Button ne_exit;
  private Button file_delete; // Pulsante per la cancellazione

  private Choice file_list; // Lista dei file
  private TextField saveas_name; // Testo del nome
  /**
   * Last known selected index of file_list; itemStateChanged compares it with the current index to
   * decide whether an item event came from the calendar list or from the month/year choices.
   */
  private int file_list_sel;

  private Panel win_menu_con;
  private Choice time_list;
  private Choice ftime_list;
  private Choice month_list;
  private Choice year_list;
  private Label ne_label;

  private Dialog network_error;
  private Dialog delete_conf;
  private Button delete_yes;
  private Button delete_no;

  // Messaggi di warning/errore 
  private int exit_premature = 0;
  /**
   * Set to 1 by the "abort" command while the modal version dialog is open; init and paint both
   * stop early when it is 1.
   */
  private Dialog warnVersion;
  private Button warnButton;
  private Button warnAbort;
 
  /**
   * Row 0 names the languages and each later row is one UI string, column 0 English and column 1
   * Italian; code refers to rows by fixed index (14-25 months, 49-55 weekday names, 59 "Enabled"),
   * so inserting a row shifts every later reference.
   */
  private static final String progStr[][] = { 
	  { "English", "Italiano" },
            { "An old version of the Java VM has been detected", "Si utilizza una versione obsoleta della VM Java" }, 
            { "The applet may not work properly, please update.", "L'applet potrebbe non funzionare, aggiornare prego." }, 
            { "Continue", "Continua" }, { "Abort", "Esci" }, 
            { "A Network Error occoured, displayed data may not be correct", "Si e' verificato un'Errore di Rete, I Dati potrebbero essere corrotti" }, 
            { "Set As Enabled", "Imposta a Abilitato" }, { "Set As Not Enabled", "Imposta a Non Abilitato" }, { "Set As Yearly Not Enabled", "Imposta a Non Abilitato Annuale" },
            { "Set As Partly Enabled", "Imposta a Semiabilitato" }, { "Set As Yearly Partly Enabled", "Imposta a Semiabilitato Annuale" }, { "Reset to Enabled", "Reimposta a Abilitato" }, 
            { "Set As Weekly Not Enabled", "Imposta a Non Abilitato Settimanale" }, 
            { "Set As Weekly Partly Enabled", "Imposta a Semiabilitato Settimanale" }, 
            { "January", "Gennaio" }, { "February", "Febbraio" }, { "March", "Marzo"}, { "April", "Aprile" },
            { "May", "Maggio" }, { "June", "Giugno" }, { "July", "Luglio" }, { "August", "Agosto" },
            { "September", "Settembre" }, { "October", "Ottobre" }, { "November", "Novembre" }, { "December", "Dicembre" },
            { "Calendar:", "Calendario:" }, { "Individual Day Time Band", "Fascia Orario Lavorativa" },
            { "From", "Da" }, { "To", "A" }, { "     Set for All Enabled     ", "Imposta per tutti i Giorni Abilitati" },
            { "Set for All Partly Enabled", "Imposta per tutti i Giorni Semiabilitati" }, { "       Calendars Management", "         Gestione Calendari" },
            { "Save Actual", "Salva" }, { "Open New", "Nuovo" }, { "Delete Actual", "Elimina" },
            { "  Save As  ", "Salva con" }, { "       Legenda", "       Legenda" }, { "Enabled", "Abilitato" },
            { "Not Enabled", "Non Abilitato" }, { "Partly Enabled ", " Semiabilitato" },
            { "Yearly Not Enabled", "Non Abilitato Annuale" }, { "Yearly Partly Enabled", "Semiabilitato Annuale" },
            { "Error loading calendars list", "Errore nel caricamento calendari" },
            { "Delete Calendar?", "Cancella Calendario?" }, { "The calendar will be deleted", "Il calendario sara' cancellato" },
            { "Proceed with operation?", "Procedere con l'operazione?" }, { "Yes", "Si" }, { "No", "No" },
            { "Sun", "Dom" }, { "Mon", "Lun" }, { "Tue", "Mar" }, { "Wed", "Mer" }, { "Thu", "Gio" }, { "Fri", "Ven" }, { "Sat", "Sab" },
            { "Error saving calendar", "Errore nel salvataggio" }, { "Error deleting calendar", "Errore nella cancellazione" },
            { "Error loading calendar", "Errore nel caricamento" }, { "Enabled", "Abilitato" } }; 
  /**
   * Column of progStr to use, from the LANG parameter; any value other than 0 or 1 makes every
   * progStr lookup throw.
   */
  private int param_lang = 0;
  /**
   * Calendar name from the "calendar" parameter; when it is null the file buttons stay disabled
   * until the user picks a calendar from the list.
   */
  private String calpreload;
  /**
   * Lets the first paint call drop the placeholder entry that init adds first to file_list.
   */
  private boolean firstrun = true;

  // Variabili per la simulazione delle "drag" con il mouse
  private int dragstart_x, dragstart_y;
  /**
   * Pointer positions saved by mousePressed and mouseReleased; the popup menus do not carry the
   * position, so actionPerformed reads these to know which cell or range of cells a menu command
   * applies to.
   */
  private int dragend_x, dragend_y;

  // Chiamata dopo l'inizializzazione e ad ogni ritorno sulla pagina
  public void start() {
  }

  // Chiamata durante l'inizializzazione
  public void init() {
    String par;

    // Analizzatore di parametri
    if ((par = getParameter("PERM")) != null)
      permissions = Integer.valueOf(par).intValue();
    else
      permissions = 1;
    
    // LANG picks the progStr column, so it must be read before any label, button or menu item is
    // built from progStr.
    if ((par = getParameter("LANG")) != null)
        param_lang = Integer.valueOf(par).intValue();
      else
        param_lang = 0;
    
    warnButton = new Button(progStr[3][param_lang]);
    warnAbort = new Button(progStr[4][param_lang]);
    
    // Caratteristiche di base dell'applet
    setFont(new Font("arial", Font.BOLD, 12));
    setBackground(Color.white);

    //Controllo della versione della JVM
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    exit_premature = 0;

    // The dialog is modal, so setVisible(true) below blocks init until the Continue or Abort
    // button hides it through actionPerformed.
    warnVersion = new Dialog(new Frame(), "Warning...", true);
    // The version test is a plain string comparison made character by character, e.g.
    // "1.1.3".compareTo("1.1.4") < 0; it runs only when the vendor property equals this exact
    // string.
    if (System.getProperty("java.vendor").equals("Microsoft Corp.")
        && (System.getProperty("java.version").compareTo("1.1.4") < 0)) {
      // Java version < 1.1.4
      warnVersion.setBackground(new Color(0x9DB5CD));
      warnVersion.setBounds(screenSize.width / 2 - 175,
          screenSize.height / 2 - 75, 350, 150);
      warnVersion.setLayout(new GridLayout(3, 1));
      warnVersion.add(new Label(progStr[1][param_lang], Label.CENTER));
      warnVersion.add(new Label(progStr[2][param_lang], Label.CENTER));
      Panel warnButtons = new Panel();

      warnButton.setActionCommand("cont");
      warnButton.addActionListener(this);
      warnAbort.setActionCommand("abort");
      warnAbort.addActionListener(this);
      warnButtons.add(warnButton);
      warnButtons.add(warnAbort);

      warnVersion.add(warnButtons);
      warnVersion.setVisible(true);
    }

    // exit_premature can only be 1 here if Abort was pressed in the blocking dialog above;
    // returning leaves the applet without a grid, and paint also returns early.
    if (exit_premature == 1)
      return;

    // Inizializzazione del calendario
    mycal = new GregorianCalendar();
    // month and year start at today's values and from then on are changed only by the month and
    // year choices in itemStateChanged.
    mycal.setTime(new java.util.Date());
    month = mycal.get(java.util.Calendar.MONTH);
    year = mycal.get(java.util.Calendar.YEAR);

    // Dialogo di errore rete
    network_error = new Dialog(new Frame(), "Network error", true);
    network_error.setBackground(Color.white);
    network_error.setSize(200, 120);
    win_menu_con = new Panel();
    ne_label = new Label(progStr[5][param_lang]);

    win_menu_con.add(ne_label);

    ne_exit = new Button(progStr[3][param_lang]);
    ne_exit.setActionCommand("ne_exit");
    ne_exit.addActionListener(this);

    win_menu_con.add(ne_exit);

    network_error.add(win_menu_con);

    // Definizione dei vincoli del Layout
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(gridbag);

    // Inizializzazione iniziale giorni periodici
    periodics[0] = new CalDay("", col_festivo, 0, 48);
    // Weekdays 1 to 6 (Monday to Saturday) default to enabled; Sunday (index 0) is set up just
    // above as not enabled for the whole day, hour indexes 0 to 48, i.e. 0:00 to 24:00.
    for (int i = 1; i < 7; i++)
      periodics[i] = new CalDay("", col_feriale, 16, 40); // 8:00 - 20:00
    
    // Menu' con le voci per le operazioni
    menu_l = new MenuItem(progStr[6][param_lang]);
    menu_l.setActionCommand("m_l");
    menu_f = new MenuItem(progStr[7][param_lang]);
    menu_f.setActionCommand("m_f");
    menu_fa = new MenuItem(progStr[8][param_lang]);
    menu_fa.setActionCommand("m_fa");
    menu_sf = new MenuItem(progStr[9][param_lang]);
    menu_sf.setActionCommand("m_sf");
    menu_sfa = new MenuItem(progStr[10][param_lang]);
    menu_sfa.setActionCommand("m_sfa");
    menu_l.addActionListener(this);
    menu_f.addActionListener(this);
    menu_fa.addActionListener(this);
    menu_sf.addActionListener(this);
    menu_sfa.addActionListener(this);

    // Menu' con le voci periodiche
    pmenu_l = new MenuItem(progStr[11][param_lang]);
    pmenu_l.setActionCommand("m_l");
    pmenu_f = new MenuItem(progStr[12][param_lang]);
    pmenu_f.setActionCommand("m_f");
    pmenu_sf = new MenuItem(progStr[13][param_lang]);
    pmenu_sf.setActionCommand("m_sf");
    pmenu_l.addActionListener(this);
    pmenu_f.addActionListener(this);
    pmenu_sf.addActionListener(this);

    daymenu = new PopupMenu();
    daymenu.addSeparator();
    daymenu.add(menu_l);
    daymenu.add(menu_f);
    daymenu.add(menu_fa);
    daymenu.add(menu_sf);
    daymenu.add(menu_sfa);
    add(daymenu);

    pdaymenu = new PopupMenu();
    pdaymenu.addSeparator();
    pdaymenu.add(pmenu_l);
    pdaymenu.add(pmenu_f);
    pdaymenu.add(pmenu_sf);
    add(pdaymenu);

    // Menu' delle informazioni
    infomenu = new PopupMenu();
    add(infomenu);

    // Choice box del mese e dell'anno corrente
    win_menu_con = new Panel();
    win_menu_con.setBackground(col_g_blu);
    win_menu_con.setForeground(Color.white);

    month_list = new Choice();
    month_list.setForeground(Color.black);

    month_list.add(progStr[14][param_lang]);
    month_list.add(progStr[15][param_lang]);
    month_list.add(progStr[16][param_lang]);
    month_list.add(progStr[17][param_lang]);
    month_list.add(progStr[18][param_lang]);
    month_list.add(progStr[19][param_lang]);
    month_list.add(progStr[20][param_lang]);
    month_list.add(progStr[21][param_lang]);
    month_list.add(progStr[22][param_lang]);
    month_list.add(progStr[23][param_lang]);
    month_list.add(progStr[24][param_lang]);
    month_list.add(progStr[25][param_lang]);
    month_list.addItemListener(this);
    // Calendar.MONTH is 0-based, like the order of the twelve month items added above, so the
    // index can be selected directly.
    month_list.select(month);

    year_list = new Choice();
    year_list.setForeground(Color.black);

    // Offers the current year and the 15 years after it; the Choice keeps its first item selected,
    // so the current year is shown, matching the year field.
    for (int i = 0; i < 16; i++) {
      year_list.add(String.valueOf(year + i));
    }

    year_list.addItemListener(this);

    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.weightx = 1;
    c.weighty = 0.7;

    win_menu_con.add(month_list);
    win_menu_con.add(year_list);

    add(win_menu_con, c);

    // Lista dei calendari
    win_menu_con = new Panel();

    file_list = new Choice();
    file_list.setForeground(Color.black);
    // Placeholder first entry; paint removes it on its first run, which leaves the empty entry
    // added later at index 0.
    file_list.add("0123456789012340");

    file_list.addItemListener(this);
    // Index 0 is the placeholder, so no file-list event can be mistaken for a selection change
    // before the user picks another entry.
    file_list_sel = 0;

    win_menu_con.setBackground(col_g_blu);
    win_menu_con.setForeground(Color.white);

    c.gridx = 1;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.weightx = 0.15;
    c.weighty = 0.7;

    win_menu_con.add(new Label(progStr[26][param_lang]));
    win_menu_con.add(file_list);

    add(win_menu_con, c);

    Label l = new Label(progStr[27][param_lang]);
    l.setFont(new Font("arial", Font.BOLD, 11));
    l.setBackground(col_g_blu);
    l.setForeground(Color.white);

    c.gridx = 1;
    c.gridy = 1;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.weightx = 0;
    c.weighty = 0.25;

    add(l, c);

    //Choice per lista ore
    time_list = new Choice();

    time_list.add("0:00");
    time_list.add("0:30");
    time_list.add("1:00");
    time_list.add("1:30");
    time_list.add("2:00");
    time_list.add("2:30");
    time_list.add("3:00");
    time_list.add("3:30");
    time_list.add("4:00");
    time_list.add("4:30");
    time_list.add("5:00");
    time_list.add("5:30");
    time_list.add("6:00");
    time_list.add("6:30");
    time_list.add("7:00");
    time_list.add("7:30");
    time_list.add("8:00");
    time_list.add("8:30");
    time_list.add("9:00");
    time_list.add("9:30");
    time_list.add("10:00");
    time_list.add("10:30");
    time_list.add("11:00");
    time_list.add("11:30");
    time_list.add("12:00");
    time_list.add("12:30");
    time_list.add("13:00");
    time_list.add("13:30");
    time_list.add("14:00");
    time_list.add("14:30");
    time_list.add("15:00");
    time_list.add("15:30");
    time_list.add("16:00");
    time_list.add("16:30");
    time_list.add("17:00");
    time_list.add("17:30");
    time_list.add("18:00");
    time_list.add("18:30");
    time_list.add("19:00");
    time_list.add("19:30");
    time_list.add("20:00");
    time_list.add("20:30");
    time_list.add("21:00");
    time_list.add("21:30");
    time_list.add("22:00");
    time_list.add("22:30");
    time_list.add("23:00");
    time_list.add("23:30");
    // Both hour lists hold 49 half-hour steps, so a stored hour value is the index of its label:
    // 16 is "8:00", 40 is "20:00" and 48 is "24:00".
    time_list.add("24:00");

    c.gridx = 1;
    c.gridy = 2;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.weightx = 0;
    c.weighty = 0;

    win_menu_con = new Panel();
    win_menu_con.setFont(new Font("arial", Font.BOLD, 11));
    win_menu_con.setBackground(col_g_azur);
    win_menu_con.setForeground(Color.black);

    win_menu_con.add(new Label(progStr[28][param_lang]));
    win_menu_con.add(time_list);

    ftime_list = new Choice();

    ftime_list.add("0:00");
    ftime_list.add("0:30");
    ftime_list.add("1:00");
    ftime_list.add("1:30");
    ftime_list.add("2:00");
    ftime_list.add("2:30");
    ftime_list.add("3:00");
    ftime_list.add("3:30");
    ftime_list.add("4:00");
    ftime_list.add("4:30");
    ftime_list.add("5:00");
    ftime_list.add("5:30");
    ftime_list.add("6:00");
    ftime_list.add("6:30");
    ftime_list.add("7:00");
    ftime_list.add("7:30");
    ftime_list.add("8:00");
    ftime_list.add("8:30");
    ftime_list.add("9:00");
    ftime_list.add("9:30");
    ftime_list.add("10:00");
    ftime_list.add("10:30");
    ftime_list.add("11:00");
    ftime_list.add("11:30");
    ftime_list.add("12:00");
    ftime_list.add("12:30");
    ftime_list.add("13:00");
    ftime_list.add("13:30");
    ftime_list.add("14:00");
    ftime_list.add("14:30");
    ftime_list.add("15:00");
    ftime_list.add("15:30");
    ftime_list.add("16:00");
    ftime_list.add("16:30");
    ftime_list.add("17:00");
    ftime_list.add("17:30");
    ftime_list.add("18:00");
    ftime_list.add("18:30");
    ftime_list.add("19:00");
    ftime_list.add("19:30");
    ftime_list.add("20:00");
    ftime_list.add("20:30");
    ftime_list.add("21:00");
    ftime_list.add("21:30");
    ftime_list.add("22:00");
    ftime_list.add("22:30");
    ftime_list.add("23:00");
    ftime_list.add("23:30");
    ftime_list.add("24:00");

    // Preselects "24:00" as the end hour, the last of the 49 items.
    ftime_list.select(48);

    win_menu_con.add(new Label(progStr[29][param_lang]));
    win_menu_con.add(ftime_list);

    add(win_menu_con, c);

    // Pulsanti e label per la fascia oraria dei giorni abilitati
    win_menu_con = new Panel();
    win_menu_con.setBackground(col_g_azur);
    win_menu_con.setForeground(Color.black);
    win_menu_con.setFont(new Font("arial", Font.BOLD, 11));

    set_dhour = new Button(progStr[30][param_lang]);
    set_dhour.setActionCommand("set_dhour");
    set_dhour.addActionListener(this);
    set_dhour.setBackground(col_g_button);

    c.gridx = 1;
    c.gridy = 4;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.weightx = 0;
    c.weighty = 0;

    win_menu_con.add(set_dhour);

    add(win_menu_con, c);

    //Pulsanti e label per la fascia oraria dei giorni semiabilitati
    win_menu_con = new Panel();
    win_menu_con.setBackground(col_g_azur);
    win_menu_con.setForeground(Color.black);
    win_menu_con.setFont(new Font("arial", Font.BOLD, 11));

    set_dhour_p = new Button(progStr[31][param_lang]);
    set_dhour_p.setActionCommand("set_dhour_p");
    set_dhour_p.addActionListener(this);
    set_dhour_p.setBackground(col_g_button);

    c.gridx = 1;
    c.gridy = 5;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.weightx = 0;
    c.weighty = 0;

    win_menu_con.add(set_dhour_p);

    add(win_menu_con, c);

    // Gestione calendari
    l = new Label(progStr[32][param_lang]);
    l.setFont(new Font("arial", Font.BOLD, 11));
    l.setBackground(col_g_blu);
    l.setForeground(Color.white);

    c.gridx = 1;
    c.gridy = 6;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.weightx = 0;
    c.weighty = 0.38;

    add(l, c);

    // Pulsanti e label per la gestione delle liste dei calendari
    win_menu_con = new Panel();
    win_menu_con.setBackground(col_g_azur);
    win_menu_con.setForeground(Color.black);
    win_menu_con.setFont(new Font("arial", Font.BOLD, 11));

    file_save = new Button(progStr[33][param_lang]);
    file_save.setBackground(col_g_button);
    file_save.setActionCommand("filesave");
    file_save.addActionListener(this);

    file_newbut = new Button(progStr[34][param_lang]);
    file_newbut.setBackground(col_g_button);
    file_newbut.setActionCommand("filenew");
    file_newbut.addActionListener(this);

    file_delete = new Button(progStr[35][param_lang]);
    file_delete.setBackground(col_g_button);
    file_delete.setActionCommand("filedel");
    file_delete.addActionListener(this);

    // Nuovo - Salva - Elimina
    win_menu_con.add(file_newbut);
    win_menu_con.add(file_save);
    win_menu_con.add(file_delete);

    c.gridx = 1;
    c.gridy = 7;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.weightx = 0;
    c.weighty = 0;
    
    add(win_menu_con, c);

    // Salva con
    win_menu_con = new Panel();
    win_menu_con.setBackground(col_g_azur);
    win_menu_con.setForeground(Color.black);
    win_menu_con.setFont(new Font("arial", Font.BOLD, 11));

    file_save_as = new Button(progStr[36][param_lang]);
    file_save_as.setBackground(col_g_button);
    file_save_as.setActionCommand("filesaveas");
    file_save_as.addActionListener(this);

    saveas_name = new TextField(18);

    win_menu_con.add(file_save_as);

    Label spacer = new Label(" ");

    win_menu_con.add(spacer);
    win_menu_con.add(saveas_name);

    c.gridx = 1;
    c.gridy = 8;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.weightx = 0;
    c.weighty = 0;

    add(win_menu_con, c);

    // Legenda
    l = new Label(progStr[37][param_lang]);
    l.setFont(new Font("arial", Font.BOLD, 11));
    l.setBackground(col_g_blu);
    l.setForeground(Color.white);

    c.gridx = 1;
    c.gridy = 9;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.SOUTH;
    c.weightx = 0;
    c.weighty = 0.2;

    add(l, c);


    FlowLayout fl = new FlowLayout();

    fl.setHgap(0);

    win_menu_con = new Panel(fl);
    win_menu_con.setBackground(Color.black);
    win_menu_con.setFont(new Font("arial", Font.BOLD, 11));

    // Feriali
    l = new Label(progStr[38][param_lang]);
    l.setBackground(Color.black);
    l.setForeground(col_feriale);

    win_menu_con.add(l);

    // Festivi
    l = new Label(progStr[39][param_lang]);
    l.setBackground(Color.black);
    l.setForeground(col_festivo);

    win_menu_con.add(l);

    // Semifestivi
    l = new Label(progStr[40][param_lang]);
    l.setBackground(Color.black);
    l.setForeground(col_semifestivo);

    win_menu_con.add(l);

    c.gridx = 1;
    c.gridy = 10;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.weightx = 0;
    c.weighty = 0;

    add(win_menu_con, c);

    // Legenda (seconda riga)
    win_menu_con = new Panel(fl);
    win_menu_con.setBackground(col_g_grigio_ch);
    win_menu_con.setFont(new Font("arial", Font.BOLD, 11));

    // Festivi annuali
    l = new Label(progStr[41][param_lang]);
    l.setBackground(col_g_grigio_ch);
    l.setForeground(col_festivo_ann);

    win_menu_con.add(l);

    // Semifestivi annuali
    l = new Label(progStr[42][param_lang]);
    l.setBackground(col_g_grigio_ch);
    l.setForeground(col_semifestivo_ann);

    win_menu_con.add(l);

    c.gridx = 1;
    c.gridy = 11;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.weightx = 0;
    c.weighty = 0;

    add(win_menu_con, c);
    // Read before the list is filled so the named calendar can be loaded and selected once the
    // server list is in place.
    calpreload = getParameter("calendar");
    
    // Caricamento della lista dei calendari
    file_list.add("");
    // Reads one calendar name per line from the server's list script and appends each to file_list
    // after the empty entry; any exception shows the network-error dialog, which is modal and
    // blocks until closed.
    try {
      // COSTRUZIONE DELL'URL E APERTURA DELLA CONNESSIONE
      URL url = new URL("http://" + getCodeBase().getHost() + "/cgi-bin/cal_dir.cgi");
      URLConnection connection = url.openConnection();
      // CREAZIONE DI STREAM DI I/O
      BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      String line;
      while ((line = in.readLine()) != null) file_list.add(line);
      in.close();
    } catch (Exception e) {
      ne_label.setText(progStr[43][param_lang]);
      network_error.setVisible(true);
    }
    // The preloaded name gets the same character replacements and 15-character cut as a save-as
    // name, so it matches the names stored in the list.
    if (calpreload != null) {
      // Ok nome calendario
      calpreload = calpreload.replace(' ', '-');
      calpreload = calpreload.replace('/', '-');
      calpreload = calpreload.replace('&', '-');
      if (calpreload.length() > 15) calpreload = calpreload.substring(0, 15);

      // Loading needs the hour lists built above, since loadcalfile ends in init_month and
      // repaint.
      loadcalfile(calpreload);
      file_list.select(calpreload);
    } else {    
      // With no preloaded calendar the file buttons start disabled; itemStateChanged enables them
      // once a calendar is chosen, if permissions is 1.
      file_delete.setEnabled(false);
      file_newbut.setEnabled(false);
      file_save.setEnabled(false);
    }
    
    // Read-only mode disables every editing control after the calendar has loaded; mouseReleased
    // also refuses to open the day menus when permissions is 0.
    if (permissions == 0) {
      file_delete.setEnabled(false);
      file_newbut.setEnabled(false);
      file_save.setEnabled(false);
      file_save_as.setEnabled(false);
      saveas_name.setEnabled(false);
      set_dhour_p.setEnabled(false);
      set_dhour.setEnabled(false);
      ftime_list.setEnabled(false);
      time_list.setEnabled(false);
    }
    
    // A count of 2 means only the placeholder and the empty entry are present, i.e. the server
    // listed no calendars.
    if (file_list.getItemCount() == 2) file_list.add("empty");

    // Conferma
    delete_conf = new Dialog(new Frame(), progStr[44][param_lang], true);
    delete_conf.setBounds(screenSize.width / 2 - 92, screenSize.height / 2 - 75, 185, 150);
    delete_conf.setBackground(col_dixell);
    delete_conf.setSize(185, 150);

    win_menu_con = new Panel();
    win_menu_con.add(new Label(progStr[45][param_lang]));
    win_menu_con.add(new Label(progStr[46][param_lang]));
  
    Panel delete_buttons = new Panel();
    
    delete_yes = new Button(progStr[47][param_lang]);
    delete_yes.setActionCommand("delete_yes");
    delete_yes.addActionListener(this);
    delete_yes.setBackground(col_g_button);
    delete_no = new Button(progStr[48][param_lang]);
    delete_no.setActionCommand("delete_no");
    delete_no.addActionListener(this);
    delete_no.setBackground(col_g_button);

    delete_buttons.add(delete_yes);
    delete_buttons.add(delete_no);

    win_menu_con.add(delete_buttons);
    
    delete_conf.add(win_menu_con);

    // Builds the days grid before the mouse listener is added, so the first paint and the first
    // click find every cell filled in.
    init_month(); // inizializzo il calendario
    addMouseListener(this);
  }

  // Settaggio del calendario mensile
  public void init_month() {
    // date counts the day being placed; day_loop becomes 1 once the month has ended, after which
    // every remaining cell stays blank.
    int date = 1;
    String day = " ";
    String day_key = "";
    int day_loop = 0;

    // Settaggio data
    mycal.set(year, month, 1);

    // Row 0 holds the weekday names in Sunday-first order; they have hour values 0 and 0, but
    // paint draws no hours on row 0.
    days[0][0] = new CalDay(progStr[49][param_lang], col_days, 0, 0);
    days[1][0] = new CalDay(progStr[50][param_lang], col_days, 0, 0);
    days[2][0] = new CalDay(progStr[51][param_lang], col_days, 0, 0);
    days[3][0] = new CalDay(progStr[52][param_lang], col_days, 0, 0);
    days[4][0] = new CalDay(progStr[53][param_lang], col_days, 0, 0);
    days[5][0] = new CalDay(progStr[54][param_lang], col_days, 0, 0);
    days[6][0] = new CalDay(progStr[55][param_lang], col_days, 0, 0);

    // Fills 6 weeks of 7 cells each, enough for any month: leading cells stay blank until the
    // first day's weekday column is reached, then one day per cell until the month ends.
    for (int week_c = 1; week_c < 7; week_c++) {
      for (int day_c = 0; day_c < 7; day_c++) {
        // Before the first day, a cell gets " 1" only when its column equals DAY_OF_WEEK - 1, e.g.
        // a month whose first day is a Wednesday (DAY_OF_WEEK 4) starts in column 3.
        if (day.equals(" ") && day_loop == 0) {
          if (mycal.get(java.util.Calendar.DAY_OF_WEEK) - 1 == day_c)
            day = " " + date;
        } else {
          // roll changes only the day of month and wraps from the last day back to 1 without
          // changing the month, so a value lower than date marks the end of the month, e.g. after
          // day 30 of a 30-day month the roll gives 1 < 30.
          mycal.roll(java.util.Calendar.DAY_OF_MONTH, true);
          if (mycal.get(java.util.Calendar.DAY_OF_MONTH) < date) {
            day = " ";
            day_loop = 1;
          } else {
            day = " " + ++date;
          }
        }

        // Each new cell starts from its weekday's defaults; dated exceptions from nonperiodics are
        // copied over it just below.
        days[day_c][week_c] = new CalDay(day, periodics[day_c].color,
            periodics[day_c].h_start, periodics[day_c].h_end);
        if (!day.equals(" ") && day_loop == 0) {
          // The yearly key is looked up first and the specific-year key second, so an entry for
          // one year takes the place of a yearly entry for the same day.
          day_key = " " + date +"/" + (month + 1) + "/0000";
          if (nonperiodics.containsKey(day_key)) {
            CalDay marked_day = (CalDay) nonperiodics.get(day_key);
            days[day_c][week_c].color = marked_day.color;
            days[day_c][week_c].h_start = marked_day.h_start;
            days[day_c][week_c].h_end = marked_day.h_end;
          }
          
          day_key = " " + date +"/" + (month + 1) + "/" + year;
          if (nonperiodics.containsKey(day_key)) {
            CalDay marked_day = (CalDay) nonperiodics.get(day_key);
            days[day_c][week_c].color = marked_day.color;
            days[day_c][week_c].h_start = marked_day.h_start;
            days[day_c][week_c].h_end = marked_day.h_end;
          }
        }
      }
    }
  }

  // Disegno del calendario
  public void paint(Graphics g) {
    if (firstrun) {
      file_list.remove(0);
      file_list_sel = file_list.getSelectedIndex();
      firstrun = false;
    }
    
    if (exit_premature == 1)
      return;

    // Sfondo generico
    g.setColor(col_g_grigio);
    g.fill3DRect(0, 0, app_x, app_y, true);
    g.setColor(col_g_azur);
    g.fill3DRect(303, 58, 275, 302, true);
    g.setColor(col_g_blu);
    g.fill3DRect(1, 1, 577, 51, true);
    g.fill3DRect(303, 277, 275, 87, true);
    g.fill3DRect(303, 181, 275, 24, true);
    g.fill3DRect(303, 54, 275, 26, true);
    
    // Disegno delle singole caselle
    for (int week_c = 1; week_c < 8; week_c++) {
      for (int day_c = 1; day_c < 8; day_c++) {
        g.setFont(new Font("arial",Font.BOLD, 11));
        g.setColor(days[day_c - 1][week_c - 1].color);
        g.fill3DRect((int) (x_start + xx * (day_c - 1)),
            (int) (y_start + yy * (week_c - 1)), (int) xx + 1, (int) yy + 1,
            true);
        g.setColor(Color.black);
        g.drawRect((int) (x_start + xx * (day_c - 1)),
            (int) (y_start + yy * (week_c - 1)), (int) xx, (int) yy);
        g.drawString(days[day_c - 1][week_c - 1].caption, (int) (x_start + xx
            * (day_c - 1) + 3), (int) (y_start + week_c * yy) - 3);
        
        // Hour labels are drawn only on week rows (week_c > 1) and not on blank cells; each stored
        // hour index is turned into text through the matching hour list.
        if (!days[day_c - 1][week_c - 1].caption.equals(" ") && week_c > 1) {
          g.setColor(Color.blue);
          g.setFont(new Font("arial", Font.PLAIN, 9));
          g.drawString(time_list.getItem(days[day_c - 1][week_c - 1].h_start),
              (int) (x_start + xx * (day_c - 1) + 3), (int) (y_start + week_c * yy) - 33);
          g.drawString(ftime_list.getItem(days[day_c - 1][week_c - 1].h_end),
              (int) (x_start + xx * (day_c - 1) + 3), (int) (y_start + week_c * yy) - 23);
        }

        // The stored y is the bottom edge of the cell, which is the top of the row below, so the
        // rectangle (x, y, xx, yy) of days[c][r] covers cell [c][r + 1]; the click and menu
        // handlers rely on this by testing row r and changing row r + 1.
        days[day_c - 1][week_c - 1].x = (int) (x_start + xx * (day_c - 1));
        days[day_c - 1][week_c - 1].y = (int) (y_start + yy * (week_c));
      }
    }
  }

  /**
   * Only records where the press happened; the start point is the first corner of the range that a
   * menu command in actionPerformed will apply to.
   */
  public void mousePressed(MouseEvent evt) {
    dragstart_x = evt.getX();
    dragstart_y = evt.getY();

    if ((evt.getModifiers() & MouseEvent.BUTTON1_MASK) != 0 && permissions == 1) {
      this.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }
  }

  public void mouseReleased(MouseEvent evt) {
    dragend_x = evt.getX();
    dragend_y = evt.getY();

    // Non-left releases stop here, yet they have already updated dragend_x and dragend_y, which
    // mouseClicked then uses to find the right-clicked cell.
    if ((evt.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
      this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    } else
      return;

    // Releases outside the grid bounds show no menu, so no day command can be given for them.
    if (dragend_y < y_start || dragend_y > y_end)
      return;

    if (dragend_x < x_start || dragend_x > x_end)
      return;

    if (permissions == 0) return;
    
    // A release on the weekday-name row opens the weekly menu (enabled, not enabled, partly
    // enabled); a release anywhere else opens the dated-day menu, which also offers the yearly
    // types.
    if (dragend_y < y_start + yy) {
      pdaymenu.show(this, dragend_x, dragend_y);
    } else {
      daymenu.show(this, dragend_x, dragend_y);
    }
  }

  public void mouseExited(MouseEvent evt) {
  }

  public void mouseEntered(MouseEvent evt) {
  }

  /**
   * A right click shows a read-only popup with the clicked day's type and hours; it opens even
   * when permissions is 0.
   */
  public void mouseClicked(MouseEvent evt) {
    if ((evt.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
      String label = "";
      // Scans rows 0 to 5 using the stored rectangles, each of which covers the cell one row
      // below, so the matching cell is read at week_loop + 1.
      doubleLoop: for (int week_loop = 0; week_loop < 6; week_loop++) {
        for (int day_loop = 0; day_loop < 7; day_loop++) {
          if (days[day_loop][week_loop].x < dragend_x
              && dragend_x < days[day_loop][week_loop].x + xx
              && days[day_loop][week_loop].y < dragend_y
              && dragend_y < days[day_loop][week_loop].y + yy) {
            // A blank cell is not a day, so no information popup opens.
            if (days[day_loop][week_loop + 1].caption.equals(" "))
              break doubleLoop;
            // Maps the cell color back to its legend text by reference; a color matching none of
            // these keeps the empty label.
            if (days[day_loop][week_loop + 1].color == col_feriale) {
              label = progStr[59][param_lang];
            } else if (days[day_loop][week_loop + 1].color == col_festivo) {
              label = progStr[39][param_lang];
            } else if (days[day_loop][week_loop + 1].color == col_semifestivo) {
              label = progStr[40][param_lang];
            } else if (days[day_loop][week_loop + 1].color == col_festivo_ann) {
              label = progStr[41][param_lang];
            } else if (days[day_loop][week_loop + 1].color == col_semifestivo_ann) {
              label = progStr[42][param_lang];
            }
            // The info menu is rebuilt on each click: first line the day type, second line the
            // From/To hours.
            infomenu.removeAll();

            infomenu.add(label);
            label = progStr[28][param_lang] + ": "
                + time_list.getItem(days[day_loop][week_loop + 1].h_start)
                + " " + progStr[29][param_lang] + ": "
                + ftime_list.getItem(days[day_loop][week_loop + 1].h_end);
            infomenu.add(label);
            infomenu.show(this, dragend_x, dragend_y);
            break doubleLoop;
          }
        }
      }
    }
  }

  /**
   * Handles every button, dialog and menu command: the file and dialog commands return early, and
   * the remaining day-menu commands apply a type and hour band to the weekday column or to the
   * range of days between the last press and release.
   */
  public void actionPerformed(ActionEvent evt) {
    boolean in_square = false; // SQUARE MOUSE DOWN FLAG
    Color newColor;
    int h_start_t, h_end_t;

    // The comparisons use ==, which matches here because each command is compared with the same
    // string literal that was given to setActionCommand.
    if (evt.getActionCommand() == "abort") {
      exit_premature = 1;
      warnVersion.setVisible(false);
      return;
    } else if (evt.getActionCommand() == "cont") {
      warnVersion.setVisible(false);
      return;
    } else if (evt.getActionCommand() == "ne_exit") {
      network_error.setVisible(false);
      return;
    } else if (evt.getActionCommand() == "filenew") {
      // Resets the weekly defaults to the same values init uses and drops every dated exception;
      // the list selection and any saved copy on the server are left unchanged.
      for (int i = 1; i < 7; i++)
        periodics[i] = new CalDay("", col_feriale, 16, 40); // 8:00 - 20:00
      periodics[0] = new CalDay("", col_festivo, 0, 48);

      nonperiodics.clear();
      init_month();
      repaint();
      return;
    } else if (evt.getActionCommand() == "set_dhour"
        || evt.getActionCommand() == "set_dhour_p") {

      // The two hour buttons scan different weekday types: set_dhour changes every weekday that is
      // enabled, set_dhour_p every weekday that is partly enabled, and dated exceptions keep their
      // own hours.
      Color scanColor = col_feriale;

      if (evt.getActionCommand() == "set_dhour_p")
        scanColor = col_semifestivo; // SCAN PER SEMIABILITATI

      for (int i = 0; i < 7; i++) {
        if (periodics[i].color == scanColor) {
          periodics[i].h_start = time_list.getSelectedIndex();
          periodics[i].h_end = ftime_list.getSelectedIndex();
        }
      }

      init_month();
      repaint();
      return;
    } else if (evt.getActionCommand() == "filesave"
        || evt.getActionCommand() == "filesaveas") {

      // Save As with an empty name field does nothing; plain Save uses the name selected in the
      // list.
      if (evt.getActionCommand() == "filesaveas" && saveas_name.getText().equals("")) return;
      // Drops the empty entry at the top of the list if it is still there, before the selection
      // index is read.
      if (file_list.getItem(0).equals("")) file_list.remove(0);
      file_list_sel = file_list.getSelectedIndex();

      try {
        String filename;
        
        if (evt.getActionCommand() == "filesaveas") {
          String newname;

          // The same replacements and 15-character cut as the preloaded name, e.g. "my cal/a"
          // becomes "my-cal-a".
          newname = saveas_name.getText();
          newname = newname.replace(' ', '-');
          newname = newname.replace('/', '-');
          newname = newname.replace('&', '-');
          // Ok nome calendario
          if (newname.length() > 15) newname = newname.substring(0, 15);

          saveas_name.setText("");
          file_list.add(newname);
          // The new name is appended at the end of the list, so its index is the last one, and
          // that index is reselected after the save.
          file_list_sel = file_list.getItemCount() - 1;
          filename = newname;
        } else {
          filename = file_list.getSelectedItem();
        }

        // An empty selected name means no calendar has been chosen, so nothing is sent.
        if (filename.equals("")) return;

        String cal_tmp = "";

        // The saved text starts with seven weekday lines of the form " i T start end", e.g. " 0 F
        // 0 48"; loadcalfile reads the type letter at index 3 and the start hour from index 5.
        for (int i = 0; i < 7; i++) {
          String day_tp;
          if (periodics[i].color == col_festivo)
            day_tp = "F";
          else if (periodics[i].color == col_semifestivo)
            day_tp = "S";
          else
            day_tp = "L";

          // Weekday types are written as F, S or L only; any other color on a weekday is saved as
          // L.
          cal_tmp = cal_tmp + " " + i + " " + day_tp + " "
              + periodics[i].h_start + " " + periodics[i].h_end + "\n";
        }

        // Each dated exception is written as "key T start end", where the key keeps its leading
        // space, e.g. " 5/3/0000 A 0 48"; A and M mark the yearly types.
        if (!nonperiodics.isEmpty()) {
          Enumeration e = nonperiodics.keys();

          // iterate through Hashtable keys Enumeration
          while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            CalDay marked_day = (CalDay) nonperiodics.get(key);
            String day_tp;

            if (marked_day.color == col_festivo)
              day_tp = "F";
            else if (marked_day.color == col_semifestivo)
              day_tp = "S";
            else if (marked_day.color == col_semifestivo_ann)
              day_tp = "M";
            else if (marked_day.color == col_festivo_ann)
              day_tp = "A";
            else
              day_tp = "L";

            cal_tmp = cal_tmp + key + " " + day_tp + " " + marked_day.h_start
                + " " + marked_day.h_end + "\n";
          }
        }

        URL url = new URL("http://"+getCodeBase().getHost()
            +"/cgi-bin/cal_save.cgi");
        URLConnection connection = url.openConnection();
        // Enables writing the request body: the calendar name on the first line, then the calendar
        // text.
        connection.setDoOutput(true);

        // CREAZIONE DI STREAM DI I/O
        PrintWriter out = new PrintWriter(connection.getOutputStream());
        out.println(filename);
        out.print(cal_tmp);

        out.close();

        // Opening the input stream sends the request and reads the reply's headers; the reply body
        // itself is not read.
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        in.close();
        
        // Seleziona file
        file_list.select(file_list_sel);
        
        // Only editors get the file buttons enabled after a successful save; an exception skips
        // this and shows the save-error text instead.
        if (permissions == 1) {
          file_delete.setEnabled(true);
          file_newbut.setEnabled(true);
          file_save.setEnabled(true);
        }
      } catch (Exception e) {
        ne_label.setText(progStr[56][param_lang]);
        network_error.setVisible(true);
      }
      return;
    }
    
    // Cancellazione
    if (evt.getActionCommand() == "filedel") delete_conf.setVisible(true);

    
    // Sends the selected calendar name to the delete script; only after the reply is the name
    // removed from the list, and "empty" is added if that leaves the list with no items.
    if (evt.getActionCommand() == "delete_yes") {
      delete_conf.setVisible(false);

      try {
        URL url = new URL("http://"+getCodeBase().getHost()
            +"/cgi-bin/cal_delete.cgi");
        URLConnection connection = url.openConnection();
        connection.setDoOutput(true);

        // CREAZIONE DI STREAM DI I/O
        PrintWriter out = new PrintWriter(connection.getOutputStream());
        out.println(file_list.getSelectedItem());
        out.close();

        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        in.close();
        
        file_list.remove(file_list.getSelectedItem());
        
        // Se la lista e' vuota aggiungo la voce "empty"
        if (file_list.getItemCount() == 0) file_list.add("empty");
      } catch (Exception ex) {
        ne_label.setText(progStr[57][param_lang]);
        network_error.setVisible(true);
      }
      repaint();
      return;
    }
    
    if (evt.getActionCommand() == "delete_no") delete_conf.setVisible(false);
    
    // Converts both drag points to column and row; the command is ignored when the end comes
    // before the start in reading order, e.g. start at column 3 row 2 and end at column 1 row 2,
    // or an end row above the start row.
    if (((int) ((dragend_x - x_start) / xx)) < ((int) ((dragstart_x - x_start) / xx))
        && ((int) ((dragend_y - y_start) / yy)) <= ((int) ((dragstart_y - y_start) / yy)))
      return;

    if (((int) ((dragend_y - y_start) / yy)) < ((int) ((dragstart_y - y_start) / yy)))
      return;

    // The current hour choices give the band for enabled and partly enabled types; the not-enabled
    // types below override it with the whole day, 0 to 48.
    h_start_t = time_list.getSelectedIndex();
    h_end_t = ftime_list.getSelectedIndex();

    if (evt.getActionCommand() == "m_l") {
      newColor = col_feriale;
    } else if (evt.getActionCommand() == "m_f") {
      newColor = col_festivo;
      h_start_t = 0;
      h_end_t = ftime_list.getItemCount() - 1;
    } else if (evt.getActionCommand() == "m_sf") {
      newColor = col_semifestivo;
    } else if (evt.getActionCommand() == "m_sfa") {
      newColor = col_semifestivo_ann;
    } else if (evt.getActionCommand() == "m_fa") {
      newColor = col_festivo_ann;
      h_start_t = 0;
      h_end_t = ftime_list.getItemCount() - 1;
    } else {
      // Commands that are not day-menu commands (filedel, delete_no) reach this point and return
      // without changing any day.
      return;
    }

    // A release on the weekday-name row changes the weekly default and every week cell in that
    // column, blank cells included.
    if (dragend_y < y_start + yy) { // GIORNO PERIODICO
      int weekday = (int) ((dragend_x - x_start) / xx);

      periodics[weekday].color = newColor;
      periodics[weekday].h_start = h_start_t;
      periodics[weekday].h_end = h_end_t;
      for (int week_loop = 0; week_loop < 6; week_loop++) {
        days[weekday][week_loop + 1].color = newColor;
        days[weekday][week_loop + 1].h_start = h_start_t;
        days[weekday][week_loop + 1].h_end = h_end_t;
      }
    } else { // GIORNI NON PERIODICI
      // Walks the cells in reading order: in_square turns on at the cell containing the press and
      // off after the cell containing the release, so each cell in between, both ends included, is
      // changed.
      for (int week_loop = 0; week_loop < 6; week_loop++) {
        for (int day_loop = 0; day_loop < 7; day_loop++) {
          if (days[day_loop][week_loop].x < dragstart_x
              && dragstart_x < days[day_loop][week_loop].x + xx
              && days[day_loop][week_loop].y < dragstart_y
              && dragstart_y < days[day_loop][week_loop].y + yy) {
            in_square = true;
          }

          if (in_square) {
            // A blank cell in the range stops the whole command at once; cells already changed
            // before it keep their new values.
            if (days[day_loop][week_loop + 1].caption.equals(" "))
              return;
            days[day_loop][week_loop + 1].color = newColor;
            days[day_loop][week_loop + 1].h_start = h_start_t;
            days[day_loop][week_loop + 1].h_end = h_end_t;

            CalDay marked_day = new CalDay(null, days[day_loop][week_loop + 1].color,
                days[day_loop][week_loop + 1].h_start, days[day_loop][week_loop + 1].h_end);
            
            String key_obj;
            
            // A one-year type replaces only this year's entry; a yearly type also deletes this
            // year's entry, because init_month lets a specific-year entry take the place of the
            // yearly one.
            if (newColor != col_festivo_ann && newColor != col_semifestivo_ann) {
              nonperiodics.remove(days[day_loop][week_loop + 1].caption + "/" + (month + 1) + "/" + year);
              
              key_obj = days[day_loop][week_loop + 1].caption + "/" + (month + 1) +"/" + year; 
            } else {
              nonperiodics.remove(days[day_loop][week_loop + 1].caption + "/" + (month + 1) + "/0000");
              nonperiodics.remove(days[day_loop][week_loop + 1].caption + "/" + (month + 1) + "/" + year);
              
              key_obj = days[day_loop][week_loop + 1].caption + "/" + (month + 1) +"/0000"; 
            }
            
            nonperiodics.put(key_obj, marked_day);
          }

          // Testing the release after the update means the cell containing the release is still
          // changed before the range closes.
          if (days[day_loop][week_loop].x < dragend_x
              && dragend_x < days[day_loop][week_loop].x + xx
              && days[day_loop][week_loop].y < dragend_y
              && dragend_y < days[day_loop][week_loop].y + yy) {
            in_square = false;
          }
        }
      }
    }
    repaint();
  }

  /**
   * Posts the calendar name to the load script and rebuilds periodics and nonperiodics from the
   * reply, in the same line format that the save code writes; on any exception the error dialog is
   * shown and the grid is rebuilt from whatever was read up to that point.
   */
  public void loadcalfile(String filename) {
    try {
      URL url = new URL("http://"+getCodeBase().getHost()+"/cgi-bin/cal_load.cgi");
      URLConnection connection = url.openConnection();
      connection.setDoOutput(true);

      // CREAZIONE DI STREAM DI I/O
      PrintWriter out = new PrintWriter(connection.getOutputStream());
      out.println(filename);
      out.close();
      String line;

      BufferedReader in = new BufferedReader(new InputStreamReader(
          connection.getInputStream()));

      // Discards every line up to and including the first empty line; the calendar data starts
      // after it.
      while (!(line = in.readLine()).equals("")) {
      }
      

      // Exactly seven weekday lines follow, in index order, e.g. " 1 L 16 40" has the type letter
      // L at index 3, "16" from index 5 to the next space, and "40" after it.
      for (int index = 0; index < 7; index++) {
        line = in.readLine();
        Color col_p;
        if (line.charAt(3) == 'F') {
          col_p = col_festivo;
        } else if (line.charAt(3) == 'S') {
          col_p = col_semifestivo;
        } else if (line.charAt(3) == 'A') {
          col_p = col_festivo_ann;
        } else if (line.charAt(3) == 'M') {
          col_p = col_semifestivo_ann;
        } else {
          col_p = col_feriale;
        }

        int h_s = Integer.parseInt(line.substring(5, line.indexOf(' ', 5)));
        int h_e = Integer.parseInt(line.substring(line.indexOf(' ', 5) + 1));
        periodics[index].caption = " " + index;
        periodics[index].color = col_p;
        periodics[index].h_start = h_s;
        periodics[index].h_end = h_e;
      }

      // Cleared only after the weekday lines were read, so dated exceptions from the previous
      // calendar are gone before the new ones are added.
      nonperiodics.clear();

      // Non periodics
      while ((line = in.readLine()) != null) {
        // The key ends at the first space from index 2, skipping the leading space; dx is the type
        // letter just after it, e.g. " 5/3/0000 A 0 48" gives dx = 10, 'A', hours 0 and 48.
        int dx = line.indexOf(' ', 2) + 1;
        Color col_p;
        if (line.charAt(dx) == 'F') {
          col_p = col_festivo;
        } else if (line.charAt(dx) == 'S') {
          col_p = col_semifestivo;
        } else if (line.charAt(dx) == 'A') {
          col_p = col_festivo_ann;
        } else if (line.charAt(dx) == 'M') {
          col_p = col_semifestivo_ann;
        } else {
          col_p = col_feriale;
        }

        int h_s = Integer.parseInt(line.substring(dx + 2, line.indexOf(' ',
            dx + 2)));
        int h_e = Integer.parseInt(line.substring(line
            .indexOf(' ', dx + 2) + 1));

        CalDay marked_day = new CalDay(null, col_p, h_s, h_e);

        // Stores the key with its leading space but without the separating space, the same form
        // init_month and actionPerformed build.
        nonperiodics.put(line.substring(0, dx - 1), marked_day);
      }

      in.close();
    } catch (Exception e) {
      ne_label.setText(progStr[58][param_lang]);
      network_error.setVisible(true);
    }

    // Runs even after a failed load, so the grid always shows the current contents of periodics
    // and nonperiodics.
    init_month();
    repaint();
  }

  // Funzione per l'aggiornamento a seguito del cambio di selezione degli item
  public void itemStateChanged(ItemEvent ev) {
    // A changed list index with a non-empty list means a calendar was picked; every other item
    // event, including one from the month or year choices, re-reads both choices and rebuilds the
    // grid.
    if (file_list_sel != file_list.getSelectedIndex()
        && file_list.getItemCount() != 0) {
      file_list_sel = file_list.getSelectedIndex();

      loadcalfile(file_list.getSelectedItem());

      // Editing buttons start disabled only when no calendar was preloaded, and choosing one
      // enables them for editors.
      if (calpreload == null && permissions == 1) {
        file_delete.setEnabled(true);
        file_newbut.setEnabled(true);
        file_save.setEnabled(true);
      }

      // After the first real selection the empty top entry is removed, and the saved index is
      // lowered by one so it still points at the loaded calendar.
      if (file_list.getItem(0).equals("")) {
        file_list.remove(0);
        file_list_sel--;
      }
    } else {
      // month_list indexes are 0-based like Calendar.MONTH, and year_list items are year numbers
      // as text.
      month = month_list.getSelectedIndex();
      year = Integer.parseInt(year_list.getSelectedItem());

      init_month();
      repaint();
    }
  }

  public String getAppletInfo() {
    return "Cal applet for Example Corp\n" + "by John Doe 2003\n";
  }

  // Inner class (caratteristiche del giorno)
  protected class CalDay {
    /**
     * Day number with a leading space, e.g. " 5", or " " for a blank cell; it is also the first
     * part of the nonperiodics key.
     */
    public String caption; // Data
    public Color color; // Colore del riquadro
    /**
     * h_start and h_end are indexes into time_list and ftime_list (0 to 48 in half-hour steps),
     * not hours.
     */
    public int h_start; // Ora di inizio
    public int h_end; // Ora di fine
    /**
     * Set by paint to the cell's left edge and to the top of the row below; they are zero until
     * the first paint.
     */
    public int x, y; // Per definire la posizione

    public CalDay(String ncaption, Color ncolor, int nh_start, int nh_end) {
      caption = ncaption;
      color = ncolor;
      h_start = nh_start;
      h_end = nh_end;
    }
  };
}
