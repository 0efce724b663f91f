package com.facebook.drawee.interfaces;

/**
 * Stand-in for Fresco's DraweeController: what a drawee view shows.
 */
public interface DraweeController {
}
