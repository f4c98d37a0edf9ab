/*
 * Handles the mouse for one day label in the calendar popup. Hovering swaps in the selection
 * colours and restores the label's own colours on exit. A release writes that day into the popup's
 * calendar, shows the date in the combo, passes it to setSelectedDate and closes the popup.
 */
package GUI;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;

import javax.swing.JLabel;

final class DayListener implements MouseListener {
  final JLabel label;
  final int day;
  final DateComboBox.CalendarPopup popup;

  DayListener(DateComboBox.CalendarPopup popup,JLabel label,int day) {
    this.popup=popup;
    this.label=label;
    this.day=day;
  }//constructor

  public final void mousePressed(MouseEvent e) { }

  public final void mouseClicked(MouseEvent e) { }

  public final void mouseReleased(MouseEvent e) {
    label.setOpaque(false);
    label.setBackground(popup.background);
    label.setForeground(popup.foreground);
    popup.calendar.set(Calendar.DATE,day);
    // The text is set before setSelectedDate, so a listener refreshing from the combo sees the new
    // day. getTime returns a fresh Date, separate from the calendar.
    popup.combo.setSelectedItem(popup.combo.dateFormat.format(popup.calendar.getTime()));
    popup.combo.setSelectedDate(popup.calendar.getTime());
    popup.hide();
    popup.combo.requestFocus();
  }//mouseReleased

  /**
   * Saved on entry, so a red range day gets its red back on exit.
   */
  Color originalBackground;
  Color originalForeground;
  public final void mouseEntered(MouseEvent e) {
    label.setOpaque(true);
    originalBackground=label.getBackground();
    originalForeground=label.getForeground();
    label.setBackground(popup.selectionBackground);
    label.setForeground(popup.selectionForeground);
  }

  public final void mouseExited(MouseEvent e) {
    label.setOpaque(false);
    label.setBackground(originalBackground);
    label.setForeground(originalForeground);
  }
}//class DayListener
