package com.fenvorio.WebeecamSDK;

/**
 * In FULL_RECTANGLE_VIEW, RenderMaster uses the full-rectangle size and reverses the drawing
 * order.
 */
public enum ViewMode {
    TOP_LEFT_CORNER, //< view square corner at TOP LEFT OF RECORDING SURFACE
    TOP_RIGHT_CORNER, //< view square corner at TOP RIGHT OF RECORDING SURFACE
    BOTTOM_LEFT_CORNER,   //< view square corner at BOTTOM LEFT OF RECORDING SURFACE
    BOTTOM_RIGHT_CORNER,  //< view square corner at BOTTOM RIGHT OF RECORDING SURFACE
    FULL_RECTANGLE_VIEW //< view full rectangle at the center of recording surface
}
