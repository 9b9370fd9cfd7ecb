package com.telvivo.filter.libs;

/**
 * Clockwise rotation of the image on screen.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
