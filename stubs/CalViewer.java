// Stand-in for the browser's applet plug-in, which no browser has today: it does the
// browser's part of hosting Cal and no more. The page parameters (PERM, LANG, calendar)
// come from NAME=value arguments; the code base is this machine's web server.
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

public class CalViewer extends Frame implements AppletStub {

  private final Hashtable params = new Hashtable();

  public CalViewer(String[] args) {
    super("Cal");
    for (int i = 0; i < args.length; i++) {
      int eq = args[i].indexOf('=');
      params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
    }
    Cal cal = new Cal();
    cal.setStub(this);
    cal.init();
    cal.start();
    cal.setPreferredSize(new Dimension(580, 365));
    add(cal);
    pack();
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    setVisible(true);
  }

  public static void main(String[] args) {
    new CalViewer(args);
  }

  public String getParameter(String name) {
    return (String) params.get(name);
  }

  public URL getCodeBase() {
    try {
      return new URL("http://localhost/");
    } catch (MalformedURLException e) {
      throw new IllegalStateException(e);
    }
  }

  public URL getDocumentBase() {
    return getCodeBase();
  }

  public boolean isActive() {
    return true;
  }

  public AppletContext getAppletContext() {
    return null;
  }

  public void appletResize(int width, int height) {
  }
}
