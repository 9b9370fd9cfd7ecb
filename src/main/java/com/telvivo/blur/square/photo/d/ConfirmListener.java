package com.telvivo.blur.square.photo.d;

/**
 * Callbacks from ConfirmAdDialog; each runs before the dialog dismisses.
 */
public interface ConfirmListener {
    /**
     * On user choose no
     */
    void onNo();

    /**
     * On user choose save or exit
     */
    void onSave();
}
