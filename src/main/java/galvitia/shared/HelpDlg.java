/*
 * Builds the game's help dialog as a topic selector. While the base dialog is being constructed,
 * cmpsPanel reads a plain-text help file into sections with readHelpFile, turns each section into
 * a message area via messageArea, and appends fixed panels for card stacks, mouse, shortcuts,
 * about details and bug reports. All of these go into one CardChoiceLayout. The constructor then
 * lets the game add its own panels, enables buttons according to which files exist, and repacks.
 * The overridden buttonRow and actionPerformed replace the base OK/Cancel/Help row with Show
 * Instructions, Run Tutorial and Exit.
 */
package galvitia.shared;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 *  Defines the help dialog: topic panels read from the game's help file plus
 *  card stack, mouse, keyboard shortcut, about and bug report panels, with
 *  buttons to show the instructions, run the tutorial or exit.
 */
public class HelpDlg extends GameDialog {
  String helpHTMLFile;
  /**
   * The base constructor calls buttonRow and cmpsPanel before this class's field initializers run,
   * so these component fields must stay without initializers or the components built there would
   * be reset to null.
   */
  Button showHelp,exitHelp,runTutorial,submitBugButton ,cancelBugButton;
  CardChoiceLayout cardChoiceLayout;
  TextArea bugDetails,firstTextArea;    //bug submittal dialog
  TextField bugEmail,bugSubject;
  
  
  /**
   * Kept encoded and turned into text only by decode; it is also the second entry of encStrs.
   */
  static private byte[] dateStr={
	  (byte)'V',(byte)-84,(byte)17,(byte)-125,(byte)-10,(byte)95,(byte)-50,(byte)60,(byte)92,(byte)-114,(byte)-68,(byte)-16,
	  (byte)30,(byte)86,(byte)-114,(byte)-82,(byte)-37,(byte)-5,(byte)69,(byte)-70,(byte)38,(byte)-97,(byte)-65,(byte)-16,
	  (byte)41,(byte)85,(byte)117,(byte)-89,(byte)-41,(byte)8,(byte)56
	  };
  /**
   * Each entry is decoded and shown as one centred line of the about panel, with the game name
   * appended to the first.
   */
  static private byte[][] encStrs = new byte[][]{
  {(byte)'J',(byte)-108,(byte)-25,(byte)86,(byte)-62,(byte)43,(byte)-97,(byte)0 /*^@*/,(byte)105,(byte)-37,(byte)64 /*@*/,(byte)96 /*`*/},
  dateStr,
  {(byte)'H',(byte)-112,(byte)-1,(byte)108,(byte)-47,(byte)-15,(byte)65,(byte)-94,(byte)9,(byte)110,(byte)-88,(byte)-56,
  (byte)48 /*0*/,(byte)-92,(byte)24 /*^X*/,(byte)-120,(byte)-62,(byte)-15,(byte)32 /* */,(byte)-105,(byte)14 /*^N*/,(byte)-123,
  (byte)-77,(byte)28 /*^\*/,(byte)-128,(byte)-23,(byte)88 /*X*/,(byte)-52,(byte)63 /*?*/,(byte)-93,(byte)8 /*^H*/,(byte)116 /*t*/,
  (byte)-35,(byte)68 /*D*/,(byte)-84,(byte)32 /* */,(byte)78 /*N*/,(byte)-68,(byte)33 /*!*/,(byte)-107,(byte)-60},
  
  {(byte)98 /*b*/,(byte)-60,(byte)61 /*=*/,(byte)93 /*]*/,(byte)-98,(byte)12 /*^L*/,(byte)112 /*p*/,(byte)-30,(byte)71 /*G*/,(byte)-66,(byte)-34,
  (byte)46 /*.*/,(byte)-105,(byte)7 /*^G*/,(byte)114 /*r*/,(byte)-37,(byte)73 /*I*/,(byte)105 /*i*/,(byte)-54,(byte)44 /*,*/,(byte)-100,
  (byte)5 /*^E*/,(byte)117 /*u*/,(byte)-32,(byte)73 /*I*/,(byte)-73,(byte)-9,(byte)112 /*p*/,(byte)-47,(byte)57 /*9*/,(byte)-88,(byte)23 /*^W*/,
  (byte)69 /*E*/,(byte)-88,(byte)23 /*^W*/,(byte)-124},
  
  {(byte)67 /*C*/,(byte)-122,(byte)-11,(byte)101 /*e*/,(byte)-34,(byte)80 /*P*/,(byte)-71,(byte)32 /* */,(byte)-120,(byte)-4,(byte)28 /*^\*/,
  (byte)68 /*D*/,(byte)-121,(byte)-80,(byte)-48,(byte)1 /*^A*/,(byte)58 /*:*/,(byte)115 /*s*/,(byte)-84,(byte)-39,(byte)11 /*^K*/,(byte)59 /*;*/,
  (byte)108 /*l*/,(byte)-100}
  
  };
  
  /**
   * By the time super returns, cmpsPanel has already built cardChoiceLayout and buttonRow has
   * created the buttons used below.
   */
  HelpDlg(Solitaire game,String helpHTMLFile ){
     super( game ,"GalviTia "+game.gameName()+" Help");
     this.helpHTMLFile = helpHTMLFile;
     game.addHelpPanels(cardChoiceLayout);
     // Instructions can only be shown when a help page name was passed in; the field is set here,
     // after the base constructor has finished.
     showHelp.setEnabled(this.helpHTMLFile!= null);
     runTutorial.setEnabled(game.tutorialFileName()!= null);
     // Packed again because panels added by the game and changed button states can alter the
     // preferred size computed by the base pack.
     pack();
  }
  public Panel cmpsPanel(){
    String topics[] = {"Card Stacks","Mouse","Keyboard Shortcuts","About","Submit Comment/Bug Report"};
    Panel panels[] = new Panel[]{ stacksHelpPanel(),mouseHelpPanel(),shortcutsPanel(),aboutPanel(),bugPanel()};
    // This local shadows the field, which is still unset at this point; it holds the applet-style
    // HelpFile parameter, not the constructor argument.
    String helpHTMLFile = game.getParameter("HelpFile");
    String helpurl=null;
    if(helpHTMLFile == null){
      String gameName = Solitaire.removeChar(game.gameName(),'\'');
      // Without that parameter, the help file name is derived from the game name with apostrophes
      // removed, and URLExists decides whether any file is used.
      helpurl=game.URLExists("help",gameName+".help");
    }else{
      helpurl = "help/"+helpHTMLFile;
    }
    if(helpurl != null){
      InputStream inStr = game.openURLStream(helpurl);
      String  help[][]=readHelpFile(inStr);
      if(help != null){
        int len=0;
        // Counts sections: help[0] holds topic names and help[1..len] hold section texts, so
        // counting stops at the first null entry after index 0.
        for(;len<help.length;len++){
          if(help[len + 1] == null)break;
        }
        String [] topics1 = new String[len+panels.length];
        Panel[] panels1   = new Panel[len+panels.length];
        Component[] messages = new Component[len+panels.length];
        for(int i = 0; i < len ;i++){
          Panel aPanel = new Panel();
          messages[i] = messageArea(help[i+1],40);
          topics1[i] = help[0][i];
          aPanel.add(messages[i]);
          panels1[i] = aPanel;
        }
        // Only a TextArea can later be scrolled to its start by showHelpStart; the entry stays
        // null when the first section is a Label or an empty Panel, or when there are no sections.
        firstTextArea = messages[0] instanceof TextArea ? (TextArea)messages[0] : null;
        // The fixed panels come after the file's sections, keeping topic names and panels
        // index-aligned.
        for(int i=0;i <panels.length;i++){
          topics1[i+len] = topics[i];
          panels1[i+len] =panels[i];
        }
        topics = topics1;
        panels = panels1;
      }
    }
    cardChoiceLayout = new CardChoiceLayout(panels,topics,"Topic:");
    return cardChoiceLayout;
  }
  public Panel stacksHelpPanel(){
    Panel panel = new Panel();
    String[] stacksHelp = game.stacksHelp();
    // Returns null, not an empty panel, when the game supplies no stacks help text.
    if(stacksHelp != null && stacksHelp.length != 0 && stacksHelp[0] != null && stacksHelp[0] != "" ){
      panel.add(messageArea(stacksHelp,40));
    }
    else
      panel= null;
    return panel;
  }
  public Panel mouseHelpPanel(){
    String msgs[] = new String[3];
    msgs[0] = game.leftClickHelp();
    msgs[1] = game.rightClickHelp();
    msgs[2] = "Right clicking the New Game button starts a new game "+
              "immediately. Right clicking undo restarts the current "+
              "game. Right clicking the help button brings up the game's instructions.";
    // The third message is always present, so the panel is dropped only when both click help
    // strings are missing or empty.
    boolean aboutNull = (msgs[0] == null || msgs[0] == "") && (msgs[1] == null || msgs[1] == "");
    Panel panel;
    if(!aboutNull){
      panel = new Panel(new FlowLayout(FlowLayout.CENTER));
      panel.add(messageArea(msgs,40));
    }else{
      panel = null;
    }
    return panel;
  }
  //for bug submittal

  
  public Panel bugPanel(){

    bugSubject = new TextField(30);
    bugDetails = new TextArea("",8,40,TextArea.SCROLLBARS_VERTICAL_ONLY);
    bugEmail = new TextField(24);
    submitBugButton = game.makeButton("Submit Bug Report",this,false);
    cancelBugButton = game.makeButton("Cancel",this,false);
    Panel topPanel = new Panel(new BorderLayout() );
    topPanel.add( Solitaire.dlgRow("Subject: ",bugSubject),"North");
    topPanel.add(new Label("Enter Bug Information, Suggestion or Comment:"),"Center" );
    topPanel.add(bugDetails,"South");
    Panel topPanel1 = new Panel( new BorderLayout() );
    topPanel1.add(topPanel,"North");
   
    topPanel1.add( Solitaire.dlgRow("Email (optional):",bugEmail),"Center");
    Container buttonRow = Solitaire.dlgRow(submitBugButton ,cancelBugButton);
    buttonRow.setLayout(new FlowLayout(FlowLayout.CENTER));
    topPanel1.add(buttonRow ,"South");
    return topPanel1;
  }
  
  /**
   * Returns sections: index 0 is the topic-name array and each later index is a null-terminated
   * array of paragraphs. A missing stream gives an empty array.
   */
  public static String[][] readHelpFile(InputStream inStr){
    if(inStr == null){
      Solitaire.sopl("null input help file");
      return new String[0][];
    }
    BufferedReader helpFile = new BufferedReader(new InputStreamReader(inStr) );
    String line;
    Vector helpVec = new Vector();
    String topic = "Topic";
    try{
     while( (line = helpFile.readLine()) != null){
        helpVec.addElement(line);
     }
     helpFile.close();
    }
    catch(IOException e){
      Solitaire.sopl("Unable to open help file");
      Solitaire.sopl(e.toString());
    }
    int nLines = helpVec.size();
    // The extra blank line and lone "^" close the last paragraph and the last section, since
    // paragraphs are flushed only on blank lines and sections only on a "^" line.
    String[] helpLines = new String[nLines+2];
    helpLines[nLines] = "";
    helpLines[nLines+1] = "^";
    helpVec.copyInto(helpLines);
    String[] curHelpLines = new String[nLines+1];
    String[] topics = new String[nLines+5];
    int nTopic = 0;
    int lineCount = 0;
    StringBuffer buf = new StringBuffer();
    String[][]helpSections = new String[nLines+2][];
    helpSections[0] = topics;
    // Example: "^Rules", "Move cards", "up.", "", "^Tips", "Be fast." plus the sentinels yields
    // topics {"Rules","Tips"}, section 1 {"Move cards up."} and section 2 {"Be fast."}.
    for(int j =0;j <nLines+2;j++){
      line = helpLines[j].trim();
      if( line.length() > 0){
        if(line.charAt(0) == '^'){
          // A "^" line with no collected paragraphs only renames the pending topic. Text before
          // the first "^" is filed under "Topic".
          if(lineCount >0){
            topics[nTopic++] = topic;
            helpSections[nTopic] = curHelpLines;
            curHelpLines = new String[nLines+1];
          }
          topic = line.substring(1);
          curHelpLines[lineCount]=null;
          lineCount=0;
        }else{
          if(buf.length() != 0){
            buf.append(' ');
          }
          // Consecutive non-blank lines join into one paragraph separated by single spaces.
          buf.append(line);
        }
      }else{
        if(buf.length() != 0){
          curHelpLines[lineCount++] = buf.toString();
          buf.setLength(0);
        }
      }
    }
    return helpSections;
  }
  
  /**
   * Constructs a TextArea to display a message.
   * @param message an array of strings representing paragraphs in the message.
   * Therefore when an array element of message ends, a blank line is inserted into the TextArea.
   * @param width  the desired number of columns in the TextArea
   */
  static public Component messageArea(String[] message ,int width){
    // len ends at the index of the last non-null entry plus one, so trailing nulls are ignored.
    int len = 0;
    if(message != null){
      len = message.length;
      for(int i=0;i <message.length;i++){
        if(message[i] != null){
          len = i+1;
        }
      }
    }
    Component area;
    if(message == null || len == 0 ||  width == 0){
      area = new Panel();
    }else if(len == 1 && message[0].length() < width ){
      //one line text
      area = new Label(message[0]);
    }else{
      //multi-line text
      StringBuffer msgBuf = new StringBuffer();
      int nParas = 0;
      int nChars = 0;
      for(int i = 0;i < len;i++){
        if(message[i] != null){
          nChars += message[i].length();
          msgBuf.append(message[i]+"\n");
          if( i< len - 1){
            msgBuf.append("\n");
          }
          nParas++;
        }
      }
      // Estimated height is wrapped lines plus paragraph breaks plus three, capped at 16 rows. For
      // example, two paragraphs of 50 and 30 characters at width 40 give 80/40+3+2 = 7 rows.
      nChars = nChars/width + 3 + nParas;
      TextArea textArea = new TextArea(msgBuf.toString(),Math.min(16,nChars),width,TextArea.SCROLLBARS_VERTICAL_ONLY);
      textArea.doLayout();
      textArea.setEditable(false);
      area= textArea;
    }
    return area;
  }
  /**
   * Positions the cursor at the beginning of the start information.
   */
  public void showHelpStart(){
	  // Moves the caret to offset 0 so the text area scrolls back to its top.
	  if(firstTextArea != null){
		  firstTextArea.setCaretPosition(0);
	  }
  }
  public static void addLabel(Container panel,String label){
    panel.add(new Label(label));
  }
  /**
   * Constructs a Panel describing shortcuts in the game.
   */
  public Panel shortcutsPanel(){
    Panel shortcutDescPan = new Panel(new GridLayout(0,1));
    Panel shortcutsPan = new Panel(new GridLayout(0,1));
    
    // Entry 0 of every shortcut array is skipped by addShortcuts, hence the leading empty string
    // here.
    addShortcuts(new String[]{"","New random game N","Restart game R"},shortcutDescPan,shortcutsPan);
    
    addShortcuts(game.getShortcuts(),shortcutDescPan,shortcutsPan);
    
    Panel pan = new Panel(new FlowLayout(FlowLayout.CENTER) );
    pan.add(shortcutDescPan);
    pan.add(shortcutsPan);
    return pan;
  }
  public static void addShortcuts(String[] shortcuts,Panel shortcutDescPan,Panel shortcutsPan){
    // Each entry's last character is the key and everything before it is the description. For
    // example, "Restart game R" gives "Restart game " and "R".
    for(int i=1;i<shortcuts.length;i++){
      String shortcut =shortcuts[i];
      int len = shortcuts[i].length();
      String desc = shortcut.substring(0,len-1);
      String key  = shortcut.substring(len-1);
      // Descriptions starting with "New Game" get "dialog" appended.
      if(desc.startsWith("New Game")){
        desc =desc+"dialog";
      }
      shortcutDescPan.add(new Label(desc));
      shortcutsPan.add(new Label(key));
    }

  }
  /**
   * Constructs a panel describing the game and system and java version information.  
   */        
  public Panel aboutPanel(){
	Panel pan = new Panel(new GridLayout(0,1));
	pan.add(new Label(""));
    // Decoded lines fill the top of a single-column grid, followed by Java version/vendor and OS
    // name/version from system properties.
    pan.add(new Label(decode(encStrs[0])+game.gameName(),Label.CENTER));
      for(int i=1;i<encStrs.length;i++){
        pan.add(new Label(decode(encStrs[i]),Label.CENTER));
      }
    pan.add(new Label(""));
    pan.add(new Label(
        "Java "+System.getProperty("java.version")+" "+
        System.getProperty("java.vendor"),Label.LEFT));
    pan.add(new Label(
        System.getProperty("os.name") + " "+System.getProperty("os.version"),Label.LEFT));
    pan.add(new Label(""));
    return pan;
  }
  /**
   * Overrides the base row so the base constructor adds these three buttons instead of OK, Cancel
   * and Help.
   */
  public Panel buttonRow(){
	  
	  showHelp=game.makeButton("Show Instructions",this,false);
	  runTutorial=game.makeButton("Run Tutorial",this,false);
	  exitHelp=game.makeButton("Exit",this,false);
	    Panel row = new Panel();
	    row.setLayout( new GridLayout(1,0) );
	    row.add(showHelp);
	    row.add(runTutorial);
	    row.add(exitHelp);
	    return row;
  }
  public static String decode(byte[] str){
	  // Running-key decoding: the key starts as the negated first byte, and each later byte is
	  // read as unsigned, shifted by the key, wrapped to non-negative and emitted as a char. The
	  // key then drops by that char, so the output is one char shorter than the input.
	  int r = - str[0];
	  char[] chs = new char[str.length - 1];
	  for(int i=1;i <str.length;i++){
		int ich = str[i];
		if(ich < 0){
			ich = ich+256;
		}
		ich +=  r;
		while(ich <0){ich +=256;}
		chs[i-1] = (char)ich;
		r = r - ich ; 
	  }
	  return new String(chs);
  }
  public void actionPerformed(ActionEvent E){
    Object source = E.getSource();
    // Replaces the base handling entirely. Exit and the bug panel's Cancel only hide the dialog.
    if(source == exitHelp || source == cancelBugButton ){ 
      setVisible(false);
    }
    else if(source == showHelp){
      game.showURL(helpHTMLFile,"_blank");
      setVisible(false);
    }
    else if(source == submitBugButton){
      // The bug report is sent as one string combining subject, details and email through the
      // game's move log dump.
      game.dumpMoveLog("subject: "+bugSubject.getText()+" "+bugDetails.getText()+" email: "+bugEmail.getText());
      setVisible(false);
    }else if(source == runTutorial){
      // 7 selects the tutorial run
      game.startGame(Integer.MAX_VALUE,7);
    }
  }
}
