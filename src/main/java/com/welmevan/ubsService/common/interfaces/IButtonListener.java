/*
 * Callback with a single no-argument method run on button click.
 */
package com.welmevan.ubsService.common.interfaces;

public interface IButtonListener {
    void handleButtonClick();
}
