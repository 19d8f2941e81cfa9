package ilog.views.gantt.action;

import ilog.views.IlvUtil;

import java.awt.Image;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * This class <code>IlvAction</code> encapsulates an <code>Action</code> which
 * can be used in any JFC component.
 * 
 */
public abstract class IlvAction extends AbstractAction {
	/**
	 * This separator goes between the modifier text and the key text, so Ctrl+S reads "Ctrl-S".
	 */
	private static final String separator = "-";

	/**
	 * Creates a new action with the specified name.
	 * 
	 * @param name Name of action
	 */
	public IlvAction(String name) {
		// All shorter constructors delegate to the full one. Missing values are stored as null
		// entries.
		this(name, null, null, null, null);
	}

	/**
	 * Creates a new action with the specified name.
	 * 
	 * @param name Name of action
	 * @param icon Icon to be displayed when appropriate
	 */
	public IlvAction(String name, Icon icon) {
		this(name, icon, null, null, null);
	}

	/**
	 * Creates an action with the specified name and accelerator. The
	 * accelerator is a <code>KeyStroke</code> that will be used to activate the
	 * action indirectly through a <code>JComponent</code>.
	 * 
	 * @param name Name of action
	 * @param icon Icon to be displayed when appropriate
	 * @param accelerator Accelerator for this action
	 */
	public IlvAction(String name, Icon icon, KeyStroke accelerator) {
		this(name, icon, accelerator, null, null);
	}

	/**
	 * Creates an action with the specified name, icon and accelerator, short
	 * description and long description.
	 * 
	 * @param name Name of action
	 * @param icon Icon to be displayed when appropriate
	 * @param accelerator Accelerator for this action
	 * @param shortDescription Short description of this action
	 * @param longDescription Long description of this action
	 */
	public IlvAction(String name, Icon icon, KeyStroke accelerator,
			String shortDescription, String longDescription) {
		// AbstractAction stores these values under NAME and SMALL_ICON.
		super(name, icon);
		setAccelerator(accelerator);
		setShortDescription(shortDescription);
		setLongDescription(longDescription);
	}

	/**
	 * Returns the name of the action.
	 * 
	 * @return The name of the action (may be null)
	 */
	public String getName() {
		return (String) getValue(NAME);
	}

	/**
	 * Sets the name of this action.
	 * 
	 * @param name The name of this action
	 */
	public void setName(String name) {
		putValue(NAME, name);
	}

	/**
	 * Returns the icon associated with the action.
	 * 
	 * @return The icon associated with the action (may be null)
	 */
	public Icon getIcon() {
		return (Icon) getValue(SMALL_ICON);
	}

	/**
	 * Sets the icon which will be displayed when appropriate.
	 * 
	 * @param icon the icon to be displayed
	 */
	public void setIcon(Icon icon) {
		putValue(SMALL_ICON, icon);
	}

	/**
	 * Sets the icon from a file.
	 * 
	 * @param cl Class to be used for look up
	 * @param name file name to load the image from
	 */
	public void setIcon(Class cl, String name) {
		// Any failure while loading keeps the previous icon and only prints a warning. This method
		// never throws.
		try {
			Image img = IlvUtil.GetImageFromFile(cl, name);
			setIcon(new ImageIcon(img));
		} catch (Exception e) {
			System.err.println("Warning: error during read for image "
					+ name);
		}
	}

	/**
	 * Returns the key stroke that will be used as a accelerator.
	 * 
	 * @return The key stroke which will be used as a accelerator
	 */
	public KeyStroke getAccelerator() {
		return (KeyStroke) getValue(ACCELERATOR_KEY);
	}

	/**
	 * Returns a printable representation of the accelerator key, if any.
	 * 
	 * @return A printable representation of the accelerator key
	 */
	public String getAcceleratorText() {
		KeyStroke accelerator = getAccelerator();
		if (accelerator == null)
			return null;

		String text = "";
		int modifiers = accelerator.getModifiers();
		// With no modifiers, only the key text is returned, without a separator.
		if (modifiers > 0)
			text = KeyEvent.getKeyModifiersText(modifiers) + separator;

		return text + KeyEvent.getKeyText(accelerator.getKeyCode());
	}

	/**
	 * Sets the key stroke that will be used as an accelerator.
	 * 
	 * @param accelerator The key stroke that will be used as an accelerator
	 */
	public void setAccelerator(KeyStroke accelerator) {
		putValue(ACCELERATOR_KEY, accelerator);
	}

	/**
	 * Returns the key event code that is mapped to this action, or 0 if there
	 * is no mnemonic.
	 * 
	 * @return The key code which represents the mnemonic
	 */
	public int getMnemonic() {
		Integer mnemonic = (Integer) getValue(MNEMONIC_KEY);
		return (mnemonic != null) ? mnemonic.intValue() : 0;
	}

	/**
	 * Sets the key event code that is mapped to this action. A mnemonic will be
	 * displayed and activated through the keyboard. The mnemonic may be 0.
	 * 
	 * @param mnemonic The key code which represents the mnemonic or 0
	 */
	public void setMnemonic(int mnemonic) {
		// Zero removes the entry so getMnemonic falls back to 0. Other values are boxed as Integer
		// because getMnemonic casts to Integer.
		if (mnemonic == 0)
			putValue(MNEMONIC_KEY, null);
		else
			putValue(MNEMONIC_KEY, new Integer(mnemonic));
	}

	/**
	 * Returns the short description of the action. The short description is a
	 * one-line description of the action.
	 * 
	 * @return The short description of the action
	 */
	public String getShortDescription() {
		return (String) getValue(SHORT_DESCRIPTION);
	}

	/**
	 * Sets the short description to the specified string.
	 * 
	 * @param shortDescription The short description of the action
	 */
	public void setShortDescription(String shortDescription) {
		putValue(SHORT_DESCRIPTION, shortDescription);
	}

	/**
	 * Returns the long description of the action. The long description is a
	 * multi-line description of the action.
	 * 
	 * @return The long description of the action
	 */
	public String getLongDescription() {
		return (String) getValue(LONG_DESCRIPTION);
	}

	/**
	 * Sets the long description to the specified string.
	 * 
	 * @param longDescription The long description of the action
	 */
	public void setLongDescription(String longDescription) {
		putValue(LONG_DESCRIPTION, longDescription);
	}

}
