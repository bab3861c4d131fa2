package galvitia.shared;

import java.applet.AppletContext;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * StatusBar wraps statistics for use by a status bar
 * Maintain timers etc.
 *
 */

public class StatusBar implements Runnable
{
    long startTime=System.currentTimeMillis();
    int nSec= 0;
    /**
     * -1 while running; otherwise the frozen seconds shown in place of nSec.
     */
    int stopTime= -1; // time game stopped
    int nAutoMoves;
    Dimension prevApSize;
    
    String message="",stats="",gameName="",timeName="Time: ";
    
    Solitaire applet;
    AppletContext apCont;
    boolean timerDisplayed= true,running= true,appletResized= false;
    Image bkgImage,cardBackImage;
    
    StatusBar(Solitaire applet,AppletContext apCont) {
        this.applet= applet;
        this.apCont= apCont;
        resetTimer(); // set timer start time
        prevApSize= applet.getSize();
    }
    
    /** Show game message
     *
     * @param message message
     */
    
    void showMsg(String message) {
        this.message= message;
        update();
    }
    
    /** Update statistics and status */
    
    public void updateStats(String stats) {
       this.stats= stats;
       update();
    }
    
    public void setnAutoMoves(int nAutoMoves) {
       this.nAutoMoves= nAutoMoves;
    }
    
    void setGameName(String gameName) {
        this.gameName= gameName;
    }
    
    /** Update status */
    
    void update()
    {
        String autoStr= "";
        String loadStr;
        // Image fields stay set only while loading; checkImageArrival() clears them on arrival or
        // failure.
        if (bkgImage != null && cardBackImage != null)
            loadStr= " loading images";
        else if (bkgImage != null || cardBackImage != null)
            loadStr= " loading image";
        else
            loadStr= "";
        if (nAutoMoves  == 1)
           autoStr= " (1 automove made)";
        else if (nAutoMoves > 1)
            autoStr= " ("+nAutoMoves+" automoves made)";
       String statBarStr= gameName+stats+applet.nMovesString();
        String s;
        if (timerDisplayed)
            s= statBarStr+timeName+timeString(stopTime == -1 ? nSec: stopTime)+" "+message+autoStr+loadStr;
        else // timer not displayed
            s= statBarStr+" "+message+autoStr+loadStr;
        // apCont is null when run as an application, so nothing is shown.
        if (s != null && apCont != null) // application does not define AppletContext
            apCont.showStatus(s);
    }
    
    /** Get time string
     *
     *  @param time number of seconds
     *  @return time string
     */
    
    public static String timeString(int time) {
        // e.g. 125 gives "2:05" and 600 gives "10:00"; minutes are not wrapped into hours.
        int minutes= time/60;
        int seconds= time%60;
        return minutes+(seconds >= 10 ? ":":":0")+seconds;
    }
    
    /** Set time name
     *
     *  @param timeName label shown before the time
     */
    
    public void setTimeName(String timeName) {
        this.timeName= timeName;
    }
      
    /** Check image arrival
     * if image has been loaded, set variable in application
     */
    
    public void checkImageArrival() {
        // ERROR is tested before ALLBITS; either way the field is cleared, which stops polling and
        // the fast sleep interval.
        if (bkgImage != null) {
            int imageStat= applet.checkImage(bkgImage,applet);
            if ((imageStat&ImageObserver.ERROR) != 0) {
                showMsg("Unable to load background image");
                applet.changeBackground(null);
                bkgImage= null;
            }
            else if ((imageStat&ImageObserver.ALLBITS) != 0) {
                applet.changeBackground(bkgImage);
                bkgImage= null; // no longer needed
            }
        }
        if (cardBackImage != null) {
            int imageStat= applet.checkImage(cardBackImage,applet);
            if ((imageStat&ImageObserver.ERROR) != 0) {
                showMsg("Unable to load card back image");
                applet.changeCardBack(null);
                cardBackImage= null;
            }
            else if ((imageStat&ImageObserver.ALLBITS) != 0) {
                applet.changeCardBack(cardBackImage);
                cardBackImage= null; // no longer needed
            }
        }
    }
    
    /** Load background image
    *
    * @param bkgImage background image
    */
   
   public void loadBackground(Image bkgImage) {
      this.bkgImage= bkgImage;
   }
   
      /** Load card back image
    *
    * @param cardBackImage card back image
    */
   
   public void loadCardBack(Image cardBackImage) {
      this.cardBackImage= cardBackImage;
   }
   
    /** Main loop associated with timer thread */
    
    public synchronized void run() {
        while (running) {
            long delay= System.currentTimeMillis()-startTime,sleepTime;
            // Elapsed whole seconds since startTime.
            nSec= (int)delay/1000;
            if (cardBackImage != null || bkgImage != null) {
                sleepTime= 250; // at 4 Hz if images arriving - allows speedier reaction to arrival
            }
            else {
                // time of next timer update
                sleepTime= (nSec+1)*1000-delay;
            }
            try {
                Thread.sleep(Math.max(sleepTime,0)); // guard against negative sleep time
            }
            catch(InterruptedException x) {
            }
            // A stopTimer() during the sleep ends the loop without another update.
            if (!running)
                break;
            // Recomputed because the sleep may have been cut short or overrun.
            nSec= (int)(System.currentTimeMillis()-startTime)/1000; // allows adjustment after interrupted
            checkImageArrival();
            Dimension apSize= applet.getSize();
            // The card size is recomputed on any size change but set only when it differs.
            appletResized= apSize.width != prevApSize.width || apSize.height != prevApSize.height;
            if (appletResized) {
                // track crude screen resizing
                int cardSize= applet.findCardSize(apSize);
                if (cardSize != applet.getCardSize())
                    applet.setCardSize(cardSize);
                prevApSize= apSize;
            }
            update();
        }
    }
    
    public void resetTimer() {
        resetTimer(0);
    }
    
    public void resetTimer(int time) {
        stopTime= -1;
        nSec= time;
        // Backdates the start so elapsed time begins at time, e.g. 30 gives now minus 30000 ms.
        // With the timer hidden, running is false and run() leaves its loop.
        startTime= System.currentTimeMillis()-time*1000;
        running= timerDisplayed;
    }
    
    public void displayTimer(boolean condition) {
        if (condition != timerDisplayed) { // requesting change
            timerDisplayed= condition;
            // Shown at once rather than at the next tick.
            update(); // need immediate response
        }
    }
    
    public void setStartTime(long time) {
        startTime= time;
    }
    
    public int getTimer() {
        return nSec;
    }
    
    public void stopTimer() {
        // update() shows stopTime in place of nSec once set.
        stopTime= nSec; // freeze displayed time
        running= false;
    }
}
