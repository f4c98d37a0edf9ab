/*
 * Handles the mouse for a Today label of the calendar popup. Hovering shows the selection colours.
 * A release points the popup at the current date, shows that date in the combo and closes the
 * popup.
 */
package GUI;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;

import javax.swing.JLabel;

final class TodayListener implements MouseListener {
  final JLabel label;
  final DateComboBox.CalendarPopup popup;

  TodayListener(DateComboBox.CalendarPopup popup,JLabel label) {
    this.popup=popup;
    this.label=label;
  }

  public final void mousePressed(MouseEvent e) { }

  public final void mouseClicked(MouseEvent e) { }

  public final void mouseReleased(MouseEvent e) {
    label.setOpaque(false);
    label.setBackground(popup.background);
    label.setForeground(popup.foreground);
    // Replaces the shared calendar with a new one set to now. setSelectedDate is not called, so
    // the combo's stored date is left unchanged and its listener is not notified.
    popup.calendar=Calendar.getInstance();
    popup.combo.setSelectedItem(popup.combo.dateFormat.format(popup.calendar.getTime()));
    popup.hide();
    popup.combo.requestFocus();
  }//mouseReleased

  public final void mouseEntered(MouseEvent e) {
    label.setOpaque(true);
    label.setBackground(popup.selectionBackground);
    label.setForeground(popup.selectionForeground);
  }//mouseEntered
  public final void mouseExited(MouseEvent e) {
    label.setOpaque(false);
    label.setBackground(popup.background);
    label.setForeground(popup.foreground);
  }//mouseExited

}//class TodayListener
