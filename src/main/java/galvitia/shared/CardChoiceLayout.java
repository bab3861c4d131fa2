package galvitia.shared;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * A variation on CardLayout which allows the components associated
 * with the cards to be chosen by a Choice component that is laid out
 * above the cards.
 */
public class CardChoiceLayout extends Panel
                              implements ItemListener {

  /**
   * Variables for managing the panels that dialog
   * components are laid out within.
   */

  protected Choice choice;
  protected CardLayout cardLayout;
  protected Panel cardPanel;

  /**
   * Make a Panel that has [comp] top-justified for subsequent
   * addition to a card panel.
   */
  private final Panel topJustify(Component comp) {
    // Placing the component in NORTH keeps the card at its natural height at the top, rather than
    // stretched over the whole card area.
    Panel result = new Panel(new BorderLayout());
    result.add(comp, BorderLayout.NORTH);
    return result;
  }

  /**
   * Add another panel to the CardLayout display
   * and its name to the Choice; ignored if either is null.
   */
  public void addCard(Panel panel, String name) {
    if (name != null && panel != null) {
      choice.add(name);
      // Each card is registered under the name shown in the Choice, and itemStateChanged shows
      // cards by that name, so names should be unique.
      cardPanel.add(name, topJustify(panel));
    }
  }

  /**
   * Insert a new card at the specified position.
   */
  public void insertCard(Panel panel, String name, int ndx) {
    // Both take the same index so Choice positions and card positions stay aligned.
    choice.insert(name, ndx);
    cardPanel.add(topJustify(panel), name, ndx);
  }

  /**
   * Respond to a change in the populated Choice list.
   * Show the selected card.
   */
  public void itemStateChanged(ItemEvent evt) {
    if (evt.getSource() == choice) {
      cardLayout.show(cardPanel, choice.getSelectedItem());
    }
  }


  /**
   * Return the Name of the component corresponding to the selected card.
   * Return null if no selectable choices were added.
   */
  public String getSelectedItem() {
    return choice.getSelectedItem();
  }


  /**
   * Show the card associated with the specified name.
   */
  public void showCard(String name) {
    // A programmatic select fires no ItemEvent, so the card is shown directly.
    choice.select(name);
    cardLayout.show(cardPanel, name);
  }

  private final void initFields() {
    choice = new Choice();
    cardLayout = new CardLayout();
    cardPanel = new Panel(cardLayout);
  }

  CardChoiceLayout(Panel[] cards, String[] names, String label) {
    super(new BorderLayout());
    initFields();
    choice.setFont(new Font("SansSerif", Font.PLAIN, GameDialog.fontSize() + 2));
    choice.addItemListener(this);
    Panel choiceRow = new Panel(new FlowLayout(FlowLayout.CENTER));
    if (label != null) {
      choiceRow.add(new Label(label));
    }
    choiceRow.add(choice);
    add(choiceRow, BorderLayout.NORTH);
    add(cardPanel, BorderLayout.CENTER);
    // Cards and names are paired by index. names drives the loop, so cards must be at least as
    // long.
    for (int i = 0; i < names.length; i += 1)
      addCard(cards[i], names[i]);
  }
}
