/*
 * Gives CompoundButton's checked-change callback its own listener type and adds nothing to it.
 */
package app.listeners;

import android.widget.CompoundButton;

public interface CheckedChangeListener extends CompoundButton.OnCheckedChangeListener {
}
