package com.solsarix.classkit.view;

/**
 * Any enablable element should implement this interface.
 */
public interface Enablable {

    /**
     * Enable/disable the element.
     *
     * @param isEnabled Set if element enabled or not.
     */
    public void setEnabled(boolean isEnabled);

    /**
     * Return true if element is enabled, otherwise return false.
     *
     * @return is enabled or not
     */
    public boolean isEnabled();
}
