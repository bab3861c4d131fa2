package galvitia.shared;

import java.awt.Color;

/**
 * SpreadStack
 *
 */

public class SpreadStack extends CardStack
{  
   /** Adjust number turned
    * @param nPlayed number played to stack
    * @param nFromTop number of cards from top to adjust for
    */
   
   public void adjustNTurned(int nPlayed, int nFromTop) {
      // At most nCards-nFromTop-1 cards stay turned, never below 0, e.g. 10 cards, nFromTop 2
      // gives at most 7. An all-face-down stack turns exactly nCards-nFromTop, e.g. 8.
      if (!allFaceDown) {
         if (nTurned > nCards-nFromTop-1)
            setNTurned(Math.max(nCards-nFromTop-1,0));
      }
      else
         setNTurned(nCards-nFromTop);
   }
   
   /** Get edge color - override superclass function
     * Defaults to super if selected.
     * @param card card number
     * @return edge color
     */
   
    public Color getEdgeColor(int card) {
        Color edgeColor;
        // Selected cards always use the superclass color. Otherwise selection 3 highlights every
        // card, and 2 or 4 only the top nOrdered() cards.
        if (!isSelected(card)) { // not a selected card
            if (selection == 3)
                edgeColor= Card.topEdgeColor;
            else if ((selection == 4 || selection == 2) && card >= nCards()-nOrdered()) // ordered cards
                edgeColor= Card.topEdgeColor;
            else
                edgeColor= super.getEdgeColor(card);
        }
        else
            edgeColor= super.getEdgeColor(card);
        return edgeColor;
    }
   
   public SpreadStack(int size) {
      super(size);
      // Spread stacks may be sources of automatic moves.
      autoMoveSrc= true; // all other settings default
   }
   
   public SpreadStack() {
      // Default capacity is 20 cards.
      this(20);
   }
}
