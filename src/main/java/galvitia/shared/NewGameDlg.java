/*
 * Builds the dialog for starting a game: a list of game pages plus four grouped checkboxes for a
 * random start, a typed seed, a restart with the current seed, or a tutorial. cmpsPanel fills the
 * list and records where the current game sits in it. OKAction then either opens the page of a
 * different game or asks the current game to start with a seed and a numeric source code.
 * itemStateChanged and cancelAction keep the seed and restart options usable only while the
 * current game is selected. Every handler uses components that cmpsPanel creates.
 */
package galvitia.shared;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.net.URL;

/**
 * NewGameDlg
 *
 */

public class NewGameDlg extends GameDialog
{
    /**
     * setSeed appends the game's current seed to this prefix, so the restart label starts out
     * ending in "000000" until setSeed is called.
     */
    private static final String restartStr="Restart game using current seed of ";
    
    /**
     * Index i here pairs with index i of gameFileNames; a trailing space marks an entry that
     * cmpsPanel indents under the preceding game.
     */
    private static final String[] gameNames={
        "Accordion", "Aces Up", "Auld Lang Syne", "Tam O Shanter ", "Baker's Dozen", "Good Measure ", "Baroness",
        "Beleaguered Castle", "Streets and Alleys ", "Betrothal", "Betsy Ross", "Big Ben", "Bisley", "Black Hole",
        "Boomerang", "Sudden Death ", "Bristol", "British Square", "Calculation", "Canfield", "Chameleon ",
        "Storehouse ", "Clock", "Constitution", "Crescent", "Open Crescent ", "Double or Quits", "Duchess", "Eagle Wing",
        "Easthaven", "Flower Garden", "Fortress", "Chessboard ", "Forty Thieves", "Congress ", "Diplomat ", "Double Klondike ",
        "Indian ", "Limited ", "Lucas ", "Maria ", "Number Ten ", "Rank and File ", "Streets ", "Fourteens",
        "FreeCell", "Eight Off ", "Frog", "Fanny ", "Gaps", "Golf", "Grand Duchess", "Parisienne ", "Grandfather's Clock",
        "House in the Wood", "House on the Hill ", "King Albert", "Klondike", "Fortunes Favor ", "Thumb and Pouch ", "Westcliff ",
        "Whitehead ", "La Belle Lucie", "Intelligence ", "Super Flower Garden ", "Trefoil ", "Leapfrog", "Little Spider", "Miss Milligan",
        "Monte Carlo", "Mount Olympus", "Nestor", "Osmosis", "Peek ", "Parallels", "Perpetual Motion", "Poker", "Precedence", "Pyramid",
        "Queen's Audience", "Royal Cotillion", "Gavotte ", "Saint Helena", "Scorpion", "Shamrocks", "Sir Tommy", "Puss in Corner ",
        "Sly Fox", "Colorado ", "Spider", "Spiderette", "Will o the Wisp ", "Strategy", "Terrace", "Blondes and Brunettes ",
        "General Patience ", "Tournament", "Windmill", "Yukon", "Russian Solitaire "
    };
        
    /**
     * Copied and compacted into gameFiles by cmpsPanel() so that index i matches item i of
     * gameChoice.
     */
    private static final String[] gameFileNames={
        "accordion", "acesup", "auldlangsyne", "tamoshanter", "bakersdozen", "goodmeasure", "baroness",
        "castle", "streetsandalleys", "betrothal", "betsyross", "bigben", "bisley", "blackhole",
        "boomerang", "suddendeath", "bristol", "britishsquare", "calculation", "canfield", "chameleon",
        "storehouse", "clock", "constitution", "crescent", "opencrescent", "doubleorquits", "duchess", "eaglewing",
        "easthaven", "flowergarden", "fortress", "chessboard", "fortythieves", "congress", "diplomat", "doubleklondike",
        "indian", "limited", "lucas", "maria", "numberten", "rankandfile", "streets", "fourteens",
        "freecell", "eightoff", "frog", "fanny", "gaps", "golf", "grandduchess", "parisienne", "gfatherclock",
        "house", "houseonthehill", "kingalbert", "klondike", "fortunesfavor", "thumbandpouch", "westcliff",
        "whitehead", "labellelucie", "intelligence", "superflowergarden", "trefoil", "leapfrog", "littlespider", "missmilligan",
        "montecarlo", "mountolympus", "nestor", "osmosis", "peek", "parallels", "perpetual", "poker", "precedence", "pyramid",
        "audience", "cotillion", "gavotte", "sainthelena", "scorpion", "shamrocks", "sirtommy", "pussincorner",
        "slyfox", "colorado", "spider", "spiderette", "willothewisp", "strategy", "terrace", "blondesandbrunettes",
        "generalpatience", "tournament", "windmill", "yukon", "russian"
    };
    
    /**
     * Set to the empty string by initURLPrefix; OKAction puts it in front of the page stem.
     */
    private String URLprefix;
    /**
     * Chosen in cmpsPanel from the end of the document base and appended after the page stem.
     */
    private String URLsuffix;
    
    private Choice gameChoice;
    /**
     * Only the first n slots are filled, one per item added to gameChoice; later slots stay null.
     */
    private String[] gameFiles;
    /**
     * Index of the current game within gameChoice, or -1 when it is not listed, which hides the
     * game list and makes OK always start the current game.
     */
    private int gameNameI;
    private CheckboxGroup cbGroup;
    private Checkbox randomCB,restartCB,seedCB,tutorialCB;
    private TextField seedTF;
    
    /** Construct view panel
     * @return panel with view components
     */

    public Panel cmpsPanel() {
        URL codeBase= game.getCodeBase();
        String documentBase= ""; // document base may be unavailable
        // If reading the document base throws, documentBase stays empty and the plain ".html"
        // branch below is taken.
        try {
            documentBase = game.getDocumentBase().toString();
        }
        catch(RuntimeException e) {
        }
        String path= codeBase.getFile();
        boolean checkFile= false;
        gameChoice= new Choice();
        if (documentBase.endsWith("signedframe.html")) { // signed version of frame page
            URLsuffix= "signedset.html";
        }
        else if (documentBase.endsWith("fixed.html")) { // fixed page
            URLsuffix= "fixedset.html";
        }
        else {
            // Only under the file protocol is each page checked on disk; otherwise every game is
            // listed.
            checkFile= codeBase.getProtocol().equalsIgnoreCase("file"); // local files: list only existing pages
            URLsuffix= ".html";
        }
        int n= 0;
        gameFiles= new String[gameFileNames.length];
        // Skipping entries shifts later indices: if accordion.html is absent, "Aces Up" becomes
        // item 0 and gameFiles[0] is "acesup".
        for (int i= 0; i < gameFileNames.length; i++) {
            String gf= gameFileNames[i];
            String gn= gameNames[i];
            if (!checkFile || new File(path+'/'+gf+".html").exists()) {
                String indent= "";
                // For example "Tam O Shanter " is shown as four spaces followed by the name.
                if (gn.charAt(gn.length()-1) == ' ')
                    indent= "    ";
                gameChoice.add(indent+gn);
                gameFiles[n++]= gf;
            }
        }
        cbGroup= new CheckboxGroup();
        // Sharing cbGroup makes the four checkboxes mutually exclusive, and the random one starts
        // selected.
        randomCB= new Checkbox("New game (random starting state)",cbGroup,true); // new game defaults selected
        seedCB= new Checkbox("Start game using seed (1-999999)",cbGroup,false);
        restartCB= new Checkbox(restartStr+"000000",cbGroup,false);
        seedTF= new TextField(10);
        tutorialCB= new Checkbox("Start tutorial game",cbGroup,false);
        gameChoice.addItemListener(this);
        randomCB.addItemListener(this);
        seedCB.addItemListener(this);
        restartCB.addItemListener(this);
        tutorialCB.addItemListener(this);
        Panel panel= new Panel();
        Panel groupPanel= new Panel();
        panel.setLayout(new GridLayout(0,1,0,0));
        // A result of -1 leaves the game-list row out of the panel.
        gameNameI= Solitaire.selectIgnoreCase(gameChoice, game.gameName(), false);
        if (gameNameI != -1) // game name valid -> give game choice
            panel.add(Solitaire.dlgRow("New game of: ", gameChoice));
        panel.add(Solitaire.dlgRow(randomCB)); // start new random game
        panel.add(Solitaire.dlgRow(seedCB,seedTF)); // start game using seed
        // itemStateChanged enables the field only while seedCB is the selected checkbox.
        seedTF.setEnabled(false); // initially disabled
        panel.add(Solitaire.dlgRow(restartCB)); // restart game using seed
        if (game.tutorialFileName() != null) // tutorial game option
            panel.add(Solitaire.dlgRow(tutorialCB));
        panel.add(new Label("(Right-click New Game button to start game immediately)", Label.CENTER));
        return panel;
    }
    
    /** Implement response to OK button */

    public void OKAction() {
        // The index is taken straight from gameChoice, so it matches gameFiles.
        int gameI= gameChoice.getSelectedIndex();
        long seed= -1;
        int seedSource= 0;
        // A different game was chosen; with an empty prefix and ".html" suffix, choosing Klondike
        // opens "klondike.html".
        if (gameNameI != -1 && gameNameI != gameI) { // load alternate URL
            String URLName= URLprefix+gameFiles[gameI]+URLsuffix;
            game.showURL(URLName,"_parent");
            setVisible(false); // hide dialog
        }
        else { // start game using specified seed
          // The source codes follow the checkbox: 1 for random, 3 for restart, 2 for a typed seed,
          // and 7 for a tutorial.
          if (randomCB.getState()) { // random game checkbox clicked
              seed= game.randomSeed();
              seedSource= 1;
          }
          else
          if (restartCB.getState()) {
              seed= game.getCurrentSeed();
              seedSource= 3;
          }
          else if (seedCB.getState()) {
              // The range passed is 1 to 999999; anything below 1 is caught by the check further
              // down.
              seed= Solitaire.parseInt(seedTF.getText(),1,999999);
              seedSource= 2;
          }
          else {
            seedSource= 7; // tutorial game
            // The tutorial branch bypasses the seed check below because of its source code, not
            // its seed value.
            seed= Integer.MAX_VALUE;
          }
          // When the seed is rejected, the dialog stays visible so the user can correct the text.
          if (seed < 1 && seedSource != 7)
              game.showMsg("Invalid Seed");
          else {
            game.startGame(seed,seedSource); // start new game
            setVisible(false); // hide dialog
          }
        }
    }

    /** OKAction() hides the dialog itself; other buttons are handled as in every dialog */

    public void actionPerformed(ActionEvent event) {
        // Routing OK here lets OKAction leave the dialog open after an invalid seed.
        if (event.getSource() == OK)
            OKAction();
        else
            super.actionPerformed(event);
    }

    /** Implement response to Cancel button */

    public void cancelAction() {
        // Reselecting the current game brings back the state in which seed and restart apply, so
        // both are enabled again.
        if (gameNameI != -1) { // check game name valid - else no selection change
            gameChoice.select(gameNameI); // restore default game name
            seedCB.setEnabled(true);
            restartCB.setEnabled(true);
        }
    }
    
    /** Respond to items selected in the choice */

    public void itemStateChanged(ItemEvent event) {
        if (event.getSource() == gameChoice) { // game choice changed
            // Choosing another game forces the random option, since seed and restart become
            // disabled below.
            boolean state= gameChoice.getSelectedIndex() == gameNameI;
            if (!state) // not standard game
                randomCB.setState(true); // default to new game
            seedCB.setEnabled(state); // seed only for standard games
            restartCB.setEnabled(state);
        }
        else
           seedTF.setEnabled(cbGroup.getSelectedCheckbox() == seedCB);
    }
    
    /** Set new game seed as an aid to restarting games
     *
     * @param seed new game seed
     */
    
    public void setSeed(long seed) {
       // The label is rebuilt from game.getCurrentSeed(), giving for example "Restart game using
       // current seed of 1234".
       restartCB.setLabel(new StringBuffer(restartStr).append(game.getCurrentSeed()).toString());
    }

    /** Initialize URL prefix */
    
    private final void initURLPrefix()
    {
        // With an empty prefix, the URL built in OKAction is just the page stem followed by
        // URLsuffix.
        URLprefix = "";
    }
    
    NewGameDlg(Solitaire game) {
        // The title includes the current game's name, for example "New Klondike game".
        super(game,"New "+game.gameName()+" game");
        initURLPrefix();
        helpURL= "help/common-help.html#New-Game";
    }
}
