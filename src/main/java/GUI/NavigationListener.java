/*
 * Handles the mouse for one navigation arrow in the calendar popup. Hovering swaps the label to
 * the etched border and back. A release shifts the shown calendar by amount in calendarField and
 * rebuilds the day grid.
 */
package GUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.border.Border;

final class NavigationListener extends MouseAdapter {
  final int calendarField;
  final int amount;
  final JLabel label;
  final Border hoverBorder;
  final Border normalBorder;
  final DateComboBox.CalendarPopup popup;

  NavigationListener(DateComboBox.CalendarPopup popup,int calendarField,int amount,
JLabel label,Border hoverBorder,Border normalBorder) {
    this.popup=popup;
    this.calendarField=calendarField;
    this.amount=amount;
    this.label=label;
    this.hoverBorder=hoverBorder;
    this.normalBorder=normalBorder;
  }//constructor

  public final void mouseReleased(MouseEvent e) {
    // Calendar.add carries across boundaries. For example, one month back from January lands in
    // December of the previous year.
    popup.calendar.add(calendarField,amount);
    popup.updateCalendar();
  }//mouseReleased

  public final void mouseEntered(MouseEvent e) {
    label.setBorder(hoverBorder);
  }

  public final void mouseExited(MouseEvent e) {
    label.setBorder(normalBorder);
  }

}//class NavigationListener
