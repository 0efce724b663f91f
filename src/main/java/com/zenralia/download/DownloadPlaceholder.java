/*
 * An empty class with no fields or methods.
 */
package com.zenralia.download;

public class DownloadPlaceholder {

}
