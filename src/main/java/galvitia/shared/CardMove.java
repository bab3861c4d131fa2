package galvitia.shared;

import java.util.Stack;
import java.util.Vector;

/**
 * Represents a movement of a set of cards from one CardStack to another.
 * 
 * Contains both the game strategy information that determines the correct set of moves 
 * (src, dest, nMoved, the number of turned cards in each stack and the selected position in each stack) as
 * well as information about such things as time taken for the move (moveTime), the score after
 * the move (scoreAfter), a comment (by the player) regarding the move, etc.
 */
public class CardMove {
	/** The source CardStack from which the cards were moved */
	CardStack src;
	/** The destination CardStack to which the cards were moved */ 
	CardStack dest;
	/** The number of cards moved */
	int nMoved;
	/** The number of turned cards in the source CardStack before the move */
	int srcNTurned;
	/** The number of turned cards in the destination CardStack before the move */
	int destNTurned;
	/** The number of turned cards in the source CardStack after the move */
	int srcNTurnedAfter;
	/** The number of turned cards in the destination CardStack after the move */
	int destNTurnedAfter;	
	/** The selected position within the source CardStack */
	int srcSelectI;
	/** The selected position within the destination CardStack */
	int destSelectI;
	/** The score prior to the move */
	int score;
	/** The number of times the whole game has been redealt prior to the move */
	int nRedeals;
	/** The score after the move */
	int scoreAfter;
	/** The number of times the whole game has been redealt after the move */
	int nRedealsAfter;

	/** The time taken to make the move */
	long moveTime;
	/** A compact description of the game state before the move was made; format dependent on CardStack type */
	String beforeState;
	/** A compact description of the game state after the move was made; format dependent on CardStack type */
	String afterState;
	/** A plain-text comment associted with the move */
	String comment; //represented with newlines expressed as spaces on output
	/** The state of game modifier keys (shift, ctrl, menu) when making the move */
	String modifiers;  //not used yet
	/** The name of the button to label the move with */
	String buttonLabel;

	public void setPostMoveValues(int nRedealsAfter,int scoreAfter){
		this.nRedealsAfter = nRedealsAfter;
		this.scoreAfter = scoreAfter;
		// Moves built from a saved state string have null stacks, so their after counts stay
		// unchanged.
		if(src != null)
			srcNTurnedAfter  = src.getOrigNTurned();
		if(dest != null)
			destNTurnedAfter = dest.getOrigNTurned();
	}

	/** Sets the comment for the move */
	public void setComment(String com){
		comment = stripNLs(com);
	}
	/** Replaces newlines in a string with spaces */
	public static String stripNLs(String com){
		return com.replace('\n', ' ');
	}
	/** Gets the comment for the next move, if a comment is associated with the last move made
	 * or null otherwise.
	 */
	public static String getNextComment(Vector moves){  
		String nextComment = null;
		if(!moves.isEmpty()){
			Object omove = moves.lastElement();
			if(omove instanceof CardMove){
				nextComment = ((CardMove)omove).comment;
			}else{
				// Anything other than a single CardMove is cast to CardMove[]; the first move's
				// comment stands for the whole group.
				nextComment =((CardMove[])omove)[0].comment;
			}
		}
		return nextComment;
	}
	public void setStates(String beforeState,String afterState){
		this.beforeState=beforeState;
		this.afterState=afterState;
	}
	/** Returns a string description of a CardMove instance */
	public String toString(CardStack[] stacks){
		int iSrc=-1;
		int iDest=-1;
		// Stacks are matched by identity. An index left at -1 prints as -1.
		for(int i=0;i<stacks.length;i++){
			if(src == stacks[i]){
				iSrc =i;
			}
			if (dest == stacks[i]){
				iDest = i;
			}
		}
		String ans;
		if(src != null){
			ans="";
			String moveComment = comment;
			if(moveComment != null){
				moveComment =  " ; "+moveComment;
			}
			else{
				moveComment="";
			}
			// Writes the 11 numbers the string constructor reads back, in its order. For example,
			// "3(2:1:0) - 5(0:4:4)  #1 #0:0 label 1200  ; text".
			ans = ans+(""+iSrc+"("+srcSelectI+":"+srcNTurned+":"+srcNTurnedAfter+") - "+iDest+"("+destSelectI+":"+destNTurned+":"+destNTurnedAfter+")");
			ans += "  #"+nMoved+" #"+nRedeals+":"+nRedealsAfter + " "+buttonLabel+ " "+moveTime+" "+moveComment;
		}else{
			// State-only moves print their afterState, which the string constructor stores back as
			// afterState.
			if(afterState != null){
				ans = afterState;
			}else{
				ans= "";
				// what about  beforeState != null,afterState == null?
			}
		}
		return ans;
	}
	/**
	 * Fills names and values with the name and description of each move on the stack,
	 * starting at ansIndex, followed by the move count; returns the next free index.
	 */
	public static int toString(Stack moves,String[] names,String[] values,int ansIndex,CardStack[] stacks,String movePref){
		int len = moves.size();
		int iMoveCounter=1;
		for(int i=0;i< len;i++){

			Object omove = moves.elementAt(i);
			CardMove[] cmoves = new CardMove[1];
			if(omove instanceof CardMove){
				cmoves[0] = (CardMove)omove;
			}else if( omove instanceof  CardMove[]){
				cmoves= (CardMove[])omove;
			}
			// Every move in a CardMove[] group shares one number. For example, move1, then move2_1
			// and move2_2, then nMoves = 2.
			String baseName = movePref+iMoveCounter;
			for(int im = 0; im < cmoves.length;im++){
				CardMove m = cmoves[im];
				names[ansIndex]=baseName;
				if (cmoves.length> 1){
					names[ansIndex]= names[ansIndex]+'_'+(im+1);
				}
				// Elements that are neither a CardMove nor a CardMove[] arrive here as a null
				// entry. A null writes no value, its name slot is overwritten by the next entry,
				// and the counter is decremented so a lone null uses no move number.
				if(m != null){
					values[ansIndex++] = m.toString(stacks);
				}else{
					iMoveCounter--;
				}
			}
			iMoveCounter++;
		}
		if(!movePref.equals("move")){
			names[ansIndex]=movePref+"nMoves";
		}else{
			names[ansIndex]="nMoves";
		}
		values[ansIndex++]= Integer.toString(iMoveCounter-1);
		return ansIndex;
	}

	/** Returns a string description of a CardMove instance */
	public static String toString(Stack moves,CardStack[] stacks){
		// Room for 999 move lines plus the nMoves line.
		String[] names = new String[1000];
		String[] values = new String[1000];
		int len = toString(moves,names,values,0,stacks,"move");
		StringBuffer ans = new StringBuffer();
		for(int i=0;i<len;i++){
			ans.append(names[i]+"  "+values[i]+'\n');
		}
		return ans.toString();
	}

	/**
	 * Create a CardMove with the specified attributes. 
	 * @param dest the destination CardStack
	 * @param src the src CardStack
	 * @param nMoved the number of cards moved
	 * @param destSelectI the selected position within dest
	 * @param srcSelectI the selected position within src
	 * @param score the score for the game before the move
	 * @param nRedeals the number of redeals before the move
	 * @param buttonLabel the label on the button that causes this type of move
	 * @param comment the comment associated with the move
	 * @param moveTime the time required to complete the move
	 */
	public CardMove(
		CardStack dest,
		CardStack src,
		int nMoved,
		int destSelectI,
		int srcSelectI,
		int score,
		int nRedeals,
		String buttonLabel,
		String comment,
		long moveTime) {
		super();
		this.dest = dest;
		this.src = src;
		this.nMoved = nMoved;
		// src and dest must be non-null here. Turned counts are taken now, before the move is
		// applied.
		this.srcNTurned = src.getOrigNTurned();
		this.destNTurned = dest.getOrigNTurned();
		this.srcSelectI = srcSelectI;
		this.destSelectI = destSelectI;
		this.score = score;
		this.nRedeals = nRedeals;
		this.buttonLabel = buttonLabel;
		this.comment = comment;
		this.moveTime = moveTime;
	}
	public CardMove(String move,Solitaire game){
		super();
		char fch = move.charAt(0);
		if(Character.isDigit(fch)){
			int par[] = Solitaire.parseIntFields(move);
			// Short layout: when field 8 is zero, fields 3..6 are read as dest, destSelectI,
			// destNTurned and nMoved, and both after-turned counts become 0. For example, par 3..6
			// = 5,0,3,1 gives dest 5, destSelectI 0, destNTurned 3, nMoved 1. par needs at least
			// 11 entries, or the indexing below throws.
			if(par[8] == 0){
				System.arraycopy(par,3,par,4,5);
				par[8] = par[7];
				par[7] = 0;
				par[3] = 0;
			}
			this.src = game.getStackAt(par[0]);
			this.srcSelectI= par[1];
			this.srcNTurned = par[2];
			this.srcNTurnedAfter = par[3];
			this.dest = game.getStackAt(par[4]);
			this.destSelectI= par[5];
			this.destNTurned=par[6];
			this.destNTurnedAfter=par[7];
			
			this.nMoved=par[8];
			this.nRedeals=par[9];
			this.nRedealsAfter=par[10];

			int comp= move.indexOf(';');
			
			if(comp != -1){
				// The first character is a digit, so trim only removes trailing space and comp
				// still points at the same ';'. The text keeps the space toString writes after
				// ';', so " ; hi" reads back as " hi".
				comment=move.trim().substring(comp+1);
				comment = stripNLs(comment);
			}
		}
		else if(Character.isLetter(fch) || fch == '^' || fch == '_' || fch == '#' || fch == '-'){
			//a saved beforeState or afterState
			//if a newline occurs between fields, the original CardMove values are lost
			afterState = move;   //before state cannot be provided by string move in current scheme, should change
		}
	}
	/**
	 * src and dest stay null, so toString prints afterState.
	 */
	public CardMove(String beforeState,String afterState,int score,int nRedeals){
		this.beforeState=beforeState;
		this.afterState=afterState;  
		this.score = score;
		this.nRedeals = nRedeals;
	}

}
