// STAND-IN for the browser's Java plug-in, which no longer exists. It does the host's part and
// no more: serves the repository root over HTTP on 127.0.0.1 (getimage.php?image=URL answers
// with the bytes read from URL), reads the page's <applet> tag and <param>s, and shows the
// applet in a Frame with an AppletStub and an AppletContext.
// Run from the repository root: java -cp target/classes stubs/AppletHost.java klondike.html

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class AppletHost {
   static String attr(String tag, String name) {
      Matcher m= Pattern.compile(name+"\\s*=\\s*\"?([^\"\\s>]*)",Pattern.CASE_INSENSITIVE).matcher(tag);
      return m.find() ? m.group(1): null;
   }

   static void serve(HttpExchange ex) throws java.io.IOException {
      byte[] body= null;
      try {
         String path= ex.getRequestURI().getPath();
         String query= ex.getRequestURI().getRawQuery();
         if (path.endsWith("/getimage.php") && query != null && query.startsWith("image=")) {
            try (InputStream in= new URL(URLDecoder.decode(query.substring(6),"UTF-8")).openStream()) {
               body= in.readAllBytes();
            }
         }
         else {
            File f= new File("."+path).getCanonicalFile();
            if (f.getPath().startsWith(new File(".").getCanonicalPath()) && f.isFile())
               body= Files.readAllBytes(f.toPath());
         }
      }
      catch (Exception e) {
         body= null;
      }
      ex.sendResponseHeaders(body != null ? 200: 404,body != null ? body.length: -1);
      if (body != null)
         try (OutputStream out= ex.getResponseBody()) {
            out.write(body);
         }
      ex.close();
   }

   public static void main(String[] args) throws Exception {
      String page= args.length > 0 ? args[0]: "klondike.html";
      String html= new String(Files.readAllBytes(new File(page).toPath()),"UTF-8");
      Matcher tag= Pattern.compile("<applet[^>]*>",Pattern.CASE_INSENSITIVE).matcher(html);
      if (!tag.find())
         throw new IllegalArgumentException("no <applet> tag in "+page);
      String code= attr(tag.group(),"code").replaceAll("\\.class$","");
      int width= Integer.parseInt(attr(tag.group(),"width")), height= Integer.parseInt(attr(tag.group(),"height"));
      final Map<String,String> params= new HashMap<>();
      Matcher p= Pattern.compile("<param[^>]*>",Pattern.CASE_INSENSITIVE).matcher(html);
      while (p.find())
         params.put(attr(p.group(),"name").toLowerCase(),attr(p.group(),"value"));

      HttpServer server= HttpServer.create(new InetSocketAddress("127.0.0.1",0),0);
      server.createContext("/",AppletHost::serve);
      server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
      server.start();
      final URL codeBase= new URL("http://127.0.0.1:"+server.getAddress().getPort()+"/");
      final URL documentBase= new URL(codeBase,page);
      System.out.println("serving "+codeBase);

      final Applet applet= (Applet)Class.forName(code).getDeclaredConstructor().newInstance();
      final Frame frame= new Frame(documentBase.toString());
      final Label status= new Label(" ");
      final Map<String,InputStream> streams= new HashMap<>();
      final AppletContext context= new AppletContext() {
         // Gives null for audio clips and for applets looked up by name, where the browser's
         // plug-in loads the clip or finds the named applet on the page.
         public AudioClip getAudioClip(URL url) { return null; }
         public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
         public Applet getApplet(String name) { return null; }
         public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(applet)); }
         public void showDocument(URL url) { showDocument(url,"_self"); }
         // Only prints the URL and target; a browser would open the page.
         public void showDocument(URL url, String target) { System.out.println("showDocument "+url+" "+target); }
         public void showStatus(String s) { status.setText(s); System.out.println("status "+s); }
         public void setStream(String key, InputStream stream) { streams.put(key,stream); }
         public InputStream getStream(String key) { return streams.get(key); }
         public Iterator<String> getStreamKeys() { return streams.keySet().iterator(); }
      };
      applet.setStub(new AppletStub() {
         // Always true, while the plug-in reports an applet active only between start and stop.
         public boolean isActive() { return true; }
         public URL getDocumentBase() { return documentBase; }
         public URL getCodeBase() { return codeBase; }
         public String getParameter(String name) { return params.get(name.toLowerCase()); }
         public AppletContext getAppletContext() { return context; }
         public void appletResize(int w, int h) { applet.setSize(w,h); }
      });
      frame.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            applet.stop();
            applet.destroy();
            System.exit(0);
         }
      });
      applet.setPreferredSize(new Dimension(width,height));
      applet.setSize(width,height);
      frame.add(applet,BorderLayout.CENTER);
      frame.add(status,BorderLayout.SOUTH);
      applet.init();
      frame.pack();
      frame.setVisible(true);
      applet.start();
   }
}
